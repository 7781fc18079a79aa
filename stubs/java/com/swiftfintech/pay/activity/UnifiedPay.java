// Stand-in for the SwiftPass pay SDK's UnifiedPay: sendTag tells a waiting mini-program payment that WeChat came
// back; none waits here (MINI_PROGRAM_TAG stays false), so there is nothing to tell.
package com.swiftfintech.pay.activity;

import android.app.Activity;

import com.swiftfintech.pay.MainApplication;

public class UnifiedPay {
    public static void sendTag(Activity activity) {
        MainApplication.MINI_PROGRAM_TAG = false;
    }
}
