// Stand-in for the sign-in/social service's error: carries the message of an error answer.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
