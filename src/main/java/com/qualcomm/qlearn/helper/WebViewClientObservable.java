package com.qualcomm.qlearn.helper;

import android.webkit.WebView;

public interface WebViewClientObservable {
	/**
	 * Add an observer to watch web view client
	 */
	public void addObserver(WebViewClientObserver observer);
	
	/**
	 * Removes placed observer
	 */
	public void removeObserver(WebViewClientObserver observer);
	
	public void notifyOnOverrideUrlLoading(String url);
	
	public void notifyOnPageStarted(WebView view, String url);
	
	public void notifyOnPageFinished(WebView view, String url);
}
