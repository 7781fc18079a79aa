package com.zalvidor.shentu.util;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class Tools {
    private static final String TAG = "shentu";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void printExceptionInfo(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    // 多个url用';'分隔
    public static void splitUrlToList(String urls, ArrayList<String> list) {
        if (urls == null) {
            return;
        }
        for (String url : urls.split(";")) {
            url = url.trim();
            if (!url.isEmpty()) {
                list.add(url);
            }
        }
    }

    public static String trimString(String str) {
        return str == null ? null : str.trim();
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("-?[0-9]+");
    }

    // 把XML实体转回字符
    public static String escapeXml(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static String convertByteToMB(long size) {
        return String.format(Locale.US, "%.2f", size / 1024.0 / 1024.0);
    }
}
