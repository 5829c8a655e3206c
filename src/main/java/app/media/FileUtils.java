/*
 * Manages a named subfolder of the public Pictures directory that holds generated images. It
 * resolves or creates the folder, falling back to the external storage root, and builds
 * timestamped file names inside it. It also deletes files whose names carry the item marker,
 * together with their MediaStore rows, on a background thread.
 */
package app.media;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    public static void deleteCaricatures(Context context){
        File fileFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File cacheFolder = new File(fileFolder, "漫画快制");
        // The thread runs detached, and the caller's context is held until the loop ends.
        new Thread(()->{
            File[] files = cacheFolder.listFiles();
            // the folder may not exist yet
            if (files == null) return;
            for (File file : files) {
                if (file.getName().contains("caricature_item")){
                    // The MediaStore row is matched on its _data column against the file path, so
                    // the gallery entry is removed before the file itself.
                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] {file.getPath()});
                    file.delete();
                }

            }
        }).start();

    }

    public static File getCaricatureDir() {
        File fileFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If there is no Pictures directory, the external storage root is returned instead.
        if (fileFolder==null)return Environment.getExternalStorageDirectory();
        File cacheFolder = new File(fileFolder, "漫画快制");

        if (cacheFolder.isDirectory())return cacheFolder;
        else {
            // A plain file with the folder's name is removed so that mkdirs can create the
            // directory.
            if (cacheFolder.isFile())cacheFolder.delete();
            boolean b = cacheFolder.mkdirs();
            if (b)return cacheFolder;
        }
        // This is reached only when mkdirs fails.
        return Environment.getExternalStorageDirectory();
    }

    public static File createCaricatureFile() {
        // The name is the marker plus a millisecond timestamp, which deleteCaricatures matches on.
        // Two calls in the same millisecond give the same file.
        return getCaricatureFile("caricature_item" + System.currentTimeMillis() + ".png");
    }

    public static File getCaricatureFile(String caricaturePath) {
        File dir = getCaricatureDir();
        // This guards against a fallback directory that does not exist.
        if (dir == null || !dir.exists()) return null;
        return new File(dir,caricaturePath);
    }
}
