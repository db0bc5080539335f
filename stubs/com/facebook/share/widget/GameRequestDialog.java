// Stand-in for the sign-in/social service's game request dialog: goes out with
// startActivityForResult (extras recipients, message, data); an OK answer may carry a "request" id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public class GameRequestDialog {
	static final int REQUEST_CODE = 0xFB03;
	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
			@Override
			public Result read(Intent data) {
				return new Result(data.getStringExtra("request"));
			}
		});
	}

	public void show(GameRequestContent content) {
		Intent intent = new Intent("com.facebook.share.GAME_REQUEST")
				.putStringArrayListExtra("recipients", new ArrayList<String>(content.getRecipients()))
				.putExtra("message", content.getMessage())
				.putExtra("data", content.getData());
		CallbackManager.startForResult(activity, intent, REQUEST_CODE);
	}

	/**
	 * The real Result also gives the recipients (getRequestRecipients); this one keeps only the
	 * id.
	 */
	public static final class Result {
		private final String requestId;

		private Result(String requestId) {
			this.requestId = requestId;
		}

		/** null when nothing was sent. */
		public String getRequestId() {
			return requestId;
		}
	}
}
