// Stand-in for the sign-in/social service's LoginManager: a sign-in goes out with
// startActivityForResult; an OK answer carries access_token, user_id, permissions and expires
// (millis), and its token becomes the current one.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {
	static final int REQUEST_CODE = 0xFB01;
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/** One login callback per manager: a later call replaces it. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
			@Override
			public LoginResult read(Intent data) {
				ArrayList<String> permissions = data.getStringArrayListExtra("permissions");
				AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
						permissions == null ? null : new HashSet<String>(permissions), new Date(data.getLongExtra("expires", 0)));
				AccessToken.setCurrentAccessToken(token);
				return new LoginResult(token);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent("com.facebook.login.SIGN_IN")
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		CallbackManager.startForResult(activity, intent, REQUEST_CODE);
	}

	public void logOut() {
		// Clears only the token here; the real logOut also clears the current Profile.
		AccessToken.setCurrentAccessToken(null);
	}
}
