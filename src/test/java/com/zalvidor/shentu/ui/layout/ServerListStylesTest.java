package com.zalvidor.shentu.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.util.UIUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

// 单版的三种选服界面 (服务器列表的 groupstyle 1, 2, 3) 和连点显示的测试服
@RunWith(RobolectricTestRunner.class)
public class ServerListStylesTest {
    private static final String LIST = "/shentu/OemServerList.xml";
    private UpdateServer server;
    private View layout;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void restoreTheList() {
        // Restores the sample so later tests get the default style.
        server.mount(LIST, TestSupport.sample("shentu/OemServerList.xml"));
    }

    // 玩家打开启动器, 直到该样式的选服界面出现
    private MainActivity launch(String sample, int layoutId) throws Exception {
        // null keeps the list already mounted. Relaunches use this.
        if (sample != null) {
            server.mount(LIST, TestSupport.sample(sample));
        }
        MainActivity activity = TestSupport.launch();
        layout = activity.findViewById(layoutId);
        TestSupport.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
        return activity;
    }

    // 进入过所选的服 (如启动器进游戏时那样记下最近登录), 再打开启动器
    private MainActivity enterAndRelaunch(MainActivity activity, int layoutId) throws Exception {
        // Records the selected server as recently logged in.
        DataManager.getInstance().updateRecentServerList();
        MainApplication.getInstance().finishActivity(activity);
        return launch(null, layoutId);
    }

    // 最近登录的最前面是已被合并掉的服, 再打开启动器
    private MainActivity mergedServerFirst(MainActivity activity, int layoutId) throws Exception {
        // 999 is not in the served list. Only the id, name and resource fields are filled.
        RecentLoginServerList.getInstance().addMap("", "", "", "", "", "999", "神途九区", "resource3", "");
        RecentLoginServerList.getInstance().saveXml();
        MainApplication.getInstance().finishActivity(activity);
        return launch(null, layoutId);
    }

    // 界面按名字找的视图 (这些 id 不在 R.java 中固定)
    private static int id(String name) {
        return UIUtil.getViewId(MainApplication.getInstance(), name);
    }

    private List<String> items(int listId) {
        AdapterView<?> list = (AdapterView<?>) layout.findViewById(listId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    private void tap(int listId, int position) throws Exception {
        ((AdapterView<?>) layout.findViewById(listId)).performItemClick(null, position, position);
        TestSupport.idle();
    }

    private void click(int id) throws Exception {
        layout.findViewById(id).performClick();
        TestSupport.idle();
    }

    // 在界面空白处连点
    private void touch(int times) {
        for (int i = 0; i < times; i++) {
            // Every event is a DOWN at (1,1) with time 0, so the taps all count as quick.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
    }

    private String text(int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return layout.findViewById(id).getVisibility();
    }

    private static final List<String> SERVERS = Arrays.asList("神途一区", "神途二区");
    private static final List<String> TEST_SERVERS = Arrays.asList("测试一区");

    @Test
    public void style1ShowsTheTestServersAfterFourQuickTapsAndTheRecentServer() throws Exception {
        MainActivity activity = launch("shentu/OemServerList.xml", R.id.layoutSingleServerList);
        // Four taps on the first group switch to the test servers. Four more switch back.
        for (int i = 0; i < 4; i++) tap(R.id.ListViewCenter, 0);
        assertEquals(TEST_SERVERS, items(R.id.ListViewRight));
        // The selection moves to the first test server.
        assertEquals(901, GlobalStatus.sServerID);
        for (int i = 0; i < 4; i++) tap(R.id.ListViewCenter, 0);
        assertEquals(SERVERS, items(R.id.ListViewRight));

        tap(R.id.ListViewRight, 1);
        enterAndRelaunch(activity, R.id.layoutSingleServerList);
        // The left list shows only the recent server.
        assertEquals(Arrays.asList("神途二区"), items(R.id.ListViewLeft));
        assertEquals(102, GlobalStatus.sServerID);
    }

    @Test
    public void style2ShowsItsNoticeOnceThenTheServersInItsColumns() throws Exception {
        MainActivity activity = launch("styles/OemServerList2.xml", id("layoutSingleServerList2"));
        // The select layout stays hidden until the protocol is accepted, then the notice shows
        // first.
        assertEquals(View.INVISIBLE, visibility(R.id.LayoutSelectServer));      // 先同意用户协议
        ShadowDialog.getLatestDialog().findViewById(R.id.BtnAcceptUserProtocol).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.LayputNotice));
        assertEquals("今晚20:00神途二区开启，首充送神兵。", text(R.id.TextNotice));
        click(R.id.BtnCloseNotice);
        assertEquals(View.INVISIBLE, visibility(R.id.LayputNotice));
        assertEquals(View.VISIBLE, visibility(R.id.LayoutSelectServer));

        assertEquals(Arrays.asList("神途经典", "神途怀旧"), items(R.id.ListViewCenter));
        assertEquals(SERVERS, items(R.id.GridViewBottom));
        // The bottom grid has four columns.
        assertEquals(4, ((GridView) layout.findViewById(R.id.GridViewBottom)).getNumColumns());
        tap(R.id.ListViewCenter, 1);
        assertEquals(Arrays.asList("怀旧一区"), items(R.id.GridViewBottom));
        assertEquals(View.VISIBLE, visibility(R.id.btnContactUs));
        click(R.id.btnContactUs);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServiceCenterDialog);

        // 连点5次界面切换测试服
        touch(5);
        assertEquals(TEST_SERVERS, items(R.id.GridViewBottom));
        touch(5);
        assertEquals(SERVERS, items(R.id.GridViewBottom));

        tap(R.id.GridViewBottom, 1);
        activity = enterAndRelaunch(activity, id("layoutSingleServerList2"));
        assertEquals(View.VISIBLE, visibility(R.id.LayoutSelectServer));         // 公告已看过
        assertEquals(View.INVISIBLE, visibility(R.id.LayputNotice));
        assertEquals(Arrays.asList("神途二区"), items(R.id.GridViewTop));
        assertEquals(102, GlobalStatus.sServerID);

        mergedServerFirst(activity, id("layoutSingleServerList2"));
        assertEquals(Arrays.asList("神途二区"), items(R.id.GridViewTop));
        tap(R.id.GridViewTop, 0);
        // Tapping the recent server selects 102, not the merged 999.
        assertEquals(102, GlobalStatus.sServerID);
    }

    /**
     * The message names the mark that fails, 0 to 3.
     */
    private void assertNewMarks(Boolean... shown) {
        for (int i = 0; i < 4; i++) {
            assertEquals("imageTip" + i, shown[i] ? View.VISIBLE : View.INVISIBLE, visibility(id("imageTip" + i)));
        }
    }

    @Test
    public void style3ShowsTheEditionTextsMarkedNewUntilRead() throws Exception {
        MainActivity activity = launch("styles/OemServerList3.xml", id("layoutSingleServerList3"));
        assertEquals(Arrays.asList("神途经典", "神途怀旧"), items(id("ListViewLeftBottom")));
        assertEquals(SERVERS, items(id("GridViewServer")));
        assertEquals("经典版今晚20:00开启神途三区", text(id("textNotice")));     // 该组的公告
        assertNewMarks(true, true, true, true);

        click(id("Btn1"));
        assertEquals(View.VISIBLE, visibility(id("RLC")));
        assertEquals("版本更新记录", text(id("textTitle")));
        assertEquals("1.0.3：新增跨服战场", text(id("textContent")));
        assertNewMarks(true, false, true, true);
        tap(id("ListViewLeftBottom"), 1);
        assertEquals(Arrays.asList("怀旧一区"), items(id("GridViewServer")));
        // The second group has no notice, so the text is empty.
        assertEquals("", text(id("textNotice")));
        assertNewMarks(true, false, false, false);                             // 只有开合区计划
        tap(id("ListViewLeftBottom"), 0);
        assertNewMarks(true, false, true, true);
        assertEquals(View.VISIBLE, visibility(id("Btn4")));
        click(id("Btn4"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServiceCenterDialog);

        touch(5);
        assertEquals(TEST_SERVERS, items(id("GridViewServer")));
        touch(5);
        assertEquals(SERVERS, items(id("GridViewServer")));

        // 没有最近登录的服: 没有选中的服
        click(id("BtnRecentLogin"));
        click(id("BtnStartGame3"));
        // Each button shows its own message when no version is selected.
        assertEquals("请先选择一个游戏版本", toast());
        click(id("Btn0"));
        assertEquals("请先选择版本", toast());

        tap(id("ListViewLeftBottom"), 0);
        tap(id("GridViewServer"), 1);
        activity = enterAndRelaunch(activity, id("layoutSingleServerList3"));
        assertEquals(Arrays.asList("神途二区"), items(id("GridViewServer")));
        // After relaunch the notice area shows the recent title in place of a group notice.
        assertEquals("最近登录", text(id("textNotice")));
        assertEquals(102, GlobalStatus.sServerID);
        tap(id("ListViewLeftBottom"), 0);
        // Marks already read stay read across launches.
        assertNewMarks(true, false, true, true);

        mergedServerFirst(activity, id("layoutSingleServerList3"));
        assertEquals(Arrays.asList("神途二区"), items(id("GridViewServer")));
        // The merged 999 is skipped, and the next recent server is selected.
        assertEquals(102, GlobalStatus.sServerID);
    }

    @Test
    public void style3WithoutVersionsAsksForOne() throws Exception {
        // ISO-8859-1 maps each byte to one char, so the other bytes come back unchanged when
        // written.
        String list = new String(Files.readAllBytes(TestSupport.sample("styles/OemServerList3.xml").toPath()), StandardCharsets.ISO_8859_1);
        File empty = File.createTempFile("OemServerList3", ".xml");
        empty.deleteOnExit();
        // (?s) lets . match newlines, so every group is removed at once.
        Files.write(empty.toPath(), list.replaceAll("(?s)<groups>.*</groups>", "<groups/>").getBytes(StandardCharsets.ISO_8859_1));
        server.mount(LIST, empty);
        launch(null, id("layoutSingleServerList3"));
        click(id("Btn0"));
        // With no groups, Btn0 still asks for a version.
        assertEquals("请先选择版本", toast());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextMessage)).getText().toString();
    }
}
