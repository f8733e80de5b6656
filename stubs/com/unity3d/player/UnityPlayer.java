package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which the real game supplies: it holds the current activity and
 * logs each message that Unity would deliver to a game object.
 */
public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
	}
}
