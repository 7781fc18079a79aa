package com.zalvidor.shentu.manager;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;

// 提示框按钮的处理, 按提示框的类型
public class DialogManager {
	private static DialogManager instance = null;
	private Activity activity = null;	// 显示提示框的界面

	private DialogManager() {
	}

	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public void setActivity(Activity a) {
		activity = a;
	}

	public void clickAlertDialogOK(AlertDialogType alertType) {
		if (activity == null) {
			return;
		}
		switch (alertType) {
			case RETRY_DOWNLOAD:	// 重试: 重新执行当前步骤
				DownloadManager.getInstance().setDownloadStep();
				break;
			case CONTINUE:			// 继续游戏
				DownloadManager.getInstance().continueNext();
				break;
			case DOWNLOAD_NEXT:		// 下载: 进入下一步
				DownloadManager.getInstance().setDownloadNextStep();
				break;
			case EXIT:
				MainApplication.getInstance().exitApp();
				break;
			default:				// NULL, OK_EXIT("取消"): 关闭
				break;
		}
	}

	public void clickAlertDialogCancel(AlertDialogType alertType) {
		if (activity == null) {
			return;
		}
		switch (alertType) {
			case DOWNLOAD_NEXT:		// 不下载: 退出
			case RETRY_DOWNLOAD:	// 退出
			case CONTINUE:
			case EXIT:
			case OK_EXIT:			// "确认"拒绝用户协议
				MainApplication.getInstance().exitApp();
				break;
			default:				// NULL: 关闭
				break;
		}
	}
}
