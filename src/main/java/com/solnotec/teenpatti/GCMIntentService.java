/*
 * Turns incoming GCM push messages into status-bar notifications that open the Jinhua activity.
 * onMessage reads the intent extras and picks a branch by the "type" extra: invitations get a
 * custom layout built on a background thread with a downloaded picture, and other messages are
 * passed to CommonUtilities.displayMessage and shown as plain text. Both kinds of notification put
 * "is_notification" in the activity's extras. After either branch, a registered Lua listener is
 * told a notification arrived. onRegistered keeps the registration id in Helper.gcmRegId for other
 * code to read.
 */
package com.solnotec.teenpatti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.solnotec.jinhua.FbBridge;
import com.solnotec.jinhua.Helper;
import com.solnotec.jinhua.Jinhua;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Every invitation notification is posted under this id, so a newer one replaces the one
	 * already showing. Text messages use id 0, so the two kinds never replace each other.
	 */
	private static int notifyId = 101;

    @Override
    protected String[] getSenderIds(Context context) {
        String[] ids = {"YOUR_GCM_SENDER_ID"};
        return ids;
    }
	
    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        
        Log.i("GCMBaseIntentService", "Received message");
        
        String message = intent.getStringExtra("message");
        String type = intent.getStringExtra("type");
        // Any type whose last character is "2", such as "12", takes the invitation branch, which
        // reads pic, uname, roomid and ttype instead of message.
        if(type.endsWith("2")){
        	String pic=intent.getStringExtra("pic");
        	String uname=intent.getStringExtra("uname");
        	String roomid=intent.getStringExtra("roomid");
        	String ttype=intent.getStringExtra("ttype");
        	GCMIntentService.generateNotification(context,pic,uname,roomid,ttype);
        }
        else{
        	CommonUtilities.displayMessage(context, message);
        	GCMIntentService.messageNotification(context,message,type);
        }
        
        // A positive id means a Lua listener was registered. The callback fires for both branches,
        // right after the notification is requested.
        if (FbBridge.luaListenerCallbackId > 0) {
        	Helper.executeScriptHandler(
			        FbBridge.luaListenerCallbackId,
			        "umeng:notification_received", 
			        true);
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Helper.gcmRegId = regId;
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    	
    }

    /**
     * Uses notify id 0 and request code 0. FLAG_CANCEL_CURRENT drops any earlier matching
     * PendingIntent, so tapping the notification always delivers the latest "type".
     */
    private static void messageNotification(Context context,String message,String type) {
        int icon = R.drawable.icon;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context
                .getString(R.string.app_name);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentText(message);
        builder.setContentTitle(title);
        builder.setSmallIcon(icon);
        builder.setTicker("");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        Intent intent = new Intent(context, Jinhua.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_notification", true);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notificationManager.notify(0, notification);
    }
    
    
    
    
    public static void generateNotification(final Context context,final String pic,final String uname,final String roomid,final String ttype) {
    	// The picture download blocks on the network, so all the work runs on its own thread and
    	// onMessage returns without waiting for it.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			    RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.my_notification);
			    // A bad URL or a failed download is only printed. The notification is still
			    // posted, just without the picture.
			    try {
	                URL picURL = new URL(pic);
	                // try-with-resources closes the picture stream even when decoding throws.
	                try (InputStream picStream = picURL.openStream()) {
	                    Bitmap bitmap = BitmapFactory.decodeStream(picStream);
	                    view_custom.setImageViewBitmap(R.id.custom_icon, bitmap);
	                }
	            } catch (MalformedURLException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
			
			    view_custom.setTextViewText(R.id.tv_custom_title, uname+" join the table,play now!");
			    
			    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			    
			    mBuilder.setContent(view_custom)
			                    .setContentIntent(getDefaultIntent(context,roomid,ttype))
			                    .setWhen(System.currentTimeMillis())
			                    .setTicker("new msg")
			                    .setPriority(Notification.PRIORITY_DEFAULT)
			                    .setOngoing(false)
			                    .setSmallIcon(R.drawable.icon);
			   
			    Notification notify = mBuilder.build();
			    notify.contentView = view_custom;
			    // Assigning rather than OR-ing leaves FLAG_AUTO_CANCEL as the only flag, so
			    // tapping dismisses the notification.
			    notify.flags = Notification.FLAG_AUTO_CANCEL;
			   
			    notificationManager.notify(notifyId, notify);
				
			}

		}).start();
    }

    /**
     * Request code 1 keeps this PendingIntent apart from the text notification's code 0.
     * FLAG_UPDATE_CURRENT reuses an existing one but writes in the newest roomid and ttype, so an
     * older invitation opens the latest room.
     */
    protected static PendingIntent getDefaultIntent(Context context,String roomid,String ttype) {
        Intent mIntent=new Intent(context, Jinhua.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_notification", true);
        bundle.putString("game_roomid", roomid);
        bundle.putString("ttype", ttype);
        mIntent.putExtras(bundle);
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	return pendingIntent;
    }
    
}
