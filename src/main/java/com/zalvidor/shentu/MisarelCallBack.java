package com.zalvidor.shentu;

import com.misarel.everisk.core.RiskCallBack;
import com.zalvidor.shentu.util.Tools;

// Everisk雷达服务的回调: 心跳交给游戏, 由游戏转给服务器
public class MisarelCallBack implements RiskCallBack {
    @Override
    public void onHeartBeat(int type, int timeout, byte[] data) {
        Tools.log("misarel heartbeat type = " + type);
        // Type, timeout and data are passed on unchanged. Nothing here reads or alters them.
        PlatformSDK.onBancleHeartBeat(type, timeout, data);
    }
}
