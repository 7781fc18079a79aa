package com.zalvidor.shentu.ui.adapter;

import android.content.Context;

import com.zalvidor.shentu.R;

// 服务器分组
public class ServerGroupListAdapter extends TitleAdapter {

	public ServerGroupListAdapter(Context context) {
		super(context, R.layout.listview_center);
	}
}
