/*
 * Shows two independent download progress bars, each with two title lines, a percentage label and
 * a glow marker at its fill edge. onCreate looks up the views by name through UIUtil, starts both
 * bars empty and shows both backgrounds fully. update then refreshes every title, label, bar and
 * glow in one call.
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

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.util.UIUtil;

public class DownloadDialog extends BaseDialog {
	private TextView mTextTitle1;
	private TextView mTextTitle2;
	private TextView mTextTitle3;
	private TextView mTextTitle4;
	private TextView mTextProgress1;
	private TextView mTextProgress2;
	private ImageView mProgressBar1;
	private ImageView mProgressBar2;
	private ImageView mImageViewGlow1;
	private ImageView mImageViewGlow2;

	public DownloadDialog(Context context) {
		super(context, UIUtil.getStyleId(context, "DialogNoTitle"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(UIUtil.getLayoutId(getContext(), "st_dialog_download"), null);
		setContentView(layout);

		mTextTitle1 = (TextView)findViewById(UIUtil.getViewId(this.getContext(), "TextTitle1"));
		mTextTitle2 = (TextView)findViewById(UIUtil.getViewId(this.getContext(), "TextTitle2"));
		mTextTitle3 = (TextView)findViewById(UIUtil.getViewId(this.getContext(), "TextTitle3"));
		mTextTitle4 = (TextView)findViewById(UIUtil.getViewId(this.getContext(), "TextTitle4"));
		mTextProgress1 = (TextView)findViewById(UIUtil.getViewId(this.getContext(), "TextProcess1"));
		mTextProgress2 = (TextView)findViewById(UIUtil.getViewId(this.getContext(), "TextProcess2"));
		mProgressBar1 = (ImageView)findViewById(UIUtil.getViewId(this.getContext(), "imageViewProgressBar1"));
		mProgressBar2 = (ImageView)findViewById(UIUtil.getViewId(this.getContext(), "imageViewProgressBar2"));
		mImageViewGlow1 = (ImageView)findViewById(UIUtil.getViewId(this.getContext(), "imageViewGlow1"));
		mImageViewGlow2 = (ImageView)findViewById(UIUtil.getViewId(this.getContext(), "imageViewGlow2"));

		ClipDrawable progressDrawable1 = (ClipDrawable)mProgressBar1.getDrawable();
		// Level 0 hides the whole bar; the level goes up to 10000, where the bar is fully drawn.
		progressDrawable1.setLevel(0);

		ClipDrawable progressDrawable2 = (ClipDrawable)mProgressBar2.getDrawable();
		progressDrawable2.setLevel(0);

		ImageView bgView1 = (ImageView)findViewById(UIUtil.getViewId(this.getContext(), "imageViewBg1"));
		ClipDrawable bgDrawable1 = (ClipDrawable)bgView1.getDrawable();
		// Level 10000 draws the whole background, which is stretched 1.3x vertically to match the
		// scale that update gives the bars.
		bgDrawable1.setLevel(10000);
		bgView1.setScaleY(1.3f);

		ImageView bgView2 = (ImageView)findViewById(UIUtil.getViewId(this.getContext(), "imageViewBg2"));
		ClipDrawable bgDrawable2 = (ClipDrawable)bgView2.getDrawable();
		bgDrawable2.setLevel(10000);
		bgView2.setScaleY(1.3f);
	}

	public void setDialogWindowAttr() {
		if(getWindow() != null) {
			BitmapDrawable bd = getBitMap(R.drawable.st_image_010);
			if(bd != null) {
				getWindow().setBackgroundDrawable(bd);
			}
		}
	}

	/**
	 * Needs onCreate to have run, because every view field is used without a null check. Labels
	 * always show the raw values, so 120 becomes "120%". A bar is only resized for values from 0
	 * to 100, so an out-of-range value leaves that bar at its previous level.
	 */
	public void update(String title1, String title2, int value1, String title3, String title4, int value2) {
		mTextTitle1.setText(title1);
		mTextTitle2.setText(title2);
		mTextTitle3.setText(title3);
		mTextTitle4.setText(title4);
		String text = value1 + "%";
		mTextProgress1.setText(text);
		text = value2 + "%";
		mTextProgress2.setText(text);

		if(value1 >= 0 && value1 <= 100) {
			ClipDrawable drawable = (ClipDrawable)mProgressBar1.getDrawable();
			// Converts percent to clip level: 70 becomes 7000, so 70% of the bar is drawn.
			drawable.setLevel(value1 * 100);
			mProgressBar1.setScaleY(1.3f);
		}

		if(value2 >= 0 && value2 <= 100) {
			ClipDrawable drawable = (ClipDrawable)mProgressBar2.getDrawable();
			drawable.setLevel(value2 * 100);
			mProgressBar2.setScaleY(1.3f);
		}

		// Each glow is placed independently, from its own bar's width and value.
		setPos(mProgressBar1, mImageViewGlow1, value1);
		setPos(mProgressBar2, mImageViewGlow2, value2);
	}

	private void setPos(ImageView progressBar,ImageView glow,int progress)
	{
		if (progressBar != null && glow != null) {
			// Measured widths stay 0 until layout has run, and the glow is hidden until then.
			if (progressBar.getMeasuredWidth() == 0 || glow.getMeasuredWidth() == 0) {
				glow.setVisibility(View.INVISIBLE);
				return;
			}
			int totalWidth = progressBar.getMeasuredWidth(); //获取当前容器的宽度
			// At 0 and 100 the glow is hidden, because there is no partial edge to mark.
			if(progress > 0 && progress < 100)
			{
				//MarginLayoutParams这个类可以得到容器相对于父容器中的margin值
				ViewGroup.MarginLayoutParams curParams  = (ViewGroup.MarginLayoutParams) glow.getLayoutParams();
				glow.setVisibility(View.VISIBLE);
				// Centers the glow on the fill edge, 4 px to the left. Width is multiplied by
				// progress before dividing so integer division keeps precision: width 300,
				// progress 50 and glow width 20 give 150 - 10 - 4 = 136. Unlike DownloadApkDialog,
				// the glow keeps its natural height here.
				curParams.leftMargin =  totalWidth * progress/100 - glow.getMeasuredWidth()/2 - 4;
				glow.setLayoutParams(curParams);
				glow.setScaleY(1.0f);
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
