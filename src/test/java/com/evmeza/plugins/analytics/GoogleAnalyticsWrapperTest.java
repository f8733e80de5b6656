/*
 * Tests the analytics wrapper against the Google Analytics stubs by reading log tag "GAV2":
 * "Queued hit: " lines appear per send when debug is on, "Sent hit: " lines when the shared queue
 * is dispatched. The wrapper and the stub queue are singletons that outlive each test, so setUp
 * flushes and clears the log first, and two tests null the private _instance field to get a
 * wrapper that was never started. Each test uses its own tracker id.
 */
package com.evmeza.plugins.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evmeza.plugins.wrapper.UnityWrapper;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsWrapperTest
{
	private GoogleAnalyticsWrapper ga;

	@Before
	public void setUp()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		ga = GoogleAnalyticsWrapper.GetInstance();
		// The hit queue is shared: send what earlier tests left behind
		ga.Dispatch();
		// Clears after the flush so that its "Sent hit" lines don't reach this test's assertions.
		ShadowLog.clear();
	}

	/**
	 * Strips the prefix, e.g. "Sent hit: t=appview cd=Home tid=UA-start" gives "t=appview cd=Home
	 * tid=UA-start"; List.toString then joins entries as "[a, b]" for comparison.
	 */
	private static List<String> log(String prefix)
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2"))
			if (item.msg.startsWith(prefix)) lines.add(item.msg.substring(prefix.length()));
		return lines;
	}

	@Test
	public void startSetsDebugTrackerAndDispatchPeriod()
	{
		// A period of 5 s schedules a timed dispatch on the main looper, so nothing is sent until
		// the looper's clock is advanced 5 s.
		ga.Start("UA-start", 5, 100, true);
		ga.SendView("Home");
		assertTrue(UnityWrapper.DebugMode);
		assertTrue(log("Sent hit: ").isEmpty());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("[t=appview cd=Home tid=UA-start]", log("Sent hit: ").toString());
		ga.Start("UA-start", 0, 100, false);
		assertFalse(UnityWrapper.DebugMode);
	}

	@Test
	public void sendViewQueuesAHit()
	{
		ga.Start("UA-view", 0, 100, true);
		ga.SendView("Shop");
		assertEquals("[t=appview cd=Shop tid=UA-view]", log("Queued hit: ").toString());
	}

	@Test
	public void eventsCarryOnlyTheirOwnDimensionAndMetric()
	{
		ga.Start("UA-event", 0, 100, true);
		ga.SendEventDimension("c", "a", "l", 1L, 1, "d");
		ga.SendEventMetric("c", "a", null, null, 2, 7L);
		ga.SendEventDimensionMetric("c", "a", "l", 3L, 3, "e", 4, 9L);
		ga.SendEvent("c", "a", "l", 4L);
		// The tracker stub clears custom fields after each hit, so each dimension or metric
		// appears only on its own event; null label and value print as "null", and sorted keys put
		// cd3 before cm4.
		assertEquals("[t=event ec=c ea=a el=l ev=1 tid=UA-event cd1=d, "
				+ "t=event ec=c ea=a el=null ev=null tid=UA-event cm2=7, "
				+ "t=event ec=c ea=a el=l ev=3 tid=UA-event cd3=e cm4=9, "
				+ "t=event ec=c ea=a el=l ev=4 tid=UA-event]", log("Queued hit: ").toString());
	}

	@Test
	public void sendBeforeStartIsOnlyLogged()
	{
		// A fresh wrapper that was never started; with DebugMode on, the send is expected to log
		// exactly one "SG-GAW" error and no hit.
		ReflectionHelpers.setStaticField(GoogleAnalyticsWrapper.class, "_instance", null);
		UnityWrapper.DebugMode = true;
		GoogleAnalyticsWrapper.GetInstance().SendEvent("c", "a", "l", 1L);
		assertEquals(1, ShadowLog.getLogsForTag("SG-GAW").size());
		assertTrue(ShadowLog.getLogsForTag("SG-GAW").get(0).msg.startsWith("GoogleAnalyticsWrapper.SendEvent (base) error"));
	}

	@Test
	public void dispatchSendsQueuedHitsOnce()
	{
		ga.Start("UA-dispatch", 0, 100, false);
		ga.SendView("Map");
		ga.Dispatch();
		// The first Dispatch empties the queue, so the second sends nothing and "Map" is logged
		// once.
		ga.Dispatch();
		assertEquals("[t=appview cd=Map tid=UA-dispatch]", log("Sent hit: ").toString());
	}

	@Test
	public void stopIsSafeBeforeStartAndTwiceAndEndsSending()
	{
		ReflectionHelpers.setStaticField(GoogleAnalyticsWrapper.class, "_instance", null);
		UnityWrapper.DebugMode = true;
		GoogleAnalyticsWrapper.GetInstance().Stop();
		ga = GoogleAnalyticsWrapper.GetInstance();
		ga.Start("UA-stop", 0, 100, true);
		ga.Stop();
		ga.Stop();
		// After Stop neither queued nor sent lines may appear; with DebugMode on, any error would
		// also show under "SG-GAW".
		ga.SendView("After");
		ga.Dispatch();
		assertTrue(ShadowLog.getLogsForTag("SG-GAW").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("GAV2").isEmpty());
	}
}
