/*
 * On school-zone devices every link is opened outside the WebView with an ACTION_VIEW intent; on
 * other devices the WebView loads it itself.
 */
package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualcomm.qlearn.EPApplication;

public class EduWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;
		if (EPApplication.eduServiceFactory().isSchoolZoneDevice()) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			// Required because the intent is started from the application context rather than an
			// Activity.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final Context ctx = EPApplication.getAppContext();
			ctx.startActivity(browserIntent);
			handled = true;
		}
		return handled;
	}

}
