// Stand-in for the sign-in/social service's graph response: the raw body and, on a non-2xx answer
// or an I/O failure, an error.
package com.facebook;

public class GraphResponse {
	private final String rawResponse;
	private final FacebookRequestError error;

	GraphResponse(String rawResponse, FacebookRequestError error) {
		this.rawResponse = rawResponse;
		this.error = error;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
