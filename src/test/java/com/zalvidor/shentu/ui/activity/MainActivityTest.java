package com.zalvidor.shentu.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

// 启动器从打开到服务器列表, 对着本机的更新服务器替身
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // The server keeps every request across tests, so tests compare only the requests made
        // after a saved count.
        server = TestSupport.server();
        // A Wi-Fi connection is set before launch so the launcher sees a network.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    // 列表各行的文字
    static List<String> items(View layout, int listId) {
        AdapterView<?> list = (AdapterView<?>) layout.findViewById(listId);
        List<String> items = new ArrayList<>();
        // Rows are read from the adapter, not the views, so rows off screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void theSingleBuildChecksUpdatesUnpacksAndShowsTheServerList() throws Exception {
        int before = server.requests().size();
        MainActivity activity = TestSupport.launch();

        View layout = activity.findViewById(R.id.layoutSingleServerList);
        // Work runs in the background, so the test idles until the list shows instead of for a
        // fixed number of steps.
        TestSupport.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
        List<String> requests = server.requests().subList(before, server.requests().size());
        // The order is the client version, the library version, the library itself, then the
        // server list.
        assertEquals(Arrays.asList("/shentu/ClientVersion.xml", "/so/SoVersion.xml",
                "/so/armeabi-v7a/libcocos2dcpp.so", "/shentu/OemServerList.xml"), requests.subList(0, 4));

        // 新的游戏库已装好并记下
        assertArrayEquals(Files.readAllBytes(TestSupport.gameLibrary().toPath()),
                Files.readAllBytes(new File(SoInfo.getInstance().getSoPath()).toPath()));
        // The stored library version follows the one that was downloaded.
        assertEquals("3", SharedPreference.getInstance().getSoVersion(activity));
        // 自带的资源包已解压
        String writable = MainApplication.getInstance().getWritablePath();
        assertTrue(new File(writable + "/res/Setting/GameSetting.ini").exists());
        assertTrue(new File(writable + "/downres/res/resource3/tex/readme.txt").exists());
        // Both unpacked flags must be set once both packs are unpacked.
        assertTrue(SharedPreference.getInstance().isResUnzip(activity) && SharedPreference.getInstance().isDownresUnzip(activity));

        // 服务器列表: 第一组的第一个服务器已选中, 并请玩家同意用户协议
        assertEquals(Arrays.asList("神途经典", "神途怀旧"), items(layout, R.id.ListViewCenter));
        assertEquals(Arrays.asList("神途一区", "神途二区"), items(layout, R.id.ListViewRight));
        // 101 is the first server of the first group.
        assertEquals(101, GlobalStatus.sServerID);
        assertEquals("Nav v1.0.3", ((TextView) layout.findViewById(R.id.LabelSoVersion)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserProtocolDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aResourcePackThatCannotBeUnpackedIsNotMarkedUnpacked() throws Exception {
        // A plain file at the res path stops the directory from being created, so unpacking fails.
        assertTrue(new File(MainApplication.getInstance().getWritablePath() + "/res").createNewFile());   // res 目录建不起来
        MainActivity activity = TestSupport.launch();
        // Waits until the log mentions the settings file, which shows the failing step was
        // reached.
        TestSupport.idleUntil(() -> TestSupport.logs("shentu").stream().anyMatch(log -> log.contains("GameSetting.ini")));
        // The short wait and idle let pending work after the failure run before the flag is read.
        Thread.sleep(200);
        TestSupport.idle();
        assertFalse(SharedPreference.getInstance().isResUnzip(activity));
        // The server list stays hidden when unpacking failed.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutSingleServerList).getVisibility());
    }

    @Test
    public void theServerListOffersTheContactsAndWantsTheProtocolTicked() throws Exception {
        MainActivity activity = TestSupport.launch();
        View layout = activity.findViewById(R.id.layoutSingleServerList);
        TestSupport.idleUntil(() -> layout.getVisibility() == View.VISIBLE);

        layout.findViewById(R.id.BtnContact).performClick();
        Dialog contacts = ShadowDialog.getLatestDialog();
        assertEquals("10000", ((TextView) contacts.findViewById(R.id.TextQQ)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Buttons and expected texts are paired by index.
        int[] buttons = {R.id.BtnAddQQ, R.id.BtnCopyWx, R.id.BtnCopyWebsite};
        String[] texts = {"10000", "shentu_kefu", "http://127.0.0.1:18080/account/contactus.html"};
        for (int i = 0; i < buttons.length; i++) {
            contacts.findViewById(buttons[i]).performClick();
            assertEquals(texts[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }

        ((CheckBox) layout.findViewById(R.id.CheckBoxUserProtocol)).setChecked(false);
        // With the protocol box unticked, starting is refused and a toast is shown.
        layout.findViewById(R.id.BtnStartGame2).performClick();
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("请勾选同意下方的服务协议, 才可进入游戏哦", ((TextView) toast.findViewById(R.id.TextMessage)).getText().toString());
    }

    @Test
    public void theAcceptedProtocolIsNotAskedAgain() throws Exception {
        MainActivity activity = TestSupport.launch();
        View layout = activity.findViewById(R.id.layoutSingleServerList);
        TestSupport.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
        Dialog protocol = ShadowDialog.getLatestDialog();
        protocol.findViewById(R.id.BtnAcceptUserProtocol).performClick();
        assertFalse(protocol.isShowing());
        // Acceptance is stored so later launches skip the dialog.
        assertTrue(SharedPreference.getInstance().getAccptUserProtocol(activity));

        // 再看协议: 只有"确定"
        layout.findViewById(R.id.LableUserProtocol).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("确定", ((TextView) again.findViewById(R.id.BtnAcceptUserProtocol)).getText().toString());
        // When the protocol is viewed again, the close button is hidden.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.BtnCloseProtocol).getVisibility());
        again.dismiss();

        // Finishing the activity makes the next launch a fresh activity.
        MainApplication.getInstance().finishActivity(activity);
        // Dialogs shown before this count belong to the first launch and are skipped.
        int shown = ShadowDialog.getShownDialogs().size();
        View next = TestSupport.launch().findViewById(R.id.layoutSingleServerList);
        TestSupport.idleUntil(() -> next.getVisibility() == View.VISIBLE);
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog instanceof UserProtocolDialog);
        }
    }

    @Test
    public void theBackButtonPressedTwiceQuicklyExits() throws Exception {
        MainActivity activity = TestSupport.launch();
        View layout = activity.findViewById(R.id.layoutSingleServerList);
        TestSupport.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        // The first press only warns. A second press soon after finishes the activity and kills
        // the process.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aDeniedPermissionIsAskedForUntilThePlayerAllowsIt() throws Exception {
        // Starts without granted permissions so the request flow runs.
        TestSupport.fresh();
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String phone = "android.permission.READ_PHONE_STATE";
        int before = server.requests().size();

        // 可再询问: "确定"后马上再问
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone, true);
        deny(activity, phone);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("为了能正常进行游戏, 请开启访问设备识别码和状态权限", shadowOf(prompt).getMessage().toString());
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // A new request object shows the permission was asked for again.
        assertTrue(first != shadowOf(activity).getLastRequestedPermission());

        // 不再询问: "确定"打开设置, 回来时再检查
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone, false);
        deny(activity, phone);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // Confirming opened another screen, the settings.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, server.requests().size());     // 未允许前不下载

        shadowOf(MainApplication.getInstance()).grantPermissions(TestSupport.PERMISSIONS);   // 在设置里允许
        // Resuming checks permissions again. With them granted, downloads start.
        controller.pause().resume();
        TestSupport.idleUntil(() -> server.requests().size() > before);
        assertEquals("/shentu/ClientVersion.xml", server.requests().get(before));
    }

    private static void deny(MainActivity activity, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only this one permission is asked for in the request.
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        // Answers the request with a denial, as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }
}
