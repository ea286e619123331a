package com.fileshare.app.list;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.fileshare.app.list.base.ItemCollector;
import com.fileshare.app.list.base.ListViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that loads its items off the main thread and shows them in groups, each group under a
 * title row.
 */
public abstract class BaseListAdapter<T extends BaseListAdapter.BaseListItem, V extends ListViewHolder>
        extends RecyclerView.Adapter<V> {

    /** Groups the items by the folder (bucket) that holds them, under a title row each. */
    public static final int GROUP_BY_BUCKET = 111;
    /** The view type of a title row. */
    public static final int VIEW_TYPE_TITLE = 100;

    public Context context;
    public LayoutInflater inflater;
    public int groupBy;
    /**
     * Starts empty, so the count is 0 until the first load posts; load replaces it whole on the
     * main thread.
     */
    public List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context, int groupBy) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupBy = groupBy;
    }

    /** Collects the items; runs off the main thread. */
    public abstract void onLoad(ItemCollector<T> itemCollector);

    public abstract T createTitleItem(String title);

    public boolean isGridEnabled() {
        return false;
    }

    public boolean isGridLayoutRequested() {
        return isGridEnabled();
    }

    /** The group an item is listed under, or null when this adapter does not group. */
    public String getGroup(T item) {
        // Only GROUP_BY_BUCKET groups, by subtitle2; any other groupBy gives null for every item,
        // so ItemCollector puts them all in one untitled group.
        return groupBy == GROUP_BY_BUCKET ? item.subtitle2 : null;
    }

    /** Runs onLoad off the main thread, then shows what it collected. */
    public void load() {
        // Bound to the main looper whatever thread calls load, so the result always lands on the
        // main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // AsyncTask.execute uses SERIAL_EXECUTOR, so loads run one after another; the tests wait
        // for them by queueing on that executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ItemCollector<T> collector = new ItemCollector<>();
                onLoad(collector);
                // The whole list, title rows included, is built here off the main thread; the list
                // on screen is not touched until the post.
                final List<T> loaded = collector.getItems(BaseListAdapter.this);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Swap and notify together on the main thread, as RecyclerView requires;
                        // the old rows stay shown until then.
                        items = loaded;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items made with the eight-argument constructor keep viewType 0; title rows carry the
        // type they were made with.
        return getItem(position).viewType;
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public static class BaseListItem {
        public int viewType;
        public long id, date, size;
        public String title, subtitle, subtitle2, mimeType;
        public Uri uri;
        public boolean selected;

        public BaseListItem(long id, String title, String subtitle, String subtitle2, String mimeType, long date, long size, Uri uri) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.subtitle2 = subtitle2;
            this.mimeType = mimeType;
            this.date = date;
            this.size = size;
            this.uri = uri;
        }

        /**
         * For title rows: id, date and size stay 0, the other fields null.
         */
        public BaseListItem(int viewType, String title) {
            this.viewType = viewType;
            this.title = title;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
