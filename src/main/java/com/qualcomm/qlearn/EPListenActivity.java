package com.qualcomm.qlearn;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;

import java.io.File;
import java.io.IOException;

/**
 * Plays a listen assignment's audio, from the cached offline file or streamed from the
 * assignment's resource URL, with a play/pause button, a seek bar and elapsed/total times.
 *
 * The player is static: playback goes on after this screen closes, and TabEmpowerActivity stops
 * it through stopMediaPlayer() (on pause, back and tab change).
 */
public class EPListenActivity extends EPAssignmentBaseActivity {

	private static final String TAG = EPListenActivity.class.getSimpleName();
	/** The seek bar and the elapsed time are refreshed once a second while this screen is shown. */
	private static final int PROGRESS_UPDATE_INTERVAL_MS = 1000;

	private static MediaPlayer _mediaPlayer;
	/** Assignment whose audio _mediaPlayer holds, so a recreated screen (rotation) reattaches to it. */
	private static int _playerAssignmentId;
	/** Duration and position may only be read once the player is prepared. */
	private static boolean _playerPrepared;

	Button _playPauseButton;
	SeekBar _seekBar;
	TextView _elapsedTimeText;
	TextView _totalTimeText;
	final Handler _handler = new Handler();

	private final Runnable _progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (_mediaPlayer != null && _playerPrepared) {
				int position = _mediaPlayer.getCurrentPosition();
				_seekBar.setProgress(position);
				_elapsedTimeText.setText(formatTime(position));
			}
			_handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Hardware volume keys adjust the stream the audio plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		TextView titleText = (TextView) findViewById(R.id.coursetitle_textView);
		titleText.setText(_assignment.title);

		_playPauseButton = (Button) findViewById(R.id.ButtonTestPlayPause);
		_seekBar = (SeekBar) findViewById(R.id.SeekBarTestPlay);
		_elapsedTimeText = (TextView) findViewById(R.id.initialtime_textView1);
		_totalTimeText = (TextView) findViewById(R.id.totaltime_textView);

		// Both controls stay disabled until the player is prepared.
		_playPauseButton.setEnabled(false);
		_seekBar.setEnabled(false);
		showPlayPauseButton(false);

		_playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_mediaPlayer.isPlaying()) {
					_mediaPlayer.pause();
				} else {
					_mediaPlayer.start();
				}
				showPlayPauseButton(_mediaPlayer.isPlaying());
			}
		});

		_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					_elapsedTimeText.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The updater would move the thumb back while it is dragged.
				_handler.removeCallbacks(_progressUpdater);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek bar counts milliseconds, as the player does.
				_mediaPlayer.seekTo(seekBar.getProgress());
				_handler.postDelayed(_progressUpdater, PROGRESS_UPDATE_INTERVAL_MS);
			}
		});

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.animation_enter_fromleft,
						R.anim.animation_leave_toright);
			}
		});

		if (_mediaPlayer != null && _playerAssignmentId == _assignment.identifier) {
			bindPlayer();
		} else {
			loadAudio();
		}

		super.addHelperFragment(R.id.assignmentHelperContainer, 5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_handler.post(_progressUpdater);
	}

	@Override
	protected void onPause() {
		_handler.removeCallbacks(_progressUpdater);
		super.onPause();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_weeklylisten;
	}

	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.courses_bg_color;
	}

	@Override
	protected String getTitleText() {
		return "Listen";
	}

	@Override
	protected String getBackButtonText() {
		return "Assignments";
	}

	/**
	 * Stops and releases the player. Safe to call when no player exists.
	 */
	public static void stopMediaPlayer() {
		if (_mediaPlayer != null) {
			// release() is valid in every player state, including while preparing.
			_mediaPlayer.release();
			_mediaPlayer = null;
			_playerPrepared = false;
		}
	}

	/**
	 * Same choice as EPWatchActivity: online, a current cached offline file first, otherwise the
	 * resource URL streamed. Offline, the cached file (with a warning when its version differs
	 * from the current one), otherwise the user is told that nothing is cached.
	 */
	private void loadAudio() {
		// For identifier 42 the file is <dataDir>/Downloads/assignments42-dir/<archiveKeyFile>.
		File cacheDir = new File(getApplicationInfo().dataDir
				+ "/Downloads/assignments" + _assignment.identifier + "-dir");
		File cacheFile = new File(cacheDir, _assignment.archiveKeyFile);
		boolean cached = _assignment.offline && cacheFile.exists();

		if (EPNetworkUtility.networkAvailable()) {
			startPlayer(cached && _assignment.versionContent.equals(_assignment.versionContentCached)
					? cacheFile.getPath() : _assignment.resourceURL);
		} else if (cached) {
			if (_assignment.versionContentCached == null
					|| !_assignment.versionContentCached.equals(_assignment.versionContent)) {
				showMessage(getString(R.string.newer_ver_available));
			}
			startPlayer(cacheFile.getPath());
		} else {
			showMessage(getString(R.string.assignment_not_cached));
		}
	}

	private void startPlayer(String source) {
		stopMediaPlayer();
		EPLog.v(TAG, "playing " + source);

		_mediaPlayer = new MediaPlayer();
		_playerAssignmentId = _assignment.identifier;
		_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		bindPlayer();
		try {
			_mediaPlayer.setDataSource(source);
			_mediaPlayer.prepareAsync();
		} catch (IOException e) {
			EPLog.e(TAG, "cannot open " + source + ": " + e.getMessage());
			stopMediaPlayer();
			showMessage("This audio could not be played.");
		}
	}

	/**
	 * Points the player's callbacks at this screen and shows its state when it is already
	 * prepared.
	 */
	private void bindPlayer() {
		_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				_playerPrepared = true;
				mp.start();
				showPlayerState();
			}
		});

		_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A later start() plays again from the beginning.
				_seekBar.setProgress(0);
				_elapsedTimeText.setText(formatTime(0));
				showPlayPauseButton(false);
			}
		});

		_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				EPLog.e(TAG, "player error " + what + "/" + extra);
				stopMediaPlayer();
				_playPauseButton.setEnabled(false);
				_seekBar.setEnabled(false);
				showPlayPauseButton(false);
				// Playback may fail after this screen has closed; a dialog needs a live window.
				if (!isFinishing()) {
					showMessage("This audio could not be played.");
				}
				return true;
			}
		});

		if (_playerPrepared) {
			showPlayerState();
		}
	}

	private void showPlayerState() {
		int duration = _mediaPlayer.getDuration();
		int position = _mediaPlayer.getCurrentPosition();
		_seekBar.setMax(duration);
		_seekBar.setProgress(position);
		_totalTimeText.setText(formatTime(duration));
		_elapsedTimeText.setText(formatTime(position));
		_playPauseButton.setEnabled(true);
		_seekBar.setEnabled(true);
		showPlayPauseButton(_mediaPlayer.isPlaying());
	}

	/**
	 * While playing the button offers "Pause", otherwise "Play".
	 */
	private void showPlayPauseButton(boolean playing) {
		_playPauseButton.setText(playing ? "Pause" : "Play");
		_playPauseButton.setCompoundDrawablesWithIntrinsicBounds(
				playing ? R.drawable.pause : R.drawable.play, 0, 0, 0);
	}

	private void showMessage(String message) {
		EPHelper.showDialogWithOneButton(this, "", message, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Milliseconds as minutes and seconds, e.g. 95,400 gives "01:35". A negative value (unknown
	 * duration of a live stream) gives "00:00".
	 */
	private static String formatTime(int milliseconds) {
		int totalSeconds = Math.max(milliseconds, 0) / 1000;
		return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}

}
