package com.qualcomm.qlearn.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebViewClient that keeps links in the WebView and shows the given progress bar while a page
 * loads, hiding it again when the page has finished.
 */
public class SimpleBrowser extends WebViewClient {

    private ProgressBar _progressbar;

    public static SimpleBrowser newInstance(ProgressBar progressBar) {
        SimpleBrowser browser = new SimpleBrowser();
        browser._progressbar = progressBar;
        return browser;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        _progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        _progressbar.setVisibility(View.INVISIBLE);
    }
}
