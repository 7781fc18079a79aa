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

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;

import java.io.File;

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

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void restoreTheSamples() throws Exception {
        server.mount(CLIENT_VERSION, TestSupport.sample("shentu/ClientVersion.xml"));
        server.mount(SO_VERSION, TestSupport.sample("so/SoVersion.xml"));
        server.mount(SO, TestSupport.gameLibrary());
    }

    // 替身在该路径上提供改过的示例文件
    private void serve(String path, String text) throws Exception {
        File file = File.createTempFile("sample", path.substring(path.lastIndexOf('.')));
        FileUtil.writeText(file, text);
        server.mount(path, file);
    }

    private static String sample(String path) {
        return FileUtil.readText(TestSupport.sample(path));
    }

    private static CustomAlertDialog alert() throws Exception {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (CustomAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static void waitForServerList(MainActivity activity) throws Exception {
        View layout = activity.findViewById(R.id.layoutSingleServerList);
        TestSupport.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnreachableVersionFileIsRetriedWhenThePlayerAsks() throws Exception {
        server.fail(CLIENT_VERSION);
        server.fail("/mirror" + CLIENT_VERSION);
        MainActivity activity = TestSupport.launch();
        CustomAlertDialog alert = alert();
        assertTrue(text(alert, R.id.TextContent).startsWith("文件更新失败, 错误码：" + ErrorCode.CLIENT_VERSION_DOWN.ordinal()));
        assertEquals("重  试", text(alert, R.id.BtnOk));
        assertEquals("退  出", text(alert, R.id.BtnCancel));

        server.clearFailures();
        click(alert, R.id.BtnOk);
        waitForServerList(activity);
    }

    @Test
    public void aLibraryThatFailsItsCheckOnEveryMirrorIsFetchedAgainOnRetry() throws Exception {
        File library = TestSupport.gameLibrary();
        serve(SO_VERSION, sample("so/SoVersion.xml").replace("${size:" + SO + "}", String.valueOf(library.length()))
                .replace("${md5:" + SO + "}", MD5Util.getFileMD5(library)));
        serve(SO, "not the game library");
        int before = server.requests().size();
        MainActivity activity = TestSupport.launch();
        CustomAlertDialog alert = alert();
        assertEquals("文件更新失败, 错误码: " + ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST.ordinal(), text(alert, R.id.TextContent));
        assertTrue(server.requests().subList(before, server.requests().size()).contains("/mirror" + SO));

        server.mount(SO, library);
        click(alert, R.id.BtnOk);
        waitForServerList(activity);
    }

    @Test
    public void onMobileDataTheLibraryWaitsForThePlayersYes() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        MainActivity activity = TestSupport.launch();
        CustomAlertDialog alert = alert();
        String question = text(alert, R.id.TextContent);
        assertTrue(question, question.matches("当前非wifi状态, 需要更新[0-9.]+M. 是否继续"));
        int before = server.requests().size();

        click(alert, R.id.BtnCancel);       // 不下载: 问题还在
        assertEquals(question, text(alert(), R.id.TextContent));
        assertEquals(before, server.requests().size());

        click(alert(), R.id.BtnOk);
        waitForServerList(activity);
        assertTrue(server.requests().subList(before, server.requests().size()).contains(SO));
    }

    @Test
    public void aNewerClientIsDownloadedAndHandedToTheInstaller() throws Exception {
        serve(CLIENT_VERSION, sample("shentu/ClientVersion.xml").replace("<verCode>1<", "<verCode>2<"));
        MainActivity activity = TestSupport.launch();
        CustomAlertDialog alert = alert();
        assertEquals("检测到最新的游戏客户端, 是否下载安装", text(alert, R.id.TextContent));

        click(alert, R.id.BtnOk);
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zalvidor.shentu.provider/download/shentu.apk", install.getData().toString());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aMissingLinkEndsTheLauncher() throws Exception {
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
        assertEquals("取  消", text(alert, R.id.BtnOk));

        click(alert, R.id.BtnOk);
        assertFalse(alert.isShowing() || activity.isFinishing());
        click(protocol, R.id.BtnCloseProtocol);
        assertEquals("确  认", text(alert(), R.id.BtnCancel));
        click(alert(), R.id.BtnCancel);
        assertTrue(activity.isFinishing());
    }
}
