package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v2 SDK, which no registry serves: one shared instance that
 * hands out a tracker per property id.
 */
public class GoogleAnalytics
{
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	boolean debug;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public synchronized Tracker getTracker(String trackingId)
	{
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) trackers.put(trackingId, tracker = new Tracker(this, trackingId));
		return tracker;
	}
}
