// Stand-in for the engine's script bridge: instead of the script VM it records each call of a
// script function (id, value) and each release, so the start launcher and tests can read them.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	private static final List<String> RECORD = new ArrayList<String>();

	/** Calls script function id with value; recorded as "call id value". */
	public static synchronized int callScriptFunction(int id, String value) {
		RECORD.add("call " + id + " " + value);
		// Always 0; the real bridge returns the function's result.
		return 0;
	}

	/** Drops the script function; recorded as "release id". Unknown or repeated ids are harmless. */
	public static synchronized int releaseLuaFunction(int id) {
		RECORD.add("release " + id);
		return 0;
	}

	/** What the script has received so far, oldest first. */
	public static synchronized List<String> record() {
		return new ArrayList<String>(RECORD);
	}
}
