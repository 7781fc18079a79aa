/*
 * Posts tracking events as JSON to fixed endpoints through OkHttpUtil. Both methods build the same
 * fields: device brand and model, OS release, a timestamp, a version and the IMEI from
 * MainApplication. Each adds an MD5 signature over a subset of those fields and posts the JSON.
 * Any exception thrown inside the try block is caught and logged instead of reaching the caller.
 */
package com.zalvidor.shentu.manager;

import android.os.Build;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.OkHttpUtil;
import com.zalvidor.shentu.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TrackingManager {
    private static TrackingManager instance = null;
    private TrackingManager() { }
    public static TrackingManager getInstance() {
        if (null == instance)
        {
            instance = new TrackingManager();
        }
        return instance;
    }

    public void uploadMultiAppStart() {
        // The value sent as hwid is the current local time, formatted as year-month-day
        // hour:minute:second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String hwid = simpleDateFormat.format(new Date());
        String device = Build.BRAND + Build.MODEL;
        String device_type = "移动";
        String os = "Android " + Build.VERSION.RELEASE;
        String user_name = "NULL";
        String agent = "NULL";
        String group = "NULL";
        String area_id = "0";
        // Type "2" and sub_type "1" are fixed for this event. The user, agent, group, error and
        // info fields are sent as the literal text "NULL".
        String type = "2";
        String sub_type = "1";
        String version_num = String.valueOf(AppInfo.getInstance().getClientVersion());
        String error_stack = "NULL";
        String info = "NULL";
        String game_type = "神途";
        String unique_code = MainApplication.getInstance().getIMEI();

        // The signature covers only these ten pairs, in this exact order with group after info,
        // joined by '&' and not URL-encoded. version_num, user_name, device_type, error_stack and
        // unique_code are left out, so a verifier must rebuild this string exactly.
        String signSource = "agent=" + agent + "&area_id=" + area_id + "&device=" + device +
                "&hwid=" + hwid + "&info=" + info + "&group=" + group +
                "&os=" + os + "&sub_type=" + sub_type + "&type=" + type + "&game_type=" + game_type;

        String sign = MD5Util.getStrMD5(signSource);

        try {
            JSONObject object = new JSONObject();
            object.put("hwid", hwid);
            object.put("device", device);
            object.put("device_type", device_type);
            object.put("os", os);
            object.put("user_name", user_name);
            object.put("agent", agent);
            object.put("group", group);
            object.put("area_id", area_id);
            object.put("type", type);
            object.put("sub_type", sub_type);
            object.put("version_num", version_num);
            object.put("error_stack", error_stack);
            object.put("info", info);
            object.put("game_type", game_type);
            object.put("sign", sign);
            object.put("unique_code", unique_code);

            Tools.log("json = " + object.toString());

            // JSONObject.put can throw JSONException, which the catch below logs. A failed put
            // ends the method before anything is posted.
            OkHttpUtil.getInstance().postJson("https://tracking.example/api/startoverCount.php", object.toString());
        }
        catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    /**
     * Reports a download error as type "3", with the sub type, agent, group, area, info and error
     * stack supplied by the caller. It uses the same field order and signing scheme as
     * uploadMultiAppStart.
     */
    public void uploadDownloadErrorInfo(String sub_type, String agent, String group, String area_id, String info, String error_stack) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String hwid = simpleDateFormat.format(new Date());
        String device = Build.BRAND + Build.MODEL;
        String device_type = "移动";
        String os = "Android " + Build.VERSION.RELEASE;
        String user_name = "NULL";
        String type = "3";
        // This event sends the version name, whereas uploadMultiAppStart sends getClientVersion.
        String version_num = AppInfo.getInstance().getVersionName();
        String game_type = "神途";
        String unique_code = MainApplication.getInstance().getIMEI();

        String signSource = "agent=" + agent + "&area_id=" + area_id + "&device=" + device +
                "&hwid=" + hwid + "&info=" + info + "&group=" + group +
                "&os=" + os + "&sub_type=" + sub_type + "&type=" + type + "&game_type=" + game_type;

        String sign = MD5Util.getStrMD5(signSource);

        try {
            JSONObject object = new JSONObject();
            object.put("hwid", hwid);
            object.put("device", device);
            object.put("device_type", device_type);
            object.put("os", os);
            object.put("user_name", user_name);
            object.put("agent", agent);
            object.put("group", group);
            object.put("area_id", area_id);
            object.put("type", type);
            object.put("sub_type", sub_type);
            object.put("version_num", version_num);
            object.put("error_stack", error_stack);
            object.put("info", info);
            object.put("game_type", game_type);
            object.put("sign", sign);
            object.put("unique_code", unique_code);

            Tools.log("json = " + object.toString());

            OkHttpUtil.getInstance().postJson("https://tracking.example/api//loginMsg.php", object.toString());
        }
        catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }
}
