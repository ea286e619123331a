/*
 * Drives HistoryActivity under Robolectric against real files written to a folder on external
 * storage. Before each activity starts, the test stores that folder's path under
 * pref_storage_path. Each test switches to one type's page with show, reads the laid-out rows with
 * rows, row and centre, and taps rows to capture the started intent. Every helper relies on settle
 * to wait for loads: it drains the main looper, waits on AsyncTask's serial executor, then drains
 * again. Tests can write files or change the stored path between loads and then swipe, pause or
 * recreate to see the page read the folder again.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.history.adapter.PhotoAdapter;
import app.history.adapter.VideoAdapter;

import com.fileshare.app.model.FileItem;
import com.shreeshreeapp.share2ufilesender.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that every row of a list is laid out.
@Config(qualifiers = "h1000dp")
public class HistoryActivityTest {

    /**
     * The authority is the package name plus ".provider", as AppAdapter builds it; expected URIs
     * append "/external/Share2u/" and the file name.
     */
    static final String PROVIDER = "content://com.shreeshreeapp.share2ufilesender.provider";
    /** The colour of the tiny APK's icon (src/test/apk). */
    static final int TINY_ICON = 0xff009688;

    /**
     * Share2u below external storage; write puts files here, and most tests point the storage
     * preference at it.
     */
    File folder;
    ActivityController<HistoryActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Created again in every test, since the existing comment below notes each test gets its
        // own storage.
        folder = new File(Environment.getExternalStorageDirectory(), "Share2u");
        folder.mkdirs();
        // FileProvider keeps the roots it read in a static cache; each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it is opened by reflection before its map is cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void startShowsPhotosOfTheStorageFolder() throws Exception {
        write("a.jpg", 10);
        write("b.png", 2048);
        HistoryActivity activity = start(folder.getPath());
        // Sizes show as 10 bytes -> "10 Bytes" and 2048 -> "2 KB". rows sorts its result, so the
        // page's own order is not tested.
        assertEquals("[a.jpg 10 Bytes, b.png 2 KB]", rows(show(activity, "Photo")).toString());
    }

    @Test
    public void photoTapOpensImageViewerOnProviderUri() throws Exception {
        write("a.jpeg", 10);
        // A text file in the same folder; the tap still finds the jpeg row, and the intent carries
        // the generic image type.
        write("notes.txt", 10);
        HistoryActivity activity = start(folder.getPath());
        Intent intent = tap(activity, show(activity, "Photo"), "a.jpeg");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(PROVIDER + "/external/Share2u/a.jpeg", intent.getData().toString());
    }

    @Test
    public void videoListAndTapOpensVideoPlayer() throws Exception {
        // 1572864 bytes is 1.5 × 1048576, shown as "1.5 MB"; a.jpg is written to check that the
        // Video page leaves images out.
        write("clip.mp4", 1572864);
        write("movie.mkv", 10);
        write("a.jpg", 10);
        HistoryActivity activity = start(folder.getPath());
        HistoryFragment page = show(activity, "Video");
        assertEquals("[clip.mp4 1.5 MB, movie.mkv 10 Bytes]", rows(page).toString());
        Intent intent = tap(activity, page, "clip.mp4");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertEquals(PROVIDER + "/external/Share2u/clip.mp4", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void eachPhotoAndVideoAdapterKeepsItsOwnList() {
        // Both adapters get the same one-item list; the two adapters made afterwards with empty
        // lists must leave each of the first two still counting one item.
        ArrayList<FileItem> one = new ArrayList<>(List.of(new FileItem()));
        PhotoAdapter photo = new PhotoAdapter(RuntimeEnvironment.getApplication(), one);
        VideoAdapter video = new VideoAdapter(RuntimeEnvironment.getApplication(), one);
        new PhotoAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        new VideoAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        assertEquals(1, photo.getItemCount());
        assertEquals(1, video.getItemCount());
    }

    @Test
    public void appListShowsEachParseableApkAndTapInstallsIt() throws Exception {
        try (InputStream apk = getClass().getResourceAsStream("/tiny.apk")) {
            Files.copy(apk, new File(folder, "tiny.apk").toPath());
        }
        // A hundred zero bytes is not a parseable APK, so only the row read from tiny.apk is
        // expected.
        write("broken.apk", 100);
        HistoryActivity activity = start(folder.getPath());
        HistoryFragment page = show(activity, "App");
        assertEquals("[Tiny App 1 KB]", rows(page).toString());
        assertEquals(TINY_ICON, centre(row(page, "Tiny App").findViewById(R.id.ivAppIcon)));
        Intent intent = tap(activity, page, "Tiny App");
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(PROVIDER + "/external/Share2u/tiny.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The list on screen keeps its rows while a refresh scans the folder again.
        swipeDown(page.refreshLayout);
        // Checked before settle, so the rescan has not yet delivered its result and the old row
        // must still be there.
        assertEquals(1, page.recyclerView.getAdapter().getItemCount());
        settle();
        assertEquals("[Tiny App 1 KB]", rows(page).toString());
    }

    @Test
    public void fileListShowsKindIconsAndTapOpensByExtension() throws Exception {
        // Each file is 1536 bytes, shown as "1 KB" here. f.mp3 is written to check that the File
        // page leaves music out, so five rows are expected.
        for (String name : new String[] {"a.txt", "b.docx", "c.xlsx", "d.pdf", "e.zip", "f.mp3"}) {
            write(name, 1536);
        }
        HistoryActivity activity = start(folder.getPath());
        HistoryFragment page = show(activity, "File");
        assertEquals("[a.txt 1 KB, b.docx 1 KB, c.xlsx 1 KB, d.pdf 1 KB, e.zip 1 KB]", rows(page).toString());
        // Each kind gets its own icon, told apart by the colour at its centre.
        assertEquals(0xff607d8b, centre(row(page, "a.txt").findViewById(R.id.ivAppIcon)));
        assertEquals(0xff1976d2, centre(row(page, "b.docx").findViewById(R.id.ivAppIcon)));
        assertEquals(0xff388e3c, centre(row(page, "c.xlsx").findViewById(R.id.ivAppIcon)));
        assertEquals(0xffd32f2f, centre(row(page, "d.pdf").findViewById(R.id.ivAppIcon)));
        assertEquals(0xffffa000, centre(row(page, "e.zip").findViewById(R.id.ivAppIcon)));

        Intent pdf = tap(activity, page, "d.pdf");
        assertEquals("application/pdf", pdf.getType());
        assertEquals(PROVIDER + "/external/Share2u/d.pdf", pdf.getData().toString());
        Intent txt = tap(activity, page, "a.txt");
        // The pdf intent is started directly, while the text file goes through a chooser that
        // wraps the view intent under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, txt.getAction());
        Intent view = txt.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PROVIDER + "/external/Share2u/a.txt", view.getData().toString());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void fileWithNoViewerShowsToast() throws Exception {
        write("e.zip", 10);
        HistoryActivity activity = start(folder.getPath());
        HistoryFragment page = show(activity, "File");
        // With activity checking on, a started intent that no activity resolves fails, so the
        // expected outcome is a toast instead of a started activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(page, "e.zip").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Application found to open this file"));
    }

    @Test
    public void musicTapShowsPlayerChooser() throws Exception {
        write("song.mp3", 10);
        write("voice.wav", 10);
        write("tune.aac", 10);
        HistoryActivity activity = start(folder.getPath());
        HistoryFragment page = show(activity, "Music");
        // wav and aac files count as music too; sorting puts tune.aac before voice.wav.
        assertEquals("[song.mp3 10 Bytes, tune.aac 10 Bytes, voice.wav 10 Bytes]", rows(page).toString());
        Intent chooser = tap(activity, page, "song.mp3");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Play Sound via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", play.getType());
        assertEquals(PROVIDER + "/external/Share2u/song.mp3", play.getData().toString());
    }

    @Test
    public void folderWithoutMatchesOrMissingShowsMessage() throws Exception {
        write("song.mp3", 10);
        // The folder holds only an mp3, so the Photo page has nothing to list.
        HistoryFragment page = show(start(folder.getPath()), "Photo");
        assertEquals(View.VISIBLE, page.messageLayout.getVisibility());
        assertEquals(0, rows(page).size());

        // A path that does not exist gives the same empty state: the message layout shows and no
        // rows are laid out.
        page = show(start(new File(folder, "missing").getPath()), "Music");
        assertEquals(View.VISIBLE, page.messageLayout.getVisibility());
        assertEquals(0, rows(page).size());
    }

    @Test
    public void swipeToRefreshShowsFileAddedSinceFirstLoad() throws Exception {
        write("a.jpg", 10);
        HistoryActivity activity = start(folder.getPath());
        HistoryFragment page = show(activity, "Photo");
        // Written after the first load, so b.jpg can only appear through the refresh.
        write("b.jpg", 10);
        swipeDown(page.refreshLayout);
        settle();
        assertEquals("[a.jpg 10 Bytes, b.jpg 10 Bytes]", rows(page).toString());
        assertEquals(View.GONE, page.messageLayout.getVisibility());
    }

    @Test
    public void pageIsRestoredWhenActivityIsRecreated() throws Exception {
        write("a.jpg", 10);
        start(folder.getPath());
        // recreate destroys the activity and builds a new one; controller.get() returns the new
        // instance, which restores its pager pages.
        controller.recreate();
        settle();
        assertEquals("[a.jpg 10 Bytes]", rows(show(controller.get(), "Photo")).toString());
    }

    @Test
    public void folderIsReadAgainOnResume() throws Exception {
        write("a.jpg", 10);
        HistoryActivity activity = start(folder.getPath());
        File other = new File(folder, "other");
        other.mkdirs();
        new File(other, "b.png").createNewFile();
        // The preference is changed while the activity runs; the pause and resume that follow must
        // pick up the new path.
        setStoragePath(other.getPath());
        controller.pause().resume();
        settle();
        // b.png was created empty, hence "0 Bytes"; a.jpg from the first folder must no longer
        // show.
        assertEquals("[b.png 0 Bytes]", rows(show(activity, "Photo")).toString());
    }

    HistoryActivity start(String storagePath) throws Exception {
        // Stored before the activity is built, so its very first load reads this path.
        setStoragePath(storagePath);
        controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        settle();
        return controller.get();
    }

    /**
     * commit writes synchronously, so the value is in place before the activity reads it.
     */
    static void setStoragePath(String storagePath) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_storage_path", storagePath).commit();
    }

    static void settle() throws InterruptedException {
        // Runs main-thread work already posted, which may queue background loads.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so once this task counts down,
        // every task queued before it has finished; the wait is capped at ten seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // Runs the results that the background loads posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches to the type's page, as a tap on its tab does, and waits for its list. */
    static HistoryFragment show(HistoryActivity activity, String type) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The index comes from TYPES, which is also the order of the pager's pages; false jumps
        // without a scroll animation.
        pager.setCurrentItem(Arrays.asList(HistoryActivity.TYPES).indexOf(type), false);
        settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by type, because the manager also holds the neighbouring pages the
            // pager has created.
            if (((HistoryFragment) fragment).type.equals(type)) return (HistoryFragment) fragment;
        }
        throw new AssertionError("no page " + type);
    }

    /** The rows the page shows, as "name size", sorted. */
    static List<String> rows(HistoryFragment page) {
        List<String> rows = new ArrayList<>();
        // Only rows currently laid out are children, which is why the class asks for a tall
        // screen.
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) {
            View row = page.recyclerView.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvAppName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvAppSize)).getText());
        }
        rows.sort(null);
        return rows;
    }

    static View row(HistoryFragment page, String name) {
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) {
            View row = page.recyclerView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvAppName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row and returns the intent it started. */
    static Intent tap(HistoryActivity activity, HistoryFragment page, String name) {
        row(page, name).performClick();
        // Each call takes the next started intent off the queue; assertNotNull fails the test when
        // the tap started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The colour at the middle of what the image view shows. */
    static int centre(ImageView view) {
        // Reads the pixel at half width and half height, e.g. (24, 24) for a 48 × 48 bitmap.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Pulls the list down far enough to refresh, as a finger does. The spinner then shows, and
     * the end of its animation calls the refresh listener; that end comes in a drawn frame, and
     * this host draws none, so the listener is called here as that end calls it.
     */
    static void swipeDown(SwipeRefreshLayout view) throws Exception {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        // All events share one timestamp; the moves go from y = 10 to 960 in steps of 50, then the
        // finger lifts at 1000.
        for (int y = 10; y <= 1000; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1000, 0));
        // Fails unless the pull went far enough for the spinner to start.
        assertTrue(view.isRefreshing());
        // The listener field is private, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    File write(String name, int size) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds zero bytes only, so the name's extension is all that tells its kind.
            out.write(new byte[size]);
        }
        return file;
    }
}
