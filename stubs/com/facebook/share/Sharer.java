// Stand-in for the sign-in/social service's sharing result type.
package com.facebook.share;

public interface Sharer {
	/**
	 * Empty here; the real Result carries the post id (getPostId).
	 */
	final class Result {
	}
}
