package com.solnotec.jinhua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that NotificationService.startAlarm sets; hands the alarm's extras
 * (alarm_id, alarm_msg, alarm_title) on to NotificationService, which posts the notification.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Copies every extra of the alarm intent, so the service reads the same keys.
		context.startService(new Intent(context, NotificationService.class).putExtras(intent));
	}
}
