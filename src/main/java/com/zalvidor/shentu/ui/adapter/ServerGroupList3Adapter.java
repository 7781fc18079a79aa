package com.zalvidor.shentu.ui.adapter;

import android.content.Context;

import com.zalvidor.shentu.R;

// 版本(样式3)
public class ServerGroupList3Adapter extends TitleAdapter {

	public ServerGroupList3Adapter(Context context) {
		super(context, R.layout.listview_center3);
	}
}
