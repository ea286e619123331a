/*
 * Lists video files with a frame thumbnail, a name and a size label, and plays the tapped one in
 * another app. The caller's context and list are kept as given. onCreateViewHolder inflates the
 * shared history row and the holder caches its views. onBindViewHolder loads the thumbnail with
 * Glide, fills the text and sets a listener that starts an ACTION_VIEW intent for the file.
 */
package app.history.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.shreeshreeapp.share2ufilesender.R;

import com.fileshare.app.model.FileItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoItemHolder> {

    public Context context;
    public ArrayList<FileItem> items;

    public VideoAdapter(Context context, ArrayList<FileItem> items) {

        this.context = context;
        this.items = items;
    }

    /**
     * Builds a label in 1024 steps. 1048575 is still below 1024 squared, so it gives "1023 KB" by
     * integer division, while 1048576 gives "1 MB".
     */
    public final String formatSize(long size) {
        if (size < 1024) {
            return size + " Bytes";
        }
        double d = size;
        if (d < Math.pow(1024, 2)) {
            return size / 1024 + " KB";
        }
        if (d < Math.pow(1024, 3)) {
            return new DecimalFormat("#.##").format(d / Math.pow(1024, 2)) + " MB";
        }
        return new DecimalFormat("#.##").format(d / Math.pow(1024, 3)) + " GB";
    }

    /**
     * Holds the row's icon, name, size and clickable container, looked up once when the row is
     * inflated.
     */
    public class VideoItemHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView, sizeView;
        public LinearLayout container;

        public VideoItemHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.ivAppIcon);
            nameView = itemView.findViewById(R.id.tvAppName);
            sizeView = itemView.findViewById(R.id.tvAppSize);
            container = itemView.findViewById(R.id.llMainLayout);
        }
    }

    @Override
    public void onBindViewHolder(VideoItemHolder holder, final int position) {

        // The raw path string goes to Glide, whose video decoding takes a frame from the local
        // file for the row icon.
        Glide.with(context)
                .load(items.get(position).getPath())
                .into(holder.iconView);

        holder.nameView.setText(items.get(position).getName());
        holder.sizeView.setText(formatSize(items.get(position).getSize()));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {

                // The file goes out through the FileProvider, with a read grant. The type is always
                // video/mp4, whatever the file's extension.
                Uri videoUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", new File(items.get(position).getPath()));
                // setDataAndType sets the URI again together with its type, because setting data
                // alone would leave the type empty.
                Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                intent.setDataAndType(videoUri, "video/mp4");
                // setFlags comes first and addFlags after it, so both the new-task flag and the
                // read grant stay on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The video rows reuse the history row layout; it is not attached here because
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_apps_history, parent, false);
        return new VideoItemHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list as it stands now.
        return items.size();
    }
}
