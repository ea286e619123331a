package app.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.shreeshreeapp.share2ufilesender.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    File folder;

    @Before
    public void setUp() {
        folder = new File(Environment.getExternalStorageDirectory(), "Share2u");
        folder.mkdirs();
    }

    @Test
    public void startShowsPhotosOfTheStorageFolder() throws Exception {
        write("a.jpg", 10);
        write("b.png", 2048);
        HistoryActivity activity = start(folder.getPath());
        assertEquals("[a.jpg 10 Bytes, b.png 2 KB]", rows(show(activity, "Photo")).toString());
    }

    HistoryActivity start(String storagePath) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_storage_path", storagePath).commit();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        settle();
        return activity;
    }

    static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches to the type's page, as a tap on its tab does, and waits for its list. */
    static HistoryFragment show(HistoryActivity activity, String type) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(Arrays.asList(HistoryActivity.TYPES).indexOf(type), false);
        settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((HistoryFragment) fragment).type.equals(type)) return (HistoryFragment) fragment;
        }
        throw new AssertionError("no page " + type);
    }

    /** The rows the page shows, as "name size", sorted. */
    static List<String> rows(HistoryFragment page) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) {
            View row = page.recyclerView.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvAppName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvAppSize)).getText());
        }
        rows.sort(null);
        return rows;
    }

    File write(String name, int size) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
