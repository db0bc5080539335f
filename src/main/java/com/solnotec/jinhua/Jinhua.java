/*
 * Runs the game's main activity. Each creation copies room and notification extras from its launch
 * intent into Helper. Only the first live instance does the one-time setup: host IP, Helper
 * context, runtime permissions, push registration, splash screen, bridge contexts and launcher
 * shortcut. Each start inspects the intent's data URI and stores an http link's roomid and ttype
 * in Helper. Any other URL goes to a registered script listener or is parked in FbBridge.fbUrl. A
 * screen-bright wake lock is acquired in onResume and released in onPause, so those two must stay
 * paired.
 */
package com.solnotec.jinhua;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.google.android.gcm.GCMRegistrar;
import com.tapjoy.Tapjoy;
import com.solnotec.teenpatti.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Main game activity. The instance kept in the static field has done the one-time setup; later
 * instances only read launch extras. It is cleared on destroy, so a relaunch sets up again.
 */
public class Jinhua extends BaseActivity{
	
	public static Jinhua instance = null;
	
    private PowerManager.WakeLock wakeLock; 
    
    static String hostIpAddress = "0.0.0.0";
	

	@Override  
    protected void onStart() {  
       	super.onStart();
       	Tapjoy.onActivityStart(this);
       	
       	// The URI comes from getIntent(), so it is handled again on every start for as long as
       	// that call returns the same intent.
       	Intent intent = getIntent();  	
    	Uri uri = intent.getData();
    	if (uri != null) {
    	    String scheme = uri.getScheme();
    		if (scheme.equals("http")) {
    		    String roomid = uri.getQueryParameter("roomid");          
    			String ttype = uri.getQueryParameter("ttype");
    			if (roomid != null && !roomid.equals("") 
    					&& ttype != null && !ttype.equals("")) {
    			
    				Helper.setRoomid(roomid);
    				Helper.setTtype(ttype);
    				return;
    			}
    		}
    		
    		String url = uri.toString();
        	// A callback id of -1 means no script listener is registered. An invalid URL, or
        	// having no listener, keeps the string in FbBridge.fbUrl instead of dropping it.
        	if (URLUtil.isValidUrl(url) && FbBridge.luaListenerCallbackId != -1) {
        		Helper.executeScriptHandler(FbBridge.luaListenerCallbackId, url, true);
        	}
        	else {
        		FbBridge.fbUrl = url;
        	}
    	}    	
    }
	

	public static void doResume() {

	}
	
	@Override
    public void onResume() {
        super.onResume();

        PowerManager pm = (PowerManager) 
        		getSystemService(POWER_SERVICE);
        // A fresh lock is made on every resume and released in onPause, so each resume/pause cycle
        // acquires and releases exactly one lock. ON_AFTER_RELEASE keeps the screen lit briefly
        // after the release.
        this.wakeLock = pm.newWakeLock(
        PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
        PowerManager.ON_AFTER_RELEASE,
        "DPA");    
        this.wakeLock.acquire();
    }
	
	@Override  
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
    	// FbBridge's callback manager sees the result before the base class does.
    	FbBridge.getCallbackManager().onActivityResult(requestCode, responseCode, data);
    	super.onActivityResult(requestCode, responseCode, data);
    }
	
	@Override
    protected void onPause() {
    	Helper.hideSplashScreen();
    	super.onPause();
    	// Assumes onResume has already created and acquired the lock.
    	this.wakeLock.release();
    }
	
	@Override  
    protected void onStop() {  
       	super.onStop();
    }
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();    	
    	UcBridge.onDestory();
    	// Clears the static reference only when it points to this activity. Destroying a second
    	// instance therefore leaves the first one registered.
    	if (instance == this) {
    		instance = null;
    	}
    }
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
                
        //dim the system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Window w = getWindow();
            WindowManager.LayoutParams params = w.getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        	w.setAttributes(params);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                
        Bundle bundle = getIntent().getExtras();
        boolean isNotification = false;
        // Stays "0" without extras. With extras and no "type" key, getString yields null, and that
        // null reaches Helper when is_notification is true.
        String msg_type = "0";
    
        if (bundle != null) {
        	String roomid = bundle.getString("game_roomid");
        	String ttype = bundle.getString("ttype");
        	isNotification = bundle.getBoolean("is_notification");
        	msg_type = bundle.getString("type");
        	        	
			// When the extras lack these keys, getString returns null and null is stored. A tapped
			// notification from NotificationService carries is_notification=true and type set to
			// the alarm id, e.g. "5".
			Helper.setRoomid(roomid);
			Helper.setTtype(ttype);
        }     
        
        if (isNotification) {
        	Log.d("teen patti","set msg type:" + msg_type);
        	Helper.setNotificationType(msg_type);
        }
        
        // Guards the one-time setup. Later instances stop after copying the extras above.
        if (instance == null) {
        	instance = this;
        	// Computed once here, so later network changes are not reflected in getLocalIpAddress.
        	hostIpAddress = getHostIpAddress();
        	Helper.setContext(this);
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        		PermissionRequest.requestPermission();
        	}
            
        	// Any exception from the device or manifest checks skips registration and leaves
        	// Helper.gcmRegId untouched.
        	try	{
            	GCMRegistrar.checkDevice(this);
                GCMRegistrar.checkManifest(this);
                
                // An empty registration id means this device is not registered yet, so
                // registration is started. Helper.gcmRegId still gets the empty id in that case.
                String regId = GCMRegistrar.getRegistrationId(this);
                if (regId.equals("")) {
                  GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
                } 
                else {
                  Log.v("", "Already registered");
                }   
                Helper.gcmRegId = regId;
            }
            catch(Exception e) {
            }
            
            // Hidden again in onPause.
            Helper.showSplashScreen();
            FbBridge.setContext(this);
            UcBridge.setContext(this);
            AdBridge.setContext(this);
            BaseActivity.createShortCut(R.drawable.icon, getResources().getString(R.string.app_name), 
					this, Jinhua.class);
        }    
    }
   
	//=========================================================================================
	// jni 
	//=========================================================================================
	private static native boolean nativeIsLandScape();
	private static native boolean nativeIsDebug();
		
	 /**
	  * Counts only Wi-Fi, plus Ethernet when the platform declares TYPE_ETHERNET, so mobile data
	  * reports false. The Ethernet constant is read by reflection: a missing field just leaves
	  * Wi-Fi alone, and an access failure is rethrown unchecked.
	  */
	 private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            final List<Integer> networkTypes = new ArrayList<Integer>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            try {
                Field TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
                int type = TYPE_ETHERNET.getInt(null);
                networkTypes.add(type);
            } catch (NoSuchFieldException e) {
                // No-op
            } catch (IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }
            return networkInfo != null && networkTypes.contains(networkInfo.getType());
        }
        return false;
    }
	 
	 public String getHostIpAddress()  {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
	
		String ipString = (ip & 0xff) + "." +
		((ip >>= 8) & 0xff) + "." +
		((ip >>= 8) & 0xff) + "." +
		((ip >>= 8) & 0xff) ;
		
		
	    return ipString;
	 }
	 
	 public static String getLocalIpAddress() {
		    return hostIpAddress;
		   
	 }
   
}
