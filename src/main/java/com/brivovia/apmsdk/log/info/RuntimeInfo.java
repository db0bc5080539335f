/*
 * Builds the periodic runtime JSON snapshot: CPU, memory and storage figures, network state and,
 * when requested, a trace dump, all under a version tag. formatRuntimeInfo combines the two
 * section builders, and each builder catches its own errors, so a failure leaves only that section
 * partial.
 */
package com.brivovia.apmsdk.log.info;

import android.content.Context;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.common.utils.OpInfo;
import com.brivovia.apmsdk.common.utils.RuntimeSystemUtils;
import com.brivovia.apmsdk.common.utils.StorageUtil;
import com.brivovia.apmsdk.common.utils.TraceRecord;

import org.json.JSONObject;

/**
 * 运行时需要上传的一些数据
 * @see BaseInfo
 */
public class RuntimeInfo {

    public static final int VERSION = 1;

    /**
     * 格式化数据
     */
    public JSONObject formatRuntimeInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("ver", VERSION + "");
            json.put("device", getDeviceParams());
            json.put("net", getNetworkParams(context));
            // The trace goes out once each time TraceRecord.SEND is raised. The flag is cleared
            // only after dumpTrace and put both succeed, so if either throws, the flag stays set
            // and the next snapshot tries again.
            if (TraceRecord.SEND) {
                json.put("trace", OpInfo.dumpTrace());
                TraceRecord.SEND = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取设备的一些参数
     */
    protected JSONObject getDeviceParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("cpu_rate", RuntimeSystemUtils.readCpuUsageRate());
            json.put("ram_free", RuntimeSystemUtils.getSysRamFreeMemSize(CommonVars.context));
            String inmen = StorageUtil.formatSize(StorageUtil.getInternalStorageAvaliableSize(CommonVars.context));
            json.put("inmem", inmen);
            // sdcard is sent as the string "true" or "false".
            json.put("sdcard", StorageUtil.isSDCardAvaliable() + "");
            String exmen = StorageUtil.formatSize(StorageUtil.getExternalStorageAvaliableSize(CommonVars.context));
            json.put("exmem", exmen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取网络相关参数
     */
    protected JSONObject getNetworkParams(Context context) {
        JSONObject json = new JSONObject();
        try {
            // All three values read CommonVars.context. apn joins NETWORK_TYPE with the subtype
            // name in parentheses, so type X and subtype Y give "X(Y)".
            json.put("rssi", NetWorkInfoUtil.getRssi(CommonVars.context) + "");
            json.put("connected", NetWorkInfoUtil.isNetworkAvailableAndConnected(CommonVars.context) + "");
            json.put("apn", CommonVars.NETWORK_TYPE + "(" + NetWorkInfoUtil.getSubTypeName(CommonVars.context) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
