// Stand-in for the sign-in/social service's access token; the current one is set by a successful
// sign-in and cleared by LoginManager.logOut.
package com.facebook;

import java.util.Date;
import java.util.Set;

public final class AccessToken {
	private static volatile AccessToken current;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
		this.token = token;
		this.userId = userId;
		this.permissions = permissions;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/**
	 * Only sets the field; the SDK also caches and broadcasts it.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Date getExpires() {
		return expires;
	}

	/** A token expiring exactly now counts as expired. */
	public boolean isExpired() {
		return !expires.after(new Date());
	}
}
