// Stand-in for the IPayNow SDK's ReceivePayResult: the activity that takes IPayNow's payment results.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams params);
}
