package app.history;

import static app.history.HistoryActivityTest.rows;
import static app.history.HistoryActivityTest.show;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import media.MediaStoreStub;

/**
 * Starts the app's two launcher activities under Robolectric and prints what they list: each page
 * of the history screen, and the image gallery. Not a test: run it with
 * {@code mvn test -Dtest=Launch -Dstorage=/some/folder -Dimages=/another/folder}. Without
 * -Dstorage the app's own default folder is read; without -Dimages the stand-in media store
 * (stubs/) has no images.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        String storage = System.getProperty("storage");
        if (storage != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("pref_storage_path", storage).commit();
        }
        // Not settled here: show settles after each page switch, which also runs the first page's
        // load.
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        for (String type : HistoryActivity.TYPES) {
            HistoryFragment page = show(activity, type);
            // An empty page is told by its visible message, not by a count of rows.
            System.out.println(type + ": " + (page.messageLayout.getVisibility() == View.VISIBLE
                    ? "(nothing: the empty-state message shows)" : rows(page)));
        }
    }

    @Test
    public void gallery() throws Exception {
        // Must be registered before ImageGalleryActivityTest.start builds the activity.
        MediaStoreStub media = Robolectric.buildContentProvider(MediaStoreStub.class).create("media").get();
        if (System.getProperty("images") != null) {
            // Set after create, since onCreate points root at external storage; each query walks
            // root again, so the change takes effect.
            media.root = new File(System.getProperty("images"));
        }
        System.out.println("Images: " + ImageGalleryActivityTest.rows(ImageGalleryActivityTest.start()));
    }
}
