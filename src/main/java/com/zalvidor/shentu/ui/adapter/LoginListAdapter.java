package com.zalvidor.shentu.ui.adapter;

import android.content.Context;

import com.zalvidor.shentu.R;

// 最近登录的服务器 / 开区分类
public class LoginListAdapter extends TitleAdapter {

	public LoginListAdapter(Context context) {
		super(context, R.layout.listview_left);
	}
}
