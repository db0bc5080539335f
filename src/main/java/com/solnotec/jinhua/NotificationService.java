/*
 * Schedules and cancels per-id alarms that broadcast to NotificationReceiver, and, as a service,
 * turns alarm extras into a status-bar notification. startAlarm stores id, title and message as
 * extras and sets an RTC wake-up alarm a given number of seconds ahead. cancelAlarm removes both
 * the pending alarm and any shown notification for the same id. The service stores each start
 * intent, runs one background pass that posts a notification whose tap reopens Jinhua with
 * is_notification and type extras, then stops itself.
 */
package com.solnotec.jinhua;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solnotec.teenpatti.R;

public class NotificationService extends Service {
	/**
	 * Created in onCreate and started at most once, because a Thread cannot be started twice;
	 * isRunning guards the start.
	 */
	Thread backgroundThread = null;
	private boolean isRunning;
	
	static private String TAG = "teen patti";
	
    /**
     * Latest start intent. The worker reads it when it runs, so a second start before that read
     * replaces it.
     */
    private Intent _intent = null;

	public static void startAlarm(int id, int time, String title, String msg) {
		Log.d(TAG, "startAlarm:(" + id + " )" + msg + " time:" + time);
    	Context context = Helper.getContext().getApplicationContext();
    	        
        Intent myIntent = new Intent(context, NotificationReceiver.class);
        
    	// The id is also the PendingIntent request code. With FLAG_UPDATE_CURRENT, a repeat id
    	// updates the existing extras and the alarm replaces the earlier one. For example,
    	// startAlarm(3, 60, ...) twice leaves one alarm carrying the second message.
    	myIntent.putExtra("alarm_id", id);
        myIntent.putExtra("alarm_msg", msg);
        // A null or empty title falls back to the app name.
        if (title != null && title.length() > 0) {
        	myIntent.putExtra("alarm_title", title);
        }
        else {
        	myIntent.putExtra("alarm_title", context.getString(R.string.app_name));
        }
        PendingIntent pendingIntent = 
				PendingIntent.getBroadcast(context, 
						id, 
						myIntent, 
						PendingIntent.FLAG_UPDATE_CURRENT);
	
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
	
		// time is in seconds; the 1000L literal makes the product long and avoids int overflow.
		// For example, 3600 fires 3,600,000 ms after now.
		alarmManager.set(AlarmManager.RTC_WAKEUP, 
		System.currentTimeMillis() + time * 1000L , pendingIntent);
		
    }
	
	public static void cancelAlarm(int id) {
		Log.d(TAG, "cancelAlarm:" + id);
	    Intent notificationIntent = new Intent(Helper.getContext(), NotificationReceiver.class);
	    // PendingIntent matching ignores extras, so this bare intent with the same component and
	    // request code finds the one startAlarm created.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(Helper.getContext(), id, notificationIntent, 
	    		PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager)Helper.getContext().getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(pendingIntent);
	    
	    if (Helper.getContext() != null) {
	    	NotificationManager notificationManager = (NotificationManager)Helper.getContext().
	    			getSystemService(Context.NOTIFICATION_SERVICE);
	    	// Removes a notification already shown for this id, since the service posts with
	    	// notify(alarm_id).
	    	notificationManager.cancel(id);
	    }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		this.isRunning = false;
		this.backgroundThread = new Thread(myTask);
	}
	
	private Runnable myTask = new Runnable() {
		public void run() {
       
		    Context ctx = getApplicationContext();
		    String title = ""; 
		    String msg = "";
		    int alarm_id = 0;
		    // With no stored intent, no notification is posted and the service just stops.
		    if (_intent != null) {
			    Bundle bundle = _intent.getExtras();
			    if (bundle != null) {
			    	alarm_id = bundle.getInt("alarm_id");
			    	title = bundle.getString("alarm_title");
			    	msg = bundle.getString("alarm_msg");
			    }
		
				//intent to start activity when touch the notification
				Intent click_intent = new Intent(ctx, Jinhua.class);
				Bundle b = new Bundle();
				b.putBoolean("is_notification", true);
				b.putString("type", String.valueOf(alarm_id));
				click_intent.putExtras(b);
					
				// Using alarm_id as the request code keeps each alarm's tap intent separate.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						NotificationService.this, 
	    				alarm_id, click_intent, 
	    				PendingIntent.FLAG_UPDATE_CURRENT);
			
				// An empty message posts nothing.
				if (msg.length() > 0)  {
					NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx); 
					builder.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(title)
					.setContentText(msg)                           
					.setContentIntent(pendingIntent);
			
	    			NotificationManager notificationManager = (NotificationManager) 
	    					getSystemService(Context.NOTIFICATION_SERVICE);
	    			notificationManager.notify(alarm_id, builder.build() );
	    			
	    			Log.d(TAG, "msg:" + msg);
				}
				
		    }
		    // Runs after every pass, so the service ends after handling one start.
		    stopSelf();
		}
	};
	
	@Override
	public void onDestroy() {
		this.isRunning = false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");                
		_intent = intent;
		if(!this.isRunning) {
			this.isRunning = true;
			this.backgroundThread.start();
		}
		// If the system restarts the service, the redelivered intent is null and the worker posts
		// nothing.
		return START_STICKY;
    }
	
}
