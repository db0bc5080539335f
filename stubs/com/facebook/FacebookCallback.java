// Stand-in for the sign-in/social service's result callback; CallbackManager calls it on the main thread.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
