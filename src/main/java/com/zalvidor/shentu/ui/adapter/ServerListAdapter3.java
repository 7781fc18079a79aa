package com.zalvidor.shentu.ui.adapter;

import android.content.Context;

import com.zalvidor.shentu.R;

// 服务器(样式3), 带新服/火爆/推荐标记
public class ServerListAdapter3 extends TitleAdapter {

	public ServerListAdapter3(Context context) {
		super(context, R.layout.st_grid_view_adapter_style3);
	}

	@Override
	public void addTitle(String title, boolean isNew, int status, boolean isRecommand) {
		super.addTitle(title, isNew, status, isRecommand);
	}
}
