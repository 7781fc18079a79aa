package com.zalvidor.shentu.db;

import android.content.Context;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.Tools;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// 启动器配置, 读取 assets/config.xml
public class Config {
    private static Config instance = null;

    private boolean isParsed = false;
    private ArrayList<String> clientVersionUrlList = new ArrayList<String>();
    private boolean isMulti = false;
    private String oem = "";
    private String subAgentID = "0";
    private String userProtocol = "";
    private boolean showContactUs = false;
    private boolean requestFloatingWindowPermission = false;

    private Config() {
    }

    public static Config getInstance() {
        if (null == instance) {
            instance = new Config();
        }
        return instance;
    }

    public void parseXml(Context context) {
        isParsed = true;
        clientVersionUrlList.clear();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("config.xml");
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactoty.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int evenType = parser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                if (evenType == XmlPullParser.START_TAG) {
                    String nodeName = parser.getName();
                    if (nodeName.equals("clientVersionUrl")) {
                        Tools.splitUrlToList(parser.nextText(), clientVersionUrlList);
                    } else if (nodeName.equals("multi")) {
                        isMulti = isTrue(parser.nextText());
                    } else if (nodeName.equals("oem")) {
                        oem = parser.nextText().trim();
                    } else if (nodeName.equals("subAgentId")) {
                        subAgentID = parser.nextText().trim();
                    } else if (nodeName.equals("showContactUs")) {
                        showContactUs = isTrue(parser.nextText());
                    } else if (nodeName.equals("requestFloatingWindowPermission")) {
                        requestFloatingWindowPermission = isTrue(parser.nextText());
                    } else if (nodeName.equals("userProtocol")) {
                        userProtocol = parser.nextText().trim();
                    }
                }
                evenType = parser.next();
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                Tools.printExceptionInfo(e);
            }
        }
    }

    private static boolean isTrue(String value) {
        value = value.trim();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    // 第一次使用时从应用的assets读取
    private void checkParsed() {
        if (!isParsed) {
            parseXml(MainApplication.getInstance());
        }
    }

    public String getClientVersionURL() {
        return getClientVersionURL(0);
    }

    public String getClientVersionURL(int index) {
        checkParsed();
        if (index >= 0 && index < clientVersionUrlList.size()) {
            return clientVersionUrlList.get(index);
        }
        return "";
    }

    public int getClientVersionUrlNum() {
        checkParsed();
        return clientVersionUrlList.size();
    }

    public boolean isMulti() {
        checkParsed();
        return isMulti;
    }

    public String getOem() {
        checkParsed();
        return oem;
    }

    public String getSubAgentID() {
        checkParsed();
        return subAgentID;
    }

    public String getUserProtocol() {
        checkParsed();
        return userProtocol;
    }

    public boolean showContactUsBtn() {
        checkParsed();
        return showContactUs;
    }

    public boolean isRequestFloatingWindowPermission() {
        checkParsed();
        return requestFloatingWindowPermission;
    }
}
