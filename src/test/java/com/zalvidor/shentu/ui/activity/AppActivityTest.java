package com.zalvidor.shentu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.misarel.everisk.core.crash.CrashController;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.MisarelDelegate;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// 游戏活动: 加载游戏库, 电池, Everisk心跳与崩溃处理
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Before
    public void setUp() throws Exception {
        // These singletons keep state across tests. Resetting them makes each test read its own
        // paths and server list.
        TestSupport.reset(SoInfo.class, TestSoInfo.class, OEMServerList.class, MisarelDelegate.class);
    }

    // 该文件已被本进程加载
    private static boolean loaded(String path) throws Exception {
        // The process maps list resolved paths, so a relative or symlinked path is made canonical
        // before comparing.
        return new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(new File(path).getCanonicalPath());
    }

    @Test
    public void startingTheGameLoadsTheLibraryAtSoInfosPath() throws Exception {
        String path = SoInfo.getInstance().getSoPath();
        // Checked before the start, so the later true shows that this start loaded the library.
        assertFalse(MainApplication.getInstance().getLoadSo());
        TestSupport.startGame(path);
        assertTrue(loaded(path));
        assertTrue(MainApplication.getInstance().getLoadSo());
        PlatformSDK.onPaySuccess();
        // The call has to appear under the game library's log tag to pass.
        assertEquals(Arrays.asList("onPaySuccess()"), TestSupport.logs("cocos2dcpp"));
    }

    @Test
    public void aServerWithAClientNumberGetsTheTestLibraryWhileItIsThere() throws Exception {
        File list = TestSupport.copySample("shentu/OemServerList.xml", "/temp/OemServerList.xml");
        OEMServerList.getInstance().parseXML(OEMServerList.getInstance().decryptOemServerList(list));
        GlobalStatus.sServerID = 102;   // clientverno 5
        String testPath = TestSoInfo.getInstance().getSoPath();
        TestSupport.startGame(testPath);
        assertTrue(loaded(testPath));

        // Once the test library file is gone, the next start uses the library under the writable
        // path.
        assertTrue(new File(testPath).delete());
        String path = MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so";
        TestSupport.startGame(path);
        assertTrue(loaded(path));
    }

    private void battery(int level, int scale, int status) {
        MainApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // The broadcast is delivered on the main looper, so the looper is idled before the values
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBatteryBroadcastReachesPlatformSDK() throws Exception {
        TestSupport.startGame();
        battery(30, 60, BatteryManager.BATTERY_STATUS_CHARGING);
        // The level is scaled to a percentage: 30 of 60 gives 50.
        assertEquals(50, PlatformSDK.getBatteryLevel());
        assertTrue(PlatformSDK.batteryIsCharging());
        battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(100, PlatformSDK.getBatteryLevel());
        // A full battery still counts as charging.
        assertTrue(PlatformSDK.batteryIsCharging());
        battery(7, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);   // 无刻度: 电量不变
        assertEquals(100, PlatformSDK.getBatteryLevel());
        // The status is still taken even though the level is kept.
        assertFalse(PlatformSDK.batteryIsCharging());
    }

    @Test
    public void theEveriskHeartbeatReachesTheGameOnceTheGuidIsSet() throws Exception {
        PlatformSDK.misarelSetGuid(7);   // 雷达未初始化
        TestSupport.startGame();
        // No heartbeat reaches the game before a guid the radar accepts is set.
        assertTrue(TestSupport.logs("cocos2dcpp").isEmpty());

        PlatformSDK.misarelSetGuid(12345);
        String data = "677569643d3132333435";   // "guid=12345"
        // Four heartbeats arrive, numbered 1 to 4, each with 60000 and the same hex data.
        assertEquals(Arrays.asList("onBancleHeartBeat(1, 60000, " + data + ")", "onBancleHeartBeat(2, 60000, " + data + ")",
                "onBancleHeartBeat(3, 60000, " + data + ")", "onBancleHeartBeat(4, 60000, " + data + ")"),
                TestSupport.logs("cocos2dcpp"));
    }

    @Test
    public void theCrashHandlerReportsAnUncaughtExceptionAndHandsItOn() throws Exception {
        // The default handler is global to the JVM, so it is saved here and restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // Installed before the crash handler is set up, so it becomes the handler the exception is
        // handed on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            // The reset lets init run again after the recording handler is in place.
            TestSupport.reset(CrashController.class);
            TestSupport.startGame();
            CrashController.getInstance().init();   // 再次初始化不改变交接的处理器
            final RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join makes sure the uncaught exception has been handled before the asserts run.
            thread.join();
            assertEquals(Arrays.asList(crash), handedOn);
            assertSame(crash, ShadowLog.getLogsForTag("Everisk").get(0).throwable);

            RuntimeException reported = new RuntimeException("reported");
            CrashController.reportException(reported);   // 只报告
            assertSame(reported, ShadowLog.getLogsForTag("Everisk").get(1).throwable);
            // Reporting alone must not hand the exception on.
            assertEquals(1, handedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
