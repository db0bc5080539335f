// Stand-in for the sign-in/social service's graph request methods: only GET is used.
package com.facebook;

public enum HttpMethod {
	/**
	 * Only GET here; the real enum also has POST and DELETE.
	 */
	GET
}
