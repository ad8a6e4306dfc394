/*
 * Puts a caption in a TextView and the image of a URL in an ImageView. FileCache maps the URL to a
 * cache file named by the URL's hash code. When that file exists it is decoded on the calling
 * thread. Otherwise a new thread streams the URL into the file, decodes it and posts the bitmap
 * through the Handler, so the view is set on the thread that built the loader.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows the image of a URL in an ImageView: from its cached file when there is one, else
 * downloaded off the UI thread into the cache and set on the UI thread.
 */
public class ImageLoader {
    FileCache fileCache;
    /**
     * A Handler created without a Looper argument binds to the constructing thread's Looper, so
     * the loader must be built on a thread that has one, normally the UI thread.
     */
    Handler handler = new Handler();

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    public void DisplayImage(final String url, String text, final ImageView imageView, TextView textView) {
        // The caption is set at once, whether or not the image loads.
        textView.setText(text);
        final File file = fileCache.getFile(url);
        // An earlier download skips the network entirely. Two URLs with the same hashCode share
        // one file.
        if (file.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = new URL(url).openStream();
                    // Bytes go straight into the cache file, so the file exists before decoding.
                    OutputStream os = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                    os.close();
                    is.close();
                    // Decoding stays on the worker thread. Only the view update is posted back.
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any network or file failure is only logged, and the ImageView keeps what it
                    // showed before.
                    Log.e("ImageLoader", e.toString());
                }
            }
        }).start();
    }
}
