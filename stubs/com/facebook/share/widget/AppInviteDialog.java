// Stand-in for the sign-in/social service's app invite dialog: goes out with
// startActivityForResult (extras applink_url, preview_image_url); the answer comes back through
// the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	static final int REQUEST_CODE = 0xFB04;
	private final Activity activity;

	public AppInviteDialog(Activity activity) {
		this.activity = activity;
	}

	/** The stand-in's dialog is always there. */
	public static boolean canShow() {
		// The real canShow answers by what the device supports.
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		new AppInviteDialog(activity).show(content);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
			@Override
			public Result read(Intent data) {
				return new Result();
			}
		});
	}

	public void show(AppInviteContent content) {
		Intent intent = new Intent("com.facebook.share.APP_INVITE")
				.putExtra("applink_url", content.getApplinkUrl())
				.putExtra("preview_image_url", content.getPreviewImageUrl());
		CallbackManager.startForResult(activity, intent, REQUEST_CODE);
	}

	public static final class Result {
	}
}
