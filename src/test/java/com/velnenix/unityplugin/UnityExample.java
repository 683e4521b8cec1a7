/*
 * Runs the plugin end to end as a Unity game would, once the current activity is set. It schedules
 * two notifications and cancels one, then prints the alarms left. Next it fires the next alarm by
 * hand and prints the notifications shown, then clears them and prints the count.
 */
package com.velnenix.unityplugin;

import static com.velnenix.unityplugin.AndroidNotificationManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays Unity's part on Robolectric's Android and prints what Android then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run () throws Exception {
		Activity act = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		UnityPlayer.currentActivity = act;
		scheduleNotification(1, "Come back", "Your energy is full", 0);
		scheduleNotification(2, "Daily reward", "It is waiting", 3600);
		// Cancelling id 2 leaves only id 1's alarm, so the loop below prints one line, with its
		// trigger time in epoch milliseconds.
		cancelNotification(2);
		
		ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			System.out.println("alarm id " + shadowOf(alarm.operation).getRequestCode() + " at " + alarm.triggerAtTime);
		}
		// Alarms are not fired on their own here; sending the intent and idling the main looper
		// lets the receiver post id 1's notification.
		alarms.getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			System.out.println("shown " + n.getId() + ": " + n.getNotification().extras.getString(Notification.EXTRA_TITLE)
				+ " / " + n.getNotification().extras.getString(Notification.EXTRA_TEXT));
		}
		cancelAll();
		// cancelAll removes notifications already shown, so this count is expected to be 0.
		System.out.println("shown after cancelAll: " + nm.getActiveNotifications().length);
	}
}
