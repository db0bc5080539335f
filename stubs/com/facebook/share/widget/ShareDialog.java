// Stand-in for the sign-in/social service's share dialog: goes out with startActivityForResult
// (extras url, quote, hashtag); the answer comes back through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	static final int REQUEST_CODE = 0xFB02;
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<Sharer.Result>() {
			@Override
			public Sharer.Result read(Intent data) {
				// This Result carries nothing, unlike the public Sharer.Result, which gives the id
				// of the post.
				return new Sharer.Result();
			}
		});
	}

	public void show(ShareLinkContent content) {
		Intent intent = new Intent("com.facebook.share.SHARE")
				.putExtra("url", String.valueOf(content.getContentUrl()))
				.putExtra("quote", content.getQuote())
				.putExtra("hashtag", content.getShareHashtag() == null ? null : content.getShareHashtag().getHashtag());
		CallbackManager.startForResult(activity, intent, REQUEST_CODE);
	}
}
