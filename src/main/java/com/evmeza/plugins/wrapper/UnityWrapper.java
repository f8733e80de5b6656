/*
 * Base for plugins that reach the Unity player through reflection, so this code compiles and runs
 * without the Unity classes. The constructor looks up UnityPlayer, its static currentActivity
 * field and its static UnitySendMessage method once. Later calls check those cached members and
 * fall back when a lookup failed. LogInfo writes only while the shared DebugMode flag is true.
 */
package com.evmeza.plugins.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class UnityWrapper
{
	private static final String TAG = "SG-UW";
	
	/**
	 * This flag is static, so it is shared by every subclass; the analytics Start call sets it.
	 */
	public static boolean DebugMode;
	
	public Activity _activity;
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;

	public UnityWrapper() 
	{
		try {
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		} catch (ClassNotFoundException e) {
			LogInfo(TAG, "Couldn't find UnityPlayer class: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			LogInfo(TAG, "Couldn't find currentActivity field: " + e.getMessage());	
		} catch (Exception e) {
			LogInfo(TAG, "UnityWrapper unknown constructor error: " + e.getMessage());	
		}
	}
	
	protected Activity GetActivity() 
	{
		if (_unityPlayerActivityField != null) {
			try 
			{
				 // Because currentActivity is static, the object argument is ignored, so passing
				 // the class object works.
				 return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			} catch (Exception e) {
				LogInfo(TAG, "UnityWrapper.GetActivity error: " + e.getMessage());
			}
		}
		// Reached when the lookup failed or threw; the result is then whatever _activity holds,
		// which may be null.
		return _activity;
	}
	
	@SuppressLint("ShowToast")
	protected void SendMessage(String gameObject, String message, String params) 
	{
		if (_unitySendMessageMethod != null) {
			try 
			{
				// The null receiver makes this a static method call, and the three strings are
				// passed straight through.
				_unitySendMessageMethod.invoke(null, gameObject, message, params);
			} catch (Exception e) {
				LogInfo(TAG, "UnityWrapper.SendMessage error: " + e.getMessage());
			}
		} else {
			Toast.makeText(GetActivity(), "SendMessage:\n" + message + "\n" + params, Toast.LENGTH_LONG);
			LogInfo(TAG, "UnityWrapper.UnitySendMessage: " + gameObject + ", " + message + ", " + params);
		}
	}
	
	public static void LogInfo(String tag, String text) 
	{
		if (DebugMode) Log.i(tag, text);
	}
}
