package cyrobex.com.irestore_fr_reportingapp;

import android.content.Context;

import java.io.File;

/**
 * Keeps downloaded images as files in the app's cache folder, one file per URL.
 */
public class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
