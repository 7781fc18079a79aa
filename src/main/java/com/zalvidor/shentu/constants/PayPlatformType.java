package com.zalvidor.shentu.constants;

// 游戏调用PlatformSDK.pay时传入的支付平台
public enum PayPlatformType {
    WECHAT(1), ALIPAY(2), WECHAT_MINI(3), WECHAT_NOW_PAY_WAP(4);

    private final int value;

    PayPlatformType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
