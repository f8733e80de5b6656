package com.evmeza.plugins.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;

import com.evmeza.plugins.wrapper.UnityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SymstudioAndroidPlugin extends UnityWrapper
{
	private static final String TAG = "SG-SAP";
	private static SymstudioAndroidPlugin _instance;
	private Random random = new Random();
	
	public String NotificationGameObject;
	
	/**
	 * Created on first use. AlarmManagerReceiver reaches Unity through this same instance.
	 */
	public static SymstudioAndroidPlugin GetInstance() 
	{
		if (_instance == null) _instance = new SymstudioAndroidPlugin();
		return _instance;
	}
	
	public String GetOsBuildManufacturer()
	{
		return Build.MANUFACTURER;
	}
	
	public String GetOsBuildModel()
	{
		return Build.MODEL;
	}
	
	/**
	 * Returns true only when the game is in the foreground and the payload was sent to
	 * NotificationGameObject. The receiver treats false as a request to post a system
	 * notification.
	 */
	public boolean ReceivedNotification(String data)
	{
		boolean flag = false;
		
		if (isAppInForeground( GetActivity() ))
		{
			flag = true;
			SendMessage(NotificationGameObject, "notificationReceived", data);
		}
		
		return flag;
	}
	
	/**
	 * Schedule an alarm that delivers a notification through AlarmManagerReceiver.
	 * 
	 * @param secondsFromNow Seconds until notification is triggered
	 * @param data Data passed back to SymstudioAndroidPlugin notification listener
	 * @return The notification id, or 0 on error
	 */
	public int ScheduleNotification(long secondsFromNow, String title, String subtitle, String tickerText, String data) 
	{
		int notificationId = 0;
		
		try 
		{
			Activity context = GetActivity();
			Intent notifyIntent = new Intent(context, AlarmManagerReceiver.class);
			
			notifyIntent.putExtra("title", title);
			notifyIntent.putExtra("subtitle", subtitle);
			notifyIntent.putExtra("tickerText", tickerText);
			notifyIntent.putExtra("data", data);
			notifyIntent.putExtra("contextClassName", GetActivity().getClass().getName());
	        
	        // A random request code keeps each alarm's PendingIntent distinct, because extras do
	        // not count when PendingIntents are matched. The caller must keep the returned id to
	        // cancel the alarm later.
	        notificationId = random.nextInt();
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        // Converts seconds to milliseconds, e.g. 90 becomes 90000 ms past now. RTC alarms do
	        // not wake a sleeping device.
	        manager.set(AlarmManager.RTC, System.currentTimeMillis() + secondsFromNow * 1000L, pendingIntent);
		} catch (Exception e) {
			LogInfo(TAG, "SymstudioAndroidPlugin.ScheduleNotification error: " + e.getMessage());	
			notificationId = 0;
		}
		
        return notificationId;
	}
	
	/**
	 * Destroy a pending notification.
	 * 
	 * @param notificationId Id returned by ScheduleNotification
	 */
	public void CancelNotification(int notificationId)
	{
		Intent notifyIntent = new Intent(GetActivity(), AlarmManagerReceiver.class);
		// Matches the scheduled alarm only if the id is the same and the target is
		// AlarmManagerReceiver. Extras do not matter, so none are set.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(GetActivity(), notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) GetActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Manually check if this activity was started from a notification.
	 * If so call ReceivedNotification.
	 */
	public void CheckForNotifications()
	{
		Activity context = _instance.GetActivity();
		Intent intent = context.getIntent();
		Bundle bundle = intent.getExtras();
		// A launch that carries extras without "notificationData" still reaches
		// ReceivedNotification, with a null payload.
		if (bundle != null)
		{
			ReceivedNotification(bundle.getString("notificationData"));
		}
	}
	
	/**
	 * Returns a notification payload immediately without sending a unity message.
	 * 
	 * @return A payload or empty string if no notification
	 */
	public String InstantCheckForNotifications()
	{
		Activity context = _instance.GetActivity();
		Intent intent = context.getIntent();
		Bundle bundle = intent.getExtras();
		// Returns "" only when there are no extras at all. Extras without "notificationData" give
		// null.
		if (bundle != null)
		{
			return bundle.getString("notificationData");
		} else {
			return "";
		}
	}
	
	/**
	 * Returns true when the last package signature's hash matches the expected value
	 */
	public boolean IsGoogleMarket()
	{
		final boolean retorno;
	    Context ctx = GetActivity();
	    // Stays 1 when the lookup fails, so a failure yields false. The loop keeps only the last
	    // signature's hash.
	    int sig_current = 1;
	    try {
	        String pkName = ctx.getPackageName();
	        PackageInfo packageinfo = ctx.getPackageManager().getPackageInfo(pkName, PackageManager.GET_SIGNATURES);
	        Signature[] sigs = packageinfo.signatures;
	        for (Signature sig : sigs) {
	            sig_current = sig.hashCode();
	        } 
	    } catch (Exception e) {
	        e.printStackTrace();
	    } 
	    if (sig_current == 28005144) 
	    {
	        retorno = true;
	    } else {
	        retorno = false;
	    }
	    return retorno;
	}
	
	/**
	 * Sends app to Google Play market page or Amazon product page
	 */
	public void OpenMarketPage()
	{
		if (IsGoogleMarket())
		{
			OpenUrl("market://details?id=" + GetActivity().getPackageName());
		} else {
			// Any build whose signature hash differs is sent to the Amazon page.
			OpenUrl("http://www.amazon.com/gp/mas/dl/android?p=" + GetActivity().getPackageName());
		}
	}
	
	public void OpenUrl(String url)
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Lets the target app start in its own task. Only ActivityNotFoundException is caught;
			// other errors reach the caller.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GetActivity().startActivity( i );
		} catch(ActivityNotFoundException e) {
			LogInfo(TAG, "SymstudioAndroidPlugin.OpenUrl error: " + e.getMessage());
		}
	}
	
	public String GetEmails()
	{
		ArrayList<String> emails = new ArrayList<String>();
		
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		
		AccountManager am = AccountManager.get( GetActivity() );
		Account[] accounts = am.getAccounts();
		// Only accounts whose name matches the email pattern are kept. Each entry is "name type".
		// With no matches, the result is "[]".
		for (Account a : accounts)
		{
			if (emailPattern.matcher(a.name).matches())
			{
				emails.add( a.name + " " + a.type );
			}	
		}	
		
		return new JSONArray(emails).toString();
	}
	
	/**
	 * Check if application is running in foreground or background. Used to determine
	 * if we should display alerts for local push notifications.
	 * 
	 * @return true if app is in foreground
	 */
	@SuppressWarnings("deprecation")
	private boolean isAppInForeground(Context context) 
    {
        // A null context, or any failure while querying tasks, counts as background.
        if (context == null) return false;
        try
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            
        	// Only the top task is read, and it counts as foreground when its top activity belongs
        	// to this package.
        	List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
            return context.getPackageName().equals( componentInfo.getPackageName() );
        } 
        catch (Exception e) {}
        
        return false;
    }
}
