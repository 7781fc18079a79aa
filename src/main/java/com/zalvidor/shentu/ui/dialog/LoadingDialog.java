package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zalvidor.shentu.R;

// 检查更新、解压时的等待框
public class LoadingDialog extends BaseDialog {

	public LoadingDialog(Context context) {
		super(context, R.style.DialogNoTitle);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.st_dialog_progress, null));
	}

	public void setDialogWindowAttr() {
		getWindow().setBackgroundDrawable(getBitMap(R.drawable.st_image_006));
	}

	public void setExplain(String explain) {
		TextView textExplain = (TextView) findViewById(R.id.TextExplain);
		if (textExplain != null) {
			textExplain.setText(explain);
		}
	}
}
