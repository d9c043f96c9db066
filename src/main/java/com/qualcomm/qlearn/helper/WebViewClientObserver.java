/*
 * Callbacks an EPWebViewClient invokes on each observer for intercepted navigations and page start
 * and finish.
 */
package com.qualcomm.qlearn.helper;

import android.webkit.WebView;

public interface WebViewClientObserver {

	public void onOverrideUrlLoaded(String url);
	
	public void onPageStarted(WebView view, String url);
	
	public void onPageFinished(WebView view, String url);
}
