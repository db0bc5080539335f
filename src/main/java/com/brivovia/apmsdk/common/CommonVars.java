/*
 * Holds the SDK's process-wide configuration as static fields, which any code can read once
 * initVars has run. initVars first reads device, OS, network and package details through the
 * utility classes, then overwrites the caller-supplied fields from the Bundle. The fields that
 * need phone permission are filled only when HAS_PHONE_PERMISSION is already true at that point.
 * No field is locked except the game-id list, so readers running during initVars can see a mix of
 * old and new values.
 */
package com.brivovia.apmsdk.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.utils.APNUtil;
import com.brivovia.apmsdk.common.utils.DeviceInfoUtil;
import com.brivovia.apmsdk.common.utils.PackageUtil;
import com.brivovia.apmsdk.common.utils.PhoneInfoUtil;
import com.brivovia.apmsdk.common.utils.PhoneNumberUtil;
import com.brivovia.apmsdk.common.utils.SIMCardInfoUtil;
import com.brivovia.apmsdk.common.utils.SystemInfoUtil;
import com.brivovia.apmsdk.iface.SDKError;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommonVars {

    public static final String BIZ_JY = "JY";

    public static final String BIZ_FT = "FT";

    public static final String BIZ_PP = "PP";

    public static final String BIZ_AP = "AP";

    public static final boolean release = false;

    public static final String PACKAGE_NAME_PREFIX = "com.brivovia.payment";


    /**
     * sdk版本号
     */
    public static String SDK_VERSION = "3.5.0.12";

    public static final int MODE_SINGLE_INTEGRATION = 0;
    public static final int MODE_MUTIL_INTEGRATION = 1;

    public static final int GUI_STYLE_0 = 0;
    public static final int GUI_STYLE_1 = 1;

    public static String PHONE_IMSI;
    /**
     * sdk对应的game版本号
     */
    public static String GAME_SDK_VER = "";

    public static String SESSION_ID = "";

    /**
     * 用户验证token
     */
    public static String SERVICE_TICKET = "";

    public static String GAME_BIZ_ID = BIZ_JY;

    //打印调试信息
    public static boolean debugMode = false;

    public static String SIM_OPERATOR;

    /**
     * Set by preparePublicVars and read afterwards by code that has no Context of its own, such as
     * the DNS request task when it builds its User-Agent and network name.
     */
    public static Context context = null;

    public static String EQUIPMENT_MAC;
    public static String EQUIPMENT_OS_NAME = "Android";

    public static String EQUIPMENT_MODEL;

    public static String EQUIPMENT_OS;

    public static String OS_SDK = "";

    public static String NETWORK_TYPE;

    public static String APP_VERSION_CODE;

    //原始包名，未传入时取当前应用包名
    public static String ORIGINAL_PACKNAME = "";
    //游戏应用id
    public static String GAME_ID = "";
    //游戏应用ID列表
    private static List<String> GAME_ID_LIST = Collections.synchronizedList(new LinkedList<String>());
    //用户id
    public static String USER_ID = "";

    public static String SIM_ICCID;

    //sdk的CI
    public static String GAME_SDK_CI = "";

    public static String EQUIPMENT_IMEI;

    public static String PRIVATE_KEY = "";
    public static String PUBLIC_KEY = "";
    public static String CHANNEL_ID = "";

    public static boolean SDK_ACTIVITY_IS_SHOW = false;

    /**
     * 整合模式
     */
    public static int INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;

    /**
     * GUI界面类型
     */
    public static int GUI_STYLE = GUI_STYLE_0;

    /**
     * cty参数
     */
    public static String CTY = "";

    public static boolean HAS_STORAGE_PERMISSION = false;
    /**
     * Must be set before initVars is called, because preparePublicVars checks it only once, at
     * that time.
     */
    public static boolean HAS_PHONE_PERMISSION = false;

    /**
     * Reads the device and system fields before initVars reads the Bundle, so the Bundle values
     * never depend on them. APP_VERSION_CODE holds the version code as a decimal string, for
     * example 12 becomes "12".
     */
    private static void preparePublicVars(Context mContext) {
        context = mContext;

        SIM_OPERATOR = PhoneInfoUtil.getOperator(context);

        EQUIPMENT_MAC = DeviceInfoUtil.getMACAddress(context);
        EQUIPMENT_MODEL = DeviceInfoUtil.getPhoneStyle(context);
        EQUIPMENT_OS = SystemInfoUtil.getSysVersion(context);
        NETWORK_TYPE = APNUtil.getApnName(context);
        OS_SDK = SystemInfoUtil.getSDKVersion(context);
        APP_VERSION_CODE = Integer.toString(PackageUtil.getPackageVersionCode(context));

        // Any Throwable from the permission-bound reads is caught, so a refused permission leaves
        // those fields at their earlier values and does not stop initVars.
        try {
            if (HAS_PHONE_PERMISSION) {
                preparePublicVars4Permission();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 涉及电话权限的变量在这里统一赋值
     */
    private static void preparePublicVars4Permission() {

        // Every value set here is read through a permission-bound query, so this runs only from
        // the guarded call in preparePublicVars.
        EQUIPMENT_IMEI = DeviceInfoUtil.getIMEICode(context);

        PHONE_IMSI = DeviceInfoUtil.getIMSICode(context);

        SIM_ICCID = SIMCardInfoUtil.getSN(context);


        String phoneNumber = SIMCardInfoUtil.getNativePhoneNumber(context);
        // The raw number is passed through the prefix-removal helper before it is stored.
        PHONE_NUMBER = PhoneNumberUtil.removePhoneCountryPrefxi(phoneNumber);
    }


    public static String PHONE_NUMBER;


    /**
     * For every string key, a key that is missing from the Bundle sets its field to null, not back
     * to its initial empty string, because Bundle.getString returns null for an absent mapping.
     */
    public static SDKError initVars(Context mContext, Bundle data) {

        preparePublicVars(mContext);

        debugMode = data.getBoolean("debug_mode", false);
        GAME_SDK_VER = data.getString("game_sdk_ver");

        CHANNEL_ID = data.getString("channel_id");

        // The check and the add run under the list's own lock, so concurrent calls with the same
        // game_id store it only once. The list keeps every distinct id seen across calls, while
        // GAME_ID holds only the latest one.
        synchronized (GAME_ID_LIST) {
            GAME_ID = data.getString("game_id");//储存gameid
            if (!GAME_ID_LIST.contains(GAME_ID)) {
                GAME_ID_LIST.add(GAME_ID);
            }
        }

        String integration_mode = data.getString("integration_mode");
        // Examples: "1" gives 1, "abc" gives MODE_SINGLE_INTEGRATION through the catch, and an
        // empty or missing value also gives MODE_SINGLE_INTEGRATION.
        if (!TextUtils.isEmpty(integration_mode)) {
            try {
                INTEGRATION_MODE = Integer.parseInt(integration_mode);
            } catch (NumberFormatException e) {
                INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
            }
        } else {
            INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
        }

        USER_ID = data.getString("user_id");
        SESSION_ID = data.getString("session_id");
        SERVICE_TICKET = data.getString("service_ticket");
        GAME_BIZ_ID = data.getString("biz_id");
        ORIGINAL_PACKNAME = data.getString("original_packname");
        // When original_packname is empty or absent, the running app's own package name is used,
        // so the field is never left empty after this step.
        if (TextUtils.isEmpty(ORIGINAL_PACKNAME)) {
            ORIGINAL_PACKNAME = context.getPackageName();
        }

        // 只有AP业务读取gui_style，其他情况默认取第一个界面
        String gui_style = data.getString("gui_style");
        // gui_style is used only when biz_id equals AP in any case. For example, "ap" with "1"
        // gives style 1, while "JY" with "1" gives GUI_STYLE_0.
        if (!TextUtils.isEmpty(gui_style) && GAME_BIZ_ID.equalsIgnoreCase(CommonVars.BIZ_AP)) {
            try {
                GUI_STYLE = Integer.parseInt(gui_style);
            } catch (NumberFormatException e) {
                GUI_STYLE = GUI_STYLE_0;
            }
        } else {
            GUI_STYLE = GUI_STYLE_0;
        }

        return null;
    }

}
