// Stand-in for the SwiftPass pay SDK's MainApplication: its trade types and MINI_PROGRAM_TAG, which is true
// while a WeChat mini program pays; no mini program is opened here, so it stays false.
package com.swiftfintech.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
    public static final String PAY_MINI_PROGRAM = "pay.weixin.miniprogram";

    public static boolean MINI_PROGRAM_TAG = false;
}
