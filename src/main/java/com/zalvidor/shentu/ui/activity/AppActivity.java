/*
 * Hosts the game engine activity. Before the base onCreate runs, it picks the native game library,
 * records it in crash reports and loads it. It then keeps the window in immersive full-screen mode
 * and registers battery and WeChat broadcast receivers, which onDestroy unregisters. mHideRunnable
 * is posted through the static sHandler and reapplies hideNavigationBar; onResume and focus gain
 * also call it. Payment results arrive through onActivityResult and the ReceivePayResult callback
 * and are only logged.
 */
package com.zalvidor.shentu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.shentu.MisarelDelegate;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.broadcastReceiver.BatteryReceiver;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.wxapi.WechatDelegate;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;

public class AppActivity extends Cocos2dxActivity implements ReceivePayResult{
	private static Handler sHandler;
	private static AppActivity activity;
	/**
	 * Kept in fields so that onDestroy unregisters the same receiver instances that onCreate
	 * registered.
	 */
	private BatteryReceiver batteryReceiver;
	private WechatDelegate wxReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tools.log("AppActivity create");

		// Any Exception from choosing or loading the library is logged, and startup continues with
		// the base onCreate.
		try {
			String path = SoInfo.getInstance().getSoPath();
			String md5 = SoInfo.getInstance().getMD5();
			String cpuType = SoInfo.getInstance().getCpuType();
			// A null or empty configured path falls back to the default library under the writable
			// directory.
			if(path == null || path.equals("")) {
				path = MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so";
			}
			Server curServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
			// If the current server's client number is anything other than "0", the path, MD5 and
			// CPU type all switch to the test library's values.
			if(curServer != null && !curServer.getClientNo().equals("0"))
			{
				//路径，测试文件
				path = TestSoInfo.getInstance().getSoPath();
				md5 = TestSoInfo.getInstance().getMD5();
				cpuType = TestSoInfo.getInstance().getCpuType();
			}
			
			Tools.log("path = " + path);
			File f  = new File(path);
			// A path that is a directory or does not exist is replaced by the default path again,
			// whether it came from SoInfo or TestSoInfo.
			if(f.isDirectory() || !f.exists()) {
				path = MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so";
				f  = new File(path);
			}
			Tools.log("path = " + path);
			
			// Both branches attach the same CPU type and MD5 to crash reports. Only the soPath
			// text differs, and it marks whether the chosen file was found.
			if(f.exists()) {
				CrashReport.putUserData(getApplicationContext(), "soType", cpuType);
				CrashReport.putUserData(getApplicationContext(), "soMD5", md5);
				CrashReport.putUserData(getApplicationContext(), "soPath", "so exist " + path);
			} else {
				CrashReport.putUserData(getApplicationContext(), "soType", cpuType);
				CrashReport.putUserData(getApplicationContext(), "soMD5", md5);
				CrashReport.putUserData(getApplicationContext(), "soPath", "so not exist " + path);
			}
		    System.loadLibrary("fmod");
		    System.loadLibrary("fmodstudio");
		    System.loadLibrary("amr-codec");
			// System.load needs an absolute file path, while loadLibrary resolves a bare name from
			// the app's bundled libraries; the three bundled libraries are loaded first.
			System.load(path);
		} catch (Exception exception) {
			Tools.printExceptionInfo(exception);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		//bugly设置渠道参数
		CrashReport.setAppChannel(this,ServerList.getInstance().getMapValue("m_AgentID"));
		
		MainApplication.getInstance().setLoadSo(true);
		
		//监听电池状态变化
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);//注册广播接收  
        batteryReceiver = new BatteryReceiver();  
        registerReceiver(batteryReceiver,filter);  

	    activity = this;

		// The Handler is created on the main thread in onCreate, so it is bound to the main Looper
		// and mHideRunnable always runs on the UI thread.
		sHandler = new Handler();
		sHandler.post(mHideRunnable);
		UIChangeListener();

		FMOD.init(this);
		PlatformSDK.init(this);
		MainApplication.getInstance().addActivity(this);
		MisarelDelegate.getInstance().init(this);

		IntentFilter wxfilter = new IntentFilter();
		wxfilter.addAction("com.zalvidor.shentu.wechat.auth");
		wxfilter.addAction("com.zalvidor.shentu.wechat.share");
		wxfilter.addAction("com.zalvidor.shentu.wechat.pay");
		wxReceiver = new WechatDelegate();
		registerReceiver(wxReceiver, wxfilter);
	}

	@Override
	protected void onDestroy() {
		// Releases FMOD and unregisters both receivers from onCreate before the base teardown
		// runs.
		FMOD.close();
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(wxReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideNavigationBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	Runnable mHideRunnable = new Runnable()
	{
		public void run()
		{
			hideNavigationBar();
		}
	};

	/**
	 * Whenever system UI visibility changes, for example when a swipe reveals the bars, the hide
	 * runnable is posted again and the bars go back to hidden.
	 */
	public void UIChangeListener()
	{
		View decorView = getWindow().getDecorView();
		decorView
				.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
				{
					@Override
					public void onSystemUiVisibilityChange(int visibility)
					{
						// Hide the bars again whenever the system UI becomes visible
						sHandler.post(mHideRunnable);
					}
				});
	}

	/**
	 * Applies immersive full-screen flags to the decor view. Devices on KitKat or later use sticky
	 * immersive mode, and earlier versions also get low-profile mode.
	 */
	public void hideNavigationBar()
	{
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideNavigationBar();
		}
	}

	/**
	 * Returning false without calling super skips the Activity's default onKeyDown handling for
	 * every key.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event)  {
		return false;
	}

	/**
	 * Wifi是否连接
	 */
	public static boolean isWifiConnected() {
		// Returns false when there is no engine context or the device reports no Wi-Fi network
		// info. Otherwise it returns the Wi-Fi network's connected state.
		boolean isWifi = false;
		Context context = Cocos2dxActivity.getContext();
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo != null) {
				isWifi = wifiNetworkInfo.isConnected();
			}
		}
		return isWifi;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Logs the WeChat pay result carried in the returned intent
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tools.log("onActivityResult requestCode = " + requestCode);
		Tools.log("onActivityResult resultCode = " + resultCode);
		// A missing extras bundle leaves respCode null, which is logged as not paid. A
		// "resultCode" extra equal to "success", in any letter case, counts as paid.
		if(data != null){
			Bundle extras = data.getExtras();
			String respCode = extras != null ? extras.getString("resultCode") : null;
			if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
				Tools.log("wechat pay success");
			}else{
				Tools.log("wechat not pay");
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onIpaynowTransResult(ResponseParams params) {
		// Builds one log message from the response code: "00" means success, "02" cancelled, "01"
		// failed with error code and message, and "03" unknown with message. Any other code is
		// logged raw together with its message. For example, respCode "01", errorCode "E1" and
		// respMsg "timeout" log the failure line followed by 错误码:E1原因:timeout.
		String respCode = params.respCode;
		String errorCode = params.errorCode;
		String errorMsg = params.respMsg;
		StringBuilder temp = new StringBuilder();
		if(respCode.equals("00")){
			temp.append("交易状态:成功");
		}else if(respCode.equals("02")){
			temp.append("交易状态:取消");
		}else if(respCode.equals("01")){
			temp.append("交易状态:失败")
					.append("\n")
					.append("错误码:"+errorCode+"原因:"+errorMsg);
		}else if(respCode.equals("03")){
			temp.append("交易状态:未知")
					.append("\n")
					.append("原因:"+errorMsg);
		}else{
			temp.append("respCode=").append(respCode).append("\n")
					.append("respMsg=").append(errorMsg);
		}
		Tools.log(temp.toString());
	}
}
