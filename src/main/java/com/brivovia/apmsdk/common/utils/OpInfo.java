/*
 * Keeps a bounded queue of operation records per name in one static map and dumps it as JSON. Each
 * record is itself a JSONObject whose setters fill the keys clz, func, time and remark. add
 * appends a record to its name's queue, which is created with a limit of 30 on first use. Dumping
 * a name returns its records and then discards them. Every static method locks the class, so the
 * shared map is only touched under that lock.
 */
package com.brivovia.apmsdk.common.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 支持线程Map，缺省长度为30的记录栈
 */
public final class OpInfo extends JSONObject {

	private static final String CONST_CLASS = "clz";
	private static final String CONST_FUNCTION = "func";
	private static final String CONST_REMARK = "remark";
	private static final String CONST_TIME = "time";
	private static final String CONST_TRACES = "traces";
	private static final String CONST_TNAME = "tname";
	
	private static final HashMap<String, LimitQueue<OpInfo>> traceMap = new HashMap<String, LimitQueue<OpInfo>>();
	
	
	public OpInfo(){
		super();
	}
	
	public OpInfo(String jsonString) throws JSONException {
        super(jsonString);
    }
	
	/**
	 * 加入当前调用栈记录
	 * @param tName
	 * @param info
	 */
	public static synchronized void add(String tName, OpInfo info) {
		
		if (traceMap.containsKey(tName)) {
			LimitQueue<OpInfo> q = traceMap.get(tName);
			q.add(info);
		} else {
			LimitQueue<OpInfo> q = new LimitQueue<OpInfo>(30);
			traceMap.put(tName, q);
			q.add(info);
		}
	}
	
	public static synchronized void removeTrace(String tName) {
		if (traceMap.containsKey(tName)) {
			traceMap.get(tName).clear();
			traceMap.remove(tName);
			
			Log.d("trace", "remove->[" + tName + "]");
		}
	}

    /**
     * 捕获当前调用栈记录
     *
     * @return
     */
    public static synchronized JSONObject dumpTrace(String tName) {

        LimitQueue<OpInfo> traces = traceMap.get(tName);

        JSONObject trace = new JSONObject();
        try {
			// Output shape: {"tname": name, "traces": [record, ...]}, with records in queue
			// iteration order.
			trace.put(CONST_TNAME, tName);
			JSONArray stacks = new JSONArray();

            // a name with no records gives an empty list
            if (traces != null) {
                for (OpInfo info : traces) {
                    stacks.put(info);
                }
            }

            trace.put(CONST_TRACES, stacks);

            // Dropping the queue after the copy means a second dump of the same name gives an
            // empty traces array; the nested synchronized call re-enters the lock already held.
            OpInfo.removeTrace(tName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return trace;
    }

    /**
     * 捕获第一个线程的调用栈记录并清空
     *
     * @return
     */
    public static synchronized JSONArray dumpTrace() {

        Iterator<Map.Entry<String, LimitQueue<OpInfo>>> it = traceMap.entrySet().iterator();

        JSONArray traces = new JSONArray();
        // Only one name is dumped: the first in HashMap iteration order, which is unrelated to
        // insertion order. An empty map yields an empty array.
        if (it.hasNext()) {
            Map.Entry<String, LimitQueue<OpInfo>> entry = it.next();
            String tName = entry.getKey();

            traces.put(dumpTrace(tName));
        }
        return traces;
    }
	
	public void setClz(String className) throws JSONException {
		put(CONST_CLASS, className);
	}

	public void setFunc(String methodName) throws JSONException {
		put(CONST_FUNCTION, methodName);
	}
	
	public void setTime(String time) throws JSONException {
		put(CONST_TIME, time);
	}
	
	public void setRemark(String remark) throws JSONException {
		put(CONST_REMARK, remark);
	}


}
