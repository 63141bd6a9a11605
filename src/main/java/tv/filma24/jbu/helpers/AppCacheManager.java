/*
 * Empties the app's cache folder by deleting each entry depth first, so every folder is emptied
 * before its own delete is tried.
 */
package tv.filma24.jbu.helpers;

import android.content.Context;

import java.io.File;

public class AppCacheManager {

    /**
     * Deletes everything under the app's cache folder. Returns false if anything is left.
     */
    public static boolean deleteCache(Context context) {
        File[] children = context.getCacheDir().listFiles();
        boolean deleted = true;
        // A null listing counts as nothing left, so the result is true.
        if (children != null) {
            for (File child : children) {
                // &= keeps false once any top-level entry fails, while the rest are still tried.
                deleted &= deleteFile(child);
            }
        }
        return deleted;
    }

    private static boolean deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
