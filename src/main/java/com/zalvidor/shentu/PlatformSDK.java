package com.zalvidor.shentu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zalvidor.shentu.constants.PayPlatformType;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.sdk.ali.AliPayActivity;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.NetUtil;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.wxapi.WechatDelegate;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlatformSDK {
	private static Cocos2dxActivity cocosActivity; // cocos2dx activity

	private static Handler handler = new Handler(Looper.getMainLooper());

	private static int batteryLevel = 0;	//电池电量
	public static int appVersion = 0; //app version
	private static boolean batteryCharging = false;	//电池是否充电

	public static void init(Activity activity) {
		WechatDelegate.init(activity);
		AliPayActivity.init(activity);

		// The cast throws for any activity that is not a Cocos2dxActivity, and by then the WeChat
		// and Alipay setup has already run. Every later method that uses cocosActivity needs
		// init() first.
		cocosActivity = (Cocos2dxActivity)activity;
	}

	/**
	 * An unmatched payPlat value does nothing, and no result callback follows.
	 */
	public static void pay(int payPlat, String priceOrderInfo) {
		if (payPlat == PayPlatformType.WECHAT.value()) {
			// wx wft pay
			Tools.log("wx wft h5");
			WechatDelegate.wftPay(priceOrderInfo);
		} else if (payPlat == PayPlatformType.ALIPAY.value()) {
			// alipay
			AliPayActivity.pay(priceOrderInfo);
		} else if (payPlat == PayPlatformType.WECHAT_MINI.value()) {
			// wx mini pay
			Tools.log("wx mini programe");
			WechatDelegate.miniPay(priceOrderInfo);
		} else if (payPlat == PayPlatformType.WECHAT_NOW_PAY_WAP.value()) {
			Tools.log("wx now pay wap");
			WechatDelegate.nowWapPay(priceOrderInfo);
		}
	}

	/**
	 * 微信授权登录
	 */
	public static void wxSignIn() {
		WechatDelegate.signIn();
	}

	/**
	 * 微信分享文本
	 */
	public static void wxShareText(int scene, String text) {
		WechatDelegate.shareText(scene, text);
	}

	 /**
     * 微信分享截图
     * @param fileUrl 本地截图存储路径
     */
    public static void wxShareCapture(int scene, final String fileUrl){
		WechatDelegate.shareCapture(scene, fileUrl);
    }


	/**
	 * 分享web页面
     */
	public static void wxShareWebpage(int scene, String web_url, String title, String desc){
		WechatDelegate.shareWebpage(scene, web_url, title, desc);
	}

	public static boolean hasPayPlatform(int payPlat) {
		boolean hasPlatform = true;
		// Only WECHAT is actually checked. Every other value, including unknown ones, reports
		// true.
		if (payPlat == PayPlatformType.WECHAT.value()) {
			// 微信支付是否安装
			hasPlatform = WechatDelegate.isWXAppInstalled();
		}
		return hasPlatform;
	}

	public static boolean saveImageToSystemMedia(final String path) {
		boolean saveSuccess = false;
		try {
			File file = new File(path);
			if (file.exists()) {
				// The file name uses the current milliseconds, so repeated saves get separate
				// files.
				String destPath = Environment.getExternalStorageDirectory() + "/" + AppInfo.getInstance().getAppName() + "/" + System.currentTimeMillis() + ".jpg";
				FileUtil.saveFile(path, destPath);

				File destFile = new File(destPath);
				// Success means only that the copy exists afterwards. The broadcast asks the media
				// scanner to index it, and exceptions are logged and return false.
				if (destFile.exists()) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile));
					cocosActivity.sendBroadcast(intent);
					saveSuccess = true;
				}
			}
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
		return saveSuccess;
	}


	public static native void onWeChatShare(boolean success);

	public static native void onPaySuccess();
	// 支付结果
	public static native void onPayResult(int pay, String msg);
	// 微信success, code
	public static native void onWechatAuthResult(int success, String code);

	// 获取uuid
	public static String getUUID() {
		return MainApplication.getInstance().getIMEI();
	}

	// get wifi mac地址
	public static String getMacAddress() {
		// Always returns an empty string.
		String szResult = "";

		return szResult;
	}

	//get device name
	public static String getDeviceType() {
		BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter the middle part is empty, giving "MANUFACTURER::MODEL".
		String deviceName = myDevice != null ? myDevice.getName() : "";
		String szDeviceType = android.os.Build.MANUFACTURER + ":" + deviceName + ":" + android.os.Build.MODEL;
		Tools.log("device type = " + szDeviceType);
		return szDeviceType;
	}

	// 是否处于wifi环境
	public static boolean isWifiConnected() {
		int curNetType = NetUtil.getNetType(cocosActivity.getBaseContext());
		return curNetType == 1;
	}

	// 获取wifi信号强度
	public static int getNetSignalLevel() {
		// calculateSignalLevel with 6 levels gives 0 to 5, so the default 5 matches the top level.
		// That default is reported when off wifi or when there is no BSSID.
		int signalLevel = 5;
		if (isWifiConnected()) {
			WifiManager wifiManager = (WifiManager)cocosActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// 获取当前wifi信息
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info.getBSSID() != null) {
				signalLevel = WifiManager.calculateSignalLevel(info.getRssi(), 6);
			}
		}
		return signalLevel;
	}

	// 获取电池电量
	public static int getBatteryLevel() {
		// Returns the last value pushed through setBatteryLevel, or 0 if none was pushed.
		return batteryLevel;
	}

	// 设置电池电量
	public static void setBatteryLevel(int level) {
		batteryLevel = level;
	}

	// 获取当前是否在充电
	public static boolean batteryIsCharging() {
		return batteryCharging;
	}

	// 设置当前是否充电
	public static void setBatteryIsCharging(boolean isCharging) {
		batteryCharging = isCharging;
	}

	// 设置剪贴板文本
	public static void setPasteboardText(final String info) {
		// The write is posted to the UI thread, so the clip may not be set yet when this returns.
		cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) cocosActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("Label", info);
				cm.setPrimaryClip(clipData);
			}
		});
	}

	// 使用指定的activity设置剪贴板文本
	public static void setPasteboardText(final Activity activity, final String text) {
		// A null activity is silently ignored.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("Label", text);
					cmb.setPrimaryClip(clipData);
				}
			});
		}
	}

	//获取剪贴板文本
	public static String getClipboardText() {
		String resultString = "";
		ClipboardManager cm = (ClipboardManager) cocosActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// 如果剪贴板有内容
		if (cm.hasPrimaryClip() && cm.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
			resultString = item.getText().toString();
		}
		return resultString;
	}

	// 绑定QQ群
	public static boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		// The key is appended as given after the encoded k= parameter.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+key));
		boolean firstRet = false;
		try {
			// Throws if no installed app handles this URI, and that case returns false.
			cocosActivity.startActivity(intent);
			firstRet = true;
		} catch (Exception e) {}
		return firstRet;
	}

	// 获取app version
	public static int getAppVersion() {
		return appVersion;
	}

	public static void misarelSetGuid(long guid) {
		Tools.log("misarel guid = "+guid);
		MisarelDelegate.getInstance().setGuid(guid);
	}
	
	public static native void onBancleHeartBeat(int type, int timeout, byte[] data);
}
