// Stand-in for the game engine's host activity: a plain Activity (no native library, no GL view)
// with one daemon "GL" thread on which script work runs.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity {
	private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GL");
		t.setDaemon(true);
		return t;
	});

	/** Runs the task on the script thread, in the order queued, from any thread. */
	public static void runOnGLThread(Runnable task) {
		GL_THREAD.execute(task);
	}
}
