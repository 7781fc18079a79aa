package com.zalvidor.shentu.db;

import com.zalvidor.shentu.util.Tools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// 官方资源更新信息: 每种资源类型的文件列表路径
public class UpdateInfo {
    private static UpdateInfo instance = null;

    private Map<String, String> listPathMap = new HashMap<String, String>();

    private UpdateInfo() {
    }

    public static UpdateInfo getInstance() {
        if (null == instance) {
            instance = new UpdateInfo();
        }
        return instance;
    }

    public void parseXML(String path) {
        listPathMap.clear();
        try {
            InputStream inputStream = new FileInputStream(path);
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactoty.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int evenType = parser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                if (evenType == XmlPullParser.START_TAG && parser.getName().equals("res")) {
                    String type = parser.getAttributeValue(null, "type");
                    String list = parser.getAttributeValue(null, "list");
                    if (type != null && list != null) {
                        listPathMap.put(type.trim(), list.trim());
                    }
                }
                evenType = parser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    // 文件列表相对官方资源地址的路径
    public String getListPath(String resType) {
        String path = listPathMap.get(resType);
        if (path == null || path.isEmpty()) {
            path = resType + "/full.txt";
        }
        return path;
    }
}
