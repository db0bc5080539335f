// Stand-in for the offerwall/video ad service's connect listener.
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
