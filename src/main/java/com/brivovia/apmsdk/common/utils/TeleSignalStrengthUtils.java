package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Listens to the cellular signal strength and keeps the last value.
 */
public class TeleSignalStrengthUtils {

	private static PhoneStateListener sListener;
	private static volatile int sDbm = 0;

	/**
	 * Registers the listener once, on the main looper (PhoneStateListener needs a Looper thread).
	 * Without telephony nothing is registered.
	 */
	public static void startListen(Context context) {
		// Taken before posting, so the runnable keeps no Activity; a null context throws in the
		// caller.
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// sListener is only touched on the main thread, so this check needs no lock.
					if (sListener != null) {
						return;
					}
					TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
					PhoneStateListener listener = new PhoneStateListener() {
						@Override
						public void onSignalStrengthsChanged(SignalStrength signalStrength) {
							// GSM ASU 0..31 (99 unknown) to dBm
							int asu = signalStrength.getGsmSignalStrength();
							if (asu >= 0 && asu <= 31) {
								// E.g. ASU 14 gives -85 dBm, 0 gives -113 and 31 gives -51; other
								// values keep the last reading.
								sDbm = 2 * asu - 113;
							}
						}
					};
					tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					// The static reference also keeps the registered listener reachable.
					sListener = listener;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Last cellular signal strength in dBm, e.g. -85; 0 before the first report.
	 */
	public static int getDbm() {
		return sDbm;
	}
}
