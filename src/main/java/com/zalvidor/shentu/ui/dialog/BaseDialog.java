package com.zalvidor.shentu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

// 启动器对话框的基类
public class BaseDialog extends Dialog {
	protected Context mContext;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	// 图片资源作为背景; 读不出时为 null
	public BitmapDrawable getBitMap(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}
}
