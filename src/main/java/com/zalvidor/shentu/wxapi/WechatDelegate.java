/*
 * Connects the app to the WeChat SDK and to the SwiftFintech and Ipaynow payment plugins through
 * static methods that share static state. init must run first: it stores the activity, picks the
 * app id, creates and registers the shared wxApi, and sets up the Ipaynow plugin. The payment
 * methods URL-decode an order string, and most of them split it into key=value pairs before
 * handing the fields to WeChat or a plugin. The share methods build a SendMessageToWX.Req whose
 * scene comes from 1 or 2. As a receiver, onReceive takes the auth and share results broadcast by
 * WXEntryActivity and forwards them to PlatformSDK only when MainApplication.getLoadSo() is true.
 */
package com.zalvidor.shentu.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.constants.WXAuthCode;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.util.Tools;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信相关的SDK初始化、授权、支付、分享等接口的调用
 */

public class WechatDelegate extends BroadcastReceiver {
    /**
     * Shared SDK handle, which stays null until init runs. pay checks it for null, but the share
     * and sign-in methods call it directly, so init must come first.
     */
    private static IWXAPI wxApi;
    public static final int IMAGE_SIZE = 32768;//32k
    /**
     * Replaces the configured app id when Config reports multi mode.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";//多包APPID
    /**
     * Edge length in pixels of the square thumbnail attached to an image share.
     */
    private static final int THUMB_SIZE = 100;

    private static String mRefreshToken;
    private static AppActivity mActivity;
    private static IpaynowPlugin paynowplugin;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras are read once, and each branch rebuilds its own response object from them.
        final Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        Tools.log("WechatDelegate onReceive action = " + action);
        if ("com.zalvidor.shentu.wechat.pay".equals(action)){
            // A pay result is rebuilt only so its outcome can be logged. Codes other than -1, -2
            // and 0 fall through without any log.
            PayResp resp = new PayResp();
            resp.fromBundle(bundle);
            switch (resp.errCode) {
                case -1:
                    Tools.log("wechat pay failure");
                    break;
                case -2:
                    Tools.log("wechat pay cancel");
                    break;
                case 0:
                    Tools.log("wechat pay success");
                    break;
            }
        } else if ("com.zalvidor.shentu.wechat.auth".equals(action)) {
            Tools.log("WechatDelegate wechat_auth");
            // An auth result that arrives while getLoadSo() is false is logged and dropped, and
            // PlatformSDK never hears of it.
            if(MainApplication.getInstance().getLoadSo()) {
                Tools.log("already load so");
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.fromBundle(bundle);
                onAuthResponse(resp);
            }
            else{
                Tools.log("not load so");
            }
        } else if ("com.zalvidor.shentu.wechat.share".equals(action)) {
            if(MainApplication.getInstance().getLoadSo()) {
                // The flag is true only when WXEntryActivity saw ERR_OK. A failed or cancelled
                // share is logged but not reported to PlatformSDK.
                boolean sucess = bundle.getBoolean("wechat_share");
                if(sucess){
                    Tools.log("wechat share success");
                    PlatformSDK.onWeChatShare(true);
                }
                else {
                    Tools.log("wechat share false");
                }
            }
        }
    }

    public static void init(Activity activity) {
        // The activity passed in must be an AppActivity, or this cast throws ClassCastException.
        mActivity = (AppActivity)activity;
        // The global app id is overwritten before the API is created, so createWXAPI, registerApp,
        // WXEntryActivity and signIn's empty check all use the multi-mode id.
        if(Config.getInstance().isMulti()) {
            GlobalStatus.WechatAPPID = APP_ID;
        }
        // The third argument asks the SDK to check the WeChat app's signature.
        wxApi = WXAPIFactory.createWXAPI(mActivity, GlobalStatus.WechatAPPID, true);
        wxApi.registerApp(GlobalStatus.WechatAPPID);
        paynowplugin = IpaynowPlugin.getInstance().init(activity);
    }


    /**
     * 是否安装微信
     */
    public static boolean isWXAppInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 支付
     * @param orderUrl 后端返回
     */
    public static void pay(String orderUrl) {
        // A null or empty order returns silently, and no result is reported anywhere.
        if (orderUrl == null || orderUrl.equals("")) {
            return;
        }
        String orderinfo = "";
        try {
            // Decoding turns, for example, "appid%3Dwx1%26sign%3Dab" into "appid=wx1&sign=ab". An
            // unsupported encoding or a bad escape is logged and aborts the payment.
            orderinfo = URLDecoder.decode(orderUrl, "UTF-8");
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            return;
        }
        if (orderinfo == null || orderinfo.equals("")) {
            return;
        }

        PayReq req = new PayReq();
        Map<String, String> map = new HashMap<String, String>();
        // "appid=wx1&sign=ab" becomes {appid=wx1, sign=ab}. Only the first '=' splits a pair, so a
        // value may itself contain '=', and a repeated key keeps its last value. A pair with no
        // '=', or one that starts with '=', aborts the whole payment.
        String[] arrayPara = orderinfo.split("&");
        int start;
        for (String str : arrayPara) {
            start = str.indexOf("=");
            if (start <= 0) {
                Tools.log("orderinfo error  i <= 0");
                return;
            }
            String key =str.substring(0, start);
            String value = str.substring(start + 1, str.length());
            Tools.log("key = " + key + " value = " + value);
            map.put(key, value);
        }
        // A key missing from the order leaves the matching PayReq field null.
        req.appId = map.get("appid");
        req.partnerId = map.get("partnerid");
        req.packageValue = map.get("package");
        req.timeStamp = map.get("timestamp");
        req.prepayId = map.get("prepayid");
        req.nonceStr = map.get("noncestr");
        req.sign = map.get("sign");
        if (wxApi != null) {
            // Registering the order's own appid makes the request go out under the id the order
            // carries, not the one chosen in init.
            wxApi.registerApp(req.appId);
            wxApi.sendReq(req);
        }
    }

    /**
     * 威富通的微信支付
     * @param orderUrl
     */
    public static void wftPay(final String orderUrl) {
        // Parsing runs on the UI thread and follows the same rules as pay, with any bad pair
        // aborting.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (orderUrl == null || orderUrl.equals("")) {
                    return;
                }
                String orderinfo = "";
                try {
                    orderinfo = URLDecoder.decode(orderUrl, "UTF-8");
                } catch (Exception e) {
                    Tools.printExceptionInfo(e);
                    return;
                }

                if (orderinfo == null || orderinfo.equals("")) {
                    return;
                }
                Tools.log("orderinfo = " + orderinfo);

                Map<String, String> map = new HashMap<String, String>();
                String[] arrayPara = orderinfo.split("&");
                int i;
                for (String str : arrayPara) {
                    i = str.indexOf("=");
                    if (i <= 0 || i >= str.length()) {
                        Tools.log("orderinfo error  i <= 0");
                        return;
                    }
                    String key =str.substring(0, i);
                    String value = str.substring(i + 1, str.length());
                    Tools.log("key = " + key + " value = " + value);
                    map.put(key, value);
                }
                // Only token_id is used here, and without it the method does nothing.
                if(map.get("token_id") != null){
                    RequestMsg msg = new RequestMsg();
                    msg.setTokenId(map.get("token_id"));
                    msg.setTradeType(com.swiftfintech.pay.MainApplication.PAY_WX_WAP);
                    PayPlugin.unifiedH5Pay(mActivity, msg);
                }
            }
        });
    }

    /**
     * 小程序支付
     * @param orderUrl
     */
    public static void miniPay(final String orderUrl) {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (orderUrl == null || orderUrl.equals("")) {
                    return;
                }
                String orderinfo = "";
                try {
                    orderinfo = URLDecoder.decode(orderUrl, "UTF-8");
                } catch (Exception e) {
                    Tools.printExceptionInfo(e);
                    return;
                }

                if (orderinfo == null || orderinfo.equals("")) {
                    return;
                }
                Tools.log("orderinfo = " + orderinfo);

                Map<String, String> map = new HashMap<String, String>();
                String[] arrayPara = orderinfo.split("&");
                int i;
                for (String str : arrayPara) {
                    i = str.indexOf("=");
                    if (i <= 0 || i >= str.length()) {
                        Tools.log("orderinfo error  i <= 0");
                        return;
                    }
                    String key =str.substring(0, i);
                    String value = str.substring(i + 1, str.length());
                    map.put(key, value);
                    Tools.log("key = " + key + " value = " + value);
                }

                String token_id = map.get("token_id");
                String appId = map.get("appid");
                String program_id = map.get("mini_programid");

                // All three keys must be present; if any is missing, the method returns without
                // paying or logging.
                if(token_id != null && appId != null && program_id != null){
                    RequestMsg msg = new RequestMsg();
                    msg.setTokenId(token_id);
                    msg.setAppId(appId);
                    msg.setMiniProgramId(program_id); //小程序id
                    msg.setMiniProgramType(0);        //正式版
                    msg.setTradeType(com.swiftfintech.pay.MainApplication.PAY_MINI_PROGRAM); //微信小程序
                    Tools.log("miniProgram start pay");
                    PayPlugin.unifiedH5Pay(mActivity, msg);
                }
            }
        });
    }

    public static void nowWapPay(final String orderUrl) {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (orderUrl == null || orderUrl.equals("")) {
                    return;
                }
                String orderinfo = "";
                try {
                    orderinfo = URLDecoder.decode(orderUrl, "UTF-8");
                } catch (Exception e) {
                    Tools.printExceptionInfo(e);
                    return;
                }

                if (orderinfo == null || orderinfo.equals("")) {
                    return;
                }
                Tools.log("orderinfo = " + orderinfo);
                // The decoded string goes to the Ipaynow plugin whole, without being split into
                // pairs.
                paynowplugin.pay(orderinfo);
            }
        });
    }

    /**
     * 分享文字
     * @param senceType 微信消息种类
     * @param text 内容
     */
    public static void shareText(int senceType, String text){
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the shared text followed by the current milliseconds, so "hi" at
        // 1000 ms becomes "hi1000".
        req.transaction = buildTransaction(text);
        req.message = msg;

        // A senceType other than 1 or 2 leaves req.scene at the SDK's default value.
        if(senceType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;//会话
        }
        else if(senceType == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
        }

        wxApi.sendReq(req);
    }

    /**
     * 分享截屏
     * @param senceType 微信消息种类
     * @param path 截屏图片路径
     */
    public static void shareCapture(int senceType, String path){
        // The path must decode to a bitmap, because the size log uses the result right away.
        Bitmap bmp = getRGB565Bitmap(path);
        Tools.log("after compress = " + String.valueOf(bmp.getByteCount() / 1024) + "K");

        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is forced to 100x100 whatever the source's aspect ratio. The source bitmap
        // is recycled right after and must not be touched again.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        // The thumbnail is turned into JPEG bytes and recycled inside bmpToByteArray.
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        Tools.log("thumbBmp data = " + String.valueOf(msg.thumbData.length / 1024) + "K");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;

        if(senceType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;//会话
        }
        else if(senceType == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
        }

        // sendReq only reports whether the request was handed to WeChat. The real share result
        // comes back later through the share broadcast.
        boolean res = wxApi.sendReq(req);
        if(res) {
            Tools.log("share capture success");
        }
        else{
            Tools.log("share capture false");
        }
    }

    /**
     * 分享网页
     * @param senceType
     * @param url
     * @param title
     * @param desc
     */
    public static void shareWebpage(int senceType, String url, String title, String desc){
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        if(senceType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;//会话
        }
        else if(senceType == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
        }

        wxApi.sendReq(req);
    }

    /**
     * 图片格式转换为byte[]
     * @param bmp 图片位图
     * @param needRecycle 是否需要回收
     * @return byte 数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 100 is written with no size cap, so the output size depends only on the
        // image.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Recycling has to wait until compress has read the pixels.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream does nothing, so the catch only logs.
            output.close();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
        return result;
    }

    /**
     * 获取RGB565 格式的图片
     * 存储一个像素所占的字节将由原来的32位变为现在的16位
     * @param imagePath
     * @return
     */
    public static Bitmap getRGB565Bitmap(String imagePath)
    {
        // The image is decoded at full size with 2 bytes per pixel: a 1000x1000 image takes about
        // 2,000,000 bytes instead of 4,000,000 in ARGB_8888.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 读入完整图片，而不只是尺寸
        newOpts.inJustDecodeBounds = false;
        // 内存不足时允许系统回收像素数据
        newOpts.inPurgeable = true;
        // 使一个位图指向一个存储位图的内存
        newOpts.inInputShareable = true;
        // 元素小于预加载位图实际大小的一个采样速度,采样大小将向上舍入到最接近的2的幂。
        newOpts.inSampleSize = 1;// 1 不缩放

        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // decodeFile returns null when the path cannot be decoded, and that null goes back to the
        // caller.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath,newOpts);
        return bitmap;
    }

    private static String buildTransaction(final String type) {
        // A null type gives just the milliseconds, and any other type gets them appended, such as
        // "img1700".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 授权登录
     */
    public static void signIn() {
        // An empty app id is reported as NO_APPID at once, and WeChat is never contacted.
        if("".equals(GlobalStatus.WechatAPPID)) {
            PlatformSDK.onWechatAuthResult(WXAuthCode.NO_APPID.value(), "");
        }
        else{
            SendAuth.Req req = new SendAuth.Req();
            req.state = "shentu";
            // Both scopes are requested in one auth call, and the resulting code arrives later
            // through WXEntryActivity and onReceive.
            req.scope = "snsapi_base,snsapi_userinfo";
            wxApi.sendReq(req);
        }
    }

    /**
     * 微信授权回调
     * @param authResp
     */
    public static void onAuthResponse(SendAuth.Resp authResp) {
        Tools.log("onAuthResponse");

        // A cancel is checked first, then any other non-OK code is a failure. Only ERR_OK passes
        // the auth code on, and the other two cases pass an empty string.
        if(authResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){//用户点击取消
            PlatformSDK.onWechatAuthResult(WXAuthCode.CANCEL.value(), "");
        }
        else if(authResp.errCode != BaseResp.ErrCode.ERR_OK) {
            PlatformSDK.onWechatAuthResult(WXAuthCode.FAILURE.value(), "");
        }
        else {
            Tools.log("wx auth code received");
            PlatformSDK.onWechatAuthResult(WXAuthCode.SUCCESS.value(), authResp.code);
        }
    }
}
