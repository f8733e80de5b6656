/*
 * Plays both the Unity game and the operating system under Robolectric, calling the analytics
 * wrapper and the notification plugin in a game's order and printing results instead of asserting.
 * Both plugins read UnityPlayer.currentActivity, so it is set before any call and replaced when
 * the notification tap relaunches the game.
 */
package com.evmeza.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.evmeza.plugins.analytics.GoogleAnalyticsWrapper;
import com.evmeza.plugins.android.SymstudioAndroidPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part under Robolectric: starts the game's activity and calls the plugin as the
 * game's C# scripts would. Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws Exception
	{
		// Routes every android.util.Log line to standard output, so the stubs' "Sent hit" and
		// "UnitySendMessage" lines show in the printout.
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		GoogleAnalyticsWrapper ga = GoogleAnalyticsWrapper.GetInstance();
		// Per GoogleAnalyticsWrapperTest, the second argument is the dispatch period in seconds
		// and the last one turns on debug mode; with period 0 the hits wait for Dispatch below.
		ga.Start("UA-00000000-1", 0, 100, true);
		ga.SendView("MainMenu");
		// Expected hit: "t=event ec=Game ea=LevelStart el=Level 1 ev=1 tid=UA-00000000-1
		// cd1=Easy".
		ga.SendEventDimension("Game", "LevelStart", "Level 1", 1L, 1, "Easy");
		ga.Dispatch();

		SymstudioAndroidPlugin plugin = SymstudioAndroidPlugin.GetInstance();
		plugin.NotificationGameObject = "NotificationListener";
		int id = plugin.ScheduleNotification(60, "Come back", "Your energy is full", "Energy full", "{\"reward\":5}");
		System.out.println("ScheduleNotification -> " + id);

		// The OS's part: the game goes to the background, the alarm fires, the player taps the notification.
		Activity game = UnityPlayer.currentActivity;
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		// Sends the alarm's PendingIntent at once instead of waiting 60 s; no task is on top yet,
		// so the notification read next must exist.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		Notification note = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		System.out.println("Notification 100: " + note.extras.getString(Notification.EXTRA_TITLE) + " / " + note.tickerText);
		// Relaunching with the tap intent puts the "notificationData" payload in the new
		// activity's intent.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, shadowOf(note.contentIntent).getSavedIntent()).setup().get();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game, Activity.class);
		// Puts the game's package on top, so CheckForNotifications takes the foreground path.
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		plugin.CheckForNotifications();

		shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
		System.out.println("GetEmails -> " + plugin.GetEmails());
		System.out.println("Device -> " + plugin.GetOsBuildManufacturer() + " " + plugin.GetOsBuildModel());
		ga.Stop();
		System.out.println("Stopped");
	}
}
