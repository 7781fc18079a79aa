// Stand-in for the IPayNow SDK's ResponseParams: a payment's result; respCode 00 paid, 01 failed, 02 cancelled,
// 03 unknown.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
