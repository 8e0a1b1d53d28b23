package app.dorlaren;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * Checks if external storage is available for read and write
     */
    public static int getStorageState() {
        // Returns 0 when external storage is mounted for use, and 1 for any state other than
        // mounted.
        int iState = 0;
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            iState = 1;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            iState = 2;
        }
        return iState;
    }

    /**
     * Returns a file inside the given directory on external storage, or null if storage is unavailable
     */
    public static File getExternalFile(String dirname, String file) {
        // Returns a File only when getStorageState reports 0. mkdirs() also creates missing parent
        // directories.
        if (getStorageState() == 0) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirname);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return new File(dir, file);
        }
        else {
            return null;
        }
    }
}
