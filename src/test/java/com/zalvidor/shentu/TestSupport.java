package com.zalvidor.shentu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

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
        }
        server.clearFailures();
        return server;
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
