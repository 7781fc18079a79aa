package com.zalvidor.shentu.util;

import android.net.Uri;

import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.Config;

import java.net.InetSocketAddress;
import java.net.Socket;

public class PingUtil {
    // 连接配置中的更新服务器, 记录网络是否可用和延迟(毫秒)
    public static void ping() {
        Uri uri = Uri.parse(Config.getInstance().getClientVersionURL());
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
            GlobalStatus.sNetworkDalay = System.currentTimeMillis() - start;
            GlobalStatus.sNetworkCanUse = true;
        } catch (Exception e) {
            GlobalStatus.sNetworkCanUse = false;
        }
    }
}
