package com.zalvidor.shentu.constants;

public class GlobalStatus {
    public static int sServerID = 0;                    // 选中服务器的区域ID
    public static String sServerName = "";
    public static String sGameID = "";                  // 多开版选中的游戏(代理)ID
    public static String sGroupAppID = "";
    public static String sResourceType = "";            // 服务器的资源类型
    public static String sOfficialPath = "";
    public static String sOfficialResourcePath = "";
    public static String sDownResourcePath = "";
    public static String sExtraPath = "";
    public static boolean sEnterGame = false;
    public static boolean sNetworkCanUse = true;
    public static float sNetworkDalay = 0.0F;           // 网络延迟(毫秒)
    public static String sCheckFailureErrorMessage = "";
    public static boolean isEncryptServerList = false;
    public static String WechatAPPID = "";
}
