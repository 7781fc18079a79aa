/*
 * Copies the current server's settings from the OEM server catalogue and Config into local stores
 * that are written to disk. Each method reads the selection state in GlobalStatus (server ID, game
 * ID, resource type) and looks records up through singleton stores. It then edits a store in
 * memory and calls that store's save method last, so a store is written only after all of that
 * call's edits. saveServerList, updateRecentServerList and deleteRecentServer depend on how
 * sServerID matches OEMServerList. initResourcePath needs sResourceType and sServerID set first.
 */
package com.zalvidor.shentu.manager;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.GameStartSetting;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerIP;

import java.util.ArrayList;

public class DataManager {
    private static DataManager instance = null;
    private DataManager() { }
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DataManager getInstance() {
        if (null == instance)
        {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Writes the selected server's connection list, its jump-server list and a set of named values
     * into ServerList. Returns without writing anything if the server, its IP record or any
     * "ip:port" entry is missing or malformed.
     */
    public void saveServerList() {

        Server curServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (null == curServer) {
            return;
        }

        ServerIP curServerIp = OEMServerList.getInstance().getServerIpById(curServer.getIpId());
        if (null == curServerIp) {
            return;
        }

        String[] ipArray = curServerIp.getIpPorts().split(";");
        if (ipArray.length < 1) {
            return;
        }

        ArrayList<String> serverInfo = new ArrayList<String>();
        for (int i = 0; i < ipArray.length; i++) {
            String[] info = ipArray[i].split(":");
            // One bad entry abandons the whole save, since nothing has been written to ServerList
            // yet.
            if (info.length < 2) {   // ip:port
                return;
            }
            String serverName = curServer.getName();
            String combineServerInfo = serverName + '|' + info[0] + '|' + info[1] + '|' + curServer.getAreaId();

            serverInfo.add(combineServerInfo);
        }

        ArrayList<String> jumpServerInfo = new ArrayList<>();
        // Unlike the main list, a missing jump record gives an empty list, and a malformed jump
        // entry is skipped instead of ending the save.
        ServerIP jumpIPInfo = OEMServerList.getInstance().getServerIpById(curServer.getJumpIpID());
        if (null != jumpIPInfo) {
            String[] jumpIPArray = jumpIPInfo.getIpPorts().split(";");
            if (jumpIPArray.length >= 1) {
                for (int i = 0; i < jumpIPArray.length; i++) {
                    String[] info = jumpIPArray[i].split(":");
                    if (info.length >= 2) {
                        jumpServerInfo.add(curServer.getJumpName() + '|' + info[0] + '|' + info[1] + '|' + curServer.getJumpAreaID());
                    }
                }
            }
        }

        // The stored file is parsed before clear and the setters run. All edits below act on that
        // in-memory copy until saveXml writes it out.
        ServerList.getInstance().parseXml();

        ServerList.getInstance().clear();
        ServerList.getInstance().setServerInfos(serverInfo);
        ServerList.getInstance().setJumpServerInfos(jumpServerInfo);

        ServerList.getInstance().changeMapValue("m_AreaID",String.valueOf(curServer.getAreaId()));
        ServerList.getInstance().changeMapValue("m_GroupID", OEMServerList.getInstance().getMapInfo("groupid"));
        ServerList.getInstance().changeMapValue("m_AgentID", OEMServerList.getInstance().getMapInfo("agentid"));
        ServerList.getInstance().changeMapValue("m_MiniClientUrl", OEMServerList.getInstance().getMapInfo("miniclient"));
        ServerList.getInstance().changeMapValue("m_MiniClientUrl2", OEMServerList.getInstance().getMapInfo("miniclient2"));

        // A non-empty OEM ID from Config takes precedence over the catalogue's "oemid".
        if (null != Config.getInstance().getOem() && !Config.getInstance().getOem().isEmpty()) {
            ServerList.getInstance().changeMapValue("m_oemID", Config.getInstance().getOem());
        }
        else {
            ServerList.getInstance().changeMapValue("m_oemID", OEMServerList.getInstance().getMapInfo("oemid"));
        }

        ServerList.getInstance().changeMapValue("m_RegisterUrl", OEMServerList.getInstance().getMapInfo("register"));
        ServerList.getInstance().changeMapValue("m_ContactUsUrl", OEMServerList.getInstance().getMapInfo("contactus"));
        ServerList.getInstance().changeMapValue("m_ChgePswdUrl", OEMServerList.getInstance().getMapInfo("changepasswd"));
        ServerList.getInstance().changeMapValue("m_FindPswdUrl", OEMServerList.getInstance().getMapInfo("findpasswd"));
        ServerList.getInstance().changeMapValue("m_PromoterID", Config.getInstance().getSubAgentID());

        // These two keys are written only when the catalogue has them; otherwise the parsed file's
        // value stays.
        if(OEMServerList.getInstance().getMapInfo("subname") != null ) {
        	ServerList.getInstance().changeMapValue("m_PromoterName", OEMServerList.getInstance().getMapInfo("subname"));
        }

        if(OEMServerList.getInstance().getMapInfo("usewndregister") != null ) {
        	ServerList.getInstance().changeMapValue("m_CloudGateList", OEMServerList.getInstance().getMapInfo("usewndregister"));
        }

        ServerList.getInstance().changeMapValue("m_WXAPPID", GlobalStatus.WechatAPPID);

        String recordUpDownloadUrl = OEMServerList.getInstance().getMapInfo("recordupdownloadurl");
        // Needs a non-null, non-empty URL. An absent value leaves the stored one in place, unlike
        // downmmpkurl below.
        if (recordUpDownloadUrl != null && !recordUpDownloadUrl.equals("")) {
            ServerList.getInstance().changeMapValue("m_RecordUpDownloadUrl", recordUpDownloadUrl);
        }

        if (OEMServerList.getInstance().getMapInfo("downmmpkurl") != null) {
            ServerList.getInstance().changeMapValue("m_DownloadResUrl", OEMServerList.getInstance().getMapInfo("downmmpkurl"));
        }
        else {
            // An absent download URL is written as an empty string, which replaces any stored
            // value.
            ServerList.getInstance().changeMapValue("m_DownloadResUrl", "");
        }
    	// The server's own resource ID is used unless it is empty or "0", in which case the
    	// catalogue-wide "userresourceid" is used instead.
    	if(curServer.getUserResourceId().isEmpty() || curServer.getUserResourceId().equals("0")) {
            ServerList.getInstance().changeMapValue("m_UserResourceID", OEMServerList.getInstance().getMapInfo("userresourceid"));
        }
    	else {
            ServerList.getInstance().changeMapValue("m_UserResourceID", curServer.getUserResourceId());
        }


        ServerList.getInstance().changeMapValue("m_Telephone", OEMServerList.getInstance().getMapInfo("tel"));
        ServerList.getInstance().changeMapValue("m_Wechat", OEMServerList.getInstance().getMapInfo("wx"));
        ServerList.getInstance().changeMapValue("m_QQ", OEMServerList.getInstance().getMapInfo("qq"));

        ServerList.getInstance().saveXml();
    }

    /**
     * Sets the grid width from sResourceType: null, empty or "resource3" gives 48, "resource4"
     * gives 60, and any other value gives 64, so "resource5" gives 64. Returns what
     * GameStartSetting.save returns.
     */
    public boolean saveGameStartSetting() {

        // Loads the stored settings before the two setters below change them.
        GameStartSetting.getInstance().parse();

        if (null == GlobalStatus.sResourceType || GlobalStatus.sResourceType.isEmpty()) {
            GameStartSetting.getInstance().setGridWidth(48);
        }
        else {
            if (GlobalStatus.sResourceType.equals("resource3")) {
                GameStartSetting.getInstance().setGridWidth(48);
            }
            else if (GlobalStatus.sResourceType.equals("resource4")) {
                GameStartSetting.getInstance().setGridWidth(60);
            }
            else {
                GameStartSetting.getInstance().setGridWidth(64);
            }
        }

        GameStartSetting.getInstance().setPackageName(AppInfo.getInstance().getPackageName());

        return GameStartSetting.getInstance().save();
    }

    /**
     * Records the agent for the current game ID as recently used. Nothing is saved when no agent
     * matches.
     */
    public void saveRecentAgentList() {
        Agent agent = AgentList.getInstance().getAgentByGameID(GlobalStatus.sGameID);
        if (null != agent) {
            RecentLoginAgentList.getInstance().addAgent(agent);
            RecentLoginAgentList.getInstance().saveXml();
        }
    }

    /**
     * Removes the current server ID from the recent list only when the OEM catalogue no longer has
     * that server. getServerIndex returns -1 when the ID is not in the list.
     */
    public void deleteRecentServer() {
        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (null == server) {
            int index = RecentLoginServerList.getInstance().getServerIndex(String.valueOf(GlobalStatus.sServerID));
            if (-1 != index) {
                RecentLoginServerList.getInstance().deleteMap(index);
                RecentLoginServerList.getInstance().saveXml();
            }
        }
    }


    /**
     * Keeps the recent list in line with the current server. A server missing from the catalogue
     * is dropped, as in deleteRecentServer. Otherwise an entry matching both ID and name is
     * updated and moved to the front, and a new entry is added when nothing matches.
     */
    public void updateRecentServerList() {
        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (null == server) {
            int index = RecentLoginServerList.getInstance().getServerIndex(String.valueOf(GlobalStatus.sServerID));
            if (-1 != index) {
                RecentLoginServerList.getInstance().deleteMap(index);
                RecentLoginServerList.getInstance().saveXml();
            }
        }
        else {
            String gamecode = GlobalStatus.sGameID;
            // groupid, date, group dirs and web-link params are always stored as empty strings.
            String groupid = "";
            String date = "";
            String strGroupDirs = "";
            String strWebLinkParam = "";
            String serverid = String.valueOf(GlobalStatus.sServerID);
            String servername = GlobalStatus.sServerName;
            String resourcepath = server.getResType();
            String appcode = GlobalStatus.sGroupAppID;

            int index = RecentLoginServerList.getInstance().getServerIndex(String.valueOf(GlobalStatus.sServerID), GlobalStatus.sServerName);
            if (-1 != index) {
                RecentLoginServerList.getInstance().updateMap(gamecode, groupid, date, strGroupDirs, strWebLinkParam, serverid, servername, resourcepath, appcode);
                RecentLoginServerList.getInstance().AdjustIndexToFirst(index);
                RecentLoginServerList.getInstance().saveXml();
            }
            else {

                RecentLoginServerList.getInstance().addMap(gamecode, groupid, date, strGroupDirs, strWebLinkParam, serverid, servername, resourcepath, appcode);
                RecentLoginServerList.getInstance().saveXml();
            }
        }
    }

    /**
     * Toggles the agent at position idx of the given page in or out of the favourites, then saves.
     * idx must lie within that page's list, or get throws. A null page list or a null entry leaves
     * the favourites unchanged and unsaved.
     */
    public void updateFavoriteAgentList(int page, int idx) {
        ArrayList<Agent> arrayList = AgentList.getInstance().getArrayList(page);
        if (null != arrayList) {
            Agent agent = arrayList.get(idx);
            if (null != agent) {
                if (FavoriteAgentList.getInstance().isSaved(agent)) {   // delete
                    FavoriteAgentList.getInstance().removeAgent(agent);
                }
                else {  // add
                    FavoriteAgentList.getInstance().addAgent(agent);

                }
                FavoriteAgentList.getInstance().saveXml();
            }
        }
    }

    /**
     * Builds three paths under the writable directory W. With sResourceType "resource4" and server
     * 12 they are W/res/resource4, W/downres/res/resource4/tex and W/res/extra/12.
     */
    public void initResourcePath() {
        GlobalStatus.sOfficialResourcePath = MainApplication.getInstance().getWritablePath() + "/res/" + GlobalStatus.sResourceType;
        GlobalStatus.sDownResourcePath = MainApplication.getInstance().getWritablePath() + "/downres" + "/res/" + GlobalStatus.sResourceType + "/tex";
        GlobalStatus.sExtraPath = MainApplication.getInstance().getWritablePath() + "/res/extra/" + String.valueOf(GlobalStatus.sServerID);
    }
}
