/*
 * Drives the plugin's static calls on Robolectric's Android and checks what the shadowed alarm and
 * notification services then hold. Each test schedules or cancels by id, then either reads the
 * alarm list or fires the next alarm itself and reads the shown notifications. Nothing here fires
 * alarms on its own.
 */
package com.velnenix.unityplugin;

import static org.junit.Assert.assertEquals;
import static com.velnenix.unityplugin.AndroidNotificationManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationManagerTest {
	/**
	 * Shadow view of the alarm service, so tests can list, peek at and fire the alarms the plugin
	 * set.
	 */
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;
	
	@Before
	public void setUp () {
		// The static calls under test take no context, so a fresh activity is put in place before
		// each test.
		UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	// Plays the OS: fires the next alarm and lets its broadcast reach the receiver.
	private void fireNextAlarm () throws Exception {
		// getNextScheduledAlarm takes the alarm off the list, and idling the main looper delivers
		// the broadcast that the sent intent queued.
		alarms.getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
	}
	
	@Test
	public void scheduleSetsOneAlarmPerIdAtItsDelay () {
		long now = System.currentTimeMillis();
		scheduleNotification(1, "A", "a", 60);
		scheduleNotification(2, "B", "b", 120);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
		// Delays are in seconds, so 60 becomes now + 60000 ms, with one second of slack for the
		// time between reading the clock and scheduling.
		assertEquals((double) now + 60000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
	}
	
	@Test
	public void cancelRemovesOnlyThatId () {
		scheduleNotification(1, "A", "a", 60);
		scheduleNotification(2, "B", "b", 120);
		cancelNotification(1);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The remaining alarm's request code is the id it was scheduled with, here 2, which shows
		// id 1's alarm was the one removed.
		assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
	}
	
	@Test
	public void firedAlarmShowsTheLastTextScheduledForItsId () throws Exception {
		scheduleNotification(3, "Old", "old", 60);
		// Scheduling the same id again replaces the first alarm rather than adding one, and its
		// text is what the notification shows; delay 0 lets it fire at once.
		scheduleNotification(3, "Title", "Label", 0);
		assertEquals(1, alarms.getScheduledAlarms().size());
		fireNextAlarm();
		assertEquals(1, notifications.getActiveNotifications().length);
		Notification shown = notifications.getActiveNotifications()[0].getNotification();
		assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Label", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, shown.icon);
	}
	
	@Test
	public void cancelAllClearsShownNotifications () throws Exception {
		scheduleNotification(1, "A", "a", 0);
		fireNextAlarm();
		assertEquals(1, notifications.getActiveNotifications().length);
		cancelAll();
		assertEquals(0, notifications.getActiveNotifications().length);
	}
}
