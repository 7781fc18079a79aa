/*
 * Loads a server list from XML into one shared instance and answers lookups from it. The XML gives
 * server groups, live and test servers, IP entries, a key/value config block, update URLs and
 * per-label style data. decryptOemServerList turns a stored file into a stream: a raw file stream,
 * or for files that start with YPK1, the rest Base64-decoded and passed through RC4. parseXML
 * reads that stream and clears and refills the collections. Lookups then read this shared state,
 * and isShowTestServer decides whether server lookups use the test or the live collections.
 * getOemServerListHttpHeader separately builds an RC4-and-Base64 encoded device descriptor with
 * the same key.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.model.ServerIP;
import com.zalvidor.shentu.util.LocationUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.RC4;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All state lives in instance fields of the single instance, so every caller sees the result of
 * the most recent parseXML.
 */
public class OEMServerList {

    private static OEMServerList instance = null;

    private OEMServerList() {}

    /**
     * Creates the instance on first call; later calls return that same object.
     */
    public static OEMServerList getInstance() {
        if (instance == null) {
            instance = new OEMServerList();
        }
        return instance;
    }

    /**
     * Filled from the children of <config>, keyed by tag name; parseXML seeds groupstyle, notice,
     * tel, qq and wx before reading.
     */
    private Map<String, String> configMap = new HashMap<String, String>();         //全局配置
    /**
     * Set during parsing only when some group has GroupLocation 0 or 9; randomServerGroup does
     * nothing while it is false.
     */
    private boolean isRandom = false;                                             //插旗的服务器随机显示
    /**
     * getServerById and getServerListByGroupIndex switch between live and test collections on this
     * flag.
     */
    private boolean isShowTestServer = false;                                     // 是否显示测试服

    /**
     * Rebuilt after each successful parse by splitting the officialupinfo config value.
     */
    private ArrayList<String>         updateInfoUrlList       = new ArrayList<>();            // 官方更新信息接口
    /**
     * Rebuilt after each successful parse by splitting the updateserver config value.
     */
    private ArrayList<String>         updateServerList        = new ArrayList<>();            // 更新服务器列表

    // 自定义渠道分组
    Map<String, Map<String, String>> groupStyleDataMap = new HashMap<>();

    /**
     * Kept in document order, possibly rearranged by randomServerGroup; positions in this list,
     * not group ids, are the keys of groupMap and testGroupMap.
     */
    private ArrayList<ServerGroup>  serverGroups            = new ArrayList<>();            // 游戏分类 serverGroup
    /**
     * Servers from <serverlistv2>, without divider entries.
     */
    private ArrayList<Server>       mServers                = new ArrayList<>();            // 游戏 server list
    private ArrayList<Server>       testServers             = new ArrayList<>();            // 测试服 server list
    /**
     * Filled from <ip> elements; Server objects refer to these entries by id.
     */
    private ArrayList<ServerIP>     serverIPs               = new ArrayList<>();            // 游戏 server ips

    // 对服务器根据游戏大类进行分类存放在groupMap中
    private Map<Integer, List<Server>> groupMap             = new HashMap<>();
    /**
     * Same keying as groupMap, but for servers inside <serverlistfortest>.
     */
    private Map<Integer, List<Server>> testGroupMap         = new HashMap<>();

    // 设置是否显示测试服
    public void setShowTestServer(boolean isShow) {
        isShowTestServer = isShow;
    }

    // 判断是否显示测试服
    public boolean getShowTestServer() {
        return isShowTestServer;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the shared state.
     */
    public ArrayList<ServerGroup> getServerGroups() {
        return serverGroups;
    }

    // 获取指定的索引游戏大类
    public ServerGroup getServerGroup(int index) {
        // Out-of-range indexes, including negatives, give null instead of throwing.
        if (index >= 0 && index < serverGroups.size()) {
            return serverGroups.get(index);
        }
        return null;
    }

    // 根据服务器区域ID获取server
    public Server getServerById(int areaId) {
        int i;
        // Linear search of the test or live list; with duplicate area ids the first match wins,
        // and null means no match.
        if (isShowTestServer) {
            Server server;
            for (i = 0; i < testServers.size(); i++) {
                server = testServers.get(i);
                if (server != null && server.getAreaId() == areaId) {
                    return server;
                }
            }
        } else {
            Server server;
            for (i = 0; i < mServers.size(); i++) {
                server = mServers.get(i);
                if (server != null && server.getAreaId() == areaId) {
                    return server;
                }
            }
        }
        return null;
    }

    // 根据游戏大类id获取serverGroup
    public ServerGroup getServerGroupById(int serverGroupID) {
        ServerGroup serverGroup;
        for (int i=0; i<serverGroups.size(); i++) {
            serverGroup = serverGroups.get(i);
            // Linear search by id; returns null when no group has that id.
            if (serverGroup.getId() == serverGroupID) {
                return serverGroup;
            }
        }
        return null;
    }

    // 根据ipId获取服务器IP
    public ServerIP getServerIpById(int ipId) {
        for (int i=0; i<serverIPs.size(); i++) {
            if (serverIPs.get(i).getId() == ipId) {
                return serverIPs.get(i);
            }
        }
        return null;
    }

    // 获取全局配置信息
    public String getMapInfo(String key) {
        // Never returns null: a missing key or a null value gives "". After parseXML, groupstyle
        // defaults to "1" and notice, tel, qq and wx to "" unless the XML overrides them.
        String value = "";
        if (configMap.get(key) != null) {
            value = configMap.get(key);
        }
        return value;
    }

    public Map<String,String> getMap() {
        // Returns the live map, not a copy.
        return configMap;
    }

    // 通过游戏索引获取该游戏的所有服务器信息
    public List<Server> getServerListByGroupIndex(int index) {
        // index is a position in serverGroups, not a group id; the result is null when no stored
        // server belongs to that group.
        if (isShowTestServer) {
            if (testGroupMap.containsKey(index)) {
                return testGroupMap.get(index);
            }
        } else {
            if (groupMap.containsKey(index)) {
                return groupMap.get(index);
            }
        }
        return null;
    }

    // 获取更新url
    public String getUpdateInfoUrl(int index)
    {
        // Returns "" when index is at or past the end of the list.
        if (index < updateInfoUrlList.size()) {
            return updateInfoUrlList.get(index);
        }
        return "";
    }

    // 获取更新信息接口个数
    public int getUpdateInfoNum()
    {
        return updateInfoUrlList.size();
    }

    // 获取更新服务器url
    public String getUpdateServerUrl(int index) {
        if (index < updateServerList.size()) {
            return updateServerList.get(index);
        }
        return "";
    }

    // 获取更新服务器个数
    public int getUpdateServerNum() {
        return updateServerList.size();
    }

    public String getGroupStyleData(String labelName, String key) {
        // Null when the label is absent; the inner lookup can also yield null for an unknown key.
        if (groupStyleDataMap.get(labelName) != null) {
            return groupStyleDataMap.get(labelName).get(key);
        }
        return null;
    }

    // 1.根据游戏分组和服务器所属的游戏组id进行归一化
    // 2.根据游戏分类id放入groupMap中
    private void updateGroupMap(Server server) {
        // Translates the server's group id into that group's current position in serverGroups. A
        // group is added only at its end tag, so a server whose group is not yet in the list gets
        // no entry here, though parseXML still adds it to mServers.
        int index = -1;
        int groupId = server.getGroupId();
        for (int i=0; i<serverGroups.size(); i++) {
            if (serverGroups.get(i).getId() == groupId) {
                index = i;
                break;
            }
        }

        // Example: with group ids [5, 8] in serverGroups, a server with group id 8 is appended to
        // the list under key 1, and the list is created on first use.
        if (index != -1) {
            List<Server> tmpList;
            if (groupMap.containsKey(index)) {
                tmpList = groupMap.get(index);
                tmpList.add(server);
            } else {
                tmpList = new ArrayList<Server>();
                tmpList.add(server);
                groupMap.put(index, tmpList);
            }
        }
    }

    /**
     * Same position lookup as updateGroupMap, but it fills testGroupMap for servers from the test
     * section.
     */
    private void updateTestGroupMap(Server server) {
        int index = -1;
        int groupId = server.getGroupId();
        for (int i=0; i<serverGroups.size(); i++) {
            if (serverGroups.get(i).getId() == groupId) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            List<Server> tmpList;
            if (testGroupMap.containsKey(index)) {
                tmpList = testGroupMap.get(index);
                tmpList.add(server);
            } else {
                tmpList = new ArrayList<>();
                tmpList.add(server);
                testGroupMap.put(index, tmpList);
            }
        }
    }

    // 按ID降序排列
    public void sortServersDescByIDInGroupMap()
    {
        // Only groupMap is sorted; testGroupMap keeps document order. Integer.compare with swapped
        // arguments gives descending order without subtraction overflow; for example, area ids 3,
        // 10, 7 become 10, 7, 3.
        for (final Integer key : groupMap.keySet()) {
            List<Server> tmpList = groupMap.get(key);
            Collections.sort(tmpList, new Comparator<Server>() {
                @Override
                public int compare(Server s1, Server s2) {
                    return Integer.compare(s2.getAreaId(), s1.getAreaId());
                }
            });
        }
    }

    // 将Oem服务器信息中按渠道的需求进行排序
    private void randomServerGroup() {
        // There is nothing to reorder with one group, or when no group asked for a fixed place.
        if (!isRandom || serverGroups.size() <= 1) {
            return;
        }

        ArrayList<ServerGroup> topServerGroups = new ArrayList<>();
        ArrayList<ServerGroup> bottomServerGroups = new ArrayList<>();
        ArrayList<ServerGroup> randomServerGroups = new ArrayList<>();

        // Location 9 goes to the top and 0 to the bottom; every other value, including the default
        // 1 for non-numeric input, joins the shuffled middle. Example: locations [1, 9, 0, 2]
        // become the 9 group, then the 1 and 2 groups in random order, then the 0 group.
        for (int i=0; i<serverGroups.size(); i++) {
            ServerGroup sg = serverGroups.get(i);
            if (sg.getLocation() == 9) {
                topServerGroups.add(sg);
            } else if (sg.getLocation() == 0) {
                bottomServerGroups.add(sg);
            } else {
                randomServerGroups.add(sg);
            }
        }

        // Clearing and refilling in place keeps the same list object that getServerGroups may
        // already have handed out.
        serverGroups.clear();
        serverGroups.addAll(topServerGroups);
        // A middle part of zero or one group needs no shuffle.
        if (randomServerGroups.size() <= 1) {
            serverGroups.addAll(randomServerGroups);
        } else {
            serverGroups.addAll(randomList(randomServerGroups));
        }
        serverGroups.addAll(bottomServerGroups);

        topServerGroups.clear();
        bottomServerGroups.clear();
        randomServerGroups.clear();
    }

    /**
     * Empties sourceList: each pass removes one random element and appends it, so every element
     * ends up exactly once in the result. The caller passes at least two elements; an empty list
     * would make nextInt(0) throw.
     */
    private ArrayList<ServerGroup> randomList(ArrayList<ServerGroup> sourceList) {
        ArrayList<ServerGroup> list = new ArrayList<>(sourceList.size());

        for (;;) {
            int randomIndex = Math.abs(new Random().nextInt(sourceList.size()));
            list.add(sourceList.remove(randomIndex));
            if (sourceList.size() <= 0) {
                break;
            }
        }

        return list;
    }

    public boolean parseXML(InputStream in) {
        if (in == null) {
            return false;
        }

        try {
            XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
            fac.setNamespaceAware(true);
            XmlPullParser parser = fac.newPullParser();
            // The stream is decoded as GB2312 by the parser.
            parser.setInput(in, "GB2312");
            int evenType = parser.getEventType();

            // serverGroup is the group being built between <group> and </group>; the three flags
            // record which section the parser is currently inside.
            ServerGroup serverGroup = null;
            boolean isShowServer = false;
            boolean isConfig = false;
            boolean isTestServer = false;

            // Everything parsed is reset before reading, so a parse that fails midway leaves only
            // what was read before the failure. The update URL lists keep their old contents,
            // because they are refreshed only after success.
            configMap.clear();
            serverGroups.clear();
            mServers.clear();
            testServers.clear();
            serverIPs.clear();
            groupMap.clear();
            testGroupMap.clear();
            isRandom = false;
            groupStyleDataMap = new HashMap<>();

            // 初始化默认动态分组、通知、TEL、QQ、WX数据
            configMap.put("groupstyle", "1");
            configMap.put("notice", "");
            configMap.put("tel", "");
            configMap.put("qq", "");
            configMap.put("wx", "");

            while (evenType != XmlPullParser.END_DOCUMENT) {
                switch (evenType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName().trim();
                        // Attributes can only be read while the parser sits on the start tag, so
                        // all group attributes are taken here.
                        if (tag.equals("group") ){
                            serverGroup = new ServerGroup();
                            String id = parser.getAttributeValue(null,"id");
                            // A missing or non-numeric id throws NumberFormatException, which the
                            // general catch turns into a false return.
                            serverGroup.setId(Integer.parseInt(Tools.trimString(id)));

                            // 获取AppID
                            String appID = parser.getAttributeValue(null, "androidid");
                            if (appID != null) {
                                appID = Tools.trimString(appID);
                                serverGroup.setAppID(appID);
                            }

                            String locationStr = parser.getAttributeValue(null, "GroupLocation");
                            // A non-numeric or missing GroupLocation falls back to 1, which places
                            // the group in the shuffled middle.
                            if (Tools.isNumeric(locationStr)) {
                                int location = Integer.parseInt(locationStr);
                                serverGroup.setLocation(location);
                                // 0= 放到分组的最底部  9= 放到分组最上面
                                if (location == 0 || location == 9) {
                                    isRandom = true;
                                }
                            } else {
                                serverGroup.setLocation(1);
                            }

                            // 游戏组通知公告
                            String notice = decodeString(parser.getAttributeValue(null, "notice"));
                            serverGroup.setNotice(notice);

                            // 版本进度
                            String editionContent = decodeString(parser.getAttributeValue(null, "zoneplan"));
                            // Each of the four content slots (0 zoneplan, 1 versionupdaterecord, 2
                            // accountblockrules, 3 versionandstrategies) stores the decoded text
                            // together with its MD5.
                            String editionMd5 = MD5Util.getStrMD5(editionContent);
                            serverGroup.setEditionContent(0, editionContent);
                            serverGroup.setEditionMd5(0, editionMd5);

                            // 版本更新说明
                            editionContent = decodeString(parser.getAttributeValue(null, "versionupdaterecord"));
                            editionMd5 = MD5Util.getStrMD5(editionContent);
                            serverGroup.setEditionContent(1, editionContent);
                            serverGroup.setEditionMd5(1, editionMd5);

                            // 号禁说明
                            editionContent = decodeString(parser.getAttributeValue(null, "accountblockrules"));
                            editionMd5 = MD5Util.getStrMD5(editionContent);
                            serverGroup.setEditionContent(2, editionContent);
                            serverGroup.setEditionMd5(2, editionMd5);

                            // 版本攻略
                            editionContent = decodeString(parser.getAttributeValue(null, "versionandstrategies"));
                            editionMd5 = MD5Util.getStrMD5(editionContent);
                            serverGroup.setEditionContent(3, editionContent);
                            serverGroup.setEditionMd5(3, editionMd5);
                            break;
                        }
                        // A <name> is used only while a group is open. nextText leaves the parser
                        // on </name>, so the END_TAG branch never sees that element.
                        if (tag.equals("name") && serverGroup != null) {
                            String name = Tools.trimString(parser.nextText());
                            serverGroup.setName(name);
                            break;
                        }
                        // The id comes from the attribute and the ip/port text from the element
                        // body; the id is read before nextText moves off the start tag.
                        if (tag.equals("ip")) {
                            ServerIP serverIP = new ServerIP();
                            String id = parser.getAttributeValue(null, "id");
                            serverIP.setId(Integer.parseInt(Tools.trimString(id)));
                            String ipports = Tools.trimString(parser.nextText());
                            serverIP.setIpPorts(ipports);

                            serverIPs.add(serverIP);
                            break;
                        }
                        // Clearing isShowServer makes <server> tags here take the test branch even
                        // if serverlistv2 was never closed.
                        if (tag.equals("serverlistfortest")) {
                            //测试服务器部分;
                            isShowServer = false;
                            isTestServer = true;
                            break;
                        }
                        if (tag.equals("serverlistv2")) {
                            isShowServer = true;
                            break;
                        }
                        // isShowServer is checked first, so the live branch wins if both flags are
                        // set.
                        if (isShowServer && tag.equals("server")) {
                            int areadId = Integer.parseInt(Tools.trimString(parser.getAttributeValue(null, "realareaid")));
                            int ipId = Integer.parseInt(Tools.trimString(parser.getAttributeValue(null, "ip")));
                            int groupId = Integer.parseInt(Tools.trimString(parser.getAttributeValue(null, "groupid")));
                            String clientNo = Tools.trimString(parser.getAttributeValue(null, "clientverno"));
                            String resType = Tools.trimString(parser.getAttributeValue(null, "res"));
                            String userResourceId = parser.getAttributeValue(null, "userresourceid");
                            if (userResourceId != null) {
                                userResourceId = Tools.trimString(userResourceId);
                            }

                            String serverStatus = parser.getAttributeValue(null, "flag");
                            boolean isNew = false;
                            boolean isRecomend = false;
                            int status = 0;
                            // Flags are matched as substrings, so several can combine.
                            if (serverStatus != null && !serverStatus.equals("")) {
                                if (serverStatus.contains("new")) {
                                    isNew = true;
                                }
                                if (serverStatus.contains("recomend")) {
                                    isRecomend = true;
                                }
                                // stop takes precedence over hot. Example: "new,hot" gives isNew
                                // true and status 1, while "hot,stop" gives status 2.
                                if (serverStatus.contains("stop")) {
                                    status = 2;
                                } else if (serverStatus.contains("hot")) {
                                    status = 1;
                                }
                            }

                            // Jump fields default to 0 and "" when the attributes are absent or
                            // empty.
                            int     jumpIpID    = 0;
                            String  jumpIpIDStr = Tools.trimString(parser.getAttributeValue(null, "jumpip"));
                            if (jumpIpIDStr != null && !jumpIpIDStr.isEmpty()) {
                                jumpIpID = Integer.parseInt(jumpIpIDStr);
                            }

                            String  jumpName            = Tools.trimString(parser.getAttributeValue(null, "jumpname"));
                            if (jumpName == null) {
                                jumpName = "";
                            }

                            int     jumpAreaID          = 0;
                            String  jumpAreaIDStr       = Tools.trimString(parser.getAttributeValue(null, "jumpareaid"));
                            if (jumpAreaIDStr != null && !jumpAreaIDStr.isEmpty()) {
                                jumpAreaID = Integer.parseInt(jumpAreaIDStr);
                            }

                            // nextText must come after every attribute read, because it moves the
                            // parser off the start tag.
                            String serverName = Tools.trimString(parser.nextText());
                            // Entries named 分割线 are not stored in any collection.
                            if (!serverName.equals("分割线")) {
                                Server server = new Server(ipId, areadId, groupId, serverName, resType,
                                        clientNo, isNew, isRecomend, status);
                                if (userResourceId == null) {
                                    userResourceId = "";
                                }
                                server.setUserResourceId(userResourceId);

                                server.setJumpIpID(jumpIpID);
                                server.setJumpName(jumpName);
                                server.setJumpAreaID(jumpAreaID);

                                // Grouping depends on serverGroups already holding this server's
                                // group.
                                updateGroupMap(server);
                                mServers.add(server);
                            }
                            break;
                        }
                        // Mirrors the live branch, but stores into testServers and testGroupMap.
                        if (isTestServer && tag.equals("server")) {
                            int areadId = Integer.parseInt(Tools.trimString(parser.getAttributeValue(null, "realareaid")));
                            int ipId = Integer.parseInt(Tools.trimString(parser.getAttributeValue(null, "ip")));
                            int groupId = Integer.parseInt(Tools.trimString(parser.getAttributeValue(null, "groupid")));
                            String clientNo = Tools.trimString(parser.getAttributeValue(null, "clientverno"));
                            String resType = Tools.trimString(parser.getAttributeValue(null, "res"));
                            String userResourceId = parser.getAttributeValue(null, "userresourceid");
                            if (userResourceId != null) {
                                userResourceId = Tools.trimString(userResourceId);
                            }

                            String serverStatus = parser.getAttributeValue(null, "flag");
                            boolean isNew = false;
                            boolean isRecomend = false;
                            int status = 0;
                            if (serverStatus != null && !serverStatus.equals("")) {
                                if (serverStatus.contains("new")) {
                                    isNew = true;
                                }
                                if (serverStatus.contains("recomend")) {
                                    isRecomend = true;
                                }
                                if (serverStatus.contains("stop")) {
                                    status = 2;
                                } else if (serverStatus.contains("hot")) {
                                    status = 1;
                                }
                            }

                            int     jumpIpID    = 0;
                            String  jumpIpIDStr = Tools.trimString(parser.getAttributeValue(null, "jumpip"));
                            if (jumpIpIDStr != null && !jumpIpIDStr.isEmpty()) {
                                jumpIpID = Integer.parseInt(jumpIpIDStr);
                            }

                            String  jumpName            = Tools.trimString(parser.getAttributeValue(null, "jumpname"));
                            if (jumpName == null) {
                                jumpName = "";
                            }

                            int     jumpAreaID          = 0;
                            String  jumpAreaIDStr       = Tools.trimString(parser.getAttributeValue(null, "jumpareaid"));
                            if (jumpAreaIDStr != null && !jumpAreaIDStr.isEmpty()) {
                                jumpAreaID = Integer.parseInt(jumpAreaIDStr);
                            }

                            String serverName = Tools.trimString(parser.nextText());
                            if (!serverName.equals("分割线")) {
                                Server server = new Server(ipId, areadId, groupId, serverName, resType,
                                        clientNo, isNew, isRecomend, status);
                                if (userResourceId == null) {
                                    userResourceId = "";
                                }
                                server.setUserResourceId(userResourceId);

                                server.setJumpIpID(jumpIpID);
                                server.setJumpName(jumpName);
                                server.setJumpAreaID(jumpAreaID);

                                updateTestGroupMap(server);
                                testServers.add(server);
                            }
                            break;
                        }
                        // The <config> tag only opens the section; its children are handled by the
                        // branch below.
                        if (tag.equals("config")) {
                            isConfig = true;
                            break;
                        }
                        // Inside <config>, every element becomes a configMap entry named by its
                        // tag, and a later duplicate tag overwrites the earlier value.
                        if (isConfig) {
                            String info = Tools.trimString(parser.nextText());
                            // When Config reports not multi, the wxappid value is also copied into
                            // GlobalStatus.WechatAPPID.
                            if (!Config.getInstance().isMulti()) {
                                //singel version
                                if (tag.equals("wxappid") && info != null)
                                    GlobalStatus.WechatAPPID = info;
                            }
                            configMap.put(tag, info);
                            break;
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // A group reaches serverGroups only at its end tag, after its name has
                        // been read.
                        if (parser.getName().equalsIgnoreCase("group") && serverGroup != null) {
                            serverGroups.add(serverGroup);
                            serverGroup = null;
                            break;
                        }
                        if (parser.getName().equalsIgnoreCase("config") && isConfig) {
                            isConfig = false;
                            break;
                        }
                        if (parser.getName().equalsIgnoreCase("serverlistv2")) {
                            isShowServer = false;
                            break;
                        }
                        if (parser.getName().equalsIgnoreCase("serverlistfortest")) {
                            isTestServer = false;
                            break;
                        }
                        // Reordering runs at </groups>, so servers parsed after this point are
                        // keyed by the reordered positions.
                        if (parser.getName().equalsIgnoreCase("groups")) {
                            randomServerGroup();
                        }
                        break;
                    default:
                        break;
                }
                // Advancing happens once per loop, after any nextText call inside the case has
                // already moved the parser forward.
                evenType = parser.next();
            }
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
            return false;
        } catch (XmlPullParserException e) {
            Tools.printExceptionInfo(e);
            return false;
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            return false;
        }

        // Reached only after a successful parse; the URL lists and the style data are derived from
        // the freshly filled configMap.
        updateInfoUrlList.clear();
        updateServerList.clear();

        Tools.splitUrlToList(configMap.get("officialupinfo"), updateInfoUrlList);
        Tools.splitUrlToList(configMap.get("updateserver"), updateServerList);
        parseGroupStyleData(configMap.get("groupstyledata"));

        return true;
    }

    /**
     * Returns "" for null input and also when decoding fails, since str is still "" then; the
     * return in finally yields whatever str holds.
     */
    private String decodeString(String value) {
        String str = "";
        try {
            if (value == null) {
                str = "";
            } else {
                str = URLDecoder.decode(value, "UTF-8");
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        } finally {
            return str;
        }
    }

    // RC4密钥
    private static final String key = "RC4_KEY_PLACEHOLDER";

    // 解析groupstyledata自定义渠道的数据
    private void parseGroupStyleData(String groupStyleData) {
        // The config value goes through Tools.escapeXml, then Gson reads it as label → (key →
        // value). An absent or empty value keeps the empty map that parseXML set at the start.
        String data = Tools.escapeXml(groupStyleData);
        if (data == null || data.isEmpty()) {
            return;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Map<String, String>>>() {}.getType();
        groupStyleDataMap = gson.fromJson(data, type);
    }

    /**
     * Builds a single-line token from device fields, encrypted with the RC4 key and
     * Base64-encoded; latitude and longitude fall back to "0" when no activity or location is
     * available.
     */
    public String getOemServerListHttpHeader() {
        String split = "::";
        String macAddress = MainApplication.getInstance().getMacAddress();
        String uuid = getUUID();
        String imei = MainApplication.getInstance().getIMEI();
        String osInfo = "Android" + Build.VERSION.RELEASE;
        // Always a two-digit value from 10 to 19; for example, a millisecond clock ending in 7
        // gives "17".
        String timeStr = String.valueOf(System.currentTimeMillis() % 10 + 10);
        String versionCode = "-v00-0-0";
        String attachIp = "192.168.0.1-(),(),()";
        String isSimulator = Tools.isEmulator() ? "1" : "0";
        String latitude = "0";
        String longitude = "0";

        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            Location location = LocationUtil.getInstance(activity).getLocation();
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        }

        Tools.log("latitude = " + latitude + " longitude = " + longitude);

        // Fields are joined by "::" in this order: MAC, an empty field, IMEI, UUID, timeStr, the
        // OS string with versionCode appended directly, attachIp, the emulator flag, longitude,
        // then latitude.
        StringBuilder stFlag = new StringBuilder();
        stFlag.append(macAddress);
        stFlag.append(split).append(split).append(imei);
        stFlag.append(split).append(uuid);
        stFlag.append(split).append(timeStr);
        stFlag.append(split).append(osInfo);
        stFlag.append(versionCode);
        stFlag.append(split).append(attachIp);
        stFlag.append(split).append(isSimulator);
        stFlag.append(split).append(longitude);
        stFlag.append(split).append(latitude);

        Tools.log(stFlag.toString());

        // Base64.DEFAULT inserts line breaks, so they are stripped to leave one line.
        byte[] strRC4 = RC4.RC4Base(stFlag.toString().getBytes(), key);
        String base64Str = Base64.encodeToString(strRC4, Base64.DEFAULT).
                replace("\n","");

        return base64Str;
    }

    /**
     * Returns a braced upper-case random UUID. With a current activity it is stored via
     * SharedPreference and reused on later calls; without one, every call makes a new value that
     * is not stored.
     */
    private String getUUID() {
        String uuid = "";
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            uuid = SharedPreference.getInstance().getUUID(activity);
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString().toUpperCase();
                uuid = "{" + uuid + "}";
                SharedPreference.getInstance().setUUID(activity, uuid);
            }
        } else {
            uuid = UUID.randomUUID().toString().toUpperCase();
            uuid = "{" + uuid + "}";
        }
        return uuid;
    }

    /**
     * Returns a stream for parseXML, or null on any failure; the caller owns and must close the
     * returned stream.
     */
    public InputStream decryptOemServerList(File f) {
        InputStream in = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The whole file is first read as text to check for the four-character marker.
            InputStream inputStream = new FileInputStream(f);
            BufferedReader bfr = new BufferedReader(new InputStreamReader(inputStream));
            String strLine = bfr.readLine();
            while (strLine != null) {
                sb.append(strLine);
                sb.append("\n");
                strLine = bfr.readLine();
            }
            bfr.close();
            inputStream.close();

            // Lines are rejoined with "\n", so the text ends with a newline even when the file
            // does not. A file shorter than four characters makes substring throw, and the catch
            // then returns null.
            String strEncryptBefore = sb.substring(0, 4);
            if (strEncryptBefore.equals("YPK1")) {
                Tools.log("OEMServerList crypted");
                // This method only ever sets the flag to true; it is never reset here for a plain
                // file.
                GlobalStatus.isEncryptServerList = true;

                // Newlines and tabs are removed from the Base64 body before decoding, and the
                // bytes are then passed through RC4.RC4Base with the same key the header uses.
                String strData = sb.substring(4);
                strData = strData.replace("\n","");
                strData = strData.replace("\t","");
                byte[] strRC4 = RC4.RC4Base(Base64.decode(strData, Base64.DEFAULT), key);
                in = new ByteArrayInputStream(strRC4);
            }
            else {
                // The file is reopened as a raw byte stream so that the XML parser applies its own
                // decoding.
                Tools.log("OEMServerList not crypt");
                in = new FileInputStream(f);
            }
        } catch(Exception e) {
            e.printStackTrace();
            Tools.printExceptionInfo(e);
            return null;
        }

        return in;
    }
}
