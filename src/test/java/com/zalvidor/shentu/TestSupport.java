package com.zalvidor.shentu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.ui.activity.AppActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import updateserver.UpdateServer;

// 测试公用: 重置单例, 示例数据, 本机更新服务器替身
public class TestSupport {
    public static final int PORT = 18080;
    private static UpdateServer server;

    public static File root() {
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
        if (server == null) {
            server = UpdateServer.start(PORT, root());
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
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public interface Condition {
        boolean done();
    }

    // 运行主线程消息直到条件满足
    public static void idleUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
