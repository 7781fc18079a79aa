/*
 * Shows one download progress bar with a percentage label and a glow image that sits on the bar's
 * leading edge. The bar and its background are ClipDrawables. onCreate sets the bar to level 0 and
 * the background to fully shown. setProcess maps a percentage to a clip level and moves the glow
 * through setPos.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.UIUtil;

public class DownloadApkDialog extends BaseDialog {

	private TextView mTextTitle = null;
	private TextView mTextProcess = null;
	private ImageView mProgressBar = null;
	private ImageView mImageViewGlow = null;

	public DownloadApkDialog(Context context) {
		super(context, UIUtil.getStyleId(context, "DialogNoTitle"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(UIUtil.getLayoutId(getContext(), "st_dialog_download_apk"), null);
		setContentView(layout);

		mTextTitle = (TextView)findViewById(UIUtil.getViewId(getContext(), "TextTitle1"));
		mTextProcess = (TextView)findViewById(UIUtil.getViewId(getContext(), "TextProcess"));
		mTextProcess.setText("0%");

		mProgressBar = (ImageView)findViewById(UIUtil.getViewId(getContext(), "imageViewProgressBar"));
		mImageViewGlow = (ImageView)findViewById(UIUtil.getViewId(getContext(), "imageViewGlow"));
		ClipDrawable progressDrawable = (ClipDrawable)mProgressBar.getDrawable();
		// ClipDrawable levels run from 0, where nothing is drawn, to 10000, where the whole
		// drawable is drawn.
		progressDrawable.setLevel(0);

		ImageView bgView = (ImageView)findViewById(UIUtil.getViewId(getContext(), "imageViewBg"));
		ClipDrawable bgDrawable = (ClipDrawable)bgView.getDrawable();
		bgDrawable.setLevel(10000);
		bgView.setScaleY(1.3f);
	}

	public void setDialogWindowAttr() {
		if(getWindow() != null) {

			BitmapDrawable bd = getBitMap(UIUtil.getDrawableId(getContext(), "st_image_010"));
			if(bd != null) {
				getWindow().setBackgroundDrawable(bd);
			}
		}
	}

	public void setTitle(String title) {
		if(mTextTitle != null) {
			mTextTitle.setText(title);
		}
	}

	public void setProcess(int value) {
		if(mTextProcess != null && value >= 0 && value <= 100) {
			ClipDrawable drawable = (ClipDrawable)mProgressBar.getDrawable();
			// Converts percent to clip level: 45 gives level 4500, which shows 45% of the bar's
			// width.
			drawable.setLevel(value * 100);
			mProgressBar.setScaleY(1.3f);
			mTextProcess.setText(String.valueOf(value) + "%");
		}

		// Also called for out-of-range values; setPos then hides the glow, because those values
		// fall outside 1 to 99.
		setPos(mProgressBar, mImageViewGlow, value);
	}

	private void setPos(ImageView progressBar,ImageView glow,int progress)
	{
		if (progressBar != null && glow != null) {
			// Measured widths are 0 before layout, so the glow stays hidden instead of being
			// placed at a wrong offset.
			if (progressBar.getMeasuredWidth() == 0 || glow.getMeasuredWidth() == 0) {
				glow.setVisibility(View.INVISIBLE);
				return;
			}
			int x1 = progressBar.getMeasuredWidth(); //获取当前容器的宽度
			if(progress > 0 && progress < 100)
			{
				//MarginLayoutParams这个类可以得到容器相对于父容器中的margin值
				ViewGroup.MarginLayoutParams curParams  = (ViewGroup.MarginLayoutParams) glow.getLayoutParams();
				glow.setVisibility(View.VISIBLE);
				// Centers the glow on the fill edge, shifted 4 px left. Multiplying before
				// dividing keeps integer precision: width 400, progress 25 and glow width 40 give
				// 400*25/100 - 20 - 4 = 76.
				curParams.leftMargin =  x1 * progress/100 - glow.getMeasuredWidth()/2 - 4;
				glow.setLayoutParams(curParams);
				glow.setScaleY(1.1f);
			}
			else
			{
				glow.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
