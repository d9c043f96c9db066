/*
 * The screen wires its close, back and forward buttons, configures the web view, shows the
 * requested URL as the title and loads it. As each page starts and finishes, the web view client
 * rewrites the title and refreshes the back and forward buttons from the web view's history, which
 * is the only navigation state kept. The hardware back key walks that same history before closing
 * the screen.
 */
package com.qualcomm.qlearn;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.EduWebViewClient;

/**
 * In-app browser for the page in the "URL" extra, with back and forward navigation. Links keep
 * loading here (EduWebViewClient sends them to the device browser only on school-zone devices).
 */
public class EPWebViewModalActivity extends EPBaseActivity {

    /** URL intent key. */
    private static final String URL_INTENT_KEY = "URL";

    WebView webView;
    TextView lblTitle;
    Button btnClose;
    Button btnBack;
    Button btnForward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_modal);

        webView = (WebView) findViewById(R.id.webviewModal);
        lblTitle = (TextView) findViewById(R.id.website_title);
        btnClose = (Button) findViewById(R.id.button_close);
        btnBack = (Button) findViewById(R.id.goBack);
        btnForward = (Button) findViewById(R.id.goForward);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        // Settings and the client are set before loadUrl so the first page already uses them.
        configureWebView();

        String url = getIntent().getStringExtra(URL_INTENT_KEY);
        lblTitle.setText(url);
        // Nothing has loaded yet, so the history is empty and both buttons start disabled.
        updateNavigationButtons();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the browser at its start.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // With a wide viewport, overview mode opens pages zoomed out to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // shouldOverrideUrlLoading is not overridden, so EduWebViewClient's link handling stays;
        // only the title and buttons are added.
        webView.setWebViewClient(new EduWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                lblTitle.setText(url);
                // Buttons are refreshed at both the start and the end of each load so they follow
                // the history as it changes.
                updateNavigationButtons();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page's own title replaces the address once it is known.
                String title = view.getTitle();
                if (title != null && title.length() > 0) {
                    lblTitle.setText(title);
                }
                updateNavigationButtons();
            }
        });
    }

    private void updateNavigationButtons() {
        // The click handlers also check canGoBack and canGoForward, so a button enabled too early
        // does nothing.
        btnBack.setEnabled(webView.canGoBack());
        btnForward.setEnabled(webView.canGoForward());
    }
}
