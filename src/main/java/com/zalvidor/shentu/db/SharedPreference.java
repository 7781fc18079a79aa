package com.zalvidor.shentu.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvidor.shentu.MainApplication;

// 本地保存的键值(一个SharedPreferences文件)
public class SharedPreference {
    private static final String FILE_NAME = "shentu";

    private static final String KEY_ACCEPT_USER_PROTOCOL = "acceptUserProtocol";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_SO_VERSION = "soVersion";
    private static final String KEY_SO_NAME = "soName";
    private static final String KEY_SO_SIZE = "soSize";
    private static final String KEY_SO_MD5 = "soMD5";
    private static final String KEY_TEST_SO_VERSION = "testSoVersion";
    private static final String KEY_TEST_SO_NAME = "testSoName";
    private static final String KEY_RES_UNZIP = "resUnzip";
    private static final String KEY_DOWNRES_UNZIP = "downresUnzip";
    private static final String KEY_NOTICE_MD5 = "noticeMD5";
    private static final String KEY_EDITION_MD5 = "editionMD5_";

    private static SharedPreference instance = null;

    private SharedPreference() {
    }

    public static SharedPreference getInstance() {
        if (null == instance) {
            instance = new SharedPreference();
        }
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        if (context == null) {
            context = MainApplication.getInstance();
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    private boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    private void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    // 用户协议
    public boolean getAccptUserProtocol(Context context) {
        return getBoolean(context, KEY_ACCEPT_USER_PROTOCOL);
    }

    public void setAcceptUserProtocol(Context context, boolean accept) {
        putBoolean(context, KEY_ACCEPT_USER_PROTOCOL, accept);
    }

    public String getUUID(Context context) {
        return getString(context, KEY_UUID, "");
    }

    public void setUUID(Context context, String uuid) {
        putString(context, KEY_UUID, uuid);
    }

    // 已安装的so
    public String getSoVersion(Context context) {
        return getString(context, KEY_SO_VERSION, "");
    }

    public void setSoVersion(Context context, String version) {
        putString(context, KEY_SO_VERSION, version);
    }

    public void setSoName(Context context, String name) {
        putString(context, KEY_SO_NAME, name);
    }

    public String getSoSize(Context context) {
        return getString(context, KEY_SO_SIZE, "");
    }

    public void setSoSize(Context context, String size) {
        putString(context, KEY_SO_SIZE, size);
    }

    public String getSoMD5(Context context) {
        return getString(context, KEY_SO_MD5, "");
    }

    public void setSoMD5(Context context, String md5) {
        putString(context, KEY_SO_MD5, md5);
    }

    // 测试so, 未设置时返回null
    public String getTestSoVersion(Context context) {
        return getString(context, KEY_TEST_SO_VERSION, null);
    }

    public void setTestSoVersion(Context context, String version) {
        putString(context, KEY_TEST_SO_VERSION, version);
    }

    public void setTestSoName(Context context, String name) {
        putString(context, KEY_TEST_SO_NAME, name);
    }

    // assets中的zip是否已解压
    public boolean isResUnzip(Context context) {
        return getBoolean(context, KEY_RES_UNZIP);
    }

    public void setResIsUnzip(Context context, boolean isUnzip) {
        putBoolean(context, KEY_RES_UNZIP, isUnzip);
    }

    public boolean isDownresUnzip(Context context) {
        return getBoolean(context, KEY_DOWNRES_UNZIP);
    }

    public void setDownresIsUnzip(Context context, boolean isUnzip) {
        putBoolean(context, KEY_DOWNRES_UNZIP, isUnzip);
    }

    // 公告
    public String getNoticeMD5(Context context) {
        return getString(context, KEY_NOTICE_MD5, "");
    }

    public void setNoticeMD5(Context context, String md5) {
        putString(context, KEY_NOTICE_MD5, md5);
    }

    // 版本区域内容, key = 分组id-索引
    public String getEditionMd5(Context context, String key) {
        return getString(context, KEY_EDITION_MD5 + key, "");
    }

    public void setEditionMD5(Context context, String key, String md5) {
        putString(context, KEY_EDITION_MD5 + key, md5);
    }
}
