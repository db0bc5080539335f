/*
 * Chooses where the packaged native SDK file is read from and where its shared library sits in app
 * storage, and declares the entry points that the native library implements. getLoadSDKPath picks
 * an assets path from the device's primary ABI, and getSoFullPath builds the target path under a
 * private app directory. The native methods take byte arrays and return byte arrays, strings or an
 * int status.
 */
package com.brivovia.payment.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class NativeApi {
	private static final String TAG = "NativeApi";

	/**
	 * 当前支持的SDK根目录，放在assets中的文件夹，下分x86，armeabi，arm64-v8a
	 */
	public final static String SDK_FILE_PATH = "libipsdk";
	/**
	 * 拷贝到手机/data/data....包名下的so文件名字，该名字不要随意改动
	 */
	public final static String SO_FILE_NAME = "libipsdk" + ".so";
	/**
	 * 需要拷贝的sdk文件名字，该名字不要随意改动
	 */
	public final static String SDK_FILE_NAME = "libipsdk" + ".sdk";

	/**
	 * 获取当前手机的libipsdk.sdk的路径，默认armeabi
	 */
	public static String getLoadSDKPath() {
		String _abi_name = Build.CPU_ABI;
		// armeabi is the fallback: any ABI other than arm64-v8a or x86, such as armeabi-v7a or
		// x86_64, keeps this path.
		String _retString = SDK_FILE_PATH + File.separator + "armeabi" + File.separator + SDK_FILE_NAME;
		if (!TextUtils.isEmpty(_abi_name)) {
			if (_abi_name.trim().equalsIgnoreCase("arm64-v8a")) {
				_retString = SDK_FILE_PATH + File.separator + "arm64-v8a" + File.separator + SDK_FILE_NAME;
			}
			// Matching ignores case and surrounding spaces, so "x86" yields
			// libipsdk/x86/libipsdk.sdk with Android's "/" separator.
			if (_abi_name.trim().equalsIgnoreCase("x86")) {
				_retString = SDK_FILE_PATH + File.separator + "x86" + File.separator + SDK_FILE_NAME;
			}
		}
		return _retString;
	}

	/**
	 * 获取so需要放的文件的路径
	 * @param context app上下文
	 */
	public static String getSoFullPath(Context context) {
		// getDir creates the directory if needed and gives it an "app_" prefix, so the result ends
		// in app_libs/libipsdk.so.
		File _ndeDir = context.getDir("libs", Context.MODE_PRIVATE);
		String _fileString = _ndeDir.getAbsolutePath();
		_fileString += File.separator + SO_FILE_NAME;
		return _fileString;
	}


	/**
	 * 初始化
	 */
	public static native int Initialize(Context ctx, Bundle data, AssetManager assetManager, String ndePath);
	
	
	/**
	 * 获取版本名
	 */
	public static native String getVersion();
	
	public static native byte[] m9encode(byte[] xdata);

	public static native byte[] decode(byte[] encode_data);

	public static native byte[] encode(byte[] xdata);

	public static native byte[] m9decode(byte[] encode_data);


	public static native byte[] signData(int seq, byte[] encode_data, int length);

	/**
	 * 写日志的接口
	 */
	public static native int writeMessage(String TAG, String method, String logString);

	/**
	 * Declared natively like signData, taking a seq, the data and its length.
	 */
	public static native byte[] vaildData(int seq, byte[] data, int length);
	
	
}
