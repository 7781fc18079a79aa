package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

// 多开版的游戏列表: 名称, 开区时间, 介绍, 新/火爆标记, 收藏按钮
public class AgentListAdapter extends BaseAdapter {

	public interface onItemBtnListener {
		void onBtnClick(int index);
	}

	private final Context context;
	private final ArrayList<String[]> items = new ArrayList<String[]>();	// 名称, 时间, 介绍
	private final ArrayList<boolean[]> flags = new ArrayList<boolean[]>();	// 收藏, 新, 火爆
	private int selectItem = -1;
	private onItemBtnListener listener;

	public AgentListAdapter(Context context) {
		this.context = context;
	}

	public void setOnItemBtnClickListener(onItemBtnListener listener) {
		this.listener = listener;
	}

	public void addItem(String name, String startTime, String desc, boolean favorite, boolean isNew, boolean isHot) {
		items.add(new String[]{name, startTime, desc});
		flags.add(new boolean[]{favorite, isNew, isHot});
	}

	public void changeFavoriteStatus(int index) {
		flags.get(index)[0] = !flags.get(index)[0];
	}

	public void clear() {
		items.clear();
		flags.clear();
		selectItem = -1;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position)[0];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_agent, parent, false);
		}
		String[] item = items.get(position);
		boolean[] flag = flags.get(position);
		convertView.setSelected(position == selectItem);
		TextView title = (TextView) convertView.findViewById(R.id.TextTitle);
		title.setText(item[0]);
		title.setTextColor(position == selectItem ? TitleAdapter.COLOR_SELECT : TitleAdapter.COLOR_NORMAL);
		((TextView) convertView.findViewById(R.id.TextTime)).setText(item[1]);
		((TextView) convertView.findViewById(R.id.TextDesc)).setText(item[2]);
		TitleAdapter.show(convertView, R.id.ImageIsNew, flag[1]);
		TitleAdapter.show(convertView, R.id.ImageHot, flag[2]);
		View star = convertView.findViewById(R.id.ImageStar);
		star.setAlpha(flag[0] ? 1.0f : 0.3f);
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBtnClick(position);
				}
			}
		});
		return convertView;
	}
}
