/*
 * Forwards WebView navigation events to registered observers, passing page start and finish on
 * after the default handling. Once any page has finished loading, every later navigation is
 * cancelled in the WebView and reported to observers instead. Only the first page and the loads
 * before its finish happen inside the view.
 */
package com.qualcomm.qlearn.helper;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class EPWebViewClient extends WebViewClient implements WebViewClientObservable {
	/**
	 * Becomes true at the end of the first page finish and is never reset, so interception stays
	 * on for the life of this client.
	 */
	private boolean mFinshedLoading = false;
	
	protected ArrayList<WebViewClientObserver> observers = new ArrayList<WebViewClientObserver>();

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true cancels the WebView's own load; returning false lets it load the URL.
		if(mFinshedLoading) {
			//Stop the webview when user navigates to external app or link
			notifyOnOverrideUrlLoading(url);
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		notifyOnPageStarted(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		notifyOnPageFinished(view, url);
	}
	@Override
	public void addObserver(WebViewClientObserver observer) {
		// indexOf compares with equals, so an observer already present is not added twice.
		int observerIdx = observers.indexOf(observer);
		if (observerIdx < 0) observers.add(observer);
	}

	@Override
	public void removeObserver(WebViewClientObserver observer) {
		int observerIdx = observers.indexOf(observer);
		if (observerIdx >= 0) observers.remove(observerIdx);
	}

	@Override
	public void notifyOnOverrideUrlLoading(String url) {
		// The list is iterated directly, so observers must not add or remove observers from inside
		// these callbacks.
		for (WebViewClientObserver observer:observers) {
			observer.onOverrideUrlLoaded(url);
		}
	}

	@Override
	public void notifyOnPageStarted(WebView view, String url) {
		for (WebViewClientObserver observer:observers) {
			observer.onPageStarted(view, url);
		}
	}

	@Override
	public void notifyOnPageFinished(WebView view, String url) {
		for (WebViewClientObserver observer:observers) {
			observer.onPageFinished(view, url);
		}
		// The flag is set after observers ran, so they see the finish before interception begins.
		mFinshedLoading = true;
	}
}
