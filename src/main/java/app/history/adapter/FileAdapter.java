/*
 * Shows a list of file items, each row with its name, a size label and a bitmap icon, and opens
 * the tapped file in another app. The adapter keeps the caller's context and list.
 * onCreateViewHolder inflates the shared history row and the holder caches its views.
 * onBindViewHolder fills those views and attaches a click listener that picks a MIME type from the
 * end of the file name and starts an ACTION_VIEW intent. That intent carries a FileProvider
 * content URI on API 24 and up and a plain file URI below, and failures to start a viewer end in a
 * toast rather than an exception.
 */
package app.history.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.shreeshreeapp.share2ufilesender.R;

import com.fileshare.app.model.FileItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.DocumentItemHolder> {

    /**
     * Used at bind and click time, not only in the constructor: it inflates rows, gives the
     * package name for the provider authority, starts the viewer and shows the toasts.
     */
    public Context context;
    /**
     * Held by reference and read directly by getItemCount and every bind, so a caller that changes
     * it must notify the adapter for the rows to follow.
     */
    public ArrayList<FileItem> items;

    /**
     * Stores both references as given, with no copy and no null check.
     */
    public FileAdapter(Context context, ArrayList<FileItem> items) {

        this.context = context;
        this.items = items;
    }

    /**
     * Caches the four views of one row, looked up once by id when the row is inflated, so binding
     * does not search the view tree again.
     */
    public class DocumentItemHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView, sizeView;
        public LinearLayout container;

        public DocumentItemHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.ivAppIcon);
            nameView = itemView.findViewById(R.id.tvAppName);
            sizeView = itemView.findViewById(R.id.tvAppSize);
            container = itemView.findViewById(R.id.llMainLayout);
        }
    }

    /**
     * Builds a label in 1024 steps. Under 1 KB and in the KB range the number is whole, and the KB
     * step truncates by integer division, so 1536 gives "1 KB". From 1 MB up the size is divided
     * as a double and printed with at most two decimals, so 1572864 gives "1.5 MB" and 3221225472
     * gives "3 GB". A negative size lands in the first branch.
     */
    public final String formatSize(long size) {
        if (size < 1024) {
            return size + " Bytes";
        }
        // Math.pow returns a double, so the size is widened once here for the comparisons and
        // divisions that follow.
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
     * Fills the row from the item at position and sets the tap handler; the listener keeps this
     * position and reads the item again from items when tapped.
     */
    @Override
    public void onBindViewHolder(final DocumentItemHolder holder, final int position) {

        holder.nameView.setText(items.get(position).getName());
        holder.sizeView.setText(formatSize(items.get(position).getSize()));
        holder.iconView.setImageBitmap(items.get(position).getIcon());


        // Setting a new listener replaces the one left on a recycled row, so a tap opens the item
        // bound to that row most recently.
        holder.container.setOnClickListener(new View.OnClickListener() {
            // Opens the file with a viewer chosen by its extension
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                // Only the path is used; nothing here checks that the file exists before a viewer
                // is asked to open it.
                File oFile = new File(items.get(position).getPath());

                try {
                    // The suffix checks run in this order, are case-sensitive and have no dot, so
                    // "notes.txt" matches but "NOTES.TXT" does not. A name ending in none of the
                    // five suffixes falls through, and the tap does nothing.
                    if (items.get(position).getName().endsWith("zip")) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri fileUri = FileProvider.getUriForFile(context,
                                        context.getApplicationContext()
                                                .getPackageName() + ".provider", oFile);
                                intent.setDataAndType(
                                        fileUri, "application/zip"
                                );
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);
                            } catch (FileUriExposedException e) {

                                // Only the exposure exception is caught in this branch, so an
                                // ActivityNotFoundException from startActivity goes on to the
                                // outer handler.
                                Toast.makeText(context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // Below API 24 a file URI is still accepted, so the raw path goes out
                            // with no read grant.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(oFile), "application/zip");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                    } else if (items.get(position).getName().endsWith("txt")) {

                        // Uses the same provider route as the zip branch, but the intent is
                        // wrapped in a chooser, so the user picks the text viewer on each tap.
                        if (Build.VERSION.SDK_INT >= 24) {

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri fileUri = FileProvider.getUriForFile(context,
                                        context.getApplicationContext()
                                                .getPackageName() + ".provider", oFile);
                                intent.setDataAndType(
                                        fileUri
                                        , "text/plain"
                                );
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(intent, "Please select app to open "));

                            } catch (FileUriExposedException e) {
                                Toast.makeText(context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                // Catching Exception also takes in ActivityNotFoundException and a
                                // path FileProvider will not map. On API 24 and up, this branch
                                // and the three after it therefore show the generic toast and
                                // never reach the outer handler.
                                Toast.makeText(context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(oFile), "text/plain");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }


                    } else if (items.get(position).getName().endsWith("pdf")) {

                        // Started directly, without a chooser, so the system resolver decides
                        // which PDF viewer opens it.
                        if (Build.VERSION.SDK_INT >= 24) {

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri fileUri = FileProvider.getUriForFile(context,
                                        context.getApplicationContext()
                                                .getPackageName() + ".provider", oFile);
                                intent.setDataAndType(
                                        fileUri, "application/pdf"
                                );
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);

                            } catch (FileUriExposedException e) {
                                Toast.makeText(context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(oFile), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else if (items.get(position).getName().endsWith("docx")) {

                        // Apps are matched on this full Word document MIME type, so only those
                        // that declare it are offered.
                        if (Build.VERSION.SDK_INT >= 24) {

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri fileUri = FileProvider.getUriForFile(context,
                                        context.getApplicationContext()
                                                .getPackageName() + ".provider", oFile);
                                intent.setDataAndType(
                                        fileUri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                                );
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);

                            } catch (FileUriExposedException e) {
                                Toast.makeText(context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(oFile), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else if (items.get(position).getName().endsWith("xlsx")) {

                        // The spreadsheet branch repeats the same provider and fallback steps with
                        // the Excel MIME type.
                        if (Build.VERSION.SDK_INT >= 24) {

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri fileUri = FileProvider.getUriForFile(context,
                                        context.getApplicationContext()
                                                .getPackageName() + ".provider", oFile);
                                intent.setDataAndType(
                                        fileUri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                                );
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);

                            } catch (FileUriExposedException e) {
                                Toast.makeText(context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                            }

                        } else {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(oFile), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        }
                    }
                } catch (ActivityNotFoundException e) {
                    // Reached from the zip branch on API 24 and up, and from every branch below
                    // API 24, when no installed app handles the intent; the exception's text is
                    // added to the message.
                    Toast.makeText(context, "No Application found to open this file" + e, Toast.LENGTH_LONG).show();
                }
            }
        });


    }


    @Override
    public FileAdapter.DocumentItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_apps_history, parent, false);
        return new FileAdapter.DocumentItemHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the shared list as it stands now.
        return items.size();
    }
}
