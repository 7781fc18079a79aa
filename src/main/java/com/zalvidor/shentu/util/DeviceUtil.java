package com.zalvidor.shentu.util;

import android.content.Context;
import android.util.DisplayMetrics;

// 屏幕大小(像素)
public class DeviceUtil {
	public static int sPixelWidth = 0;
	public static int sPixelHeight = 0;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sPixelWidth = dm.widthPixels;
		sPixelHeight = dm.heightPixels;
	}
}
