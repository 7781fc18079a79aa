package com.zalvidor.shentu.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// 按名字取资源id; 设置背景图
public class UIUtil {

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	public static void setRelativeLayoutBackgroud(Context context, RelativeLayout layout, int resId) {
		setBackground(layout, resId);
	}

	public static void setImageViewBackground(Context context, ImageView imageView, int resId) {
		setBackground(imageView, resId);
	}

	public static void setBtnBackground(Context context, Button button, int resId) {
		setBackground(button, resId);
	}

	private static void setBackground(View view, int resId) {
		if (view != null && resId != 0) {
			view.setBackgroundResource(resId);
		}
	}
}
