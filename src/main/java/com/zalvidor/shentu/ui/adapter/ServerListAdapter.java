package com.zalvidor.shentu.ui.adapter;

import android.content.Context;

import com.zalvidor.shentu.R;

// 服务器
public class ServerListAdapter extends TitleAdapter {

	public ServerListAdapter(Context context) {
		super(context, R.layout.listview_center2);
	}
}
