// Stand-in for the IPayNow SDK's IpaynowPlugin: IPayNow's pay pages are not reachable here, so every order comes
// back unpaid (respCode "02", cancelled) to the ReceivePayResult that init was given.
package com.ipaynow.plugin.api;

import android.content.Context;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private Context context;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public void pay(String orderInfo) {
        ResponseParams params = new ResponseParams();
        params.respCode = "02";
        params.errorCode = "";
        params.respMsg = "IPayNow is not reachable here";
        if (context instanceof ReceivePayResult) {
            ((ReceivePayResult) context).onIpaynowTransResult(params);
        }
    }
}
