/*
 * Loads key strings from an encrypted asset and passes each to a LoadCallback. load skips a fixed
 * header and decrypts the rest into comma-separated key=value pairs. analyseKVs then decrypts each
 * value before dispatching PRI and PUB; load returns true or throws, never false.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.security.Base64;
import com.brivovia.apmsdk.common.security.SecurityUtil;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * desc: 从文件里读配置
 */
public class PayConfigUtil {

	private final static String KEY_PUB_KEY = "PUB";
	private final static String KEY_PRI_KEY = "PRI";
	private final static String PATH = "UCPaySDK/pay.png";

	public static interface LoadCallback {
		void onPublicKeyLoaded(String publicKey);

		void onPrivateKeyLoaded(String privateKey);
	}

	public static boolean load(Context context, LoadCallback callback) throws Exception {
		InputStream is = context.getAssets().open(PATH);
		DataInputStream dis = new DataInputStream(is);
		try {
			byte[] m9UuidByte = new byte[16];
			// The first 16 bytes and the next short are read past as a header; the body is
			// whatever available() reports, and a shorter read throws.
			dis.read(m9UuidByte);
			dis.readShort();
			int sizeLeft = dis.available();
			byte[] m9Data = new byte[sizeLeft];
			if (dis.read(m9Data) != sizeLeft) {
				// 读取错误
				throw new RuntimeException("读取密钥文件失败->" + PATH + "  加密数据长度错误!");
			}
			String kvStrings = SecurityUtil.decryptM9ByClientKey(m9Data);
			boolean ret = analyseKVs(kvStrings, callback);
			return ret;
		} finally {
			FileUtil.closeCloseable(dis);
		}

	}

	private synchronized static boolean analyseKVs(String kvStrings, LoadCallback callback) {
		String[] kvs = kvStrings.split(",");
		for (String s : kvs) {
			// Splitting at the first '=' only keeps later '=' signs in the value: "PUB=ab==" gives
			// "PUB" and "ab==". Entries missing either side are skipped, and keys other than PRI
			// and PUB are decrypted but not reported.
			String[] kv = s.split("=", 2);
			if (2 == kv.length && !TextUtils.isEmpty(kv[0]) && !TextUtils.isEmpty(kv[1])) {
				String k = kv[0].trim();
				String v = kv[1].trim();
				v = decryptKey(v);
				if (TextUtils.isEmpty(v)) {
					throw new RuntimeException("配置项" + k + "读取失败!");
				}
				if (KEY_PRI_KEY.equals(k)) {
					callback.onPrivateKeyLoaded(v);
				} else if (KEY_PUB_KEY.equals(k)) {
					callback.onPublicKeyLoaded(v);
				}
			}
		}
		return true;
	}

	private static String decryptKey(String encryptKey) {
		try {
			return SecurityUtil.decodeM9(new String(Base64.decode(encryptKey)), SecurityUtil.M9_SECRET_KEY_OLD);
		} catch (Exception ex) {
			throw new RuntimeException("解密密钥失败");
		}
	}
}
