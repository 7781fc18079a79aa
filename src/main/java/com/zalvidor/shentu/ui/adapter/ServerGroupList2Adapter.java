package com.zalvidor.shentu.ui.adapter;

import android.content.Context;

import com.zalvidor.shentu.R;

// 服务器分组(样式2)
public class ServerGroupList2Adapter extends TitleAdapter {

	public ServerGroupList2Adapter(Context context) {
		super(context, R.layout.st_listview_servergroup);
	}
}
