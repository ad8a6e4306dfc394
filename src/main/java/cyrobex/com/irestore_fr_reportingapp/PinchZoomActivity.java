/*
 * Shows a full-size image stored under DCIM/ReportingApp/FullImage on external storage, picked by
 * file name from the "imageOne" or "secondImage" extra. PhotoViewAttacher supplies pinch and pan
 * on the ImageView. A ScaleGestureDetector fed from the activity's own touch events also rescales
 * the view through a Matrix kept within 0.1x to 5x. It inherits the runtime permission request
 * from PermissionsActivity, which runs before the image is read.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PinchZoomActivity extends PermissionsActivity {


    private ImageView iv;
    private ScaleGestureDetector SGD;
    /**
     * Reused for every scale step; only its scale is ever set.
     */
    private Matrix matrix = new Matrix();
    /**
     * Cumulative zoom factor across gestures, starting at 1x.
     */
    private float scale = 1f;
    String rootDirectory;
    File appDirectory;
    PhotoViewAttacher mAttacher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinch_zoom);


        iv = (ImageView) findViewById(R.id.imageView);
        rootDirectory= Environment.getExternalStorageDirectory().toString();
        appDirectory=new File(rootDirectory+"/DCIM/ReportingApp/FullImage");
        if (!appDirectory.exists()) {
            // mkdir creates only the last path level, so it fails quietly if DCIM/ReportingApp is
            // missing too.
            appDirectory.mkdir();
        }
        Bundle values=getIntent().getExtras();
        // The extras Bundle must be present; only the two names below are read, and each may be
        // null.
        String imageOne=values.getString("imageOne");
        String imageTwo=values.getString("secondImage");
        try {
            if (imageOne!=null) {
                File firstImage =new File(appDirectory, imageOne);
                try (FileInputStream in = new FileInputStream(firstImage)) {
                    Bitmap myBitmap = BitmapFactory.decodeStream(in);
                    iv.setImageBitmap(myBitmap);
                }
            }
            // When both names are given, the second bitmap replaces the first, so only one image
            // is ever shown.
            if (imageTwo!=null) {
                File SecondImage =new File(appDirectory, imageTwo);
                try (FileInputStream in = new FileInputStream(SecondImage)) {
                    Bitmap myBitmap = BitmapFactory.decodeStream(in);
                    iv.setImageBitmap(myBitmap);
                }
            }
        } catch (IOException e) {
            // A missing file leaves the ImageView with its layout default, and the attacher is
            // still set up below.
            e.printStackTrace();
        }
        // Attached after the bitmap is set so the attacher works on the final drawable.
        mAttacher = new PhotoViewAttacher(iv);

        mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

        SGD = new ScaleGestureDetector(this, new ScaleListener());

    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch reaching the activity goes to the detector, and returning true marks the
        // event as handled.
        SGD.onTouchEvent(ev);
        return true;
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Multiplies in this step's factor, then clamps. From 4.0 with factor 1.5, the product
            // 6.0 is clamped to 5.0.
            scale *= detector.getScaleFactor();
            scale = Math.max(0.1f, Math.min(scale, 5.0f));
            matrix.setScale(scale, scale);
            iv.setImageMatrix(matrix);

            return true;
        }
    }
}
