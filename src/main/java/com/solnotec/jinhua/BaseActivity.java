/*
 * Adds a home-screen shortcut for an activity class at most once, recording in the calling
 * activity's private preferences that the install broadcast was sent; the activity's own onCreate
 * only defers to Cocos2dxActivity.
 */
package com.solnotec.jinhua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BaseActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static <T extends Activity> void createShortCut(int iconResourceId,String name,Activity thisActivity,Class<T> cls) {
		SharedPreferences shortCutInfo = thisActivity.getPreferences(Context.MODE_PRIVATE);
		// The flag lives in the preferences of thisActivity's own class, so a call from a
		// different activity sends the broadcast again.
		boolean isShortCutExist = shortCutInfo.getBoolean("KEY_SHORCUT_EXIST",false);

		if(!isShortCutExist)
		{
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// A false "duplicate" asks the launcher not to add a second icon with the same name.
			shortcutintent.putExtra("duplicate", false);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(thisActivity.getApplicationContext(), iconResourceId);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);		
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);
			
			Intent openAppIntent = new Intent(Intent.ACTION_MAIN);
			openAppIntent.setClass(thisActivity, cls);
	        openAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        
			// Replaces the EXTRA_SHORTCUT_INTENT put above, so the shortcut starts cls as a
			// launcher entry.
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, openAppIntent);
			thisActivity.sendBroadcast(shortcutintent);
			
			// The flag is written after the broadcast whether or not the launcher acted on it.
			SharedPreferences.Editor editor = shortCutInfo.edit();  
			editor.putBoolean("KEY_SHORCUT_EXIST", true);  
			editor.commit();//存入数据
		}
	}
}
