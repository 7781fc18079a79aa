// Stand-in for the Everisk SDK's RiskStubAPI: keeps one callback per service Type; initMisarelEverisk starts the
// crash controller and the SDK; misarelSetGuid (the player's guid) then sends each registered service's heartbeat
// once, at once (the SDK would repeat it; nothing here outlives the call).
package com.misarel.everisk.core;

import android.content.Context;

import com.misarel.everisk.core.crash.CrashController;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class RiskStubAPI {
    public static final int HEARTBEAT_TIMEOUT = 60000;
    private static final Map<Type, RiskCallBack> services = new EnumMap<Type, RiskCallBack>(Type.class);
    private static boolean started = false;

    public static synchronized void registerService(RiskCallBack callBack, Type type) {
        services.put(type, callBack);
    }

    public static synchronized boolean initMisarelEverisk(Context context, String share) {
        CrashController.getInstance().init();
        started = true;
        return true;
    }

    public static synchronized void misarelSetGuid(long guid) {
        if (!started) {
            return;
        }
        byte[] data = ("guid=" + guid).getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<Type, RiskCallBack> service : services.entrySet()) {
            service.getValue().onHeartBeat(service.getKey().value(), HEARTBEAT_TIMEOUT, data);
        }
    }
}
