package com.google.analytics.tracking.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics v2 dispatcher: it holds the queue shared by all trackers.
 * Google's collection server is not rebuilt, so sending a hit writes it to the log.
 */
public class GAServiceManager
{
	private static GAServiceManager instance;
	private final List<String> hits = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable periodic = new Runnable() {
		public void run()
		{
			dispatch();
			handler.postDelayed(this, period * 1000L);
		}
	};
	private int period;

	public static synchronized GAServiceManager getInstance()
	{
		if (instance == null) instance = new GAServiceManager();
		return instance;
	}

	public synchronized void setDispatchPeriod(int seconds)
	{
		period = seconds;
		handler.removeCallbacks(periodic);
		if (seconds > 0) handler.postDelayed(periodic, seconds * 1000L);
	}

	public synchronized void dispatch()
	{
		for (String hit : hits) Log.i("GAV2", "Sent hit: " + hit);
		hits.clear();
	}

	synchronized void queue(String hit)
	{
		hits.add(hit);
	}
}
