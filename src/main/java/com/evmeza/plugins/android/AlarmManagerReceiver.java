/*
 * Handles the alarm broadcast that the plugin schedules, whose extras carry the title, subtitle,
 * ticker text, data payload and the class name of the activity to open. It either hands the
 * payload to the running app or posts a notification that reopens that activity.
 */
package com.evmeza.plugins.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.evmeza.plugins.wrapper.UnityWrapper;

public class AlarmManagerReceiver extends BroadcastReceiver 
{
	private static final String TAG = "SG-AMR";
	
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		Bundle bundle = intent.getExtras();
		
		// ReceivedNotification returns true only when the app is in the foreground, and in that
		// case it has already sent the payload to Unity.
		if (SymstudioAndroidPlugin.GetInstance().ReceivedNotification(bundle.getString("data")))
		{
			UnityWrapper.LogInfo(TAG, "Notified while running");
		} else {
			ComponentName comp = new ComponentName(context.getPackageName(), bundle.getString("contextClassName"));
			Intent notificationIntent = new Intent().setComponent(comp);
			
			notificationIntent.putExtra("notificationData", bundle.getString("data"));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// Because the id 100 is fixed, each new notification replaces the one still shown
			// instead of stacking.
			Notification note = new NotificationCompat.Builder(context)
					.setSmallIcon( context.getApplicationInfo().icon )
					.setTicker( bundle.getString("tickerText") )
					.setWhen( System.currentTimeMillis() )
					.setContentTitle( bundle.getString("title") )
					.setContentText( bundle.getString("subtitle") )
					.setContentIntent( pendingIntent )
					.setAutoCancel( true )
					.build();
			
			((NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE )
					).notify( 100, note );
		}
    }
}
