/*
 * Receives permission results as integer codes, records each as a string and turns the code into
 * one of the abstract callbacks. onResult maps -2, -1 and 0 to forbidden, denied and granted, and
 * any other code to not-found. It then posts the matching callback to a Handler on the chosen
 * looper, so subclasses run on that looper's thread rather than the caller's. A not-found result
 * becomes a grant unless shouldIgnorePermissionNotFound is overridden to return false.
 */
package com.brivovia.payment.sdk.permission;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivovia.payment.face.anotation.CallSuper;
import com.brivovia.payment.face.anotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PermissionsResultAction {
	
	   private static final String TAG = PermissionsResultAction.class.getSimpleName();
	   private Looper                mLooper;
	   /**
	    * Latest result per permission, kept as the decimal string of its code, such as "-1"; a
	    * concurrent map, read by the unsynchronized getPermissionResult.
	    */
	   private Map<String, String> permissionResult = new ConcurrentHashMap<String, String>();
	   
	    public PermissionsResultAction() {
	        // The no-argument form delivers callbacks on the main thread.
	        mLooper = Looper.getMainLooper();
	    }
	    
	    public PermissionsResultAction(@NonNull Looper looper) {
	        mLooper = looper;
	    }
	    
	    /**
	     * Decides whether a permission that was not found is treated as granted.
	     *
	     * @return true if the permission can be ignored
	     */
	    public synchronized boolean shouldIgnorePermissionNotFound(String permission) {
	        Log.d(TAG, "Permission not found: " + permission);
	        return true;
	    }
	    
	    @CallSuper
	    protected final synchronized boolean onResult(@NonNull String permission, int result) {
	    	if (permissionResult.containsKey(permission)) {
	    		permissionResult.remove(permission);
			}
	    	// put replaces any earlier result, so only the last code for a permission is kept.
	    	permissionResult.put(permission, Integer.toString(result));
	        switch (result) {
	            case -2:
	                return onResult(permission, PermissionStatus.FORBIDDEN);
	            case -1:
	                return onResult(permission, PermissionStatus.DENIED);
	            case 0:
	                return onResult(permission, PermissionStatus.GRANTED);
	            default:
	                // A code of 1, for example, lands here, and with the default ignore rule it
	                // ends in onGranted.
	                return onResult(permission, PermissionStatus.NOT_FOUND);
	        }
	    }
	    
	    public String getPermissionResult(@NonNull String permission) {
	    	if (permissionResult.containsKey(permission)) {
	    		return permissionResult.get(permission);
			}
	    	return null;
	    }
	    
	    @CallSuper
	    private final synchronized boolean onResult(@NonNull final String permission, final PermissionStatus result) {
	        new Handler(mLooper).post(new Runnable() {
	            @Override
	            public void run() {
	                if (result == PermissionStatus.GRANTED) {
	                    onGranted(permission);
	                } else if (result == PermissionStatus.DENIED) {
	                    onDenied(permission);
	                } else if (result == PermissionStatus.FORBIDDEN) {
	                    onForbidden(permission);
	                } else {
	                    if (shouldIgnorePermissionNotFound(permission)) {
	                        onGranted(permission);
	                    } else {
	                        onDenied(permission);
	                    }
	                }
	            }
	        });
	        
	        // Returns true at once, before the callback has run on the looper.
	        return true;
	    }
	    
	    public abstract void onGranted(String permission);
	    
	    public abstract void onDenied(String permission);
	    
	    public abstract void onForbidden(String permission);
		
	    public abstract void checkPermissionOver(Bundle bundle);
}
