package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

// 列表的公用部分: 每行一个标题(可带新服/火爆/推荐标记), setSelectItem 标出选中的一行
class TitleAdapter extends BaseAdapter {
	static final int COLOR_NORMAL = 0xffe6e5e3;
	static final int COLOR_SELECT = 0xfffecb3c;
	static final int COLOR_STOP = 0xff808080;

	private final Context context;
	private final int rowLayout;
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<int[]> flags = new ArrayList<int[]>();	// isNew, status, isRecommand
	private int selectItem = -1;

	TitleAdapter(Context context, int rowLayout) {
		this.context = context;
		this.rowLayout = rowLayout;
	}

	public void addTitle(String title) {
		addTitle(title, false, 0, false);
	}

	protected void addTitle(String title, boolean isNew, int status, boolean isRecommand) {
		titles.add(title);
		flags.add(new int[]{isNew ? 1 : 0, status, isRecommand ? 1 : 0});
	}

	public void clear() {
		titles.clear();
		flags.clear();
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		}
		int[] flag = flags.get(position);
		boolean selected = position == selectItem;
		convertView.setSelected(selected);
		TextView title = (TextView) convertView.findViewById(R.id.TextTitle);
		title.setText(titles.get(position));
		title.setTextColor(selected ? COLOR_SELECT : flag[1] == 2 ? COLOR_STOP : COLOR_NORMAL);
		show(convertView, R.id.ImageIsNew, flag[0] == 1);
		show(convertView, R.id.ImageStatus, flag[1] == 1);
		show(convertView, R.id.ImageIsRecommand, flag[2] == 1);
		return convertView;
	}

	static void show(View row, int id, boolean visible) {
		View v = row.findViewById(id);
		if (v != null) {
			v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
