/*
 * Shows one stored submission in a dialog fragment. onCreate reads the submission id from the
 * fragment arguments and loads the record from the database helper. onCreateView then shows either
 * rich text, with an optional play button for the first ordered media file, or, for file
 * submissions, the submission URL in a web view. Playback opens the full-screen activity with the
 * cached file when one exists, otherwise with the stream URL when the network is up, and otherwise
 * shows an alert.
 */
package com.qualcomm.qlearn;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPRichTextEditor;
import com.qualcomm.qlearn.helper.SimpleBrowser;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPSubmission;

import java.util.ArrayList;

public class EPWriteSubmissionsDialogFragment extends EPBaseDialogFragment {
    private EPSubmission submission;
    private String submissionId;
    private EPWriteActivity parentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read under the key held in R.string.submissionId, so the caller must put it in
        // the arguments under that same key.
        this.submissionId = this.getArguments().getString(this.getString(R.string.submissionId));
        // onCreateView reads submission.submissiontype directly, so this lookup has to return a
        // record.
        this.submission = EPApplication.dbHelper().getSubmissionForIdentifier(this.submissionId);
        // The cast throws ClassCastException unless the host activity is an EPWriteActivity. Its
        // progress bar is used by the web view client for file submissions.
        this.parentActivity = (EPWriteActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.configureGravity(Gravity.LEFT);
        View v = inflater.inflate(R.layout.write_submission_view_layout, container, false);

        TextView submissionContentTV = (TextView) v.findViewById(R.id.textview_submission);
        Button playMediaButon = (Button) v.findViewById(R.id.button_play_media);
        WebView webView = (WebView)v.findViewById(R.id.webview);
        // The Done row is shown only on devices that do not have a large screen.
        setupDoneBtn(v);

        // The type is compared without regard to case. For a type other than "text" or "file",
        // neither content view is made visible.
        if (submission.submissiontype.equalsIgnoreCase("text")){
            submissionContentTV.setVisibility(View.VISIBLE);
            String contentString = "";
            if (submission.content != null) {
                // Stored content is converted to an Android-friendly form before Html.fromHtml
                // parses it. Null content gives an empty string.
                contentString  = EPRichTextEditor.textFromiOSToAndroid(submission.content);
            }
            submissionContentTV.setText(Html.fromHtml(contentString));
            // Without LinkMovementMethod, links in the parsed HTML would display but could not be
            // tapped.
            submissionContentTV.setMovementMethod(LinkMovementMethod.getInstance());
            ArrayList<EPMediaFile> mediaFiles = submission.getOrderedMediaFiles();
            if (mediaFiles != null && mediaFiles.size() > 0){
                playMediaButon.setVisibility(View.VISIBLE);
                // Only the first ordered media file is stored as the button's tag, and the click
                // handler reads it back from there.
                playMediaButon.setTag(mediaFiles.get(0));
                playMediaButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EPMediaFile selectedMediaFile = (EPMediaFile)view.getTag();
                        playSubmissionMediaFile(selectedMediaFile);
                    }
                });
            }
        } else
            if (submission.submissiontype.equalsIgnoreCase("file")) {
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                String submissionUrl = submission.submissionUrl;
                webView.loadUrl(submissionUrl);
                ProgressBar progressBar = parentActivity.getProgressBar();
                SimpleBrowser browser = SimpleBrowser.newInstance(progressBar);
                // SimpleBrowser is built with the parent's progress bar and set as the page's
                // WebViewClient.
                webView.setWebViewClient(browser);
            }
        return v;
    }

    public void setupDoneBtn(View v){
        if (! EPHelper.deviceHasLargeScreen()) {
            RelativeLayout doneContainer = (RelativeLayout) v.findViewById(R.id.done_container);
            doneContainer.setVisibility(View.VISIBLE);
            Button doneBtn = (Button) v.findViewById(R.id.done_btn);
            doneBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void playSubmissionMediaFile(EPMediaFile selectedMediaFile){
        if (selectedMediaFile != null) {
            if (selectedMediaFile.cacheExists()) {
                if (selectedMediaFile.type.equalsIgnoreCase("image")) {
                    Intent fullScreenIntent = new Intent(AppConstants.context, EPFullScreenActivity.class);
                    String path = "file://" + selectedMediaFile.cacheFile().getAbsolutePath();
                    fullScreenIntent.putExtra("url", path);
                    startActivity(fullScreenIntent);
                }else {
                    Intent fullScreenIntent = new Intent(AppConstants.context, EPFullScreenActivity.class);
                    String path = "file://" + selectedMediaFile.cacheFile().getAbsolutePath();
                    fullScreenIntent.putExtra("url", path);
                    startActivity(fullScreenIntent);
                }
            } else {
                // Without a cache, the file is streamed only when the network is available.
                // Otherwise a one-button alert is shown, and its button just dismisses it.
                if (EPNetworkUtility.networkAvailable()) {
                    Intent fullScreenIntent = new Intent(AppConstants.context, EPFullScreenActivity.class);
                    fullScreenIntent.putExtra("url", selectedMediaFile.streamURL);
                    startActivity(fullScreenIntent);
                } else {
                    EPHelper.showDialogWithOneButton(getActivity(), getString(R.string.empty), getString(R.string.internet_connection_check), getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }
}
