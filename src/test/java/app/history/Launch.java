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

/**
 * Starts the app's launcher activity under Robolectric and prints what each page of the history
 * screen lists. Not a test: run it with
 * {@code mvn test -Dtest=Launch -Dstorage=/some/folder} (without -Dstorage the app's own default
 * folder is read).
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
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        for (String type : HistoryActivity.TYPES) {
            HistoryFragment page = show(activity, type);
            System.out.println(type + ": " + (page.messageLayout.getVisibility() == View.VISIBLE
                    ? "(nothing: the empty-state message shows)" : rows(page)));
        }
    }
}
