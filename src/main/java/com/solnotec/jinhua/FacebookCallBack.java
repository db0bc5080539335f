package com.solnotec.jinhua;

import com.facebook.AccessToken;

/**
 * Called with the access token once a login result is available.
 */
public interface FacebookCallBack {
	
	void execute( AccessToken accesstoken );
}
