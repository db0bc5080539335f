/*
 * Stores string values in one private SharedPreferences file named by SERVICE_MEM_FILE_NAME and
 * reads them back; the constants are the keys used with it. Both methods lock on the class, so a
 * save and a read never overlap in this process.
 */
package com.brivovia.apmsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharePreferenceCustom {

    public static final String FIRST_TIME_USED = "firstTimeUsed";
    public static final String SERVICE_MEM_FILE_NAME = "serviceMemory";
    public static final String FIRST_INSTALL_TIME = "firstInstallTime";
    public static final String IS_SER_DES_NORMAL = "GlobalVars.isServiceDestroyNormal";

    /**
     * 在线参数更新成功的时间戳
     */
    public final static String ONLINE_UPDATE_TIME = "onlineUpdateTime";

    public synchronized static void saveUserdata(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SERVICE_MEM_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes to storage before returning, so a getUserdata call that follows sees the
        // value.
        editor.commit();
    }

    public synchronized static String getUserdata(Context context, String userdataKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SERVICE_MEM_FILE_NAME, Context.MODE_PRIVATE);
        String data = sharedPreferences.getString(userdataKey, "");
        // A missing key and a stored empty string both come back as "", so callers cannot tell
        // them apart.
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        return data;
    }

}
