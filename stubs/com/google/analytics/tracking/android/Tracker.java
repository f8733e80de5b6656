package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the Google Analytics v2 tracker: each send queues one hit on GAServiceManager with
 * its type, tracker id and fields, plus the custom dimensions and metrics set since the last hit.
 */
public class Tracker
{
	private final GoogleAnalytics analytics;
	private final String trackingId;
	private final Map<String, String> custom = new TreeMap<String, String>();
	private final Random random = new Random();
	private double sampleRate = 100;
	private boolean closed;

	Tracker(GoogleAnalytics analytics, String trackingId)
	{
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void setSampleRate(double percent)
	{
		sampleRate = percent;
	}

	public void setCustomDimension(int index, String value)
	{
		custom.put("cd" + index, value);
	}

	public void setCustomMetric(int index, Long value)
	{
		custom.put("cm" + index, String.valueOf(value));
	}

	public void sendView(String appScreen)
	{
		send("t=appview cd=" + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value)
	{
		send("t=event ec=" + category + " ea=" + action + " el=" + label + " ev=" + value);
	}

	public void close()
	{
		closed = true;
	}

	private synchronized void send(String fields)
	{
		StringBuilder hit = new StringBuilder(fields).append(" tid=").append(trackingId);
		for (Map.Entry<String, String> e : custom.entrySet()) hit.append(' ').append(e.getKey()).append('=').append(e.getValue());
		custom.clear();
		if (closed || random.nextDouble() * 100 >= sampleRate) return;
		if (analytics.debug) Log.i("GAV2", "Queued hit: " + hit);
		// Hits are only queued here; the real SDK sends them to Google Analytics servers, while
		// this stub's queue ends in the log.
		GAServiceManager.getInstance().queue(hit.toString());
	}
}
