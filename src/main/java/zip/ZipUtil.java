/*
 * Extracts a whole zip archive into a folder with zip4j. Extraction and close failures are logged
 * under the tag ZipUtil rather than thrown, so callers get no signal that anything failed.
 */
package zip;

import android.util.Log;

import net.lingala.zip4j.ZipFile;

import java.io.IOException;

/**
 * Unpacks zip files with zip4j.
 */
public class ZipUtil {

    /**
     * Extracts every entry of zip into dest; an empty password means the zip is not encrypted.
     * A failure is logged and the caller goes on.
     */
    public static void extract(String zip, String dest, String password) {
        // password must not be null, because isEmpty() is called on it before the archive is
        // opened.
        ZipFile zipFile = password.isEmpty() ? new ZipFile(zip) : new ZipFile(zip, password.toCharArray());
        try {
            zipFile.extractAll(dest);
        } catch (IOException e) {
            Log.e("ZipUtil", "Extract failed : " + zip + "\t" + e.getMessage());
        } finally {
            // The nested try lets a close failure be logged without replacing an extraction
            // failure that was already logged.
            try {
                zipFile.close();
            } catch (IOException e) {
                Log.e("ZipUtil", "Close failed : " + zip + "\t" + e.getMessage());
            }
        }
    }
}
