package com.solnotec.jinhua;

import com.facebook.AccessToken;

/**
 * Called with the access token once a login result is available, or with null when the login is
 * cancelled or fails.
 */
public interface FacebookCallBack {
	
	void execute( AccessToken accesstoken );
}
