/*
 * Shows a two-button alert with a message. When a button is pressed, it reports which one,
 * together with the alert type set by setAlertType, to DialogManager. The content and button
 * labels can only be set after onCreate has inflated the layout.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.manager.DialogManager;

public class CustomAlertDialog extends BaseDialog implements android.view.View.OnClickListener {

	private TextView mTextContent;
	/**
	 * Sent with every click, and stays NULL unless setAlertType is called.
	 */
	private Constants.AlertDialogType mAlertType = Constants.AlertDialogType.NULL;

	public CustomAlertDialog(Context context) {
		super(context, R.style.DialogNoTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.st_dialog_custom_alert, null);
		setContentView(layout);

		mTextContent = (TextView) findViewById(R.id.TextContent);

		Button btnCancel = (Button) findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(this);

		Button btnOk = (Button) findViewById(R.id.BtnOk);
		btnOk.setOnClickListener(this);
	}

	public void setDialogWindowAttr() {
		getWindow().setBackgroundDrawable(getBitMap(R.drawable.st_image_006));
	}

	/**
	 * Looks up the buttons on each call, so it needs the content view from onCreate; before that,
	 * findViewById returns null.
	 */
	public void setOkAndCancelBtnText(String okStr, String cancelStr) {
		Button btnOk = (Button) findViewById(R.id.BtnOk);
		btnOk.setText(okStr);

		Button btnCancel = (Button) findViewById(R.id.BtnCancel);
		btnCancel.setText(cancelStr);
	}

	/**
	 * Before onCreate runs, mTextContent is null and the text is silently dropped.
	 */
	public void setContent(String content) {
		if (mTextContent != null) {
			mTextContent.setText(content);
		}
	}

	public void setAlertType(Constants.AlertDialogType alertType) {
		mAlertType = alertType;
	}

	@Override
	public void onClick(View v) {
		// Both buttons hide the dialog instead of dismissing it, so it can be shown again with its
		// views intact, and then they notify DialogManager.
		switch (v.getId()) {
		case R.id.BtnCancel: {
			this.hide();
			DialogManager.getInstance().clickAlertDialogCancel(mAlertType);
		}
			break;
		case R.id.BtnOk: {
			this.hide();
			DialogManager.getInstance().clickAlertDialogOK(mAlertType);
		}
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
