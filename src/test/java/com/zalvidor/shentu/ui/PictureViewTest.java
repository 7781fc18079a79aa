package com.zalvidor.shentu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.zalvidor.shentu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// 全屏图片: 图片资源画满整个屏幕
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PictureViewTest {

    @Test
    public void thePictureIsDrawnAcrossTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 1x1 bitmap only gives the canvas a target. In LEGACY mode the shadow canvas records
        // draw calls as text, so the bitmap size does not limit what is recorded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        new PictureView(activity, R.drawable.st_bg1).draw(canvas);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Only the last recorded call is checked, so earlier draws do not affect the result.
        String[] drawn = shadowOf(canvas).getDescription().split("\n");
        // Sizes are printed as floats, so a 480-pixel height appears as "480.0".
        assertEquals("Bitmap at (0.0,0.0) with height=" + (float) dm.heightPixels + " and width=" + (float) dm.widthPixels,
                drawn[drawn.length - 1]);
    }
}
