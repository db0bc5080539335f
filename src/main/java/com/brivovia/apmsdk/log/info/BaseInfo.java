/*
 * Builds the JSON snapshot sent once at startup, with device, sim, config, app and sdk sections
 * under a version tag. formatBaseInfo calls one protected builder per section and passes each the
 * same SystemProxy, which supplies the identity, carrier and app values. Screen, storage and sdk
 * values come from CommonVars.context and the utility classes instead. Each builder catches its
 * own exceptions and returns whatever it filled before the failure, so one failing lookup cuts
 * short only its own section. A subclass can override a single builder to change one section.
 */
package com.brivovia.apmsdk.log.info;

import android.os.Build;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.SharePreferenceCustom;
import com.brivovia.apmsdk.common.utils.DeviceInfoUtil;
import com.brivovia.apmsdk.common.utils.FileUtil;
import com.brivovia.apmsdk.common.utils.MCCCode;
import com.brivovia.apmsdk.common.utils.PackageUtil;
import com.brivovia.apmsdk.common.utils.StorageUtil;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.payment.sdk.NativeApi;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 启动的时候需要上传的一些基础数据
 */
public class BaseInfo {

    /**
     * Schema version of the snapshot, written as the string "1" under the "ver" key.
     */
    public static final int VERSION = 1;

    /**
     * 格式化数据
     */
    public JSONObject formatBaseInfo(LogContext.SystemProxy systemProxy) {
        JSONObject json = new JSONObject();
        // The section builders catch their own exceptions, so this catch only sees a failure from
        // put itself.
        try {
            json.put("ver", VERSION + "");
            json.put("device", getDeviceParams(systemProxy));
            json.put("sim", getSimParams(systemProxy));
            json.put("config", getConfigParams(systemProxy));
            json.put("app", getAppParams(systemProxy));
            json.put("sdk", getSdkParams(systemProxy));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取设备的一些参数
     */
    protected JSONObject getDeviceParams(LogContext.SystemProxy systemProxy) {
        JSONObject json = new JSONObject();
        try {
            json.put("os", systemProxy.getOSName());
            json.put("osver", systemProxy.getOSVersion());
            json.put("api", Build.VERSION.SDK_INT + "");
            json.put("screen", DeviceInfoUtil.getScreenPixels(CommonVars.context));
            json.put("ram", StorageUtil.getRamSize());
            // Internal and external free space pass through StorageUtil.formatSize before they are
            // stored, while ram is stored as StorageUtil.getRamSize returns it.
            String inmen = StorageUtil.formatSize(StorageUtil.getInternalStorageAvaliableSize(CommonVars.context));
            json.put("inmem", inmen);
            String exmen = StorageUtil.formatSize(StorageUtil.getExternalStorageAvaliableSize(CommonVars.context));
            json.put("exmem", exmen);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("product", Build.PRODUCT);
            json.put("device", Build.DEVICE);
            json.put("imei", systemProxy.getIMEI());
            json.put("mac", systemProxy.getMac());
            json.put("display", Build.DISPLAY);
            json.put("brand", Build.BRAND);
            json.put("abi", Build.CPU_ABI);
            json.put("abi2", Build.CPU_ABI2);
            json.put("dpi", DeviceInfoUtil.getScreenDpi(CommonVars.context) + "");
            json.put("opengl", DeviceInfoUtil.getVersionFromPackageManager(CommonVars.context) + "");// 获取opengl版本号
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取sim卡的一些信息 5
     */
    protected JSONObject getSimParams(LogContext.SystemProxy systemProxy) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", systemProxy.getPhoneNumber());
            json.put("imsi", systemProxy.getIMSI());
            json.put("iccid", systemProxy.getICCID());
            json.put("simoper", systemProxy.getSimOperator());
            // The first three digits of a SIM operator code form the mobile country code, so an
            // operator string "31026" gives the key 310 for MCCCode.array. A shorter string skips
            // countryiso. A non-numeric prefix throws NumberFormatException, which ends this
            // section with the four keys above already set.
            if (systemProxy.getSimOperator().length() >= 3) {
                json.put("countryiso", MCCCode.array.get(Integer.valueOf(systemProxy.getSimOperator().substring(0, 3))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取应用的参数 7
     */
    protected JSONObject getAppParams(LogContext.SystemProxy systemProxy) {
        JSONObject json = new JSONObject();
        try {
            json.put("ci", systemProxy.getSDKCI());
            // biz_id is left out entirely when it is null or empty, rather than sent blank.
            if (!TextUtils.isEmpty(systemProxy.getBizId())) {
                json.put("biz_id", systemProxy.getBizId());
            }
            json.put("appid", systemProxy.getGameId());
            json.put("gamesdkver", systemProxy.getGameSDKVersion());
            // The package name is read once and reused to look up the version name from the same
            // context.
            final String pkgname = PackageUtil.getPkgName(systemProxy.getContext());
            json.put("pkgname", pkgname);
            json.put("verName", PackageUtil.getPackageVersionName(systemProxy.getContext(), pkgname));
            json.put("chid", systemProxy.getChannelId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取sdk的一些信息
     */
    protected JSONObject getSdkParams(LogContext.SystemProxy systemProxy) {
        JSONObject json = new JSONObject();
        try {
            json.put("shell", FileUtil.getVersionFromAssetsFile(CommonVars.context));
            json.put("sdkver", CommonVars.SDK_VERSION);
            json.put("sover", NativeApi.getVersion());
            // Both timestamps are stored as whatever SharePreferenceCustom returns for these
            // user-data keys.
            json.put("first_used_t", SharePreferenceCustom.getUserdata(CommonVars.context, "firstTimeUsed"));
            json.put("upgrade_t", SharePreferenceCustom.getUserdata(CommonVars.context, "onlineUpdateTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取一些配置信息
     */
    protected JSONObject getConfigParams(LogContext.SystemProxy systemProxy) {
        JSONObject json = new JSONObject();
        try {
            // language is a display name in the default locale, while country is the short code.
            // timezone passes false for daylight time, so it uses the standard-time short name.
            json.put("language", Locale.getDefault().getDisplayLanguage());
            json.put("country", Locale.getDefault().getCountry());// CN
            json.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));// 东八区 GMT+08:00
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
