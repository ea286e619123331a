package app.history.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.fileshare.app.model.FileItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists APK files. A row shows the app's icon, label and size label, bound as the file rows are;
 * a tap hands the APK to the package installer.
 */
public class AppAdapter extends FileAdapter {

    public AppAdapter(Context context, ArrayList<FileItem> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(final DocumentItemHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority is the package name plus ".provider" and must match the declared
                // FileProvider; a file outside its roots makes getUriForFile throw
                // IllegalArgumentException.
                Uri apkUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext()
                                .getPackageName() + ".provider", new File(items.get(position).getApkPath()));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // NEW_TASK because context need not be an activity; the read grant lets the
                // installer open the content uri.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        });
    }
}
