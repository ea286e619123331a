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

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.AudioItemHolder> {

    public Context context;
    public ArrayList<FileItem> items;

    public MusicAdapter(Context context, ArrayList<FileItem> items) {

        this.context = context;
        this.items = items;
    }

    /**
     * Holds the row's icon, name, size and clickable container, found once by id when the row is
     * inflated.
     */
    public class AudioItemHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView, sizeView;
        public LinearLayout container;

        public AudioItemHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.ivAppIcon);
            nameView = itemView.findViewById(R.id.tvAppName);
            sizeView = itemView.findViewById(R.id.tvAppSize);
            container = itemView.findViewById(R.id.llMainLayout);
        }
    }

    /**
     * Uses the same 1024-step labels as the other adapters: 500 gives "500 Bytes", 2047 gives "1
     * KB" because the KB step truncates, and 5242880 gives "5 MB".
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

    @Override
    public void onBindViewHolder(MusicAdapter.AudioItemHolder holder, final int position) {
        // Every row shows the same bundled drawable; nothing is read from the item for the icon.
        Glide.with(context).load(R.drawable.music).into(holder.iconView);

        holder.nameView.setText(items.get(position).getName());
        holder.sizeView.setText(formatSize(items.get(position).getSize()));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {

                // There is no API level check here: the file is always shared as a content URI
                // under the package name plus ".provider", and getUriForFile throws if the path
                // lies outside the provider's configured paths.
                Uri audioUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext()
                                .getPackageName() + ".provider", new File(items.get(position).getPath()));
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // addFlags keeps the new-task flag set above and adds the read grant the receiving
                // app needs to open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(audioUri, "audio/*");
                // The chooser lists apps that accept audio of any subtype and asks the user to
                // pick one on each tap.
                context.startActivity(Intent.createChooser(intent, "Play Sound via"));
            }
        });
    }

    @Override
    public MusicAdapter.AudioItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The music rows reuse the history row layout, so the holder's ids must exist in it.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_apps_history, parent, false);
        return new MusicAdapter.AudioItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
