/*
 * Bridges game scripts to a payment SDK through static state. setContext stores the activity and
 * initializes the SDK with the app id and debug flag, so it must run before doSdkPay or onDestory
 * use the context. doSdkPay remembers one script callback id and starts a payment. When the SDK
 * reports type 101 with status 1, it calls that handler once with "0" and then resets the id.
 * onDestory exits the SDK.
 */
package com.solnotec.jinhua;

import android.content.Intent;
import android.util.Log;

import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKCore;
import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.apmsdk.common.CommonVars;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UcBridge {
	private static Cocos2dxActivity context;
	/**
	 * A value above zero marks a pending script callback. It becomes -1 after firing, so repeated
	 * success reports do not call it again.
	 */
	private static int payCallbackId;
	private static String APP_ID ="YOUR_UC_APP_ID";
	
	public static void setContext(Cocos2dxActivity context_){
		android.util.Log.i("UCSDK", "setContext");
		context = context_;
		init();
	}
	
	private static void init(){
		android.util.Log.i("UCSDK", "init");
		Intent intent = new Intent();
		intent.putExtra("app_id", APP_ID);
		intent.putExtra("debug_mode", CommonVars.debugMode);
		try {
			SDKCore.initSDK(context, intent, new SDKCallbackListener() {

				@Override
				public void onSuccessful(int errorCode, Response response) {

					String message = response.getMessage();
					int status = response.getStatus();

					if (status == 1) {
					}

					int sid = response.getType();
					android.util.Log.v("UCSDK", String.valueOf(errorCode) + "|" + status + "|" + sid);
				}

				@Override
				public void onErrorResponse(SDKError error) {
					android.util.Log.v("", "");
					android.util.Log.i("UCSDK", "fail");
				}
			});
		} catch (SDKError e) {
			e.printStackTrace();
			android.util.Log.i("UCSDK", "err");
		} 
		
	}
	
	public static void doSdkPay(int callbackId, String orderid, String productId, String cburl, String attachInfo){
		// Only one callback is remembered; a new payment overwrites the previous id.
		payCallbackId = callbackId;
		Intent intent = new Intent();
		intent.putExtra("app_name", "Teen Patti");
		intent.putExtra("cp_order_id", orderid);
		intent.putExtra("product_id", productId);
		intent.putExtra("notify_url", cburl);
		intent.putExtra("attach_info", attachInfo);
		try {
			SDKCore.pay(context, intent,
					new SDKCallbackListener() {

						@Override
						public void onSuccessful(int errorCode, Response response) {
							Log.i("doSdkPay===", "successful");
							// For example, with callback 7, a response of type 101 and status 1
							// sends "0" to handler 7. Any other type or status leaves the callback
							// pending.
							if(payCallbackId > 0){
								int status = response.getStatus();
								boolean success = status == 1;
								if (response.getType() == 101 && success){
									Helper.executeScriptHandler(payCallbackId, "0", false);
									payCallbackId = -1;
								}
							}
						}

						@Override
						public void onErrorResponse(SDKError error) {
							Log.i("doSdkPay===", "error");
							Log.v("", "");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public static void onDestory(){
		// Uses the activity stored by setContext.
		SDKCore.exitSDK(context);
	}

}
