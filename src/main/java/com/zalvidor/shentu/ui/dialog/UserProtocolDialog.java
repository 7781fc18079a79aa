/*
 * Shows the user agreement, loaded as HTML from Config, with an accept button and a close button.
 * Accepting stores the choice in SharedPreference against the current activity and then refreshes
 * MainActivity through updateUI. Closing does not close this dialog; it asks MainActivity to show
 * an exit confirmation.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.ui.activity.MainActivity;

public class UserProtocolDialog extends BaseDialog implements android.view.View.OnClickListener {
	public UserProtocolDialog(Context context)
	{
		super(context, R.style.DialogNoTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.st_dialog_userprotocol, null);
		setContentView(layout);

		TextView textContent = (TextView)findViewById(R.id.TextUserAgreement);
		textContent.setText(Html.fromHtml(Config.getInstance().getUserProtocol()));

		Button btnAgreeUserProtocol = (Button)findViewById(R.id.BtnAcceptUserProtocol);
		btnAgreeUserProtocol.setOnClickListener(this);

		Button btClose = (Button)findViewById(R.id.BtnCloseProtocol);
		btClose.setOnClickListener(this);

		Activity activity = MainApplication.getInstance().getCurrentActivity();
		if(activity != null) {
			// If the agreement was accepted before, the dialog is only for reading: the close
			// button is hidden and the accept button is relabeled 确定.
			if(SharedPreference.getInstance().getAccptUserProtocol(activity) == true) {
				btClose.setVisibility(View.INVISIBLE);
				btnAgreeUserProtocol.setText("确定");
			}
		}
	}

	public void setDialogWindowAttr() {
		this.getWindow().setBackgroundDrawable(getBitMap(R.drawable.image55));
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.BtnAcceptUserProtocol:
			{
				// The accepted flag is saved first, so it is already in place when the dialog
				// dismisses and MainActivity.updateUI runs.
				SharedPreference.getInstance().setAcceptUserProtocol(MainApplication.getInstance().getCurrentActivity(), true);
				dismiss();

				Activity activity = MainApplication.getInstance().getCurrentActivity();
				if(activity != null) {
					if(activity instanceof MainActivity) {
						MainActivity mainActivity = (MainActivity)activity;
						mainActivity.updateUI();
					}
				}
			}
			break;

			case R.id.BtnCloseProtocol:
			{
				// The dialog stays open here, and only an OK_EXIT alert is shown; its text warns
				// that refusing the agreement quits the client. If the current activity is not a
				// MainActivity, this button does nothing.
				Activity activity = MainApplication.getInstance().getCurrentActivity();
				if(activity != null) {
					if(activity instanceof MainActivity) {
						MainActivity mainActivity = (MainActivity)activity;
						mainActivity.showAlertDialog(Constants.AlertDialogType.OK_EXIT,
								"您确定要拒绝用户协议吗? 拒绝后将直接退出客户端, 无法进入游戏哦");
					}
				}
			}
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
