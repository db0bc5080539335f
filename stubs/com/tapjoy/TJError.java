// Stand-in for the offerwall/video ad service's request error.
package com.tapjoy;

public class TJError {
	public final String message;

	TJError(String message) {
		this.message = message;
	}
}
