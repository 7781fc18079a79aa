// Stand-in for the SwiftPass pay SDK's PayPlugin: the WeChat H5 page and the mini program that it would open are
// not reachable here, so every order comes back unpaid at once, as the SDK answers: the activity's
// onActivityResult gets an intent whose "resultCode" is "cancel".
package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.swiftfintech.pay.bean.RequestMsg;

import java.lang.reflect.Method;

public class PayPlugin {
    private static final int REQUEST_CODE = 0x5f1;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Log.i("SwiftPass", "unifiedH5Pay " + msg.getTradeType() + ": not paid");
        Intent data = new Intent().putExtra("resultCode", "cancel");
        try {
            Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            result.setAccessible(true);
            result.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
