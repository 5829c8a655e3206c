/*
 * Registers an existing image file in the MediaStore images table so gallery apps can list it,
 * with a MIME type built from the file extension.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class GalleryInserter {

    public static void insertImageToGallery(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath) || context == null) {
            return;
        }

        File imageFile = new File(filePath);
        // Missing or empty files are skipped without any report.
        if (!imageFile.exists() || imageFile.length() == 0) {
            return;
        }

        ContentValues values = new ContentValues(2);
        String extension = getFileExtension(filePath);
        // The extension is used as written, so "/a/b.png" gives "image/png", "b.JPG" gives
        // "image/JPG", and a path with no extension falls back to "image/jpeg".
        values.put("mime_type", "image/" + (TextUtils.isEmpty(extension) ? "jpeg" : extension));
        values.put("_data", filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static String getFileExtension(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            int index = filePath.lastIndexOf('.');
            // A trailing dot is rejected, so "photo." gives an empty string.
            if (index > -1 && index < filePath.length() - 1) {
                return filePath.substring(index + 1);
            }
        }
        return "";
    }
}
