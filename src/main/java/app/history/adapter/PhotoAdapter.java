package app.history.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.shreeshreeapp.share2ufilesender.R;

import com.fileshare.app.model.FileItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ImageItemHolder> {

    public Context context;
    public ArrayList<FileItem> items;

    public PhotoAdapter(Context context, ArrayList<FileItem> items) {

        this.context = context;
        this.items = items;
    }

    /**
     * Builds a label in 1024 steps: 900 gives "900 Bytes", 10240 gives "10 KB", and 1610612736
     * gives "1.5 GB" through the double division with at most two decimals.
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
     * Caches the row's four views by id at inflation time.
     */
    public class ImageItemHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView, sizeView;
        public LinearLayout container;

        public ImageItemHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.ivAppIcon);
            nameView = itemView.findViewById(R.id.tvAppName);
            sizeView = itemView.findViewById(R.id.tvAppSize);
            container = itemView.findViewById(R.id.llMainLayout);
        }
    }

    @Override
    public void onBindViewHolder(ImageItemHolder holder, final int position) {

        holder.nameView.setText(items.get(position).getName());
        holder.sizeView.setText(formatSize(items.get(position).getSize()));

        Glide.with(context)
                .load("file://" + items.get(position).getPath())
                .apply(new RequestOptions().placeholder(R.drawable.pdf).centerCrop().skipMemoryCache(false).dontAnimate())
                .thumbnail(0.1f)
                .into(holder.iconView);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {

                Uri imageUri;
                // The URI kind is chosen by API level: a plain file URI at 19 and below, and a
                // FileProvider content URI under the package name plus ".provider" above.
                if (Build.VERSION.SDK_INT <= 19) {
                    imageUri = Uri.fromFile(new File(items.get(position).getPath()));
                }
                else {
                    imageUri = FileProvider.getUriForFile(context,
                            context.getApplicationContext()
                                    .getPackageName() + ".provider", new File(items.get(position).getPath()));
                }
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // Added rather than set, so the new-task flag stays and the viewer gets read
                // access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(imageUri, "image/*");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ImageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_apps_history, parent, false);
        return new ImageItemHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list as it stands now.
        return items.size();
    }
}
