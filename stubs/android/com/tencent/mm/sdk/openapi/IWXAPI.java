/*
 * Stand-in for the WeChat SDK's app interface (com.tencent.mm.sdk.openapi.IWXAPI), made by
 * WXAPIFactory. Only the members the cashier desk calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	/** Registers the app id with WeChat; true when WeChat took it. */
	boolean registerApp(String appId);

	/** Hands a payment request to WeChat; true when WeChat took it. */
	boolean sendReq(PayReq req);
}
