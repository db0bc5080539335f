/*
 * Holds one shared callback that starts the SDK when it receives code 3, once init has given it a
 * context, intent and result listener. On that code it flags the intent, copies the incoming
 * bundle's entries into it as strings and calls SDKCore.initSDK. Any SDKError is reported to the
 * listener. Every code returns a fresh empty bundle.
 */
package com.brivovia.payment.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.payment.face.listener.CallbackListener;

import java.util.Set;

/**
 * sdk回调,业务逻辑位于此
 * 
 *
 */
public class SdkInitListener implements CallbackListener<Bundle, Bundle> {
    /**
     * Created lazily by getSdkListener and shared by every caller, so a later init overwrites the
     * context, intent and listener of an earlier one.
     */
    private static SdkInitListener _sdklistener = null;
    private Context context = null;
    private Intent intent = null;
    private SDKCallbackListener listener = null;

    public static SdkInitListener getSdkListener() {
        if(_sdklistener == null){
            _sdklistener = new SdkInitListener();
        }
        return _sdklistener;
    }

    public SdkInitListener init(Context context, Intent intent, SDKCallbackListener listener){
        this.context = context;
        this.intent = intent;
        this.listener = listener;
        return _sdklistener;
    }

    @Override
    public Bundle callback(int listenerCode, Bundle data) {
        Bundle _backdata = new Bundle();
        switch (listenerCode) {
            case 3:
            /**
             * 权限检查通过后把SDK参数放入intent并初始化SDK
             */
                if (intent != null)
                    intent.putExtra("checked_permission_m", true);

                if (data != null) {
                    // Each key is read with getString and stored with the String form of putExtra.
                    Set<String> _keySet = data.keySet();
                    for (String key : _keySet) {
                        String _value = data.getString(key);
                        intent.putExtra(key, _value);
                    }
                }

                try {
                    // context must be an Activity or this cast throws ClassCastException; an
                    // SDKError is passed to the listener given to init.
                    SDKCore.initSDK((Activity) context, intent, listener);
                } catch (SDKError e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onErrorResponse(e);
                }
                break;
            default:
                break;
        }
        // No code fills this bundle, so callers always get an empty one.
        return _backdata;
    }
}
