// Stand-in for the sign-in/social service's graph error: the HTTP status (-1 when the request
// failed to go out) and what came with it.
package com.facebook;

public class FacebookRequestError {
	private final int status;
	private final String message;

	FacebookRequestError(int status, String message) {
		this.status = status;
		this.message = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError{status=" + status + ", message=" + message + "}";
	}
}
