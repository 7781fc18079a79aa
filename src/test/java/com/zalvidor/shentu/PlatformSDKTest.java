package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.constants.PayPlatformType;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.wxapi.WXEntryActivity;
import com.zalvidor.shentu.wxapi.WechatDelegate;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

// 游戏调用PlatformSDK (微信登录、分享, 各支付平台), 回答经PlatformSDK的native回调到达游戏库
@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest {
    /**
     * The same answers are replayed through both entry activities, so each expected game log below
     * holds one full round per entry, in this order.
     */
    private static final List<Class<? extends Activity>> ENTRIES = Arrays.asList(WXEntryActivity.class,
            com.zalvidor.shentu.jiguangst2.wxapi.WXEntryActivity.class);

    @Before
    public void setUp() throws Exception {
        // The singletons are cleared so each test re-reads its state, then the game library stub
        // is copied to SoInfo's path and AppActivity is opened.
        TestSupport.reset(SoInfo.class, OEMServerList.class, MisarelDelegate.class);
        TestSupport.startGame();
    }

    // 像微信一样: 回答放在启动 WXEntryActivity 的 intent 中
    private void answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // setup() runs the whole activity start with the answer bundle in its intent; idling the
        // main looper then delivers anything the activity posted before broadcasts are checked.
        Robolectric.buildActivity(entry, new Intent(MainApplication.getInstance(), entry).putExtras(bundle)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Every broadcast recorded so far must name this app's package, so none can reach another
        // app.
        for (Intent sent : shadowOf(MainApplication.getInstance()).getBroadcastIntents()) {
            assertEquals(MainApplication.getInstance().getPackageName(), sent.getPackage());   // 只发给本应用
        }
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "shentu";
        return resp;
    }

    private static List<String> game() {
        return TestSupport.logs("cocos2dcpp");
    }

    @Test
    public void theGameReadsTheInstalledVersionOnceTheLauncherHasStarted() throws Exception {
        // Zeroed so the asserted value must be read after the launcher starts, not left over from
        // an earlier test.
        PlatformSDK.appVersion = 0;
        TestSupport.server();
        TestSupport.launch();
        assertEquals(1, PlatformSDK.getAppVersion());    // AndroidManifest.xml 的 versionCode
    }

    @Test
    public void aWechatSignInAnswerReachesTheGame() {
        for (Class<? extends Activity> entry : ENTRIES) {
            answer(entry, auth(BaseResp.ErrCode.ERR_OK, "CODE-1"));
            answer(entry, auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
            answer(entry, auth(-1, null));   // 失败
        }
        // OK maps to 0 with the code, user cancel maps to 1, any other error maps to 2; a null
        // code prints as an empty string.
        List<String> each = Arrays.asList("onWechatAuthResult(0, CODE-1)", "onWechatAuthResult(1, )", "onWechatAuthResult(2, )");
        assertEquals(Arrays.asList(each.get(0), each.get(1), each.get(2), each.get(0), each.get(1), each.get(2)), game());
    }

    @Test
    public void aWechatShareAnswerReachesTheGame() {
        for (Class<? extends Activity> entry : ENTRIES) {
            answer(entry, new SendMessageToWX.Resp());
            SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
            cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            answer(entry, cancelled);   // 游戏只听到分享成功
        }
        // Two entries, each sending one success and one cancel, must give exactly two success
        // lines and no cancel line.
        assertEquals(Arrays.asList("onWeChatShare(true)", "onWeChatShare(true)"), game());
    }

    @Test
    public void wechatAnswersReachTheGameOnlyOnceItsLibraryIsLoaded() {
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(MainApplication.getInstance(), WXEntryActivity.class)).setup();
        // Turned off after the entry activity already exists, so both answers below arrive while
        // the library counts as not loaded.
        MainApplication.getInstance().setLoadSo(false);
        answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "CODE-2"));
        answer(WXEntryActivity.class, new SendMessageToWX.Resp());
        assertTrue(TestSupport.logs("shentu").contains("not load so"));
        assertTrue(game().isEmpty());
    }

    @Test
    public void theDeviceTypeNeedsNoBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(Build.MANUFACTURER + "::" + Build.MODEL, PlatformSDK.getDeviceType());
    }

    @Test
    public void signInNeedsAnAppIdAndWechatPayNeedsWechat() {
        try {
            // With an empty app id the game gets result 3 at once; the finally block puts the id
            // back to empty for later tests.
            GlobalStatus.WechatAPPID = "";
            PlatformSDK.wxSignIn();
            assertEquals(Collections.singletonList("onWechatAuthResult(3, )"), game());
            GlobalStatus.WechatAPPID = "wxshentu0000000000";
            PlatformSDK.wxSignIn();   // 请求交给微信
            // Still one line: with an id set, the request goes to WeChat instead of producing a
            // game answer.
            assertEquals(1, game().size());
            assertTrue(TestSupport.logs("WXApi").get(0).contains("SendAuth$Req"));
        } finally {
            GlobalStatus.WechatAPPID = "";
        }
        assertFalse(PlatformSDK.hasPayPlatform(PayPlatformType.WECHAT.value()));   // 此处未安装微信
        assertTrue(PlatformSDK.hasPayPlatform(PayPlatformType.ALIPAY.value()));
    }

    private static String order(String text) throws Exception {
        // Orders travel URL-encoded, e.g. "token_id=T1" becomes "token_id%3DT1".
        return URLEncoder.encode(text, "UTF-8");
    }

    private static int count(String message) {
        return Collections.frequency(TestSupport.logs("shentu"), message);
    }

    @Test
    public void eachPayPlatformsAnswerReachesTheGameOrTheLog() throws Exception {
        PlatformSDK.pay(PayPlatformType.WECHAT.value(), order("token_id=T1"));
        PlatformSDK.pay(PayPlatformType.WECHAT_MINI.value(), order("token_id=T2&appid=wx1&mini_programid=gh_1"));
        // Both well-formed WeChat orders, including the mini-program one with appid and
        // mini_programid, stop at the WeChat check.
        assertEquals(2, count("wechat not pay"));
        PlatformSDK.pay(PayPlatformType.WECHAT_NOW_PAY_WAP.value(), order("mhtOrderNo=N1&payChannelType=13"));
        assertEquals(1, count("交易状态:取消"));
        PlatformSDK.pay(PayPlatformType.ALIPAY.value(), "app_id=1&biz_content=order1");
        // The Alipay answer comes back asynchronously, so the main looper is pumped until the game
        // log is no longer empty.
        TestSupport.idleUntil(() -> !game().isEmpty());
        assertEquals(Collections.singletonList("onPayResult(2, 6001)"), game());
    }

    @Test
    public void emptyOrMalformedOrdersAreNotSent() throws Exception {
        PlatformSDK.pay(PayPlatformType.WECHAT.value(), "");
        // A key with no value.
        PlatformSDK.pay(PayPlatformType.WECHAT.value(), order("token_id"));
        // A mini-program order without mini_programid.
        PlatformSDK.pay(PayPlatformType.WECHAT_MINI.value(), order("token_id=T2&appid=wx1"));
        PlatformSDK.pay(PayPlatformType.WECHAT_NOW_PAY_WAP.value(), "");
        PlatformSDK.pay(PayPlatformType.ALIPAY.value(), "");
        // Platform 9 must add none of the log lines counted below and send nothing to the game.
        PlatformSDK.pay(9, order("token_id=T1"));
        WechatDelegate.pay(order("appid"));
        shadowOf(Looper.getMainLooper()).idle();
        // Totals over all the calls above: two "orderinfo error" lines, one unsent Alipay order,
        // and no WeChat or NowPay attempt.
        assertEquals(2, count("orderinfo error  i <= 0"));
        assertEquals(1, count("alipay order not sent"));
        assertEquals(0, count("wechat not pay"));
        assertEquals(0, count("交易状态:取消"));
        assertTrue(game().isEmpty());
    }
}
