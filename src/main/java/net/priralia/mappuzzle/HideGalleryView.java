/*
 * A full-size overlay view that draws a background image from the app assets and, on any touch,
 * asks the owning activity to hide the gallery. The asset folder depends on the activity's
 * resolution scale: scale 3 and scale 2 each have their own subfolder, and any other scale, such
 * as 1 or 1.5, reads the file from the asset root.
 */
package net.priralia.mappuzzle;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class HideGalleryView extends View {
    private Bitmap mBackground;
    private MapActivity mActivity;

    public HideGalleryView(Context context, MapActivity piActivity) {
        super(context);
        AssetManager assetManager = context.getAssets();
        mActivity = piActivity;
        try {
            // The context must itself be a MapActivity; otherwise the cast throws inside the try
            // and no image is loaded.
            double scale = ((MapActivity)getContext()).getScaleForResolution();
            String scalePrefix = "";
            if(scale == 3)
                scalePrefix = "scale3/";
            else if (scale == 2)
                scalePrefix = "scale2/";
            // Any failure while opening or decoding is ignored and leaves mBackground unset, and
            // then nothing is drawn.
            InputStream in = assetManager.open(scalePrefix + "hide_gallery.png");
            mBackground = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception piE) { }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Every touch action, not only a press, hides the gallery, and returning true keeps the
        // rest of the gesture coming to this view.
        mActivity.hideGallery();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBackground != null) canvas.drawBitmap(mBackground, 0, 0, null);
    }
}
