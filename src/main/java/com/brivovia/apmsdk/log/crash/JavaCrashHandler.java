/*
 * Installs a process-wide handler for uncaught Java exceptions. It records the stack trace as a
 * fatal JAVA log entry and then passes the crash on. init must run first: it saves the previous
 * default handler and puts the single instance in its place. uncaughtException later forwards to
 * that saved handler or kills the process.
 */
package com.brivovia.apmsdk.log.crash;

import android.content.Context;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.StringUtils;
import com.brivovia.apmsdk.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

	private static JavaCrashHandler sInstance = new JavaCrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

	private JavaCrashHandler() {

	}

	public static JavaCrashHandler getInstance() {
		return sInstance;
	}

	public void init(Context ctx) {
		mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(sInstance);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		ex.printStackTrace();

		// Failures while recording are caught, so the crash still reaches the previous handler.
		try {
			StringWriter stringWriter = new StringWriter();
			ex.printStackTrace(new PrintWriter(stringWriter));
			String str = stringWriter.toString();
			Logger.f("JAVA", "", StringUtils.formatStackInfo(str), false, CommonVars.GAME_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The sInstance check stops a second init call from making the handler forward to itself
		// without end. With no other handler, the process is killed so it does not keep running
		// after the crash.
		if (mDefaultCrashHandler != null && mDefaultCrashHandler != sInstance) {
			mDefaultCrashHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}
}
