package com.zalvidor.shentu;

import android.app.Activity;

import com.misarel.everisk.core.RiskStubAPI;
import com.misarel.everisk.core.Type;
import com.zalvidor.shentu.util.Tools;

public class MisarelDelegate {
	private static MisarelDelegate instance;
	public Activity activity;
	public long guid = 0;
	private boolean initFlag = false;

	/**
	 * Created lazily on the first call, and the same instance is returned after that.
	 */
	public static MisarelDelegate getInstance() {
		if (instance == null) {
			instance = new MisarelDelegate();
		}
		return instance;
	}

	/**
	 * 初始化bangcle雷达sdk
	 *
	 */
	public void init(Activity activity) {
		if (activity == null) {
			return;
		}
		this.activity = activity;
		this.registerService();

		// The flag is set even when initMisarelEverisk reports failure, so setGuid forwards
		// whenever init() ran with a non-null activity.
		this.initFlag = true;
	}
	
	private void registerService() {

		if (this.activity == null) {
			return;
		}

		//注册代挂
		MisarelCallBack gamePluginCallBack = new MisarelCallBack();
		RiskStubAPI.registerService(gamePluginCallBack, Type.GAME_PLUGIN);

		//注册模拟器
		MisarelCallBack emulatorCallBack = new MisarelCallBack();
		RiskStubAPI.registerService(emulatorCallBack, Type.EMULATOR);

		//注册修改器
		MisarelCallBack modifyCallBack = new MisarelCallBack();
		RiskStubAPI.registerService(modifyCallBack, Type.MODIFY);

		//注册变速器
		MisarelCallBack speedCallBack = new MisarelCallBack();
		RiskStubAPI.registerService(speedCallBack, Type.SPEED);

		// Passed unchanged to initMisarelEverisk together with the application context, after all
		// four services are registered.
		String share = "0+UFVg+haiNGlvjDncLEWIgJ1Ad13IC0/OuirJeNsAPhzi+B7k4tizaLcixUIOGIbksNGiUGBulrFWRaQOgCFWq2RswLLwHNgbvmV4T8BEcAsObl3gnDuNAWl0QzvgSCHgoyJUx/SYe4nhRylloMpTOy9Q685NuY5PxlfNe3Cd7b9XHm1EKgxbiRNc/GNGUIlyhzDzvKOlEIVSaNVKIVLOQdLmm+jYXpriQFUkk245z04nmceqFy64wx328YvxCyGKtMSmhH1VIbQ7kCMW8rcej29KqfTcT7s4HyIZCTPPgU0eqICnuM2Qg9EEkPA4aOEwmYAytvhMTcH10Ghugl8w==";
		boolean result = RiskStubAPI.initMisarelEverisk(activity.getApplicationContext(), share);
		if (result) {
			Tools.log("init misarel success");
		} else {
			Tools.log("init misarel failure");
		}
	}

	/**
	 * Ignored before a successful init() call, so guid stays 0 until then.
	 */
	public void setGuid(long guid) {
		if (this.initFlag) {
			this.guid = guid;
			RiskStubAPI.misarelSetGuid(this.guid);
		}
	}

}
