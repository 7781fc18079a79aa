/*
 * Draws one raw image resource stretched over the whole screen and lets its owner release it. Each
 * onDraw reopens the resource, decodes it into mBitmap and draws it. deleteBitmap recycles that
 * bitmap and drops the activity, and after that onDraw draws nothing because the mContext check
 * fails.
 */
package com.zalvidor.shentu.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalvidor.shentu.util.Tools;

import java.io.IOException;
import java.io.InputStream;

public class PictureView extends View {
	
	private Activity mContext = null;
	private Bitmap mBitmap = null;
	private int mPicture;
	
	public PictureView(Activity context, int picture) {
		super(context);
		  
		mContext = context;
		mPicture = picture;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		if(displayMetrics != null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();  
			// RGB_565 stores 2 bytes per pixel and no alpha, which is half the memory of
			// ARGB_8888.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;  
			opt.inPurgeable = true;  
			opt.inInputShareable = true;  
			if( mContext != null && mContext.getResources() != null) {
				InputStream inputStream = mContext.getResources().openRawResource(mPicture);
				mBitmap = BitmapFactory.decodeStream(inputStream, null, opt);
				try {
					inputStream.close();
				} catch (IOException e) {
					Tools.printExceptionInfo(e);
				}
				
				// The target is the display size, not the view size, so the image is scaled to
				// fill the screen whatever its aspect ratio.
				RectF rect = new RectF(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
				if(mBitmap != null && rect != null) {
					canvas.drawBitmap(mBitmap, null, rect, null);
				}
			}
		}
	}
	
	public void deleteBitmap() {
		if(mBitmap != null && mBitmap.isRecycled() == false){
			mBitmap.recycle();
			mBitmap = null;
		}
		mContext = null;
		System.gc();
	}
}
