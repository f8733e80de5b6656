package com.evmeza.plugins.analytics;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.evmeza.plugins.wrapper.UnityWrapper;

/**
 * Unity-facing wrapper around the Google Analytics tracker.
 */

public class GoogleAnalyticsWrapper extends UnityWrapper
{
	private static final String TAG = "SG-GAW";
	private Tracker _gaTracker;
	private GoogleAnalytics _gaInstance;
	private static GoogleAnalyticsWrapper _instance;

	/**
	 * Created on first use and then shared, so the tracker set up in Start is the one every send
	 * method uses.
	 */
	public static GoogleAnalyticsWrapper GetInstance() {
		if (_instance == null) _instance = new GoogleAnalyticsWrapper();
		return _instance;
	}
	
	/**
	 * Initialize Google Analytics.
	 * 
	 * @param trackerId A string with the Google Analytics property tracker ID
	 * @param dispatchPeriod The time interval in seconds at which tracking data is sent to Google Analytics
	 * @param sampleRate Google Analytics sample percentage
	 * @param debugMode When true, Google Analytics API will print debug information to the device log.
	 */
	public void Start(String trackerId, int dispatchPeriod, int sampleRate, boolean debugMode) {
		try
		{
			// Set first so that LogInfo output from the steps below, including their failures,
			// already follows the requested flag. This field is static and shared by every
			// UnityWrapper subclass.
			DebugMode = debugMode;
			_gaInstance = GoogleAnalytics.getInstance(GetActivity());
			_gaInstance.setDebug(debugMode);
			// Every send method uses this tracker. Until Start succeeds it stays null, and each
			// send throws an exception that is caught and only logged.
			_gaTracker = _gaInstance.getTracker(trackerId);
			_gaTracker.setSampleRate(sampleRate);
			// This applies to the shared dispatch service, not just this tracker.
			GAServiceManager.getInstance().setDispatchPeriod(dispatchPeriod);
		} catch (Exception e) {
			LogInfo(TAG, "GoogleAnalyticsWrapper.Start error: " + e.getMessage());
		}
	}
	
	/**
	 * Force dispatch the tracked data.
	 */
	public void Dispatch() {
		try
		{
			// Sends queued hits now instead of waiting for the dispatch period given to Start.
			GAServiceManager.getInstance().dispatch();
		} catch (Exception e) {
			LogInfo(TAG, "GoogleAnalyticsWrapper.Dispatch error: " + e.getMessage());
		}	
	}
	
	/**
	 * Closes the tracker, if one was created.
	 */
	public void Stop() {
		try
		{
			// Safe to call before Start or twice in a row; a null tracker is skipped.
			if (_gaTracker != null) _gaTracker.close();
		} catch (Exception e) {
			LogInfo(TAG, "GoogleAnalyticsWrapper.Stop error: " + e.getMessage());
		}	
	}
	
	/**
	 * Sends a screen view.
	 * 
	 * @param viewName The screen name
	 */
	public void SendView(String viewName) {
		try 
		{
			// Every failure, including a call before Start, is caught here so the Unity caller
			// never sees an exception. With DebugMode off, nothing is logged.
			_gaTracker.sendView(viewName);
		} catch (Exception e) {
			LogInfo(TAG, "GoogleAnalyticsWrapper.SendView error: " + e.getMessage());
		}			
	}
	
	/**
	 * @param category The event category, required
	 * @param action The event action, required
	 * @param label The semantic label for the event, optional (null)
	 * @param value The event count/coordinate, optional (null)
	 */
	public void SendEvent(String category, String action, String label, Long value)
	{
		try 
		{
			_gaTracker.sendEvent(category, action, label, value);
		} catch (Exception e) {
			LogInfo(TAG, "GoogleAnalyticsWrapper.SendEvent (base) error: " + e.getMessage());
		}		
	}
	
	/**
	 * @param category The event category, required
	 * @param action The event action, required
	 * @param label The semantic label for the event, optional (null)
	 * @param value The event count/coordinate, optional (null)
	 * @param dimensionIndex The index of the dimension to be set
	 * @param dimensionValue The value of the dimension to be set
	 */
	public void SendEventDimension(String category, String action, String label, Long value, Integer dimensionIndex, String dimensionValue)
	{
		try 
		{
			// The dimension must be set before sendEvent. If setting it throws, the event is not
			// sent at all.
			_gaTracker.setCustomDimension(dimensionIndex, dimensionValue);
			_gaTracker.sendEvent(category, action, label, value);
		} catch (Exception e) {
			LogInfo(TAG, "GoogleAnalyticsWrapper.SendEvent (dimension) error: " + e.getMessage());
		}		
	}
	
	/**
	 * @param category The event category, required
	 * @param action The event action, required
	 * @param label The semantic label for the event, optional (null)
	 * @param value The event count/coordinate, optional (null)
	 * @param metricIndex The index of the metric to be set
	 * @param metricValue The value of the metric to be set
	 */
	public void SendEventMetric(String category, String action, String label, Long value, Integer metricIndex, Long metricValue)
	{
		try 
		{
			// The metric must be set before sendEvent. If setting it throws, the event is not sent
			// at all.
			_gaTracker.setCustomMetric(metricIndex, metricValue);
			_gaTracker.sendEvent(category, action, label, value);
		} catch (Exception e) {
			LogInfo(TAG, "GoogleAnalyticsWrapper.SendEvent (metric) error: " + e.getMessage());
		}		
	}
	
	/**
	 * @param category The event category, required
	 * @param action The event action, required
	 * @param label The semantic label for the event, optional (null)
	 * @param value The event count/coordinate, optional (null)
	 * @param dimensionIndex The index of the dimension to be set
	 * @param dimensionValue The value of the dimension to be set
	 * @param metricIndex The index of the metric to be set
	 * @param metricValue The value of the metric to be set
	 */
	public void SendEventDimensionMetric(String category, String action, String label, Long value, Integer dimensionIndex, String dimensionValue, Integer metricIndex, Long metricValue)
	{
		try 
		{
			// The dimension and metric are both set before the event is sent. Any failure skips
			// the rest, including the send.
			_gaTracker.setCustomDimension(dimensionIndex, dimensionValue);
			_gaTracker.setCustomMetric(metricIndex, metricValue);
			_gaTracker.sendEvent(category, action, label, value);
		} catch (Exception e) {
			LogInfo(TAG, "GoogleAnalyticsWrapper.SendEvent (dimension, metric) error: " + e.getMessage());
		}		
	}
}
