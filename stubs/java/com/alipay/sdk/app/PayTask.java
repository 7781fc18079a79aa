// Stand-in for Alipay's PayTask: Alipay's pages are not reachable here, so every order comes back unpaid:
// resultStatus "6001" (cancelled), as payV2 answers on the calling (worker) thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not reachable here");
        return result;
    }
}
