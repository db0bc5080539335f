/*
 * Supplies the base-info block shared by its subclasses, built on each call from a new BaseInfo
 * and the system proxy. Subclasses provide getType, the key under which each entry's message is
 * stored.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.info.BaseInfo;

import org.json.JSONObject;

/**
 * 以msg:detail方式记录数据
 */
public abstract class MessageDetailLogFormatter extends JsonLogFormatter {

    public MessageDetailLogFormatter(int logType) {
        super(logType);
    }

    @Override
    protected JSONObject formatBaseParams(LogContext.SystemProxy system) {
        final BaseInfo base = new BaseInfo();
        return base.formatBaseInfo(system);
    }

    protected abstract String getType();

}
