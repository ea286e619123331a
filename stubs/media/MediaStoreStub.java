/*
 * STAND-IN, on the test class path only: the device's MediaStore (authority "media"), which is
 * outside the app, and which Robolectric answers with an empty cursor. It answers the images
 * query (content://media/external/images/media) from the real image files below a folder,
 * external storage unless set otherwise: one row an image, with the columns ImageGalleryAdapter
 * reads, each computed from the file. openFile serves an image's bytes, for its thumbnail.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MediaStoreStub extends ContentProvider {

    public File root;

    @Override
    public boolean onCreate() {
        root = Environment.getExternalStorageDirectory();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!Images.Media.EXTERNAL_CONTENT_URI.getPath().equals(uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {Images.Media._ID, Images.Media.TITLE,
                Images.Media.DISPLAY_NAME, Images.Media.BUCKET_DISPLAY_NAME, Images.Media.DATE_ADDED,
                Images.Media.SIZE, Images.Media.MIME_TYPE});
        List<File> images = images();
        for (int i = 0; i < images.size(); i++) {
            File file = images.get(i);
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            cursor.addRow(new Object[] {i + 1, dot > 0 ? name.substring(0, dot) : name, name,
                    file.getParentFile().getName(), file.lastModified() / 1000, file.length(), mimeType(file)});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> images = images();
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= images.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(images.get(index), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The files below root whose first bytes tell an image, in path order; ids follow it. */
    public List<File> images() {
        try (Stream<Path> paths = Files.walk(root.toPath())) {
            return paths.map(Path::toFile).filter(file -> file.isFile() && mimeType(file) != null)
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** The image type that the file's first bytes tell, or null. */
    static String mimeType(File file) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            String type = URLConnection.guessContentTypeFromStream(in);
            return type != null && type.startsWith("image/") ? type : null;
        } catch (IOException e) {
            return null;
        }
    }

    // Not called by the app.
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
