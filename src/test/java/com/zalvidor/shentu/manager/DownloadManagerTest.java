package com.zalvidor.shentu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import updateserver.UpdateServer;

// 下载步骤的规则和出错时的提示, 提示框按钮的处理; 经由MainActivity, 对着更新服务器替身
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String CLIENT_VERSION = "/shentu/ClientVersion.xml";
    private static final String SO_VERSION = "/so/SoVersion.xml";
    private static final String SO = "/so/armeabi-v7a/libcocos2dcpp.so";
    private UpdateServer server;
    /**
     * Paths remounted during a test. They are put back after it so later tests get the original
     * samples.
     */
    private final List<String> mounted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void restoreTheSamples() throws Exception {
        for (String path : mounted) {
            // The library path is restored from the real game library. Every other path gets the
            // sample of the same name, without the leading slash.
            server.mount(path, path.equals(SO) ? TestSupport.gameLibrary() : TestSupport.sample(path.substring(1)));
        }
    }

    // 替身在该路径上提供改过的示例文件
    private void serve(String path, String text) throws Exception {
        // The temp file keeps the extension of the path it stands for.
        File file = File.createTempFile("sample", path.substring(path.lastIndexOf('.')));
        FileUtil.writeText(file, text);
        mount(path, file);
    }

    private void mount(String path, File file) {
        mounted.add(path);
        server.mount(path, file);
    }

    // 文件列表(或版本文件)写明该文件的真实大小和md5, 替身在该文件的路径上却提供 wrong
    private void breakFile(String list, String path, File file, String wrong) throws Exception {
        // The list sample holds ${size:path} and ${md5:path} placeholders. They are filled from
        // the real file, so the list is right and only the served file is wrong.
        serve(list, sample(list.substring(1)).replace("${size:" + path + "}", String.valueOf(file.length()))
                .replace("${md5:" + path + "}", MD5Util.getFileMD5(file)));
        serve(path, wrong);
    }

    private static String sample(String path) {
        return FileUtil.readText(TestSupport.sample(path));
    }

    private static CustomAlertDialog alert() throws Exception {
        // Wait until the newest dialog is a CustomAlertDialog that is showing. An older dialog, or
        // one not yet shown, doesn't count.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (CustomAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        // Run the work the click posts before the next assertion.
        TestSupport.idle();
    }

    private static void waitForServerList(MainActivity activity) throws Exception {
        View layout = activity.findViewById(R.id.layoutSingleServerList);
        TestSupport.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnreachableVersionFileIsRetriedWhenThePlayerAsks() throws Exception {
        // Both the main url and the mirror fail, so no copy can be reached.
        server.fail(CLIENT_VERSION);
        server.fail("/mirror" + CLIENT_VERSION);
        MainActivity activity = TestSupport.launch();
        CustomAlertDialog alert = alert();
        // This message uses a full-width colon, while the check-failure messages use ': '.
        assertTrue(text(alert, R.id.TextContent).startsWith("文件更新失败, 错误码：" + ErrorCode.CLIENT_VERSION_DOWN.ordinal()));
        assertEquals("重  试", text(alert, R.id.BtnOk));
        assertEquals("退  出", text(alert, R.id.BtnCancel));

        // Failures are cleared before the retry so the retry can succeed.
        server.clearFailures();
        click(alert, R.id.BtnOk);
        waitForServerList(activity);
    }

    @Test
    public void aLibraryThatFailsItsCheckOnEveryMirrorIsFetchedAgainOnRetry() throws Exception {
        File library = TestSupport.gameLibrary();
        breakFile(SO_VERSION, SO, library, "not the game library");
        int before = server.requests().size();
        MainActivity activity = TestSupport.launch();
        CustomAlertDialog alert = alert();
        // The error is shown only after the mirror of the library has been requested as well.
        assertEquals("文件更新失败, 错误码: " + ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST.ordinal(), text(alert, R.id.TextContent));
        assertTrue(StartGameTest.since(server, before).contains("/mirror" + SO));

        // Serve the real library again so that Retry leads on to the server list.
        mount(SO, library);
        click(alert, R.id.BtnOk);
        waitForServerList(activity);
    }

    @Test
    public void onMobileDataTheLibraryAndTheResourcesWaitForThePlayersYes() throws Exception {
        // On mobile data, both the library and the resources wait for the player's answer.
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        int before = server.requests().size();
        MainActivity activity = TestSupport.launch();
        String question = text(alert(), R.id.TextContent);
        assertTrue(question, question.matches("当前非wifi状态, 需要更新[0-9.]+M. 是否继续"));
        click(alert(), R.id.BtnCancel);       // 不下载: 退出
        assertTrue(activity.isFinishing());
        // Refusing means the library is never requested.
        assertFalse(StartGameTest.since(server, before).contains(SO));

        // before is not reset, but the first launch made no library request, so any request
        // counted here is from this launch.
        activity = TestSupport.launch();
        click(alert(), R.id.BtnOk);
        View layout = StartGameTest.serverList(activity);
        assertTrue(StartGameTest.since(server, before).contains(SO));

        before = server.requests().size();
        StartGameTest.choose(layout, 0);
        question = text(alert(), R.id.TextContent);
        assertTrue(question, question.matches("当前非wifi状态, 需要更新[0-9.]+M. 是否继续"));
        // The resources are not requested until the player says Yes.
        assertFalse(StartGameTest.since(server, before).contains("/official/resource3/Data/map.dat"));
        click(alert(), R.id.BtnOk);
        StartGameTest.started(activity);
        assertTrue(StartGameTest.since(server, before).contains("/official/resource3/Data/map.dat"));
    }

    @Test
    public void aNewerClientIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Raising verCode from 1 to 2 makes the served client one the launcher offers to install.
        serve(CLIENT_VERSION, sample("shentu/ClientVersion.xml").replace("<verCode>1<", "<verCode>2<"));
        MainActivity activity = TestSupport.launch();
        CustomAlertDialog alert = alert();
        assertEquals("检测到最新的游戏客户端, 是否下载安装", text(alert, R.id.TextContent));

        click(alert, R.id.BtnOk);
        Intent install = StartGameTest.started(activity);
        DownloadApkDialog progress = (DownloadApkDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof DownloadApkDialog).findFirst().get();
        assertEquals("正在下载最新客户端, 请稍等...", text(progress, UIUtil.getViewId(activity, "TextTitle1")));
        // Progress reaches 100% before the installer is started.
        assertEquals("100%", text(progress, UIUtil.getViewId(activity, "TextProcess")));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over through a content uri, not a file path.
        assertEquals("content://com.zalvidor.shentu.provider/download/shentu.apk", install.getData().toString());
        // The launcher kills its own process after handing off to the installer.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void whenTheNewerClientCannotBeFetchedThePlayerMayContinue() throws Exception {
        serve(CLIENT_VERSION, sample("shentu/ClientVersion.xml").replace("<verCode>1<", "<verCode>2<")
                .replace(";http://127.0.0.1:18080/mirror/so/SoVersion.xml", ""));
        // Both the apk url and its mirror fail, which leads to the continue question.
        server.fail("/shentu/shentu.apk");
        server.fail("/mirror/shentu/shentu.apk");
        MainActivity activity = TestSupport.launch();
        click(alert(), R.id.BtnOk);
        CustomAlertDialog alert = alert();
        assertEquals("下载最新客户端失败, 是否继续游戏? 若继续进行, 游戏可能有异常", text(alert, R.id.TextContent));
        click(alert, R.id.BtnOk);
        waitForServerList(activity);
    }

    @Test
    public void aMissingLinkEndsTheLauncher() throws Exception {
        // Renaming the soVersionUrl tags leaves no link, and this error has only one way out: OK
        // exits.
        serve(CLIENT_VERSION, sample("shentu/ClientVersion.xml").replace("soVersionUrl>", "unknown>"));
        MainActivity activity = TestSupport.launch();
        CustomAlertDialog alert = alert();
        assertEquals("文件更新失败, 错误码：" + ErrorCode.LINK_NOT_EXIST.ordinal(), text(alert, R.id.TextContent));
        click(alert, R.id.BtnOk);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingTheUserProtocolAsksFirstThenExits() throws Exception {
        MainActivity activity = TestSupport.launch();
        waitForServerList(activity);
        UserProtocolDialog protocol = (UserProtocolDialog) ShadowDialog.getLatestDialog();
        click(protocol, R.id.BtnCloseProtocol);
        CustomAlertDialog alert = alert();
        assertEquals("您确定要拒绝用户协议吗? 拒绝后将直接退出客户端, 无法进入游戏哦", text(alert, R.id.TextContent));
        // In this dialog BtnOk is labelled cancel and keeps the protocol open. BtnCancel is
        // labelled confirm and exits.
        assertEquals("取  消", text(alert, R.id.BtnOk));

        click(alert, R.id.BtnOk);
        // After cancelling, the alert is gone and the launcher is still running.
        assertFalse(alert.isShowing() || activity.isFinishing());
        click(protocol, R.id.BtnCloseProtocol);
        assertEquals("确  认", text(alert(), R.id.BtnCancel));
        click(alert(), R.id.BtnCancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachFailingUrlIsFollowedByItsMirror() throws Exception {
        List<String> paths = Arrays.asList(CLIENT_VERSION, SO_VERSION, SO, "/shentu/OemServerList.xml",
                "/official/UpdateInfo.xml", "/official/resource3/full.txt", "/official/resource3/Data/item.txt",
                "/extra/101/filelist.txt", "/extra/101/cfg/server.ini");
        // Only the main urls fail. Every mirror serves, so the game starts with no alert and each
        // mirror is requested.
        paths.forEach(server::fail);
        int before = server.requests().size();
        MainActivity activity = TestSupport.launch();
        StartGameTest.choose(StartGameTest.serverList(activity), 0);
        StartGameTest.started(activity);
        for (String path : paths) {
            assertTrue(path, StartGameTest.since(server, before).contains("/mirror" + path));
        }
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomAlertDialog));
    }

    @Test
    public void withEveryMirrorDownTheCachedCopiesAreUsed() throws Exception {
        MainActivity activity = TestSupport.launch();      // 第一次顺利开始游戏, 留下缓存
        StartGameTest.choose(StartGameTest.serverList(activity), 0);
        StartGameTest.started(activity);

        // With these three unreachable on both urls, the cached copies from the first run are used
        // once the player agrees.
        for (String path : Arrays.asList(CLIENT_VERSION, "/shentu/OemServerList.xml", "/official/UpdateInfo.xml")) {
            server.fail(path);
            server.fail("/mirror" + path);
        }
        activity = TestSupport.launch();
        CustomAlertDialog alert = alert();
        assertEquals("加载版本文件失败, 是否继续游戏? 若继续进行, 游戏可能有异常", text(alert, R.id.TextContent));
        click(alert, R.id.BtnOk);
        View layout = StartGameTest.serverList(activity);
        assertFalse(alert.isShowing());
        int before = server.requests().size();
        StartGameTest.choose(layout, 0);
        StartGameTest.started(activity);
        // A cached copy exists, yet the update info is still requested from the mirror when the
        // game starts.
        assertTrue(StartGameTest.since(server, before).contains("/mirror/official/UpdateInfo.xml"));

        // Second round: only the SO version file fails. The server list cache is deleted to check
        // that it is fetched and cached again.
        server.clearFailures();
        server.fail(SO_VERSION);
        server.fail("/mirror" + SO_VERSION);
        File oemCache = new File(MainApplication.getInstance().getWritablePath() + "/shentu/OemServerList.xml");
        assertTrue(oemCache.delete());
        activity = TestSupport.launch();
        alert = alert();
        assertEquals("下载SO版本文件失败, 是否继续游戏? 若继续进行, 游戏可能有异常", text(alert, R.id.TextContent));
        click(alert, R.id.BtnOk);
        StartGameTest.serverList(activity);
        assertTrue(oemCache.exists());      // 新的服务器列表照常缓存
    }

    @Test
    public void aResourceThatFailsItsCheckEndsInTheAlert() throws Exception {
        String lua = "/official/resource3/Script/main.lua";
        File luaFile = TestSupport.sample(lua.substring(1));
        breakFile("/official/resource3/full.txt", lua, luaFile, FileUtil.readText(luaFile).replace('r', 'x'));   // md5 不对
        int before = server.requests().size();
        MainActivity activity = TestSupport.launch();
        StartGameTest.choose(StartGameTest.serverList(activity), 0);
        CustomAlertDialog alert = alert();
        assertEquals("正在更新资源, 会有十分钟左右不能进入游戏, 请稍等片刻后重新进入游戏", text(alert, R.id.TextContent));
        assertTrue(StartGameTest.since(server, before).contains("/mirror" + lua));

        // The script is served correctly again. Next the notice is broken by size instead.
        mount(lua, luaFile);
        String notice = "/extra/101/notice.txt";
        breakFile("/extra/101/filelist.txt", notice, TestSupport.sample(notice.substring(1)), "short");   // 大小不对
        before = server.requests().size();
        click(alert, R.id.BtnOk);           // 重试: 只再取没取到的文件
        alert = alert();
        // The extra-resource failure asks whether to retry, so its text ends with a question.
        assertEquals("文件更新失败, 错误码: " + ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_LIST.ordinal() + ". 是否要重试?",
                text(alert, R.id.TextContent));
        List<String> requests = StartGameTest.since(server, before);
        assertTrue(requests.contains(lua) && requests.contains("/mirror" + notice));
        // item.txt was fetched and checked in the first round, so it is not requested again.
        assertFalse(requests.contains("/official/resource3/Data/item.txt"));

        click(alert, R.id.BtnCancel);       // 退出
        assertTrue(activity.isFinishing());
    }
}
