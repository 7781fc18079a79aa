package com.zalvidor.shentu.db;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// 客户端版本信息: 已安装的版本 和 ClientVersion.xml
public class AppInfo {
    private static AppInfo instance = null;

    // 已安装的客户端
    private int clientVersion = 0;
    private String versionName = "";
    private String packageName = "";
    private String appName = "";

    // 服务器上最新的客户端
    private int newestVersion = 0;
    private ArrayList<String> appUrlList = new ArrayList<String>();
    private ArrayList<String> soVersionUrlList = new ArrayList<String>();
    private ArrayList<String> oemSvrLstUrlList = new ArrayList<String>();
    private String agentListUrl = "";

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        if (null == instance) {
            instance = new AppInfo();
        }
        return instance;
    }

    /**
     * Also sets PlatformSDK.appVersion. If the package lookup fails, clientVersion stays 0.
     */
    public void setClientVersion(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
            clientVersion = info.versionCode;
            PlatformSDK.appVersion = clientVersion;
            versionName = info.versionName;
            packageName = info.packageName;
            appName = pm.getApplicationLabel(activity.getApplicationInfo()).toString();
            Tools.log("client version = " + clientVersion + " name = " + versionName + " package = " + packageName);
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void parseXML(File file) {
        // Everything is reset first, so tags missing from the new file leave defaults rather than
        // values from an earlier parse.
        newestVersion = 0;
        appUrlList.clear();
        soVersionUrlList.clear();
        oemSvrLstUrlList.clear();
        agentListUrl = "";
        try (InputStream inputStream = new FileInputStream(file)) {
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactoty.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int evenType = parser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                if (evenType == XmlPullParser.START_TAG) {
                    String nodeName = parser.getName();
                    if (nodeName.equals("verCode")) {
                        // A non-numeric verCode throws and ends the parse. Tags after it in the
                        // file are not read.
                        newestVersion = Integer.parseInt(parser.nextText().trim());
                    } else if (nodeName.equals("apkUrl")) {
                        // One text can hold several addresses, which Tools.splitUrlToList puts
                        // into the list.
                        Tools.splitUrlToList(parser.nextText(), appUrlList);
                    } else if (nodeName.equals("soVersionUrl")) {
                        Tools.splitUrlToList(parser.nextText(), soVersionUrlList);
                    } else if (nodeName.equals("oemServerListUrl")) {
                        Tools.splitUrlToList(parser.nextText(), oemSvrLstUrlList);
                    } else if (nodeName.equals("agentListUrl")) {
                        agentListUrl = parser.nextText().trim();
                    }
                }
                evenType = parser.next();
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
        Tools.log("newest client version = " + newestVersion);
    }

    /**
     * Equal versions need no upgrade. If verCode was never parsed, newestVersion is 0 and this is
     * false for any installed version.
     */
    public boolean isNeedUpgrade() {
        return newestVersion > clientVersion;
    }

    /**
     * An out-of-range index gives an empty string instead of throwing. Callers loop up to the
     * matching ...Num() count.
     */
    private static String getUrl(ArrayList<String> list, int index) {
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return "";
    }

    public String getAppUrl(int index) {
        return getUrl(appUrlList, index);
    }

    public int getAppUrlNum() {
        return appUrlList.size();
    }

    public String getSoVersionUrl(int index) {
        return getUrl(soVersionUrlList, index);
    }

    public int getSoVersionUrlNum() {
        return soVersionUrlList.size();
    }

    public String getOemSvrLstUrl(int index) {
        return getUrl(oemSvrLstUrlList, index);
    }

    public int getOemNum() {
        return oemSvrLstUrlList.size();
    }

    public String getAgentListUrl() {
        return agentListUrl;
    }

    // 多开版: 选中游戏的服务器列表地址
    public void setOemUrl(String url) {
        // Replaces the server-list addresses that came from ClientVersion.xml. The next parseXML
        // overwrites them again.
        oemSvrLstUrlList.clear();
        Tools.splitUrlToList(url, oemSvrLstUrlList);
    }
}
