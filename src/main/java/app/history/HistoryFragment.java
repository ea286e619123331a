/*
 * Lists the files in one storage folder that belong to the category this fragment was created for
 * (Photo, Video, App, File or Music) and shows them as a one-column list. onCreateView inflates
 * the layout, reads the category from the arguments and binds the views. onResume then reads the
 * folder path from preferences and calls loadContent, which starts the matching AsyncTask and also
 * registers a swipe-to-refresh listener that starts a new task of the same kind. Each task scans
 * the folder on a background thread into its own FileItem list. Back on the UI thread it installs
 * a new adapter and shows the empty-message layout when nothing matched.
 */
package app.history;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;

import app.history.adapter.AppAdapter;
import app.history.adapter.FileAdapter;
import app.history.adapter.MusicAdapter;
import app.history.adapter.PhotoAdapter;
import app.history.adapter.VideoAdapter;
import com.fileshare.app.model.FileItem;
import app.util.PreferenceHelper;
import com.shreeshreeapp.share2ufilesender.R;

public class HistoryFragment extends Fragment {

    /**
     * Holds the list most recently shown by an App task; only AppLoadTask.onPostExecute replaces
     * it, the other categories never touch it.
     */
    public ArrayList<FileItem> appItems = new ArrayList<>();
    /**
     * type decides which task loadContent starts; storagePath is set in onResume and read by every
     * task on its background thread.
     */
    public String type,storagePath;
    public View rootView;
    /**
     * These three views are set by bindViews and used by loadContent and every onPostExecute, so
     * they are null until onCreateView has run.
     */
    public RecyclerView recyclerView;
    public LinearLayout messageLayout;
    public SwipeRefreshLayout refreshLayout;

    /** The system recreates a fragment with this constructor; the type comes from its arguments. */
    public HistoryFragment() {
    }

    /**
     * The type goes into the arguments as well as the field, so a fragment the system recreates
     * through the empty constructor still finds it in onCreateView.
     */
    public HistoryFragment(String type) {
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        setArguments(arguments);
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap; for example, a 96 by
     * 96 icon gives a 96 by 96 bitmap. Bitmap.createBitmap throws when either size is zero or
     * less, which is what a drawable without an intrinsic size reports (-1).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the canvas before draw, otherwise the drawable paints into
        // whatever bounds it already had, often an empty rectangle.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // Reads the storage folder from the preferences and loads its content.
    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, so a path changed in preferences is used when the user comes back;
        // the default applies when nothing is stored.
        storagePath = PreferenceHelper.getInstance(getActivity())
                .getString("pref_storage_path", "/storage/emulated/0/Share2u");

        // onCreateView always runs before onResume, so bindViews has already set refreshLayout,
        // which loadContent uses.
        loadContent();
    }

    /**
     * Collects entries whose path contains .mp3, .wav or .aac; each task object fills a fresh list
     * of its own.
     */
    public class MusicLoadTask extends AsyncTask<Void,Void,Void> {

        public ArrayList<FileItem> items=new ArrayList <>();
        public FileItem currentItem;

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, so it may touch the views; an empty result
            // shows the message layout and hides nothing else.
            messageLayout.setVisibility(items.size()>0? View.GONE:View.VISIBLE);
            MusicAdapter adapter=new MusicAdapter(getActivity(),items);
            recyclerView.setHasFixedSize(true);
            // A span count of 1 puts one item in each row.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public Void doInBackground(Void... params) {

            File targetDirectory = new File(storagePath + "");
            // listFiles returns null when the folder is missing, is not a directory or cannot be
            // read; file.length then throws a NullPointerException, the outer catch ends the scan,
            // and the empty list makes onPostExecute show the message.
            File[] file = targetDirectory.listFiles();

            try{
            if (file.length != 0) {
                for (int i = 0; i < file.length; i++) {

                    String path = file[i].getAbsolutePath();
                    String name = file[i].getName();


                    try {
                        // The match is a substring test on the whole absolute path, not an
                        // extension check: "song.mp3.part" matches, and so does any file in a
                        // folder whose name contains ".mp3".
                        if (path.contains(".mp3") ||
                                path.contains(".wav") ||
                                path.contains(".aac")) {
                            long size = file[i].length();
                            currentItem = new FileItem();
                            currentItem.setPath(path);
                            currentItem.setName(name);
                            currentItem.setSize(size);
                            items.add(currentItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }}
            catch (Exception e){

            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(items!=null && items.size()>0)
                items.clear();
        }
    }

    /**
     * Turns each .apk in the folder into an item carrying the package's label and icon read from
     * the archive itself.
     */
    public class AppLoadTask extends AsyncTask<Void,Void,Void> {
        public ArrayList<FileItem> items=new ArrayList <>();
        public FileItem currentItem;

        /**
         * Receives every listed entry, APK or not, before the path test.
         */
        public ArrayList<File> files=new ArrayList <>();

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each App task fills a list of its own, which becomes appItems once it is shown.
            appItems = items;
            messageLayout.setVisibility(appItems.size()>0? View.GONE:View.VISIBLE);
            AppAdapter adapter=new AppAdapter(getActivity(),appItems);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public Void doInBackground(Void... params) {

            File targetDirectory = new File(storagePath + "");
            File[] file = targetDirectory.listFiles();

            try{
            if (file.length != 0) {
                for (int i = 0; i < file.length; i++) {
                    try {
                        files.add(file[i]);

                        final String path = file[i].getAbsolutePath();
                        long size = file[i].length();
                        // An item is built for every entry but added to items only when the path
                        // contains .apk.
                        currentItem = new FileItem();
                        currentItem.setPath(path);

                        if(path.contains(".apk")){
                        // getActivity() is called on the background thread; if the fragment has
                        // been detached it returns null, and the resulting exception is caught
                        // below so that file is skipped.
                        final PackageManager pm=getActivity().getPackageManager();
                        // getPackageArchiveInfo returns null for an archive it cannot parse; the
                        // next line then throws, the inner catch logs it, and the loop moves on to
                        // the next file.
                        final PackageInfo packageInfo=pm.getPackageArchiveInfo(path,0);

                        // The ApplicationInfo parsed from an archive does not point at the file,
                        // so both directories are set to the archive path to let loadIcon and
                        // loadLabel read its resources.
                        packageInfo.applicationInfo.sourceDir=path;
                        packageInfo.applicationInfo.publicSourceDir=path;
                        Drawable apkIcon=packageInfo.applicationInfo.loadIcon(pm);
                        // The cast requires the label to be a String; any other CharSequence
                        // throws ClassCastException, which the inner catch turns into a skipped
                        // file.
                        String apkName=(String) packageInfo.applicationInfo.loadLabel(pm);
                        Bitmap icon=drawableToBitmap(apkIcon);

                        currentItem.setApkPath(path);
                        currentItem.setName(apkName);
                        currentItem.setIcon(icon);
                        currentItem.setSize(size);
                        items.add(currentItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }}
            catch (Exception e){

            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(items!=null && items.size()>0)
                items.clear();
        }
    }

    /**
     * Collects text, Word, Excel, PDF and zip files, giving each a bundled icon by its ending.
     */
    public class FileLoadTask extends AsyncTask<Void,Void,Void> {

        public ArrayList<FileItem> items=new ArrayList <>();
        public FileItem currentItem;

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            messageLayout.setVisibility(items.size()>0? View.GONE:View.VISIBLE);
            FileAdapter adapter=new FileAdapter(getActivity(),items);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public Void doInBackground(Void... params) {

            File targetDirectory = new File(storagePath + "");
            File[] file = targetDirectory.listFiles();

            try{
            if (file.length != 0) {
                for (int i = 0; i < file.length; i++) {

                    String path = file[i].getAbsolutePath();
                    String name = file[i].getName();
                    long size = file[i].length();

                    // Same substring rule as the other tasks, so ".txt" anywhere in the path lets
                    // the entry through.
                    if (path.contains(".txt") ||
                             path.contains(".docx") ||
                             path.contains(".xlsx") ||
                             path.contains(".pdf") ||
                             path.contains(".zip")) {

                        currentItem = new FileItem();
                        currentItem.setName(name);
                        currentItem.setPath(path);
                        currentItem.setSize(size);

                        // endsWith is tested without the dot: "notes.txt.bak" passes the filter
                        // above but ends in "bak", so it matches no branch and is added with no
                        // icon.
                        if(name.endsWith("txt")){
                            // These icon calls are not inside a per-file try, so an exception here
                            // ends the whole loop through the outer catch, keeping only the items
                            // found before it.
                            Bitmap icon = drawableToBitmap(getResources().getDrawable(R.drawable.text));
                            currentItem.setIcon(icon);
                        }
                        else if(name.endsWith("pdf")){
                            Bitmap icon = drawableToBitmap(getResources().getDrawable(R.drawable.pdf));
                            currentItem.setIcon(icon);
                        }
                        else if(name.endsWith("zip")){
                            Bitmap icon = drawableToBitmap(getResources().getDrawable(R.drawable.zip));
                            currentItem.setIcon(icon);
                        }
                        else if(name.endsWith("docx")) {
                            Bitmap icon = drawableToBitmap(getResources().getDrawable(R.drawable.documents));
                            currentItem.setIcon(icon);
                        }
                        else if(name.endsWith("xlsx")) {
                            Bitmap icon = drawableToBitmap(getResources().getDrawable(R.drawable.excle));
                            currentItem.setIcon(icon);
                        }
                        items.add(currentItem);
                    }
                }
            }}
            catch (Exception e){
            e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if(items!=null && items.size()>0)
                items.clear();
        }
    }

    /**
     * Collects entries whose path contains .jpg, .png or .jpeg.
     */
    public class PhotoLoadTask extends AsyncTask<Void,Void,Void> {

        public ArrayList<FileItem> items=new ArrayList <>();
        public FileItem currentItem;

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            messageLayout.setVisibility(items.size()>0? View.GONE:View.VISIBLE);
            PhotoAdapter adapter=new PhotoAdapter(getActivity(),items);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public Void doInBackground(Void... params) {

            File targetDirectory = new File(storagePath + "");
            File[] file = targetDirectory.listFiles();

            try{
            if (file.length != 0) {
                for (int i = 0; i < file.length; i++) {

                    String path = file[i].getAbsolutePath();

                    try {
                        if (path.contains(".jpg") ||
                                path.contains(".png") ||
                                path.contains(".jpeg")) {
                                currentItem = new FileItem();

                                currentItem.setPath(path);
                                currentItem.setName(file[i].getName());
                                currentItem.setSize(file[i].length());

                                items.add(currentItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }}
            catch (Exception e){

            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(items!=null && items.size()>0)
                items.clear();
        }
    }

    /**
     * Collects entries whose path contains any of the listed video endings.
     */
    public class VideoLoadTask extends AsyncTask<Void,Void,Void> {

        public ArrayList<FileItem> items=new ArrayList <>();
        public FileItem currentItem;

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            messageLayout.setVisibility(items.size()>0? View.GONE:View.VISIBLE);
            VideoAdapter adapter=new VideoAdapter(getActivity(),items);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public Void doInBackground(Void... params) {

            File targetDirectory = new File(storagePath + "");
            File[] file = targetDirectory.listFiles();

            try {
                if (file.length != 0) {
                    for (int i = 0; i < file.length; i++) {

                        String path = file[i].getAbsolutePath();
                        String name = file[i].getName();

                        try {
                            // ".gif" is listed here, so GIFs appear under Video and never under
                            // Photo; ".mpe" also matches names such as "clip.mpeg".
                            if ( path.contains(".mp4") ||
                                    path.contains(".3gp") ||
                                    path.contains(".ogg") ||
                                    path.contains(".wmv") ||
                                    path.contains(".flv") ||
                                    path.contains(".avi") ||
                                    path.contains(".mpe") ||
                                    path.contains(".vob") ||
                                    path.contains(".gif") ||
                                    path.contains(".mkv")) {
                                    currentItem = new FileItem();

                                    currentItem.setPath(path);
                                    currentItem.setName(name);
                                    currentItem.setSize(file[i].length());

                                    items.add(currentItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception e){

            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(items!=null && items.size()>0)
                items.clear();
        }
    }

    /**
     * Called from onResume each time the fragment comes back, so it starts one load per resume
     * plus one per pull-to-refresh.
     */
    public final void loadContent()
    {
        // Setting the listener again on each resume replaces the one from the previous resume
        // instead of adding a second.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // == compares references; it matches because onCreateView interns type, making it
                // the same object as these literals. A type other than these five starts no task.
                if(type=="Photo"){
                    new PhotoLoadTask().execute();
                }
                else if(type=="Video"){
                    new VideoLoadTask().execute();
                }
                else if(type=="App"){
                    new AppLoadTask().execute();
                }
                else if (type=="File"){
                    new FileLoadTask().execute();
                }
                else if (type=="Music"){
                    new MusicLoadTask().execute();
                }

                // The spinner is stopped right after the task starts, without waiting; the list
                // changes later, when that task's onPostExecute runs.
                refreshLayout.setRefreshing(false);
            }
        });

        if(this.type=="Photo"){
            // execute() uses AsyncTask's default serial executor, so a task started here waits for
            // any earlier task to finish.
            new PhotoLoadTask().execute();
        }
        else if(this.type=="Video"){
            new VideoLoadTask().execute();
        }
        else if(this.type=="App"){
            new AppLoadTask().execute();
        }
        else if (this.type=="File"){
            new FileLoadTask().execute();
        }
        else if (this.type=="Music"){
            new MusicLoadTask().execute();
        }
    }

    /**
     * Needs rootView already inflated; the IDs must exist in fragment_history or the fields stay
     * null.
     */
    public final void bindViews(){
        recyclerView = rootView.findViewById(R.id.rvData);
        messageLayout = rootView.findViewById(R.id.llMsg);
        refreshLayout = rootView.findViewById(R.id.swipeToRefresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A type restored from saved state is an equal string; intern() gives back the literal.
        type = getArguments().getString("type").intern();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        bindViews();
        return rootView;
    }
}
