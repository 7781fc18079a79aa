package com.zalvidor.shentu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.shentu.R;

// 启动器样式的提示
public class ToastUtil {
	private Toast toast;
	private TextView textMessage;

	public ToastUtil(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.st_toast_view, null);
		textMessage = (TextView) view.findViewById(R.id.TextMessage);
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
	}

	public void setMessage(String message) {
		textMessage.setText(message);
	}

	public void show() {
		toast.show();
	}

	public void cancel() {
		toast.cancel();
	}
}
