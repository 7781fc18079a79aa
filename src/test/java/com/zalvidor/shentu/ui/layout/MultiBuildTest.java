package com.zalvidor.shentu.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

// 多开版: 游戏列表的七页, 收藏和最近登录, 游戏的服务器列表, 进入游戏; 经由MainActivity, 对着更新服务器替身
@RunWith(RobolectricTestRunner.class)
public class MultiBuildTest {
    private static final String AGENTS = "/multi/AgentList2.xml";
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // 应用的assets换成 multi 为1 的 config.xml, 由 Config 像启动时一样读取
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/config.xml"));
            // Only the multi flag is changed. The rest of the committed config stays as it is.
            zip.write(FileUtil.readText(new File("src/main/assets/config.xml")).replace("<multi>0<", "<multi>1<").getBytes("UTF-8"));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The wrapper overrides only getAssets, so Config reads the temp package and all other
        // calls go to the application.
        Config.getInstance().parseXml(new ContextWrapper(MainApplication.getInstance()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        // Served before each test so the opening times are relative to now.
        serveAgents();
    }

    @After
    public void restore() throws Exception {
        TestSupport.reset(Config.class);        // 其他测试读回提交的 config.xml (单开版)
        // Puts the sample list back so other tests see its fixed times.
        server.mount(AGENTS, TestSupport.sample("multi/AgentList2.xml"));
    }

    // 游戏列表, 开区时间相对于现在 (离午夜不到5分钟时等到第二天)
    private void serveAgents() throws Exception {
        long now, today;
        // today is local midnight of now. The check repeats every 10 seconds.
        while (true) {
            now = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            today = c.getTimeInMillis();
            // At 23:57 the gap to midnight is 3 minutes, so it waits.
            if (today + DAY - now > 5 * MINUTE) {
                break;
            }
            Thread.sleep(10000);
        }
        // Half the gap, capped at an hour, keeps 1002 after now but before midnight, and 1003
        // after midnight but before now. At 00:40, 1003 opens at 00:20.
        String xml = agent("1001", "神途一区", now - 30 * DAY, 1)     // 火爆, 历史
                + agent("1002", "神途二区", now + Math.min(HOUR, (today + DAY - now) / 2), 0)  // 即将, 今日即将
                + agent("1003", "神途三区", now - Math.min(HOUR, (now - today) / 2), 0)      // 刚刚, 今日已开
                + agent("1004", "神途怀旧", now + 3 * DAY, 1)           // 火爆, 未来
                + agent("1005", "神途老区", now - 3 * DAY, 0);          // 历史
        File file = File.createTempFile("AgentList2", ".xml");
        FileUtil.writeText(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<agents>\n" + xml + "</agents>\n");
        server.mount(AGENTS, file);         // 未加密: DownloadUtil.decrypt 原样保留
    }

    private static String agent(String id, String name, long start, int hot) {
        // The format has minutes only, so each time falls to the start of its minute. Locale.US
        // fixes the digits.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(start);
        return "<agent id=\"" + id + "\" name=\"" + name + "\" desc=\"" + name + "介绍\" starttime=\"" + time
                + "\" hot=\"" + hot + "\" oemurl=\"http://127.0.0.1:18080/agent/" + id + "/OemServerList.xml\"/>\n";
    }

    // 界面按名字找 (与 MainActivity 一样; 这两个 id 不在 public.xml 固定)
    private static View show(MainActivity activity, String name) throws Exception {
        // The id is looked up by name at runtime.
        View layout = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        TestSupport.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
        return layout;
    }

    private static List<String> items(View layout, int listId) {
        AdapterView<?> list = layout.findViewById(listId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    // 屏幕上列表的一行
    private static View row(AdapterView<?> list, int position) {
        // getChildAt counts only rows on screen, so the position is offset by the first visible
        // row.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static TextView title(View row) {
        return row.findViewById(R.id.TextTitle);
    }

    // 玩家点列表的一行
    private static void tap(View layout, int listId, int position) throws Exception {
        AdapterView<?> list = layout.findViewById(listId);
        // performItemClick calls the list's item click listener as a tap would.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        TestSupport.idle();
    }

    private static MainActivity launch() throws Exception {
        // The reset makes each launch reload the lists from the saved files.
        TestSupport.reset(AgentList.class, FavoriteAgentList.class, RecentLoginAgentList.class);
        return TestSupport.launch();
    }

    @Test
    public void thePlayerPicksAnAgentAndAServerAndTheGameStarts() throws Exception {
        int before = server.requests().size();
        MainActivity activity = launch();
        View agents = show(activity, "layoutAgentList");
        assertEquals(Arrays.asList("/shentu/ClientVersion.xml", "/so/SoVersion.xml", "/so/armeabi-v7a/libcocos2dcpp.so",
                AGENTS), server.requests().subList(before, before + 4));

        // 七页, 第一页(火爆开区)已选; 点每一页显示该页的游戏
        assertEquals(Arrays.asList("火爆开区", "即将开区", "刚刚开区", "今日即将开区", "今日已开区", "未来开区", "历史开区"),
                items(agents, R.id.ListViewCenter));
        assertEquals(Arrays.asList("神途一区", "神途怀旧"), items(agents, R.id.ListViewRight));
        // Pages follow the centre list order. 1001 is hot and 30 days old, so it is on both the
        // hot and history pages.
        String[][] pages = {{"神途一区", "神途怀旧"}, {"神途二区"}, {"神途三区"}, {"神途二区"}, {"神途三区"}, {"神途怀旧"},
                {"神途老区", "神途一区"}};
        // The loop ends on page 0, so the hot page is shown for the star clicks below.
        for (int page = 6; page >= 0; page--) {
            tap(agents, R.id.ListViewCenter, page);
            assertEquals(Arrays.asList(pages[page]), items(agents, R.id.ListViewRight));
        }

        // 收藏按钮: 收藏 神途怀旧, 收藏再取消 神途一区
        for (int row : new int[]{1, 0, 0}) {
            row(agents.findViewById(R.id.ListViewRight), row).findViewById(R.id.ImageStar).performClick();
        }
        assertEquals(Arrays.asList("最近登录", "我的收藏", "神途怀旧"), items(agents, R.id.ExpandableListViewServer));

        // 选 神途一区: 它的服务器列表; 返回, 从我的收藏选 神途怀旧: 它的服务器列表
        tap(agents, R.id.ListViewRight, 0);
        View servers = show(activity, "layoutMultiServerList");
        // Matched by prefix, so anything after the path does not matter.
        assertTrue(lastRequest().startsWith("/agent/1001/OemServerList.xml"));
        assertEquals(Arrays.asList("神途一区"), items(servers, R.id.ListViewLeft));
        assertEquals(Arrays.asList("神途一区", "神途二区"), items(servers, R.id.ListViewCenter));
        servers.findViewById(R.id.BtnBack).performClick();
        show(activity, "layoutAgentList");
        AdapterView<?> right = agents.findViewById(R.id.ListViewRight);
        // Keeps the selected row's colour so the loop can check that no row on the history page
        // has it.
        int marked = title(row(right, 0)).getCurrentTextColor();   // 选过的 神途一区
        tap(agents, R.id.ListViewCenter, 6);       // 换到历史开区: 没有选中的一行
        for (int i = 0; i < right.getChildCount(); i++) {
            assertNotEquals(marked, title(right.getChildAt(i)).getCurrentTextColor());
        }
        // Position 2 is the first favourite, after the two group headers.
        tap(agents, R.id.ExpandableListViewServer, 2);
        show(activity, "layoutMultiServerList");
        assertTrue(lastRequest().startsWith("/agent/1004/OemServerList.xml"));
        assertEquals(Arrays.asList("怀旧一区"), items(servers, R.id.ListViewCenter));

        // 开始游戏: 资源更新后进入游戏, 写入该游戏的服务器, 记下最近登录的游戏
        servers.findViewById(R.id.BtnStartGame).performClick();
        MainActivity first = activity;
        // Starting waits for the resource update, so the test idles until an activity is started.
        TestSupport.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(AppActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Parsing again reads what the launcher wrote.
        ServerList.getInstance().parseXml();
        assertEquals("1004", ServerList.getInstance().getMapValue("m_AgentID"));
        assertEquals("201", ServerList.getInstance().getMapValue("m_AreaID"));

        // 再次打开: 最近登录和收藏都在; 游戏列表下载不到时用上次的
        server.fail(AGENTS);
        activity = launch();
        agents = show(activity, "layoutAgentList");
        assertEquals(Arrays.asList("最近登录", "神途怀旧", "我的收藏", "神途怀旧"), items(agents, R.id.ExpandableListViewServer));
        assertEquals(Arrays.asList("神途一区", "神途怀旧"), items(agents, R.id.ListViewRight));

        // 从最近登录选 神途怀旧
        tap(agents, R.id.ExpandableListViewServer, 1);
        show(activity, "layoutMultiServerList");
        assertTrue(lastRequest().startsWith("/agent/1004/OemServerList.xml"));
    }

    private String lastRequest() {
        return server.requests().get(server.requests().size() - 1);
    }
}
