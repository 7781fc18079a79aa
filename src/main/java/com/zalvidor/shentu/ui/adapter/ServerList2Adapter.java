package com.zalvidor.shentu.ui.adapter;

import android.content.Context;

import com.zalvidor.shentu.R;

// 服务器(样式2), 带新服/火爆/推荐标记
public class ServerList2Adapter extends TitleAdapter {

	public ServerList2Adapter(Context context) {
		super(context, R.layout.st_gridview_adapter);
	}

	@Override
	public void addTitle(String title, boolean isNew, int status, boolean isRecommand) {
		super.addTitle(title, isNew, status, isRecommand);
	}
}
