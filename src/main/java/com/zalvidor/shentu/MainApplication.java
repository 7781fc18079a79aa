package com.zalvidor.shentu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalvidor.shentu.util.Tools;

import java.util.Stack;

public class MainApplication extends Application {
    private static MainApplication instance = null;
    private Stack<Activity> activityStack = new Stack<Activity>();
    private boolean isLoadSo = false;   // AppActivity已加载游戏库

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bugly未初始化: 没有Bugly服务颁发的appid
    }

    // 可写根目录, 其下有 /res /temp /cache /so ...
    public String getWritablePath() {
        return getFilesDir().getAbsolutePath();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            Tools.log("imei not readable: " + e.getMessage());
        }
        if (imei == null || imei.isEmpty()) {
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "unknown" : imei;
    }

    @SuppressLint("HardwareIds")
    public String getMacAddress() {
        String mac = null;
        try {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mac = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Tools.log("mac not readable: " + e.getMessage());
        }
        return mac == null || mac.isEmpty() ? "02:00:00:00:00:00" : mac;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void exitApp() {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void setLoadSo(boolean loadSo) {
        isLoadSo = loadSo;
    }

    public boolean getLoadSo() {
        return isLoadSo;
    }
}
