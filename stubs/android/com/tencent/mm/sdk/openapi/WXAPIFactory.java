/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). There is no
 * WeChat app on this device, so the IWXAPI it makes takes nothing: registerApp and sendReq answer
 * false and no payment is made (unpaid).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Log.i("WXAPIFactory", "WeChat stand-in: no WeChat app, prepay id " + req.prepayId + " left unpaid");
				return false;
			}
		};
	}
}
