package com.zalvidor.shentu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.layout.LayoutAgentList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// 启动启动器 (不属于测试; 名字不合surefire的默认测试名, 只由 -Dtest=Start 运行):
// 像Android一样, 先由清单创建MainApplication, 再打开MainActivity; 更新服务器替身在127.0.0.1上运行, 设备在wifi下.
// 玩家在每个权限提示上点"允许". 打印屏幕上显示的内容(对话框的文字, 显示的列表), 直到服务器列表(多开版: 游戏列表)出现.
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The loop ends as soon as any of these is visible; the first is the game list, the others are
     * server lists.
     */
    private static final String[] LAYOUTS = {"layoutAgentList", "layoutMultiServerList", "layoutSingleServerList",
            "layoutSingleServerList2", "layoutSingleServerList3"};

    @Test
    public void start() throws Exception {
        TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        TestSupport.fresh();
        // Permissions are not granted in advance here, unlike TestSupport.launch, so the loop
        // below answers each request the way the player would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest answered = null;
        String last = "";
        // A wall-clock limit of 60 s (60000 ms), so a stuck launcher fails instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        View list = null;
        while (list == null) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Requests are compared by identity, so each request is answered once, and a later
            // request for the same permissions is still answered.
            if (request != null && request != answered) {     // 玩家点"允许"
                answered = request;
                System.out.println("权限请求: " + Arrays.toString(request.requestedPermissions) + " -> 允许");
                shadowOf(MainApplication.getInstance()).grantPermissions(request.requestedPermissions);
                // Every requested permission is reported as granted, matching the grant just made
                // on the shadow application.
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            ShadowLooper looper = shadowOf(Looper.getMainLooper());    // 一次一个消息, 每步看屏幕
            if (looper.isIdle()) {
                // With nothing queued, a short sleep lets background download threads post their
                // next message.
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            String dialogs = dialogs();
            // Printed only when the text changes, so a dialog kept open over many steps prints
            // once.
            if (!dialogs.isEmpty() && !dialogs.equals(last)) {
                System.out.println(dialogs);
                last = dialogs;
            }
            // There is no break, so if several layouts are visible the last one in LAYOUTS is
            // kept; each name must resolve to a view in MainActivity.
            for (String name : LAYOUTS) {
                View v = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
                if (v.getVisibility() == View.VISIBLE) {
                    list = v;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no server list after 60 s");
            }
        }
        System.out.println(list instanceof LayoutAgentList ? "游戏列表:" : "服务器列表:");
        print(list, "  ");
    }

    // 正在显示的对话框的文字
    private static String dialogs() {
        StringBuilder sb = new StringBuilder();
        // The shadow can list the same dialog more than once; the LinkedHashSet drops repeats and
        // keeps the order in which dialogs were shown.
        for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing()) {
                List<String> texts = new ArrayList<>();
                texts(d.getWindow().getDecorView(), texts);
                sb.append(sb.length() > 0 ? "\n" : "").append("[对话框] ").append(String.join(" | ", texts));
            }
        }
        return sb.toString();
    }

    private static void texts(View v, List<String> out) {
        // A hidden view adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Text over several lines is flattened to one, e.g. "a \n  b" becomes "a b".
            out.add(((TextView) v).getText().toString().trim().replaceAll("\\s*\n\\s*", " "));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    // 界面上的文字和列表; 列表的每行由其adapter生成, 选中的一行标 ">"
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v;
            System.out.println(indent + v.getResources().getResourceEntryName(v.getId()) + ":");
            for (int i = 0; i < av.getAdapter().getCount(); i++) {
                // Each row is built fresh with no recycled view, so every row prints, including
                // rows that would be off screen.
                View row = av.getAdapter().getView(i, null, av);
                List<String> texts = new ArrayList<>();
                texts(row, texts);
                System.out.println(indent + (row.isSelected() ? "> " : "  ") + String.join(" ", texts));
            }
        } else if (v instanceof TextView) {
            if (((TextView) v).getText().length() > 0) {
                System.out.println(indent + ((TextView) v).getText());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
