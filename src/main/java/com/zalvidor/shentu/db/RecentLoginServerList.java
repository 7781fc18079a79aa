package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

// 最近登录的服务器, 最近的在前
public class RecentLoginServerList {
    /**
     * Attribute names in file order. createMap takes its values in this same order, so adding a
     * key means changing addMap and updateMap too.
     */
    private static final String[] KEYS = {"GameCode", "GroupID", "Date", "GroupDirs", "WebLinkParam",
            "ServerID", "ServerName", "Res", "AppCode"};

    private static RecentLoginServerList instance = null;

    private ArrayList<Map<String, String>> serverList = new ArrayList<Map<String, String>>();

    private RecentLoginServerList() {
    }

    public static RecentLoginServerList getInstance() {
        if (null == instance) {
            instance = new RecentLoginServerList();
        }
        return instance;
    }

    private String getPath() {
        return MainApplication.getInstance().getWritablePath() + "/cache/RecentLoginServerList.xml";
    }

    public void parseXml() {
        // Cleared first, so a missing file means no recent servers.
        serverList.clear();
        File file = new File(getPath());
        if (!file.exists()) {
            return;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactoty.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int evenType = parser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                if (evenType == XmlPullParser.START_TAG && parser.getName().equals("server")) {
                    Map<String, String> map = new LinkedHashMap<String, String>();
                    for (String key : KEYS) {
                        String value = parser.getAttributeValue(null, key);
                        // Missing attributes are stored as empty strings.
                        map.put(key, value == null ? "" : value);
                    }
                    serverList.add(map);
                }
                evenType = parser.next();
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    public void saveXml() {
        try (FileOutputStream fos = new FileOutputStream(FileUtil.createFile(getPath()))) {
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(fos, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag(null, "servers");
            for (Map<String, String> map : serverList) {
                xmlSerializer.startTag(null, "server");
                for (String key : KEYS) {
                    String value = map.get(key);
                    xmlSerializer.attribute(null, key, value == null ? "" : value);
                }
                xmlSerializer.endTag(null, "server");
            }
            xmlSerializer.endTag(null, "servers");
            xmlSerializer.endDocument();
            fos.flush();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    /**
     * Returns the live list. Changes made through it are written by the next saveXml.
     */
    public ArrayList<Map<String, String>> getArrayList() {
        return serverList;
    }

    public boolean hasRecentServer() {
        return serverList.size() > 0;
    }

    /**
     * serverId must not be null. Stored values are never null after parseXml or createMap.
     */
    public int getServerIndex(String serverId) {
        for (int i = 0; i < serverList.size(); i++) {
            if (serverId.equals(serverList.get(i).get("ServerID"))) {
                return i;
            }
        }
        return -1;
    }

    public int getServerIndex(String serverId, String serverName) {
        for (int i = 0; i < serverList.size(); i++) {
            Map<String, String> map = serverList.get(i);
            if (serverId.equals(map.get("ServerID")) && serverName.equals(map.get("ServerName"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * values must have at least KEYS.length entries. Nulls become empty strings.
     */
    private static Map<String, String> createMap(String... values) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < KEYS.length; i++) {
            map.put(KEYS[i], values[i] == null ? "" : values[i]);
        }
        return map;
    }

    // 加到最前面; 同一ServerID的旧记录(如改名前的)去掉
    public void addMap(String gameCode, String groupId, String date, String groupDirs, String webLinkParam,
                       String serverId, String serverName, String res, String appCode) {
        // Loops until none remain, since the list can hold several records with the same ServerID.
        int index = getServerIndex(serverId);
        while (index != -1) {
            serverList.remove(index);
            index = getServerIndex(serverId);
        }
        serverList.add(0, createMap(gameCode, groupId, date, groupDirs, webLinkParam, serverId, serverName, res, appCode));
    }

    public void updateMap(String gameCode, String groupId, String date, String groupDirs, String webLinkParam,
                          String serverId, String serverName, String res, String appCode) {
        // Replaces the first match in place, keeping its position. Does nothing if the server
        // isn't listed.
        int index = getServerIndex(serverId);
        if (index != -1) {
            serverList.set(index, createMap(gameCode, groupId, date, groupDirs, webLinkParam, serverId, serverName, res, appCode));
        }
    }

    public void deleteMap(int index) {
        if (index >= 0 && index < serverList.size()) {
            serverList.remove(index);
        }
    }

    public void AdjustIndexToFirst(int index) {
        // Index 0 is already first. Out-of-range indexes are ignored.
        if (index > 0 && index < serverList.size()) {
            serverList.add(0, serverList.remove(index));
        }
    }
}
