/*
 * Plays an assignment's video resource from a cached file, as a VideoView stream or as a page in a
 * WebView. The source is chosen from network availability, whether the cached content version
 * matches, and the resource URL. The assignment and database helper come from the base activity. A
 * seek bar drives the music-stream volume, and a button switches the video between display size
 * and its normal place below the subtitle bar; the enlarged size is reapplied on configuration
 * changes. Leaving or stopping loads a blank page into the WebView, and restarting runs the source
 * selection again.
 */
package com.qualcomm.qlearn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.SimpleBrowser;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import java.io.File;

public class EPWatchActivity extends EPAssignmentBaseActivity {

	private static final String TAG = EPWatchActivity.class.getSimpleName();
	EPPerson _loginUser;
	String _resourceUrl;
	VideoView _videoView;
	WebView _webView;
	ProgressBar _progressbar;
	Button fullsceenButton;
	/**
	 * True while the video sits in its normal layout, meaning the next button press enlarges it;
	 * false while enlarged.
	 */
	boolean fullscreen;
	WindowManager windowManager;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Hardware volume keys then adjust the same stream as the seek bar.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initControls();

		String loginUserId = Utilities.getObjFrmShared("personID");
		_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);

		final RelativeLayout TitleLayout = (RelativeLayout) findViewById(R.id.includelayout);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.videoFull_layout);
		final RelativeLayout subTitleLayout = (RelativeLayout) findViewById(R.id.subtitle_relativeLayout);

		fullsceenButton = (Button) findViewById(R.id.fullscreen_button);
		// Hidden until loadVideo picks a source; each playable branch shows it, and the not-cached
		// offline branch leaves it hidden.
		fullsceenButton.setVisibility(View.INVISIBLE);
		fullscreen = true;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		String sectionmoduletitleText = AppConstants.weeklyModuleTitle;

		// loadVideo reads this URL, so it must be set before the call below.
		_resourceUrl = _assignment.resourceURL;

		TextView moduleTitletext = (TextView) findViewById(R.id.courseTitle_tv);

		moduleTitletext.setText(sectionmoduletitleText);

		_videoView = (VideoView) findViewById(R.id.watchoffline_videoview);
		_webView = (WebView) findViewById(R.id.watch_webView);
		_progressbar = (ProgressBar) findViewById(R.id.watch_progressBar);

		loadVideo();

		fullsceenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Enlarging sizes the video to the current display width and height, centres it,
				// and hides both title bars.
				if (fullscreen) {
					int height = windowManager.getDefaultDisplay().getHeight();
					int width = windowManager.getDefaultDisplay().getWidth();

					android.widget.RelativeLayout.LayoutParams labelLayoutParams;
					labelLayoutParams = new android.widget.RelativeLayout.LayoutParams(
							width, height);
					labelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

					_videoView.setLayoutParams(labelLayoutParams);
					fullsceenButton.setText("Normal Screen");

					subTitleLayout.setVisibility(TextView.GONE);
					TitleLayout.setVisibility(TextView.GONE);

					fullscreen = false;

				}

				else {
					// Restoring puts the bars back and lays the video out to fill its parent below
					// the subtitle bar.
					subTitleLayout.setVisibility(TextView.VISIBLE);
					TitleLayout.setVisibility(TextView.VISIBLE);

					fullsceenButton.setText("Full Screen");

					android.widget.RelativeLayout.LayoutParams labelLayoutParams;
					labelLayoutParams = new android.widget.RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
							android.widget.RelativeLayout.LayoutParams.FILL_PARENT);

					labelLayoutParams.addRule(RelativeLayout.BELOW,
							R.id.subtitle_relativeLayout);
					labelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

					_videoView.setLayoutParams(labelLayoutParams);

					fullscreen = true;

				}
			}
		});

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Loading a blank page replaces any playing web content before the activity
				// closes.
				_webView.loadUrl("about:blank");
				finish();
				overridePendingTransition(R.anim.animation_enter_fromleft,
						R.anim.animation_leave_toright);

			}
		});

		super.addHelperFragment(R.id.assignmentHelperContainer, 5);

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_weeklyvideo;
	}

	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.courses_bg_color;
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected String getTitleText() {
		// Capitalises only the first character, e.g. "video" gives "Video"; null or empty gives
		// "".
		String uppercase = AppConstants.weeklyModuleType;

		if (uppercase != null && uppercase.length() > 0) {
			String con = uppercase.substring(0, 1);

			// capitalize only the first letter
			uppercase = con.toUpperCase() + uppercase.substring(1);
		} else {
			uppercase = "";

		}
		return uppercase;
	}

	@Override
	protected String getBackButtonText() {
		return "Assignments";
	}

	@SuppressWarnings("deprecation")
	private void loadVideo() {
		// Cache location is the app data dir plus "/Downloads/assignments", the id and "-dir",
		// e.g. id 42 gives ".../Downloads/assignments42-dir/" holding archiveKeyFile.
		String assignmentId = Integer.toString(_assignment.identifier);
		File cacheDir = new File(getApplicationInfo().dataDir
				+ "/Downloads/assignments" + assignmentId + "-dir");
		File cacheFile = new File(cacheDir, _assignment.archiveKeyFile);
		// Online order: a current cached offline file first, then a URL containing "verifier" streamed by
		// VideoView, and otherwise the page in the WebView.
		if (EPNetworkUtility.networkAvailable()) {
			// Online, the cached file is used only when the assignment is marked offline, the file
			// exists, and its cached version equals the current version; otherwise playback falls
			// to the URL.
			if (_assignment.offline && cacheFile != null && cacheFile.exists()
					&& _assignment.versionContent.equals(_assignment.versionContentCached)) {
				_videoView.setVisibility(View.VISIBLE);
				_webView.setVisibility(View.INVISIBLE);
				// The window format is set to translucent before video playback in every VideoView
				// branch.
				getWindow().setFormat(PixelFormat.TRANSLUCENT);

				MediaController mediaController = new MediaController(this);
				mediaController.setAnchorView(_videoView);
				Uri videoUri = Uri.parse("file://" + cacheFile.getPath());

				_videoView.setMediaController(mediaController);
				_videoView.setVideoURI(videoUri);

				fullsceenButton.setVisibility(View.VISIBLE);

				// The white background stays until the player is prepared; then it turns
				// transparent and the progress bar is hidden.
				_videoView.setBackgroundColor(Color.WHITE);
				_videoView.requestFocus();
				_videoView.start();

				_videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer arg0) {

								_videoView.setBackgroundColor(Color.TRANSPARENT);
								_progressbar.setVisibility(View.INVISIBLE);

							}
						});

			} else if (_resourceUrl.contains("verifier")) {
				// URLs containing "verifier" are streamed directly by the VideoView instead of
				// being loaded as a page.
				_videoView.setVisibility(View.VISIBLE);
				_webView.setVisibility(View.INVISIBLE);
				getWindow().setFormat(PixelFormat.TRANSLUCENT);

				MediaController mediaController = new MediaController(this);
				mediaController.setAnchorView(_videoView);
				Uri video = Uri.parse(_resourceUrl);
				_videoView.setMediaController(mediaController);
				_videoView.setVideoURI(video);

				fullsceenButton.setVisibility(View.VISIBLE);

				_videoView.setBackgroundColor(Color.WHITE);
				_videoView.requestFocus();
				_videoView.start();

				_videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer arg0) {

								_videoView.setBackgroundColor(Color.TRANSPARENT);
								_progressbar.setVisibility(View.INVISIBLE);

							}
						});
			} else {

				// Any other URL loads in the WebView with JavaScript on; the progress bar tracks
				// page-load progress from 0 to 100.
				_videoView.setVisibility(View.INVISIBLE);
				_webView.setVisibility(View.VISIBLE);

				_webView.getSettings().setJavaScriptEnabled(true);
				_webView.getSettings().setLoadsImagesAutomatically(true);
				_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

				fullsceenButton.setVisibility(View.VISIBLE);

				_webView.loadUrl(_resourceUrl);

				_webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);

						_progressbar.setProgress(newProgress);
					}
				});

				// The web client also receives the progress bar.
				SimpleBrowser browser = SimpleBrowser
						.newInstance(_progressbar);
				_webView.setWebViewClient(browser);

			}
		} else {
			// Offline, a version mismatch only warns; a cached file, even an older one, still
			// plays below.
			if (!_assignment.versionContent.equals(_assignment.versionContentCached)) {
				EPHelper.showDialogWithOneButton(
						EPWatchActivity.this,
						"",
						"A newer version of this assignment may exist. Please connect to the internet to retrieve it.",
						"OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}

			// Unlike the online branch, the version is not checked here, so any existing cached
			// file plays.
			if (_assignment.offline && cacheFile != null && cacheFile.exists()) {
				_videoView.setVisibility(View.VISIBLE);
				_webView.setVisibility(View.INVISIBLE);
				getWindow().setFormat(PixelFormat.TRANSLUCENT);

				MediaController mediaController = new MediaController(this);
				mediaController.setAnchorView(_videoView);
				Uri videoUri = Uri.parse("file://" + cacheFile.getPath());

				_videoView.setMediaController(mediaController);
				_videoView.setVideoURI(videoUri);

				fullsceenButton.setVisibility(View.VISIBLE);

				_videoView.setBackgroundColor(Color.WHITE);
				_videoView.requestFocus();
				_videoView.start();

				_videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer arg0) {

								_videoView.setBackgroundColor(Color.TRANSPARENT);
								_progressbar.setVisibility(View.INVISIBLE);

							}
						});
			} else {
				// No playable source is available offline, so the spinner is hidden and the user
				// is told to connect.
				_progressbar.setVisibility(View.INVISIBLE);
				EPHelper.showDialogWithOneButton(
						EPWatchActivity.this,
						"",
						"This assignment was not cached. Please connect your device to internet.",
						"OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

			}
		}
	}

	/**
	 * The seek bar's range is 0 to the music stream's maximum and starts at the current volume.
	 * Any exception during setup is printed and leaves the control unconfigured.
	 */
	private void initControls() {
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.volumecontrol_seekbar);

			getResources().getDrawable(android.R.drawable.gallery_thumb);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(
								SeekBar arg0) {
						}

						@Override
						public void onStartTrackingTouch(
								SeekBar arg0) {
						}

						@Override
						public void onProgressChanged(
								SeekBar arg0, int progress,
								boolean arg2) {
							// Flags 0 apply the volume without showing the system volume panel.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only while enlarged, recomputes the size from the display dimensions after the change,
		// such as rotation.
		if (!fullscreen) {
			int height = windowManager.getDefaultDisplay().getHeight();
			int width = windowManager.getDefaultDisplay().getWidth();

			RelativeLayout.LayoutParams labelLayoutParams;
			labelLayoutParams = new RelativeLayout.LayoutParams(width, height);
			labelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			_videoView.setLayoutParams(labelLayoutParams);
		}

	}

	@Override
	public void onBackPressed() {
		_webView.loadUrl("about:blank");
		finish();
		overridePendingTransition(R.anim.animation_enter_fromleft,
				R.anim.animation_leave_toright);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Blanks the page on stop; onRestart below reloads the source, so web content does not
		// keep playing in the background.
		_webView.loadUrl("about:blank");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shown again because the prepared listener or the not-cached path hid it on the previous
		// load.
		_progressbar.setVisibility(View.VISIBLE);
		loadVideo();

	}

}
