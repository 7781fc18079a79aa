package com.zalvidor.shentu.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

// 滚动显示的公告
public class MarqueeTextView extends TextView {
	private boolean marqueeEnable = false;

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarqueeEnable(boolean enable) {
		marqueeEnable = enable;
		setSingleLine(enable);
		setEllipsize(enable ? TextUtils.TruncateAt.MARQUEE : null);
		setMarqueeRepeatLimit(-1);
		setSelected(enable);
	}

	// 不必获得焦点也滚动
	@Override
	public boolean isFocused() {
		return marqueeEnable || super.isFocused();
	}
}
