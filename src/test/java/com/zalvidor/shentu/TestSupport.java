package com.zalvidor.shentu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import updateserver.UpdateServer;

// 测试公用: 重置单例, 示例数据, 本机更新服务器替身
public class TestSupport {
    public static final int PORT = 18080;
    private static UpdateServer server;

    public static File root() {
        // The root can be moved with -Dupdate.server.root; the relative default resolves against
        // the working directory.
        return new File(System.getProperty("update.server.root", "stubs/update-server"));
    }

    // 更新服务器替身的示例文件
    public static File sample(String path) {
        return new File(root(), "www/" + path);
    }

    // 示例文件复制到可写目录下
    public static File copySample(String path, String dest) throws Exception {
        File file = new File(MainApplication.getInstance().getWritablePath() + dest);
        file.getParentFile().mkdirs();
        Files.copy(sample(path).toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    public static synchronized UpdateServer server() throws Exception {
        // Started once per JVM and shared by every test; each call only clears the failures
        // recorded so far.
        if (server == null) {
            server = UpdateServer.start(PORT, root());
            // Both paths serve the same stub library taken from java.library.path.
            server.mount("/so/armeabi-v7a/libcocos2dcpp.so", gameLibrary());
            server.mount("/testso/5/armeabi-v7a/libcocos2dcpp.so", gameLibrary());
        }
        server.clearFailures();
        return server;
    }

    // 构建生成的游戏库替身 (在 java.library.path 中)
    public static File gameLibrary() {
        return new File(System.getProperty("java.library.path"), "libcocos2dcpp.so");
    }

    // 像启动器一样启动游戏: 游戏库放在 path, 启动 AppActivity
    public static AppActivity startGame(String path) throws Exception {
        // The parent directories are created first; REPLACE_EXISTING lets a later start overwrite
        // an earlier copy.
        new File(path).getParentFile().mkdirs();
        Files.copy(gameLibrary().toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(MainApplication.getInstance(), AppActivity.class);
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    public static AppActivity startGame() throws Exception {
        return startGame(SoInfo.getInstance().getSoPath());
    }

    // 某标签下的日志; 游戏库替身以 "cocos2dcpp" 报告每个调用
    public static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    // 把静态 instance 置空, 让单例重新读取
    public static void reset(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            // Each class must declare a static field named instance, or getDeclaredField throws
            // NoSuchFieldException.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO", "android.permission.ACCESS_COARSE_LOCATION"};

    // 启动器的单例重新开始
    public static void fresh() throws Exception {
        reset(DownloadManager.class, DialogManager.class, AppInfo.class, SoInfo.class, OEMServerList.class,
                SharedPreference.class, RecentLoginServerList.class);
        // The host JVM's own pid is used, so the /proc path points at a process that exists.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());     // 应用的进程 (Bugly 读 /proc/<pid>/cmdline)
    }

    // 玩家打开启动器 (权限已允许; 更新服务器替身已启动)
    public static MainActivity launch() throws Exception {
        // Singletons are reset before permissions are granted and the activity is built, so
        // MainActivity starts from fresh state.
        fresh();
        shadowOf(MainApplication.getInstance()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // 设备的网络: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as connected and available, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    // 运行主线程上已到的消息, 稍候下载和解压的线程
    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The 10 ms sleep lets worker threads make progress between looper passes.
        Thread.sleep(10);
    }

    public interface Condition {
        boolean done();
    }

    // 运行主线程消息直到条件满足
    public static void idleUntil(Condition condition) throws Exception {
        // The limit is 20 s; the condition is checked before each idle, so one that already holds
        // returns without running the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }
}
