/*
 * Resolves a picked Uri to a readable path in three steps. A file Uri gives its own path, and a
 * content Uri whose provider reports a readable DATA path gives that path. Anything else is copied
 * into the cache folder under its display name.
 */
package il.co.quatevo.objects;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a picked file into a path that can be read as a File.
 */
public class FilePath {

    /**
     * @return the file's path; a content the provider gives no path for is copied into the
     * app's cache folder first. null when the Uri can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();

        String displayName = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The path must exist and be readable; otherwise the content is copied even if a
                // path was reported. The finally block still closes the cursor on this return.
                if (dataIndex >= 0 && cursor.getString(dataIndex) != null && new File(cursor.getString(dataIndex)).canRead())
                    return cursor.getString(dataIndex);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0 && cursor.getString(nameIndex) != null)
                    displayName = new File(cursor.getString(nameIndex)).getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (displayName == null)
            displayName = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "attached_file";
        // A file already there under the same name is overwritten.
        File copy = new File(context.getCacheDir(), displayName);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null)
                return null;
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
