/*
 * Reads and writes single values in a named private SharedPreferences file of the application
 * context, for subclasses that also report through ReportBase. Every put opens its own editor and
 * stores the change at once through commitEdit.
 */
package com.ucweb.union.filecache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ucweb.union.ads.Files;
import com.ucweb.union.ads.SdkContext;

public abstract class PrefStore extends ReportBase {
  private final String prefsName;

  public PrefStore(String prefsName) {
    this.prefsName = prefsName;
  }

  private static void commitEdit(SharedPreferences.Editor editor) {
    // apply writes to disk in the background and exists from Gingerbread on; commit writes
    // synchronously and covers older releases.
    if (Files.sdk(Build.VERSION_CODES.GINGERBREAD)) {
      editor.apply();
    } else {
      editor.commit();
    }
  }

  public final SharedPreferences getPrefs() {
    // Looked up on each call, so SdkContext.appContext must be set before any read or write.
    return SdkContext.appContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
  }

  public final void putInt(String key, int value) {
    SharedPreferences prefs = this.getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    commitEdit(editor);
  }

  public final void putLong(String key, long value) {
    SharedPreferences prefs = this.getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    commitEdit(editor);
  }

  public final long getLong(String key) {
    SharedPreferences prefs = getPrefs();
    // Missing keys read as 0.
    return prefs.getLong(key, 0);
  }

  public final void putString(String key, String value) {
    SharedPreferences prefs = this.getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    commitEdit(editor);
  }

  public final String getString(String key, String defValue) {
    SharedPreferences prefs = getPrefs();
    return prefs.getString(key, defValue);
  }
}
