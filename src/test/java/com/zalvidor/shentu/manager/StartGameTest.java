package com.zalvidor.shentu.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

// 选服并开始游戏: 官方和扩展资源的比对、下载、校验, 测试库, 设置文件, 启动 AppActivity
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // The test library info is a singleton. Reset it so a parsed version file does not carry
        // over between tests.
        TestSupport.reset(TestSoInfo.class);
    }

    // 等服务器列表出现, 请求同意用户协议时同意
    static View serverList(MainActivity activity) throws Exception {
        View layout = activity.findViewById(R.id.layoutSingleServerList);
        TestSupport.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The protocol dialog is accepted only when it is showing. It covers the list otherwise.
        if (dialog instanceof UserProtocolDialog && dialog.isShowing()) {
            dialog.findViewById(R.id.BtnAcceptUserProtocol).performClick();
        }
        return layout;
    }

    // 点服务器列表的第 row 行, 再点开始游戏
    static void choose(View layout, int row) {
        ListView servers = layout.findViewById(R.id.ListViewRight);
        // The row is passed as both position and id.
        servers.performItemClick(servers.getChildAt(row), row, row);
        layout.findViewById(R.id.BtnStartGame2).performClick();
    }

    // 等启动器启动下一个活动
    static Intent started(MainActivity activity) throws Exception {
        // peek doesn't remove the intent, so waiting leaves it for getNextStartedActivity to
        // return.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Requests made since the count taken as before. Callers record the size before acting.
     */
    static List<String> since(UpdateServer server, int before) {
        return server.requests().subList(before, server.requests().size());
    }

    private static String writable(String path) {
        return FileUtil.readText(new File(MainApplication.getInstance().getWritablePath() + path));
    }

    @Test
    public void theChosenServersResourcesAreFetchedCheckedAndTheGameStarts() throws Exception {
        MainActivity activity = TestSupport.launch();
        View layout = serverList(activity);
        int before = server.requests().size();
        choose(layout, 0);
        Intent game = started(activity);
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Exact order: update info, resource list, extra list, then the files. Any extra request
        // fails the test.
        assertEquals(Arrays.asList("/official/UpdateInfo.xml", "/official/resource3/full.txt", "/extra/101/filelist.txt",
                "/official/resource3/Data/map.dat", "/official/resource3/Data/item.txt", "/official/resource3/Script/main.lua",
                "/extra/101/notice.txt", "/extra/101/cfg/server.ini"), since(server, before));
        String writable = MainApplication.getInstance().getWritablePath();
        assertArrayEquals(Files.readAllBytes(TestSupport.sample("official/resource3/Data/map.dat").toPath()),
                Files.readAllBytes(Paths.get(writable, "res/resource3/Data/map.dat")));
        assertArrayEquals(Files.readAllBytes(TestSupport.sample("extra/101/cfg/server.ini").toPath()),
                Files.readAllBytes(Paths.get(writable, "res/extra/101/cfg/server.ini")));
        // The chosen server's id is written into extra.json.
        assertTrue(writable("/res/extra/101/extra.json").contains("\"serverid\":101"));

        // 设置文件和最近登录
        assertTrue(writable("/res/Setting/GameStartSetting.xml").contains("<GridWidth>48</GridWidth><PackageName>com.zalvidor.shentu<"));
        TestSupport.reset(ServerList.class);
        ServerList.getInstance().parseXml();    // 服务器的地址, 跨服的另在跨服列表
        assertEquals(Arrays.asList("神途一区|127.0.0.1|7001|101", "神途一区|127.0.0.1|7002|101"),
                ServerList.getInstance().getServerInfos());
        assertEquals("1000", ServerList.getInstance().getMapValue("m_AgentID"));
        assertTrue(writable("/cache/RecentLoginServerList.xml").contains("ServerID=\"101\" ServerName=\"神途一区\" Res=\"resource3\""));

        // 再次开始: 文件列表已记下, 只取列表不再下载文件
        activity = TestSupport.launch();
        layout = serverList(activity);
        before = server.requests().size();
        choose(layout, 0);
        started(activity);
        // On a second start only the three lists are fetched, because every file already matches.
        assertEquals(Arrays.asList("/official/UpdateInfo.xml", "/official/resource3/full.txt", "/extra/101/filelist.txt"),
                since(server, before));
    }

    @Test
    public void aServerWithAClientNumberStartsWithTheTestLibrary() throws Exception {
        MainActivity activity = TestSupport.launch();
        View layout = serverList(activity);
        int before = server.requests().size();
        choose(layout, 1);     // 神途二区, clientverno 5
        Intent game = started(activity);
        List<String> requests = since(server, before);
        // The test library's version file and library come last, from the testso/5 folder.
        assertEquals(Arrays.asList("/extra/102/notice.txt", "/testso/5/SoVersion.xml", "/testso/5/armeabi-v7a/libcocos2dcpp.so"),
                requests.subList(requests.size() - 3, requests.size()));
        // After download, the stored test library version is 7.
        assertEquals("7", SharedPreference.getInstance().getTestSoVersion(activity));
        assertTrue(writable("/cache/RecentLoginServerList.xml").contains("ServerID=\"102\""));

        // The maps file lists resolved paths, so compare against the canonical path.
        String testLibrary = new File(TestSoInfo.getInstance().getSoPath()).getCanonicalPath();
        // Starting AppActivity with the launcher's intent must map the downloaded test library
        // into this process.
        Robolectric.buildActivity(AppActivity.class, game).setup();
        assertTrue(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(testLibrary));
        assertTrue(MainApplication.getInstance().getLoadSo());
    }
}
