/*
 * Queries PackageManager and ActivityManager about installed apps, APK files and the foreground
 * activity, and launches the system installer for an APK. Lookups catch their own exceptions and
 * return a sentinel: -1 for version codes, "-1" for a version name, and "unKnown" for names. Both
 * public installAPK overloads funnel into one private method and differ only in whether a result
 * is requested.
 */
package com.brivovia.apmsdk.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class PackageUtil {
	private static final String TAG = "PackageUtil";
	
	/**
	 * Sentinel returned by the version-code lookups when the package or archive cannot be read.
	 */
	public static final int INVALID_VERSION_CODE = -1;
	
	public static final String QQ_APP_PKG_NAME = "com.tencent.mobileqq";
	
	/***
     * 判断某应用是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean hasInstalled = false;
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // getPackageInfo throws for a package that is not installed, and the catch turns that
            // into false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info.packageName.equals(packageName)) {
                hasInstalled = true;
            }
        } catch (Exception e) {
            // 有异常表示应用程序没有安装
            hasInstalled = false;
        }
        return hasInstalled;
    }
    
	/**
	 * 安装apk
	 *
	 * @param activity 调用安装apk的应用activity
	 * @param path     APK路径
	 */
	public static void installAPK(Activity activity, String path) {
		// Plain launch: the 0 request code is ignored because forResult is false.
		installAPK(activity,path, false, 0);
	}
	
	/**
	 * 安装apk
	 *
	 * @param activity 调用安装apk的应用activity
	 * @param path      APK路径
     * @param requestCode    请求吗
	 */
    public static void installAPK(Activity activity,String path, int requestCode) {
        installAPK(activity,path, true, requestCode);
    }

	/**
	 * forResult chooses startActivityForResult with requestCode over startActivity.
	 */
	private static void installAPK(Activity activity,String path, boolean forResult, int requestCode) {
		if (activity == null || TextUtils.isEmpty(path)) {
			return ;
		}

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		File file = new File(path);
		// A missing or relative path makes this a silent no-op, and a failed launch, such as no
		// activity handling the intent, is only logged.
		if (file.exists() && file.isAbsolute()) {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			try {
                if (forResult) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
			} catch (Exception e) {
				Log.e(TAG, "安装APK " + path + " 失败!  "+ "原因:" + e.toString());
			}
		}
	}
	
	/**
	 * 获取apk版本号
	 * @param context
	 * @param path
	 * @return
	 */
	public static int getPackageVersionCode(Context context, String path) {
		int versionCode = INVALID_VERSION_CODE;
		
		if (context != null && !TextUtils.isEmpty(path)) {
			PackageManager packageManager = context.getPackageManager();
	        // Reads an APK file that need not be installed; an unreadable or non-APK file gives
	        // null info and leaves -1.
	        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path,0);
	        if (packageInfo != null) {
	        	Log.d(TAG, "获取apk " + path + "版本号成功 versionCode:" + packageInfo.versionCode);
	        	versionCode = packageInfo.versionCode;
	        } 
		}
        return versionCode;
	}
	
	/**
     * 获取本包的版本号
     */
    public static int getPackageVersionCode(Context context) {

        // context must be non-null here, since getPackageName runs before the null check in
        // getPackageVersionCodeByName.
        return getPackageVersionCodeByName(context, context.getPackageName());

    }
    
    public static String getPackageVersionName(Context context, String pkgName) {
    	// Stays "-1" for a null context, an empty name or a package that is not installed.
    	String ret = "-1";
    	 if (context != null && !TextUtils.isEmpty(pkgName)) {
    		 try {
 	            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
 	            if (info != null) {
 	            	ret = info.versionName;
 	            } 
     		 } catch (Exception e) {
     		 }
    	 }
    	 
    	 return ret;
    }

    /**
     * 获取某包名应用的版本号，返回INVALID_VERSION_CODE(-1)代表不存在该包名应用
     *
     * @param context
     * @param pkgName 包名
     */
    public static int getPackageVersionCodeByName(Context context, String pkgName) {
        int versionCode = INVALID_VERSION_CODE;

        if (context != null) {
            try {
                // A package that is not installed makes getPackageInfo throw, which leaves -1.
                PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
                if (info != null) {
                    versionCode = info.versionCode;
                }
            } catch (Exception e) {
            }
        }
        return versionCode;
    }
    
    /**
     * @desc: 获取当前应用的包名
     */
    public static String getPkgName(Context context) {
    	String ret = "unKnown";
    	try {
    		// A null context throws here and is caught, so the result stays "unKnown".
    		ret = context.getPackageName();
    	} catch (Exception e) {
    		
    	}
        
        return ret;
    }
    
    public static String getTopActivity(Context context) {
    	ActivityManager am=null;      
        String topActivity = "unKnown";
        try
        {
        	am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        	// Only the first running task is fetched; an empty list or a refused query throws and
        	// gives "unKnown". toShortString renders the component as {package/class}.
        	ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);  
            ComponentName componentInfo = info.topActivity;
            topActivity = componentInfo.toShortString();
        }
        catch (Exception ex)
        {
        	return "unKnown";
        }

        return topActivity;
    }

    public static final String ALIPAY_APP_PKG_NAME = "com.eg.android.AlipayGphone";

}
