/*
 * Builds a RecyclerView in code and lets the adapter choose between a three-column grid and a
 * plain list. It starts the adapter's background load only after the adapter is set and the view
 * is shown. Items arrive later on the main thread, so the list starts empty.
 */
package app.history;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fileshare.app.list.BaseListAdapter;

import app.history.adapter.ImageGalleryAdapter;

/** The device's images, grouped under title rows, in a grid. */
public class ImageGalleryActivity extends FragmentActivity {

    public static final int SPAN_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageGalleryAdapter adapter = new ImageGalleryAdapter(this);
        RecyclerView recyclerView = new RecyclerView(this);

        if (adapter.isGridLayoutRequested()) {
            GridLayoutManager grid = new GridLayoutManager(this, SPAN_COUNT);
            // A title row takes the whole width.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup reads the adapter's current items. A title row takes all three
                    // columns; an image takes one, so three images fill a row.
                    return adapter.getItemViewType(position) == BaseListAdapter.VIEW_TYPE_TITLE ? SPAN_COUNT : 1;
                }
            });
            recyclerView.setLayoutManager(grid);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        // Called last, because the loaded items are posted back and applied through
        // notifyDataSetChanged, which needs the adapter already attached.
        adapter.load();
    }
}
