/*
 * Checks ImageGalleryActivity against MediaStoreStub registered under authority "media". The stub
 * lists the real image files found below external storage. The first test writes images in two
 * folders, plus a text file, and expects rows grouped under folder titles, with titles spanning
 * the grid. The second registers no provider and expects no rows.
 */
package app.history;

import static app.history.HistoryActivityTest.settle;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shreeshreeapp.share2ufilesender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import media.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    @Test
    public void galleryShowsImagesInGridUnderFolderTitles() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Padded sizes show in decimal units: 1500 -> "1.50 kB", 2500 -> "2.50 kB", 500 -> "500
        // B". Titles drop the extension, and within Camera the path order puts a before b.
        image(new File(storage, "Camera/b.jpg"), Bitmap.CompressFormat.JPEG, 1500);
        image(new File(storage, "Camera/a.png"), Bitmap.CompressFormat.PNG, 2500);
        image(new File(storage, "Screenshots/shot.png"), Bitmap.CompressFormat.PNG, 500);
        // An empty file has no image bytes, so the provider leaves it out.
        new File(storage, "Camera/notes.txt").createNewFile();
        // Registered before the activity starts, so its query reaches this provider.
        Robolectric.buildContentProvider(MediaStoreStub.class).create("media");

        RecyclerView list = start();
        assertEquals("[[Camera], a 2.50 kB, b 1.50 kB, [Screenshots], shot 500 B]", rows(list).toString());
        // Title rows take the whole width, images a third of it.
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
        // A tolerance of one pixel, since the width need not divide evenly by three.
        assertEquals(list.getWidth() / 3.0, list.getChildAt(1).getWidth(), 1);
    }

    @Test
    public void emptyMediaStoreShowsNoRows() throws Exception {
        RecyclerView list = start();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildCount());
    }

    static RecyclerView start() throws InterruptedException {
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
        settle();
        // setContentView put the RecyclerView as the only child of the content frame.
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Each row: a title row as "[title]", an image as "title size". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A title row's root view is itself the TextView with the title id.
            rows.add(row.getId() == R.id.layout_list_title_text ? "[" + ((TextView) row).getText() + "]"
                    : ((TextView) row.findViewById(R.id.text)).getText() + " "
                            + ((TextView) row.findViewById(R.id.text2)).getText());
        }
        return rows;
    }

    /** A real image file, padded to the given size. */
    static void image(File file, Bitmap.CompressFormat format, int size) throws IOException {
        file.getParentFile().mkdirs();
        // A real 8 × 8 bitmap is compressed so the file starts with genuine image bytes; setLength
        // then pads with zeros to the exact size the size label is checked against.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        try (RandomAccessFile padded = new RandomAccessFile(file, "rw")) {
            padded.setLength(size);
        }
    }
}
