package com.zalvidor.shentu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.GameStartSetting;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.util.DownloadUtil;
import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Before
    public void setUp() throws Exception {
        // Reset every list the manager reads or writes, so one test's files and singletons don't
        // reach the next.
        TestSupport.reset(OEMServerList.class, ServerList.class, RecentLoginServerList.class, AgentList.class,
                FavoriteAgentList.class, RecentLoginAgentList.class, GameStartSetting.class, AppInfo.class);
        // These globals are static and outlive a test. Reset them to a plain list and no resource
        // type.
        GlobalStatus.isEncryptServerList = false;
        GlobalStatus.sResourceType = "";
    }

    private void loadServerList(String sample) throws Exception {
        // Each test parses a fresh copy of the sample in the temp folder.
        File file = TestSupport.copySample(sample, "/temp/OemServerList.xml");
        assertTrue(OEMServerList.getInstance().parseXML(OEMServerList.getInstance().decryptOemServerList(file)));
    }

    private File serverListFile() {
        return new File(MainApplication.getInstance().getWritablePath() + "/res/Setting/ServerList.xml");
    }

    private ServerList readBack() throws Exception {
        // Drop the in-memory list so the assertions see what was written to disk.
        TestSupport.reset(ServerList.class);
        ServerList.getInstance().parseXml();
        return ServerList.getInstance();
    }

    @Test
    public void saveServerListWritesTheChosenServerForTheGame() throws Exception {
        loadServerList("shentu/OemServerList.xml");
        GlobalStatus.sServerID = 101;
        DataManager.getInstance().saveServerList();

        String saved = FileUtil.readText(serverListFile());
        assertTrue(saved.startsWith("<?xml"));
        ServerList list = readBack();
        // There is one entry per port. Both carry server id 101, in the form name|host|port|id.
        assertEquals(Arrays.asList("神途一区|127.0.0.1|7001|101", "神途一区|127.0.0.1|7002|101"), list.getServerInfos());
        assertEquals("101", list.getMapValue("m_AreaID"));
        assertEquals("10", list.getMapValue("m_GroupID"));
        assertEquals("1000", list.getMapValue("m_AgentID"));
        assertEquals("1", list.getMapValue("m_oemID"));
        assertEquals("1", list.getMapValue("m_UserResourceID"));   // 服务器的0 取全局配置
        assertEquals("wxshentu0000000000", list.getMapValue("m_WXAPPID"));
        assertEquals("400-000-0000", list.getMapValue("m_Telephone"));
        list.saveXml();     // 读回再存: 跨服的地址仍在跨服列表中
        // Reading the file back and saving it again must give the same text.
        assertEquals(saved, FileUtil.readText(serverListFile()));
    }

    @Test
    public void saveServerListReplacesAnEmptyOldFile() throws Exception {
        loadServerList("shentu/OemServerList.xml");
        serverListFile().getParentFile().mkdirs();
        // A zero-length file already at the target must not stop the new list being written.
        Files.write(serverListFile().toPath(), new byte[0]);
        GlobalStatus.sServerID = 101;
        DataManager.getInstance().saveServerList();
        assertEquals("101", readBack().getMapValue("m_AreaID"));
    }

    @Test
    public void saveServerListFromAnEncryptedListIsEncryptedAndReadBack() throws Exception {
        loadServerList("shentu/OemServerList-ypk1.xml");
        // The ypk1 sample turns this flag on. saveServerList then writes a file starting with
        // "YPK1" instead of "<?xml".
        assertTrue(GlobalStatus.isEncryptServerList);
        GlobalStatus.sServerID = 102;
        DataManager.getInstance().saveServerList();

        assertTrue(FileUtil.readText(serverListFile()).startsWith("YPK1"));
        ServerList list = readBack();
        assertEquals(Arrays.asList("神途二区|127.0.0.1|7011|102", "神途二区|127.0.0.1|7012|102"), list.getServerInfos());
        assertEquals("2", list.getMapValue("m_UserResourceID"));
    }

    @Test
    public void saveServerListKeepsTheOldFileWhenTheServerIsUnknown() throws Exception {
        loadServerList("shentu/OemServerList.xml");
        // 555 is not in the sample list. Nothing is written, and no file is created.
        GlobalStatus.sServerID = 555;
        DataManager.getInstance().saveServerList();
        assertFalse(serverListFile().exists());
    }

    @Test
    public void recentServersMoveToTheFrontAndUnknownOnesAreDeleted() throws Exception {
        loadServerList("shentu/OemServerList.xml");
        // 101 is chosen twice. The repeat moves it back to the front instead of adding a second
        // entry, so the list holds 2 with 101 first.
        int[] chosen = {101, 201, 101};
        for (int id : chosen) {
            GlobalStatus.sServerID = id;
            GlobalStatus.sServerName = OEMServerList.getInstance().getServerById(id).getName();
            DataManager.getInstance().updateRecentServerList();
        }
        TestSupport.reset(RecentLoginServerList.class);
        RecentLoginServerList.getInstance().parseXml();
        ArrayList<Map<String, String>> list = RecentLoginServerList.getInstance().getArrayList();
        assertEquals(2, list.size());
        assertEquals("101", list.get(0).get("ServerID"));
        assertEquals("神途一区", list.get(0).get("ServerName"));
        assertEquals("resource3", list.get(0).get("Res"));
        assertEquals("201", list.get(1).get("ServerID"));

        // 服务器从列表中消失后删除
        OEMServerList.getInstance().setShowTestServer(true);
        GlobalStatus.sServerID = 201;
        // Only the entry for the current sServerID is removed. 101 stays.
        DataManager.getInstance().deleteRecentServer();
        TestSupport.reset(RecentLoginServerList.class);
        RecentLoginServerList.getInstance().parseXml();
        assertEquals(1, RecentLoginServerList.getInstance().getArrayList().size());
        assertEquals("101", RecentLoginServerList.getInstance().getArrayList().get(0).get("ServerID"));
    }

    @Test
    public void favouriteAgentsToggleAndRecentAgentsAreSaved() throws Exception {
        File file = TestSupport.copySample("multi/AgentList2.xml", "/temp/AgentList2.xml");
        // parseXml reads the same file after decrypt has run on it.
        DownloadUtil.decrypt(file);
        AgentList.getInstance().parseXml(file);
        Agent hot = AgentList.getInstance().getArrayList(0).get(0);

        // The same call on the same agent toggles: the first adds the favourite, the second
        // removes it.
        DataManager.getInstance().updateFavoriteAgentList(0, 0);
        TestSupport.reset(FavoriteAgentList.class);
        FavoriteAgentList.getInstance().parseXml();
        assertEquals(1, FavoriteAgentList.getInstance().getArrayList().size());
        assertEquals(hot.getID(), FavoriteAgentList.getInstance().getArrayList().get(0).getID());
        assertEquals(hot.getOemUrl(), FavoriteAgentList.getInstance().getArrayList().get(0).getOemUrl());

        DataManager.getInstance().updateFavoriteAgentList(0, 0);
        TestSupport.reset(FavoriteAgentList.class);
        FavoriteAgentList.getInstance().parseXml();
        assertTrue(FavoriteAgentList.getInstance().getArrayList().isEmpty());

        GlobalStatus.sGameID = "1003";
        // Recent agents are newest first. 1001, saved last, ends at index 0.
        DataManager.getInstance().saveRecentAgentList();
        GlobalStatus.sGameID = "1001";
        DataManager.getInstance().saveRecentAgentList();
        TestSupport.reset(RecentLoginAgentList.class);
        RecentLoginAgentList.getInstance().parseXml();
        ArrayList<Agent> recent = RecentLoginAgentList.getInstance().getArrayList();
        assertEquals(2, recent.size());
        assertEquals("1001", recent.get(0).getID());
        assertEquals("1003", recent.get(1).getID());
    }

    @Test
    public void gameStartSettingGridWidthFollowsTheResourceType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The client version is filled from the activity before saving, and the saved file is
        // checked for the package name.
        AppInfo.getInstance().setClientVersion(activity);
        // Pairs of resource type and expected GridWidth. An empty type gets the same 48 as
        // resource3.
        String[][] cases = {{"", "48"}, {"resource3", "48"}, {"resource4", "60"}, {"resource5", "64"}};
        File file = new File(MainApplication.getInstance().getWritablePath() + "/res/Setting/GameStartSetting.xml");
        for (String[] c : cases) {
            GlobalStatus.sResourceType = c[0];
            assertTrue(DataManager.getInstance().saveGameStartSetting());
            String text = FileUtil.readText(file);
            assertTrue(text, text.contains("<GridWidth>" + c[1] + "</GridWidth>"));
            assertTrue(text, text.contains("<PackageName>com.zalvidor.shentu</PackageName>"));
        }
    }
}
