/*
 * Starts the ads SDK once when the application process is created.
 */
package com.solnotec.jinhua;

import android.app.Application;

import com.ucweb.union.ads.UnionAdsSdk;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialize Union Ads SDK
		UnionAdsSdk.start(this);
	}
	

}
