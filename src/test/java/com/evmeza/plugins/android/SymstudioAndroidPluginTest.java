/*
 * Tests the notification and device plugin against Robolectric's shadows of the alarm,
 * notification, activity, package and account services. setUp launches an activity, stores it in
 * UnityPlayer.currentActivity and takes the singleton plugin; start replaces that activity to act
 * out a relaunch with intent extras. The foreground case is set by a single running task whose top
 * package is the game's or another's. Messages for Unity are read back from the UnityPlayer stub's
 * "Unity" log tag.
 */
package com.evmeza.plugins.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import com.evmeza.plugins.wrapper.UnityWrapper;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SymstudioAndroidPluginTest
{
	private Activity game;
	private SymstudioAndroidPlugin plugin;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp()
	{
		// An intent with no extras, so no notification payload is pending.
		game = start(new Intent());
		plugin = SymstudioAndroidPlugin.GetInstance();
		plugin.NotificationGameObject = "NotificationGameObject";
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static Activity start(Intent intent)
	{
		// Assigns and returns in one expression, so the test and the plugin hold the same
		// activity.
		return UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, intent).setup().get();
	}

	private void setForeground(boolean foreground)
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The two cases differ only in the package: the game's own or "com.other".
		task.topActivity = new ComponentName(foreground ? game.getPackageName() : "com.other", "Top");
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@SuppressWarnings("deprecation")
	private void scheduleAndFire() throws Exception
	{
		plugin.ScheduleNotification(30, "Title", "Subtitle", "Ticker", "payload");
		// Fires the alarm at once instead of after 30 s; idling the main looper lets the broadcast
		// run and post its result.
		alarms.getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
	}

	private static String unityMessages()
	{
		StringBuilder messages = new StringBuilder();
		// Joins with no separator; with one expected message the whole string is compared, and ""
		// means none was sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.append(item.msg);
		return messages.toString();
	}

	@Test
	public void scheduleSetsRtcAlarmForReceiver()
	{
		long before = System.currentTimeMillis();
		int id = plugin.ScheduleNotification(90, "t", "s", "k", "d");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertTrue(id != 0);
		assertEquals(AlarmManager.RTC, alarm.getType());
		long delay = alarm.getTriggerAtMs() - before;
		// The trigger must fall between 90 000 ms after the time taken before the call and that
		// plus the call's duration; a 3 ms call allows 90 000 to 90 003 ms.
		assertTrue(delay >= 90000 && delay <= System.currentTimeMillis() - before + 90000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		// The alarm's intent names AlarmManagerReceiver explicitly.
		assertEquals(AlarmManagerReceiver.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void scheduleWithoutActivityReturnsZero()
	{
		UnityPlayer.currentActivity = null;
		// Zero marks failure when there is no activity, which is why a real id is checked to be
		// nonzero.
		assertEquals(0, plugin.ScheduleNotification(90, "t", "s", "k", "d"));
	}

	@Test
	public void cancelRemovesOnlyTheAlarmWithThatId()
	{
		int id = plugin.ScheduleNotification(60, "t", "s", "k", "d");
		// id + 1 was never scheduled, so cancelling it must leave the one alarm in place.
		plugin.CancelNotification(id + 1);
		assertEquals(1, alarms.getScheduledAlarms().size());
		plugin.CancelNotification(id);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmInForegroundGoesToUnity() throws Exception
	{
		setForeground(true);
		scheduleAndFire();
		assertEquals("UnitySendMessage NotificationGameObject.notificationReceived(payload)", unityMessages());
		// In the foreground the payload goes straight to Unity and nothing is posted.
		assertTrue(notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void alarmInBackgroundPostsNotificationThatRelaunchesGame() throws Exception
	{
		setForeground(false);
		scheduleAndFire();
		Notification note = notifications.getNotification(100);
		assertEquals("Title", note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Subtitle", note.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Ticker", note.tickerText);
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		// The tap relaunches the game's own activity class and carries the payload as
		// "notificationData", the extra that the check methods read.
		assertEquals(game.getClass().getName(), tap.getComponent().getClassName());
		assertEquals("payload", tap.getStringExtra("notificationData"));
		// In the background nothing reaches Unity until the game is relaunched.
		assertEquals("", unityMessages());
	}

	@Test
	public void launchCheckSendsPayloadToUnityOnlyWithExtras()
	{
		setForeground(true);
		plugin.CheckForNotifications();
		// The launch intent from setUp has no extras, so no message is sent.
		assertEquals("", unityMessages());
		start(new Intent().putExtra("notificationData", "payload"));
		plugin.CheckForNotifications();
		assertEquals("UnitySendMessage NotificationGameObject.notificationReceived(payload)", unityMessages());
	}

	@Test
	public void instantCheckReturnsPayloadOrEmpty()
	{
		// With no payload the result is "", not null.
		assertEquals("", plugin.InstantCheckForNotifications());
		start(new Intent().putExtra("notificationData", "payload"));
		assertEquals("payload", plugin.InstantCheckForNotifications());
	}

	@Test
	public void deviceInfoIsTheBuilds()
	{
		assertEquals(Build.MANUFACTURER, plugin.GetOsBuildManufacturer());
		assertEquals(Build.MODEL, plugin.GetOsBuildModel());
	}

	@Test
	public void marketPageIsAmazonWhenLookupFailsOrSignatureDiffers()
	{
		// Before any PackageInfo is installed for the game the check gives false, and again after
		// installing one whose signature differs.
		assertFalse(plugin.IsGoogleMarket());
		PackageInfo info = new PackageInfo();
		info.packageName = game.getPackageName();
		info.signatures = new Signature[] { new Signature("0102") };
		shadowOf(game.getPackageManager()).installPackage(info);
		assertFalse(plugin.IsGoogleMarket());
		plugin.OpenMarketPage();
		Intent opened = shadowOf(game).getNextStartedActivity();
		// The Amazon page carries the package name as the p parameter.
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + game.getPackageName(), opened.getDataString());
	}

	@Test
	public void openUrlStartsViewInNewTask()
	{
		plugin.OpenUrl("http://example.com/");
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/", opened.getDataString());
		// The new-task flag is expected on the view intent.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void getEmailsKeepsEmailShapedNames()
	{
		assertEquals("[]", plugin.GetEmails());
		shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
		shadowOf(AccountManager.get(game)).addAccount(new Account("player", "com.twitter"));
		// "player" has no @ and is dropped; each kept entry is name, a space, then account type,
		// in a JSON array.
		assertEquals("[\"player@example.com com.google\"]", plugin.GetEmails());
	}
}
