/*
 * Shows an FAQ web page in a WebView built in code instead of from a layout. JavaScript is
 * enabled, and load errors are reported as short toasts.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.qualcomm.qlearn.helper.EduWebViewClient;

public class FaqActivity extends EPBaseActivity {
    private WebView mWebview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebview = new WebView(this);

        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript

        final Activity activity = this;

        // Overrides the older error callback so that the error description appears as a toast over
        // this activity.
        mWebview.setWebViewClient(new EduWebViewClient() {

           @SuppressWarnings("deprecation")
           @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               Toast.makeText(activity, description , Toast.LENGTH_SHORT).show();
           }
        });

        mWebview .loadUrl("https://portal.example/faq?/faq");
        // The WebView itself becomes the whole content view.
        setContentView(mWebview );
    }
    
    
}
