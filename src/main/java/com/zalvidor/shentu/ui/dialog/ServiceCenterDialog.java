package com.zalvidor.shentu.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.db.OEMServerList;

// 联系客服: 服务器列表配置中的QQ、微信、网站和电话, 可复制到剪贴板
public class ServiceCenterDialog extends BaseDialog implements View.OnClickListener {

	public ServiceCenterDialog(Context context) {
		super(context, R.style.DialogNoTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.st_dialog_service_center, null));

		OEMServerList list = OEMServerList.getInstance();
		((TextView) findViewById(R.id.TextQQ)).setText(list.getMapInfo("qq"));
		((TextView) findViewById(R.id.TextWechat)).setText(list.getMapInfo("wx"));
		((TextView) findViewById(R.id.TextWebsite)).setText(list.getMapInfo("contactus"));
		((TextView) findViewById(R.id.TextComplaint)).setText("客服电话: " + list.getMapInfo("tel"));

		findViewById(R.id.BtnAddQQ).setOnClickListener(this);
		findViewById(R.id.BtnCopyWx).setOnClickListener(this);
		findViewById(R.id.BtnCopyWebsite).setOnClickListener(this);
		findViewById(R.id.BtnCloseContactUs).setOnClickListener(this);
	}

	public void setDialogWindowAttr() {
		getWindow().setBackgroundDrawable(getBitMap(R.drawable.st_image_010));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.BtnAddQQ:
				copy(R.id.TextQQ);
				break;
			case R.id.BtnCopyWx:
				copy(R.id.TextWechat);
				break;
			case R.id.BtnCopyWebsite:
				copy(R.id.TextWebsite);
				break;
			case R.id.BtnCloseContactUs:
				dismiss();
				break;
		}
	}

	private void copy(int textId) {
		String text = ((TextView) findViewById(textId)).getText().toString();
		ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("shentu", text));
		Toast.makeText(mContext, "已复制: " + text, Toast.LENGTH_SHORT).show();
	}
}
