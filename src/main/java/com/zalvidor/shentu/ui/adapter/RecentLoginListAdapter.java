package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;
import java.util.List;

// 多开版的"最近登录"和"我的收藏"两组游戏
public class RecentLoginListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ArrayList<String> groups = new ArrayList<String>();
	private final ArrayList<List<String>> children = new ArrayList<List<String>>();
	private int selectGroup = -1;
	private int selectChild = -1;

	public RecentLoginListAdapter(Context context) {
		this.context = context;
	}

	public void addGroupItem(String title) {
		groups.add(title);
		children.add(new ArrayList<String>());
	}

	// 替换一组的内容
	public void addChildItem(int group, List<String> list) {
		if (group >= 0 && group < children.size()) {
			children.set(group, new ArrayList<String>(list));
		}
	}

	public void setSelectItem(int group, int child) {
		selectGroup = group;
		selectChild = child;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expandablelistview_parent, parent, false);
		}
		((TextView) convertView.findViewById(R.id.TextParent)).setText(groups.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expandablelistview_child, parent, false);
		}
		boolean selected = groupPosition == selectGroup && childPosition == selectChild;
		convertView.setSelected(selected);
		TextView text = (TextView) convertView.findViewById(R.id.TextChild);
		text.setText(children.get(groupPosition).get(childPosition));
		text.setTextColor(selected ? TitleAdapter.COLOR_SELECT : TitleAdapter.COLOR_NORMAL);
		return convertView;
	}
}
