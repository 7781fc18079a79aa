package com.zalvidor.shentu.constants;

// 微信授权结果, 通过onWechatAuthResult传给游戏
public enum WXAuthCode {
    SUCCESS(0), CANCEL(1), FAILURE(2), NO_APPID(3);

    private final int value;

    WXAuthCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
