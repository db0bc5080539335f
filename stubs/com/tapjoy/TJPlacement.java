// Stand-in for the offerwall/video ad service's placement: a request answers on a fresh daemon
// thread; it has content only when a test's own call (setNextAnswer) gave that placement some.
// Shown content closes at once, and onContentDismiss comes on another fresh daemon thread.
package com.tapjoy;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TJPlacement {
	private static final Map<String, Boolean> NEXT_ANSWERS = new ConcurrentHashMap<String, Boolean>();

	private final String name;
	private final TJPlacementListener listener;
	private volatile boolean available;
	private volatile boolean ready;

	public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
		this.name = placementName;
		this.listener = listener;
	}

	/** The next request for this placement name gets content (true) or fails (false); without this it gets none. */
	public static void setNextAnswer(String placementName, boolean content) {
		NEXT_ANSWERS.put(placementName, content);
	}

	public void requestContent() {
		onFreshThread(new Runnable() {
			@Override
			public void run() {
				Boolean answer = NEXT_ANSWERS.remove(name);
				if (!Tapjoy.isConnected() || Boolean.FALSE.equals(answer)) {
					listener.onRequestFailure(TJPlacement.this, new TJError("no answer for " + name));
					return;
				}
				available = answer != null;
				ready = available;
				listener.onRequestSuccess(TJPlacement.this);
				if (available) {
					listener.onContentReady(TJPlacement.this);
				}
			}
		});
	}

	public boolean isContentAvailable() {
		return available;
	}

	public boolean isContentReady() {
		return ready;
	}

	public void showContent() {
		if (!ready) {
			return;
		}
		ready = false;
		listener.onContentShow(this);
		onFreshThread(new Runnable() {
			@Override
			public void run() {
				listener.onContentDismiss(TJPlacement.this);
			}
		});
	}

	/** Listener calls may end in Looper.loop(), so each gets a disposable thread. */
	private static void onFreshThread(Runnable r) {
		Thread t = new Thread(r, "tapjoy-placement");
		t.setDaemon(true);
		t.start();
	}
}
