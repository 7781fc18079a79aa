package com.zalvidor.shentu.sdk.ali;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.constants.PayPlatformType;
import com.zalvidor.shentu.util.Tools;

import java.util.Map;

// 支付宝支付: PayTask在工作线程中运行(它会等待支付宝), 结果状态(9000成功, 6001取消...)回到主线程交给游戏
public class AliPayActivity {
    private static Activity mActivity;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void pay(final String orderInfo) {
        if (mActivity == null || orderInfo == null || orderInfo.equals("")) {
            Tools.log("alipay order not sent");
            return;
        }
        final Activity activity = mActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final String status = result.get("resultStatus");
                Tools.log("alipay resultStatus = " + status + " memo = " + result.get("memo"));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlatformSDK.onPayResult(PayPlatformType.ALIPAY.value(), status);
                    }
                });
            }
        }).start();
    }
}
