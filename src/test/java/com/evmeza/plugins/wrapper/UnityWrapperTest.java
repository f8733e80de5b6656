/*
 * Tests UnityWrapper, the base of SymstudioAndroidPlugin: GetActivity returns
 * UnityPlayer.currentActivity, SendMessage reaches UnitySendMessage, seen under the stub's "Unity"
 * log tag, and LogInfo writes only while the static DebugMode is true.
 */
package com.evmeza.plugins.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evmeza.plugins.android.SymstudioAndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest
{
	@Test
	public void bridgeReachesUnityPlayer()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityWrapper plugin = SymstudioAndroidPlugin.GetInstance();
		assertSame(UnityPlayer.currentActivity, plugin.GetActivity());
		plugin.SendMessage("Listener", "method", "params");
		assertEquals("UnitySendMessage Listener.method(params)", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void logInfoWritesOnlyInDebugMode()
	{
		// DebugMode is static and shared with other tests, so each case sets it explicitly.
		UnityWrapper.DebugMode = false;
		UnityWrapper.LogInfo("T", "hidden");
		assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
		UnityWrapper.DebugMode = true;
		UnityWrapper.LogInfo("T", "shown");
		assertEquals("shown", ShadowLog.getLogsForTag("T").get(0).msg);
	}
}
