/*
 * Answers every query with one row per file in FILES, building each requested column from the file
 * on disk, whatever the URI, selection or order. Insert, delete, update and getType do nothing.
 * Tests fill the static list before the code under test queries the provider.
 */
package cn.soldalix.mcscloud;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store that Robolectric lacks, for the upload jobs' tests: the files given, each row with the
 * columns asked for (_id, _data, _size, date_modified, datetaken, _display_name, title, mime_type, bucket_id,
 * bucket_display_name), whatever the selection.
 */
public class MediaFiles extends ContentProvider {

    /**
     * Static, so it is shared by every provider instance and every test, and its order sets each
     * row's _id.
     */
    static final List<File> FILES = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // projection must be non-null, since both the cursor's columns and each row's length come
        // from it.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : FILES) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_data":
                        row[i] = file.getAbsolutePath();
                        break;
                    case "_size":
                        row[i] = file.length();
                        break;
                    case "date_modified":
                        // date_modified is in seconds while datetaken below stays in milliseconds:
                        // a lastModified of 5250 ms gives 5 here and 5250 there.
                        row[i] = file.lastModified() / 1000;
                        break;
                    case "_display_name":
                    case "title":
                        row[i] = file.getName();
                        break;
                    case "_id":
                        // The id is the file's first index plus one, so the first file gets 1; a
                        // file listed twice gets the same id in both rows.
                        row[i] = FILES.indexOf(file) + 1;
                        break;
                    case "mime_type":
                        // The suffix test is case-sensitive: "a.jpg" is image/jpeg, while "a.JPG"
                        // falls to application/octet-stream.
                        row[i] = file.getName().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                        break;
                    case "datetaken":
                        row[i] = file.lastModified();
                        break;
                    case "bucket_display_name":
                        row[i] = file.getParentFile().getName();
                        break;
                    case "bucket_id":
                        // Files in the same folder share a bucket id, because it is the hash of
                        // the parent path; each file needs a parent here and on the line above.
                        row[i] = file.getParent().hashCode();
                        break;
                    default:
                        // Any column not listed above comes back null instead of failing the
                        // query.
                        row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
