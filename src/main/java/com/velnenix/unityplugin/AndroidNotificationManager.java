/*
 * Schedules and cancels one-shot alarms for a Unity game and turns each fired alarm into a
 * status-bar notification. The static methods work on the current Unity activity:
 * scheduleNotification stores title and label as intent extras and registers a wake-up alarm with
 * AlarmManager, and cancelNotification removes that alarm by its id. When an alarm fires, the
 * system delivers the broadcast to onReceive, which reads the extras back and posts a notification
 * that opens the Unity player activity.
 */
package com.velnenix.unityplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AndroidNotificationManager extends BroadcastReceiver {
	private static final String UNITY_PLAYER_ACTIVITY = "com.unity3d.player.UnityPlayerNativeActivity";
	
	public static void scheduleNotification (int notificationId, String title, String label, int delay) {
		Activity act = UnityPlayer.currentActivity;
		
		Calendar cal = Calendar.getInstance();
		// Delay is in seconds from now, so a delay of 60 at 12:00:00 gives a trigger time of
		// 12:01:00.
		cal.add(Calendar.SECOND, delay);
		long triggerAtMillis = cal.getTimeInMillis();
		
		Log.i("Unity", "set alarm " + notificationId + " with time " + delay);
		
		AlarmManager am = (AlarmManager)act.getSystemService(Activity.ALARM_SERVICE);
		Intent intent = new Intent(act, AndroidNotificationManager.class);
		intent.putExtra("title", title);
		intent.putExtra("label", label);
		// The request code is notificationId, so each id maps to its own alarm. Alarms that reuse
		// an id replace each other, and FLAG_UPDATE_CURRENT gives the alarm the new title and label.
		PendingIntent sender = PendingIntent.getBroadcast(act, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
	}
	
	public static void cancelNotification (int notificationId) {
		Activity act = UnityPlayer.currentActivity;
		
		Log.i("Unity", "cancel alarm " + notificationId);
		
		// The intent has no extras, but it still matches the scheduled alarm, because
		// PendingIntent matching ignores extras and compares the target class and the request
		// code.
		Intent intent = new Intent(act, AndroidNotificationManager.class);
        PendingIntent sender = PendingIntent.getBroadcast(act, notificationId, intent, 0);
        AlarmManager alarmManager = (AlarmManager) act.getSystemService(Activity.ALARM_SERVICE);
        alarmManager.cancel(sender);
	}
	
	public static void cancelAll () {
		// Removes notifications already shown by this app; alarms that are still pending stay
		// scheduled.
		NotificationManager notificationManager = 
	        (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Unity", "Alarm Recieved!");
		
		Bundle bundle = intent.getExtras();
		
		// Sets an ID for the notification
		int mNotificationId = 1;
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Class<?> unityPlayerClass;
		try {
			// If the Unity activity class can't be loaded, the receiver returns and no
			// notification is posted.
			unityPlayerClass = context.getClassLoader().loadClass(UNITY_PLAYER_ACTIVITY);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Intent resultIntent = new Intent(context, unityPlayerClass);
		PendingIntent resultPendingIntent =
			PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		PackageManager pm = context.getPackageManager();
		ApplicationInfo app;
		try {
			app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// The app's own icon serves as the small notification icon.
		int iconId = app.icon;
		
		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(context)
			    .setSmallIcon(iconId)
			    .setContentTitle((String)bundle.get("title"))
			    .setContentText((String)bundle.get("label"))
			    .setVibrate(new long[] { 500, 500 })
			    .setLights(Color.RED, 500, 500)
			    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			    .setContentIntent(resultPendingIntent)
			    .setWhen(System.currentTimeMillis())
			    .setAutoCancel(true);
		
		Notification notification = mBuilder.build();
		mNotifyMgr.notify(mNotificationId, notification);
	}
}
