package com.qualcomm.qlearn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.nio.charset.Charset;

import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EduWebViewClient;

/**
 * Displays a full screen web view.
 */
public class EPFullScreenActivity extends EPBaseActivity {

    // MARK: Static Constants

    private static final String TAG = EPFullScreenActivity.class.getSimpleName();
    /** URL intent key. */
    public static final String URL_INTENT_KEY = "url";
    /** HTML intent key. */
    public static final String HTML_INTENT_KEY = "html";

    // MARK: Private Fields

    /** Url to display. */
    String url = null;
    /** Html to display. */
    String html = null;
    /** Our web view. */
    WebView webView;
    /** Button that closes the activity. */
    Button btnClose;
    /** Title Text View. */
    TextView lblTitle;

    // MARK: Overridden Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        this.loadViews();

        // set the text on our close button
        btnClose.setText("Close");
        // close button finishes the view controller
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EPFullScreenActivity.this.finish();
            }
        });

        this.configureWebView();

        Intent intent = getIntent();
        String urlFromIntent = intent.getStringExtra(URL_INTENT_KEY);

        // A non-empty URL extra takes precedence. The HTML extra is read only when the URL is
        // missing or empty.
        if (urlFromIntent != null && urlFromIntent.length() > 0) {
            url = urlFromIntent;
        } else {
            String htmlFromIntent = intent.getStringExtra(HTML_INTENT_KEY);
            if (htmlFromIntent != null && htmlFromIntent.length() > 0) {
                html = htmlFromIntent;
            }
        }

        // With neither extra present, the web view is left blank.
        if (url != null) {
            webView.loadUrl(url);
        } else if (html != null) {
            webView.loadData(Base64.encodeToString(html.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING),
                    "text/html; charset=utf-8", "base64");
        }
    }

    // MARK: Private Methods

    private void loadViews() {
        btnClose = (Button) findViewById(R.id.button_close);
        lblTitle = (TextView) findViewById(R.id.lbl_title);
        webView = (WebView) findViewById(R.id.webView);
    }

    private void configureWebView(){

        // JavaScript is enabled for whatever page or HTML is loaded.
        webView.getSettings().setJavaScriptEnabled(true);

        // Make the web view become as large as the HTML
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Overview mode together with the wide viewport fits the page's width to the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new EduWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress dialog is shown on every page start and dismissed in
                // onPageFinished.
                EPHelper.showProgressDialog(EPFullScreenActivity.this, "Loading...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                EPHelper.dismissProgressDialog();
                String title = view.getTitle();
                if (lblTitle != null && title != null && title.length() > 0) {
                    // The title label is updated only for URL loads. HTML content leaves the label
                    // unchanged.
                    if (EPFullScreenActivity.this.url != null) {
                        lblTitle.setText((title));
                    }
                }
            }
        });
    }

    /**
     * Wraps the provided image url in an "img tag".
     *
     * @param imageUrl The image url
     * @return The html
     */
    public static String wrapImageInHtml(String imageUrl) {
        // width 100% scales the image to the web view's width.
        return "<html><head><title></title><body><img width=\"100%\" src=\"" + imageUrl + "\"></body></html>";
    }
}
