/*
 * Runs a rich text editing screen where the user writes a body and an optional subject, attaches
 * one media item (a camera image or video, a library pick, or a recorded audio clip), or pulls
 * content in from Google Drive, then submits or saves. Callers build it through newInstance;
 * onCreateView reads that argument bundle to choose the draft, the related assignment, whether the
 * subject row shows and the container height, then loads any saved draft and wires the formatting,
 * attach, submit and save buttons. The attachment exists only as the path in mMediaFilePath, which
 * activity results, the audio dialog and the delete menu set or clear, and which submit and save
 * pass on. Submit and save reach the host activity through reflected methods named submitTapped
 * and saveAndCloseTapped, so that activity must declare them with matching parameter types. Drive
 * browsing chains AsyncTasks around one listing task that keeps the current folder's files and a
 * stack of parent ids for Back navigation.
 */
package com.qualcomm.qlearn.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.http.GenericUrl;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Permission;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPDraft;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class EPRichTextEditorFragment extends Fragment implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Editor view found in onCreateView; getRTEText, setRTEText, setRTEDraftForKey and the async
	 * tasks all dereference it, so they need onCreateView to have run first.
	 */
	public EPRichTextEditor rte;

	private String TAG = this.getClass().getSimpleName();
	
	/**
	 * Set to true in onCreateView and to false in dismissRichTextEditor; nothing else in this
	 * class changes it.
	 */
	public boolean isRTEVisible;
	/**
	 * Comes from the "page" argument; null or the assignment-create title selects the
	 * attachmedia_popup menu, and any other value selects attachmedia_other_popup.
	 */
	public String thePageShowingRTE;
	
	/**
	 * Request codes that onActivityResult dispatches on; each KitKat variant marks a
	 * document-picker result, whose uri must be resolved through its document id instead of being
	 * queried directly.
	 */
	private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private final static int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 101;
	private final static int SELECT_IMAGE_ACTIVITY_REQUEST_CODE_KITKAT = 102;
	private final static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	private final static int SELECT_VIDEO_ACTIVITY_REQUEST_CODE = 201;
	private final static int SELECT_VIDEO_ACTIVITY_REQUEST_CODE_KITKAT = 202;

	/**
	 * Output uri handed to the camera through EXTRA_OUTPUT; it is saved and restored with the
	 * instance state so the capture result can still find the file after the activity is
	 * recreated.
	 */
	private Uri _fileUri;
	private int _assignmentID;

	/**
	 * Identifier of the first ordered media file of the edited blog post; cleared in onCreateView
	 * and by the delete menu, and sent as the first argument of the three-argument submitTapped.
	 */
	private String originalMediaID;
	/**
	 * Created in each onCreateView and used only by UploadMediaAsyncTask.
	 */
	EPNetworkUtility networkManager;

	private EditText subjectField;
	private Button mAttachButton;
	
	/**
	 * Type codes for getOutputMediaFile; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Static, so one flag is shared by every instance; onCreateView resets it and
	 * DownloadPDFFileAsyncTask sets it when it opens a PDF preview.
	 */
	private static boolean pdfViewerActive = false;

	/**
	 * Request code for the Drive sign-in activity; a RESULT_OK answer lists the root folder.
	 */
	private static final int REQUEST_CODE_GOOGLE_DRIVE_AUTHENTICATION = 5;
	
	int _____BEGINNING_OF_GOOGLE_DRIVE_HELPERS_______;
	
	/**
	 * Title of the Drive menu item the user chose; listing and click handling compare it with
	 * string resources to decide which files to show and what a click does.
	 */
	private String _gdriveActionType;

	/**
	 * Files of the folder listed last; popup item ids are index plus one into this list, so it
	 * must not change between showing a popup and handling its click.
	 */
	private List<File> _gdriveFileList = new ArrayList<File>();
	/**
	 * Ids of the folders left while going down the tree; entering a folder pushes one and Back
	 * pops one.
	 */
	private Stack<String> _parentIds = new Stack<String>();
	
	/**
	 * Every Drive popup item shares this group so that removeGroup clears them all at once.
	 */
	private int MENU_GROUP_ID = Menu.FIRST;
	
	int _____END_OF_GOOGLE_DRIVE_HELPERS_______;
	
	// =======================================================================================
		// 	audio recording
		// =======================================================================================
	AlertDialog alert ;
	/**
	 * Path of the one attached media file, or null when none; its extension decides the media
	 * type, with jpg or png meaning image, mp4 meaning video and anything else audio.
	 */
	private String mMediaFilePath = null;

		private MediaRecorder	mRecorder = null;

		private MediaPlayer   mPlayer = null;

		private Button mRecordButton = null;
		private Button mRetakeButton = null;
		private Button mUseButton = null;

		private TextView mTimerTextView = null; 
		private TextView mPlayedTextView;
		private TextView mNotPlayedTextView;
		
		private ImageButton mImgbtnPlayPause;
		private SeekBar mSeekBar;
		
		/**
		 * Second counters advanced by the two timer runnables; the recorded count becomes the seek
		 * bar maximum, so the bar moves in whole seconds.
		 */
		private int nSecondsPlayed, nSecondsRecorded;
		
		/**
		 * Built when the fragment object is created, so it posts the timers to that thread's
		 * looper, which is what lets them touch the views.
		 */
		private final Handler mHandler = new Handler();

		
		/**
		 * When set before the view is created, the attach button title comes from this post's
		 * media, and save reports it as an edit.
		 */
		public EPBlogPost editedBlogPost;
	/**
	 * Each tick shows elapsed and remaining time as mm:ss, then advances the counter and reposts
	 * itself one second later while the counter has not passed the recorded length. With 75
	 * seconds recorded and 10 played it shows 00:10 and 01:05; at 75 it shows 01:15 and 00:00, the
	 * counter becomes 76 and the ticking stops.
	 */
	private final Runnable mTimerPlayingRunnable = new Runnable() {
		public void run() {
			
			int minutes;
			int seconds;
			
			minutes = nSecondsPlayed/60;
			seconds = nSecondsPlayed % 60;
			mPlayedTextView.setText(String.format("%02d:%02d", minutes, seconds));
			
			minutes = (nSecondsRecorded-nSecondsPlayed)/60;
			seconds = (nSecondsRecorded-nSecondsPlayed)%60;
			mNotPlayedTextView.setText(String.format("%02d:%02d", minutes, seconds));
			
			nSecondsPlayed++;			
			if(nSecondsPlayed <= nSecondsRecorded)
			{
				mHandler.postDelayed(mTimerPlayingRunnable, 1000);
					
				mSeekBar.setProgress(nSecondsPlayed);
			}
			else
				mHandler.removeCallbacks(mTimerPlayingRunnable);
		}
	};
	
	/**
	 * Ticks once a second without an end; only removeCallbacks stops it, which stopRecording, the
	 * Cancel button and a failed prepare do.
	 */
	private final Runnable mTimerRecordingRunnable = new Runnable() {
		      public void run() {
		         
		         int minutes=nSecondsRecorded/60;
		         int seconds = nSecondsRecorded%60;
		         
		         mTimerTextView.setText(String.format("%02d:%02d", minutes, seconds));
		         nSecondsRecorded++;
		         mHandler.postDelayed(mTimerRecordingRunnable, 1000);
		      }
		   };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture uri so a camera result delivered after recreation can still read
		// the output path.
		if(savedInstanceState != null)
			_fileUri = savedInstanceState.getParcelable("fileUri");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", _fileUri);
	}

	public void setMediaFilePath(String filePath)
	{
		mMediaFilePath = filePath;
	} 
	
		   @Override
		   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		   }

		   /**
		    * Pausing while the thumb is dragged stops the timer from moving the bar under the
		    * finger.
		    */
		   @Override
		   public void onStartTrackingTouch(SeekBar seekBar) {
		      pausePlaying();
		   }

		   @Override
		   public void onStopTrackingTouch(SeekBar seekBar) {
		      resumePlaying();
		      // The tag holds the state the button is in, "pause" while playing and "play" while
		      // paused; the play/pause click handler reads it to decide what to do.
		      mImgbtnPlayPause.setTag("pause");
		      mImgbtnPlayPause.setImageResource(R.drawable.pause);
		      // the seek bar counts seconds, the player seeks in milliseconds
		      mPlayer.seekTo(seekBar.getProgress() * 1000);
		      // Keeps the counter equal to the new position so the next timer tick shows the
		      // matching times.
		      nSecondsPlayed = seekBar.getProgress();
		   }

		   @Override
		   public void onCompletion(MediaPlayer mp) {
		      // At the end of playback the display shows the full length played and nothing left,
		      // and the counter and bar go back to zero so the next press of play counts from the
		      // start.
		      mHandler.removeCallbacks(mTimerPlayingRunnable);
		      mImgbtnPlayPause.setTag("play");
		      mImgbtnPlayPause.setImageResource(R.drawable.play);
			         
		      int minutes=nSecondsRecorded/60;
		      int seconds = nSecondsRecorded%60;  
			         
		      mPlayedTextView.setText(String.format("%02d:%02d", minutes, seconds));
		      mNotPlayedTextView.setText("00:00");
		      nSecondsPlayed = 0;
		      mSeekBar.setProgress(0);
		      }
	
	// helper functions used to implement editing saved blog post
	public boolean isRTEVisible()
	{
		return isRTEVisible;
	}

	public boolean isBodyTextChanged()
	{
		// Compares with originalBodyText, which is captured only after a draft or the initial body
		// has been put into the editor.
		String content = rte.getTextHTML();
		if(!content.equals(originalBodyText))
			return true;
		return false;
	}
	
	/**
	 * Meant to be set before the view is created; onCreateView applies it after loadDraft, so it
	 * replaces any draft body.
	 */
	public String initialBodyText;
	public void setInitialBodyText(String bodyText)
	{
		initialBodyText = bodyText;
	}

	public String getInitialBodyText()
	{
		return initialBodyText;
	}
	
	// code to playback
	   private void startPlaying() {
		
		      // A new player is made on each call for mMediaFilePath; prepare runs synchronously,
		      // and the play timer restarts from zero one second after start. On IOException the
		      // player is left unstarted and no timer is posted.
		      mPlayer = new MediaPlayer();
		      mPlayer.setOnCompletionListener(this);
		      try {
			         mPlayer.setDataSource(mMediaFilePath);
			         mPlayer.prepare();
			         mPlayer.start();
			         mHandler.removeCallbacks(mTimerPlayingRunnable);
			         nSecondsPlayed = 0;
			         mHandler.postDelayed(mTimerPlayingRunnable, 1000);
		      } catch (IOException e) {
			         Log.e(TAG, "prepare() failed");
		      }
		   }
	   
		   /**
		    * Releasing and nulling the player turns pausePlaying and resumePlaying into no-ops
		    * until startPlaying runs again.
		    */
		   private void stopPlaying() {
		      if (mPlayer != null) {
			         mPlayer.release();
			         mPlayer = null;
		      }
		   }
		   
		   private void pausePlaying(){
		      if (mPlayer != null) {
			         mPlayer.pause();
			         // Stopping the timer together with the player keeps nSecondsPlayed in step
			         // with the audio position.
			         mHandler.removeCallbacks(mTimerPlayingRunnable);
		      }
		   }
		   
		   private void resumePlaying(){
		      if (mPlayer != null) {
			         mPlayer.start();
			         // Posted without delay, so the display refreshes at once on resume.
			         mHandler.post(mTimerPlayingRunnable);
		      }
		   }
		   
	   /**
	    * MediaRecorder needs the source set before the output format, and the format before the
	    * output file and encoder, all before prepare; the file is written as 3GPP with AMR
	    * narrowband audio to mMediaFilePath.
	    */
	   private void startRecording() {
	      mRecorder = new MediaRecorder();
	      mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	      mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	      mRecorder.setOutputFile(mMediaFilePath);
	      mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	      
	      mHandler.removeCallbacks(mTimerRecordingRunnable);
	      nSecondsRecorded = 0;
	      // The timer starts before prepare, so the failure branch below must remove it again and
	      // drop the recorder so the next call starts clean.
	      mHandler.post(mTimerRecordingRunnable);
	      
	      try {
	         mRecorder.prepare();
	      } catch (IOException e) {
	         Log.e(TAG, "prepare() failed");
	         mHandler.removeCallbacks(mTimerRecordingRunnable);
	         mRecorder.release();
	         mRecorder = null;
	         return;
	      }

	      mRecorder.start();
	   }

	   private void stopRecording() {
	      // The timer is removed first so nSecondsRecorded stays at the recorded length; the null
	      // check lets this run after a failed prepare left no recorder.
	      mHandler.removeCallbacks(mTimerRecordingRunnable);
	      
	      if (mRecorder == null)
	         return;
	      mRecorder.stop();
	      mRecorder.release();
	      mRecorder = null;
	   }	
		
		// ==============================================================
		// image and video capture
		// ==============================================================
		int _____ImageAndVideoCapture_______;
		
		/**
		 * Returns null when the storage folder cannot be created or the type is neither image nor
		 * video.
		 */
		private static Uri getOutputMediaFileUri(int type){
			java.io.File mediaFile = getOutputMediaFile(type);
			if(mediaFile == null)
				return null;
			
			return Uri.fromFile(getOutputMediaFile(type));
		}

		   /**
		    * Builds, but does not create, a file under the public Pictures folder in an
		    * "Empowered" subfolder, creating that folder first; the name is IMG_ or VID_ followed
		    * by the yyyyMMdd_HHmmss time and .jpg or .mp4.
		    */
		   private static java.io.File getOutputMediaFile(int type){
			    // To be safe, you should check that the SDCard is mounted
			    // using Environment.getExternalStorageState() before doing this.

			    java.io.File mediaStorageDir = new java.io.File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), "Empowered");
			    // This location works best if you want the created images to be shared
			    // between applications and persist after your app has been uninstalled.

			    // Create the storage directory if it does not exist
			    if (! mediaStorageDir.exists()){
			        if (! mediaStorageDir.mkdirs()){
			            Log.d("MyCameraApp", "failed to create directory");
			            return null;
			        }
			    }

			    // Create a media file name
			    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			    // The timestamp has one-second resolution, so two calls within the same second
			    // produce the same name.
			    java.io.File mediaFile;
			    if (type == MEDIA_TYPE_IMAGE){
			        mediaFile = new java.io.File(mediaStorageDir.getPath() + java.io.File.separator +
			        "IMG_"+ timeStamp + ".jpg");
			    } else if(type == MEDIA_TYPE_VIDEO) {
			        mediaFile = new java.io.File(mediaStorageDir.getPath() + java.io.File.separator +
			        "VID_"+ timeStamp + ".mp4");
			    } else {
			        return null;
			    }

			    return mediaFile;
			}
		int _____End_Of_ImageAndVideoCapture_______;

		   /**
		    * Routes each result by its request code to Drive listing, camera capture, image pick
		    * or video pick; each media branch either stores a file path in mMediaFilePath and
		    * relabels the attach button, or sets the path to null.
		    */
		   @SuppressLint("NewApi") @Override
			public void onActivityResult(int requestCode, final int resultCode, Intent data)
			{
				super.onActivityResult(requestCode, resultCode, data);
				
				// A cancelled result returns here and leaves mMediaFilePath as it was.
				if(resultCode == Activity.RESULT_CANCELED)
					return;
				
				if(requestCode == REQUEST_CODE_GOOGLE_DRIVE_AUTHENTICATION)
		        {
		        	if(resultCode == Activity.RESULT_OK)
		        	{
		        		// Sign-in succeeded, so the Drive service can be used; listing starts at
		        		// the "root" folder alias with no parent to push.
		        		EPLog.v(TAG, String.valueOf(EPGoogleDriveHelper.service));
		        		// get files at root
						new ViewGDriveFilesAsyncTask().execute("root",null);
		        	}
		        }
				else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
					if (resultCode == Activity.RESULT_OK) {
						// Image captured
						Toast.makeText(getActivity(), "Image saved to: " +
								_fileUri.getPath(), Toast.LENGTH_LONG).show();
						// The camera wrote to the file named by _fileUri, so that path becomes the
						// attachment.
						mMediaFilePath = _fileUri.getPath();
						mAttachButton.setText("Image Attached");
					} else if (resultCode == Activity.RESULT_CANCELED) {
						// User cancelled the image capture
						Toast.makeText(getActivity(), "Cancelled image capture: " +
								_fileUri.getPath(), Toast.LENGTH_LONG).show();
						mMediaFilePath = null;
					}
					else {
						mMediaFilePath = null;
						Toast.makeText(getActivity(), "Image capture failed: " +
								_fileUri.getPath(), Toast.LENGTH_LONG).show();
					}

				}
				else if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE ||
						requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE_KITKAT) {
					// The picker hands back a content uri; its file path is read from the
					// MediaStore DATA column.
					Uri uri = data.getData();
					if (resultCode == Activity.RESULT_OK) {
						if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
							Cursor cursor = null;
							// Old-picker path: the returned uri is queried directly and the first
							// row's DATA value is the file path.
							String[] proj = {MediaStore.Images.Media.DATA};
								try{
									cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
									if (cursor != null && cursor.moveToFirst()) {
										int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
										mMediaFilePath = cursor.getString(column_index);
										
										Toast.makeText(getActivity(), "Image selected: " +
														mMediaFilePath, Toast.LENGTH_LONG).show();
										EPLog.d(TAG, "Image selected: " +
												mMediaFilePath);
										mAttachButton.setText("Image Attached");
									}
									else  {
										mMediaFilePath = null;
										Toast.makeText(getActivity(), "Image path not found",
												Toast.LENGTH_LONG).show();
									}
								}
								finally { if (cursor != null) cursor.close(); }
							
						} else {
							// A KitKat document id has the form "type:id", for example "image:42",
							// and the part after the colon is the MediaStore row id. An id without
							// a colon has no row id, so no path is found.
							String wholeID = DocumentsContract.getDocumentId(uri);
							// Without a colon there is no row id to look up, so the pick ends with
							// no attachment.
							if (!wholeID.contains(":")) {
								mMediaFilePath = null;
								Toast.makeText(getActivity(), "Image path not found",
										Toast.LENGTH_LONG).show();
								return;
							}

			                // Split at colon, use second item in the array
			                String id = wholeID.split(":")[1];

			                String[] column = {MediaStore.Images.Media.DATA};     

			                // where id is equal to             
			                String sel = MediaStore.Images.Media._ID + "=?";

			                // Looks up the MediaStore image row whose _ID equals the id taken from
			                // the document id.
			                Cursor cursor = getActivity().getContentResolver().
			                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
			                        column, sel, new String[]{ id }, null);

		                    String filePath = "";

		                    int columnIndex = cursor.getColumnIndex(column[0]);

		                    if (cursor.moveToFirst()) {
		                        filePath = cursor.getString(columnIndex);
		                        Toast.makeText(getActivity(), "Image selected: " +
										filePath, Toast.LENGTH_LONG).show();
		                        mMediaFilePath = filePath;
		                        mAttachButton.setText("Image Attached");
		                    }
		                    else {
								mMediaFilePath = null;
								Toast.makeText(getActivity(), "Image path not found",
										Toast.LENGTH_LONG).show();
							}

		                    cursor.close();
						}
					} else if (resultCode == Activity.RESULT_CANCELED) {
						// User cancelled the image selection
						mMediaFilePath = null;
					} else {
						mMediaFilePath = null;
						Toast.makeText(getActivity(), "Picture selection failed: " +
								_fileUri.getPath(), Toast.LENGTH_LONG).show();
					}

				}
				else if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
					if (resultCode == Activity.RESULT_OK) {
						if(data != null)
							Toast.makeText(getActivity(), "Video saved to: " +
								data.getData(), Toast.LENGTH_LONG).show();
						mMediaFilePath = _fileUri.getPath();
						mAttachButton.setText("Video Attached");
					} else if (resultCode == Activity.RESULT_CANCELED) {
						// User cancelled the video capture
						mMediaFilePath = null;
						Toast.makeText(getActivity(), "Cancelled video capture: " +
								_fileUri.getPath(), Toast.LENGTH_LONG).show();
					}
					else {
						mMediaFilePath = null;
						Toast.makeText(getActivity(), "Video capture failed: " +
								_fileUri.getPath(), Toast.LENGTH_LONG).show();
					}
				} else if (requestCode == SELECT_VIDEO_ACTIVITY_REQUEST_CODE ||
						requestCode == SELECT_VIDEO_ACTIVITY_REQUEST_CODE_KITKAT) {
					
					if (resultCode == Activity.RESULT_OK) {
						
						// Video picks follow the image logic in one branch: the old picker's uri
						// is queried directly, while a document uri is resolved to a MediaStore
						// video row by the id after the colon.
						Uri uri = data.getData();
						String wholeID = requestCode == SELECT_VIDEO_ACTIVITY_REQUEST_CODE ? null :
								DocumentsContract.getDocumentId(uri);

		                // Split at colon, use second item in the array
		                String id = wholeID == null ? null : wholeID.split(":")[1];

		                String[] column = {MediaStore.Images.Media.DATA};     

		                // where id is equal to             
		                String sel = MediaStore.Images.Media._ID + "=?";

		                // A null id means the old picker, so the returned uri itself is queried.
		                Cursor cursor = (id == null) ?
		                        getActivity().getContentResolver().query(uri, column, null, null, null) :
		                        getActivity().getContentResolver().
		                        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
		                        column, sel, new String[]{ id }, null);

	                    String filePath = "";

	                    int columnIndex = cursor.getColumnIndex(column[0]);
	                    
	                    if (cursor.moveToFirst()) {
	                        filePath = cursor.getString(columnIndex);
	                        Toast.makeText(getActivity(), "Video selected: " +
									filePath, Toast.LENGTH_LONG).show();
	                        mMediaFilePath = filePath;
	                        mAttachButton.setText("Video Attached");
	                    }
	                    else {
							mMediaFilePath = null;
							Toast.makeText(getActivity(), "Video path not found",
									Toast.LENGTH_LONG).show();
						}

	                    cursor.close();
					}
					else if (resultCode == Activity.RESULT_CANCELED) {
						Toast.makeText(getActivity(), "Cancelled picture selection: " +
								_fileUri.getPath(), Toast.LENGTH_LONG).show();
						mMediaFilePath = null;
					}
	                else {
						Toast.makeText(getActivity(), "Picture selection failed: " +
								_fileUri.getPath(), Toast.LENGTH_LONG).show();
						mMediaFilePath = null;
					}
				}
		   }
		
		public boolean isPdfViewActive()
		{
			// Reads the static flag, so any instance answers for all of them.
			return pdfViewerActive;
		}
		
		// ==============================================================
		// Returns the editor text converted to the iOS format
		// ==============================================================
		
		public String getRTEText()
		{
			// Gives the editor HTML after the textFromAndroidToiOS conversion, the form submit and
			// save also send.
			return EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML());
		}
		
		/**
		 * Only stores the id.
		 */
		public void setCurrentAssignment(int assignmentID)
		{
			_assignmentID = assignmentID;
		}
		
		public String originalBodyText;

		public void setRTEDraftForKey(String keyForSavingDraft)
		{
			// Drafts here live in SharedPreferences named after the editor class, under the given
			// key; a missing key yields an empty string, so the editor is emptied.
			rte.setPropertyKey(keyForSavingDraft);
			SharedPreferences prefs = getActivity().getSharedPreferences(EPRichTextEditor.class.getSimpleName(), 0);
			String draftText = prefs.getString(keyForSavingDraft, "");
			rte.setText(Html.fromHtml(draftText));
		}
		
		public void setRTEText(String text)
		{
			rte.setText(text);
		}

		/**
		 * Picks the attach button title and, as a side effect, stores the first ordered media
		 * file's identifier in originalMediaID. Image beats video and video beats audio whatever
		 * the order, so a list of [audio, image] gives "Image Attached"; a list holding only other
		 * types keeps "Attach Media" but still sets the identifier.
		 */
		private String getmAttachButtonTitleForBlogPost(EPBlogPost blogPost)
		{
			String title = "Attach Media";
			ArrayList<EPMediaFile> mediaFilesList = blogPost.getOrderedMediaFiles();
			if(mediaFilesList != null && mediaFilesList.size() > 0)
			{
				// check for type of media in mediafiles list
				EPMediaFile mediaFile = mediaFilesList.get(0);
				originalMediaID = mediaFile.identifier;
				
				ArrayList<EPMediaFile> videoMediaFilesArray = new ArrayList<EPMediaFile>();
				ArrayList<EPMediaFile> audioMediaFilesArray = new ArrayList<EPMediaFile>();
				ArrayList<EPMediaFile> imageMediaFilesArray = new ArrayList<EPMediaFile>();

				for(EPMediaFile eachMediaFile : mediaFilesList)
				{
					if(eachMediaFile.type.equalsIgnoreCase("image"))
						imageMediaFilesArray.add(eachMediaFile);
					else if(eachMediaFile.type.equalsIgnoreCase("video"))
						videoMediaFilesArray.add(eachMediaFile);
					else if(eachMediaFile.type.equalsIgnoreCase("audio"))
						audioMediaFilesArray.add(eachMediaFile);
				}
				
				if(imageMediaFilesArray.size() > 0)
					title =  "Image Attached";
				else if(videoMediaFilesArray.size() > 0)
					title = "Video Attached";
				else if(audioMediaFilesArray.size() > 0)
					title = "Audio Attached";
			}
			
			return title;
		}

		public void saveDraftMessage(String message)
		{
			EPLog.v(TAG, "saveDraftMessage in RTE Fragment: " + message);
			// Only logs the message and passes it to saveDraft.
			saveDraft(message);
		}

		/**
		 * Saves nothing unless a non-empty draft id and a related assignment exist. A "write"
		 * assignment keeps the message alone under the "writeAssignment" type; every other type
		 * keeps the subject too under its own type.
		 */
		public void saveDraft(String message)
		{
			if(draftIdentifier != null && draftIdentifier.length() != 0 && relatedAssignment != null)
			{
				if(relatedAssignment.type.equalsIgnoreCase("write"))
					EPAutoSave.setDraftMessageLocalOnly(EPApplication.getAppContext(), message, draftIdentifier, false, "writeAssignment",relatedAssignment.identifier.toString());
				else
					EPAutoSave.setDraftTitleAndMessage(EPApplication.getAppContext(), subjectField.getText().toString(), message, draftIdentifier, false, relatedAssignment.type,relatedAssignment.identifier.toString());

				EPLog.v(TAG, "draft saved: " + message + ", keyForSavingDraft:" + draftIdentifier);
			}
		}

		/**
		 * Title and message are each applied only when the stored draft has a non-empty value, so
		 * an empty draft leaves both fields untouched. The message is converted from the stored
		 * format before display, and originalBodyText is read back from the editor so
		 * isBodyTextChanged measures against what is shown.
		 */
		private void loadDraft()
		{
			String castedDraftHTML = "";
			String castedDraftTitle = "";
			EPDraft loadedDraft = EPAutoSave.draftForIdentifier(EPApplication.getAppContext(), draftIdentifier);
			if (loadedDraft!= null && loadedDraft.title!= null && 	loadedDraft.title.length()>0){
				castedDraftTitle = loadedDraft.title;
			}
			if (loadedDraft!= null && loadedDraft.message!= null && 	loadedDraft.message.length()>0){
				castedDraftHTML = EPRichTextEditor.textFromiOSToAndroid(loadedDraft.message);
			}
			if (castedDraftTitle!= null && castedDraftTitle.length() > 0){
				subjectField.setText(castedDraftTitle, TextView.BufferType.EDITABLE);
			}
			 
			 if (castedDraftHTML!= null && castedDraftHTML.length() > 0){
								rte.setText(Html.fromHtml(castedDraftHTML));
								originalBodyText = rte.getTextHTML();
			 }
		}
		
		public String draftIdentifier;
		public EPAssignment relatedAssignment;
		public String initialSubject;
		public boolean subjectRequired;
		
		/**
		 * Packs the arguments onCreateView reads. The height is given in dp and stored in pixels,
		 * for example 300 dp at density 2.0 becomes 600; a result of zero or less is not stored,
		 * so the container keeps its own height.
		 */
		public static EPRichTextEditorFragment newInstance(String pprevPage, String keyForSavingDraft, String assignmentID, boolean subReqd, int height)
		{
			EPRichTextEditorFragment frag = new EPRichTextEditorFragment();
			 
			Context context = EPApplication.getAppContext();
			int processedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
					context.getResources().getDisplayMetrics());
		    
			Bundle args = new Bundle();
			args.putString("page",pprevPage);
			args.putString("draftID", keyForSavingDraft);
			args.putString(context.getString(R.string.assignmentID), assignmentID);
			args.putBoolean("subReqd", subReqd);
			if(processedHeight > 0)
				args.putInt("height", processedHeight);
			 frag.setArguments(args);
			 
			return frag;
		}
		
		/**
		 * Does nothing when the manager is null; otherwise it marks the editor hidden and removes
		 * the fragment found under the given tag in a new transaction.
		 */
		public void dismissRichTextEditor(FragmentManager fragmentManager, String RTEFragmentTag){
			if(fragmentManager!= null)
			{
				isRTEVisible = false;
				Fragment rtefrag = fragmentManager.findFragmentByTag(RTEFragmentTag);
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.remove(rtefrag);
				ft.commit();
			}
		}

		/**
		 * Reads the arguments, sizes the container and subject row, finds the views, fills the
		 * editor from the draft and then from the initial text, labels the attach button, and
		 * installs the attach, submit, save and drag listeners.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			EPLog.v(TAG, "onCreateView called");
			pdfViewerActive = false;

			networkManager = new EPNetworkUtility();
			View view =  inflater.inflate(R.layout.rich_text_editor_fragment, container, false);

			Bundle args = getArguments();

			if(args != null) {
				thePageShowingRTE = args.getString("page");
				subjectRequired = args.getBoolean("subReqd", false);

				draftIdentifier = args.getString("draftID");
				String currentAssignmentIdentifier = args.getString(getString(R.string.assignmentID));
				if (currentAssignmentIdentifier != null && currentAssignmentIdentifier.length() > 0) {
					relatedAssignment = EPApplication.dbHelper().getAssignmentForIdentifier(currentAssignmentIdentifier);
				}
				else relatedAssignment = null;
			}
			
			int rteheight = 0;
			if(args != null) {
				rteheight = args.getInt("height", 0);
			}
			
			// A stored height replaces the container's layout height, so a container must be
			// supplied whenever a height argument is present.
			if(rteheight > 0) {
				ViewGroup.LayoutParams params = container.getLayoutParams();
				params.height = args.getInt("height");
				container.setLayoutParams(params);
			}
			
			// set the height of the title container layout
			RelativeLayout blogPostTitleContainerLayout = (RelativeLayout) view.findViewById(R.id.layout_title_container);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blogPostTitleContainerLayout.getLayoutParams();
			// The subject row gets 40 dp when a subject is required and zero height otherwise,
			// which hides it without removing it.
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, Resources.getSystem().getDisplayMetrics());
			if(subjectRequired)
				layoutParams.height = h;
			else layoutParams.height = 0;
			blogPostTitleContainerLayout.setLayoutParams(layoutParams);

			subjectField = (EditText) view.findViewById(R.id.edittext_title);

			rte = (EPRichTextEditor) view.findViewById(R.id.EPRichTextEdit);
			mAttachButton = (Button) view.findViewById(R.id.btnAttach);

			Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
			Button btnSaveAndClose = (Button) view.findViewById(R.id.btnSaveAndClose);

			rte._fragment = this;
			rte.setContext(getActivity());

			isRTEVisible = true;

			// The order matters: the draft loads first, then a non-empty initialBodyText and
			// initialSubject overwrite what it set.
			loadDraft();
			
			if(initialBodyText != null && initialBodyText.length() > 0)
			{
				rte.setText(Html.fromHtml(initialBodyText));
				originalBodyText = rte.getTextHTML();
			}
			
			if(initialSubject != null && initialSubject.length() > 0)
			{
				subjectField.setText(initialSubject, TextView.BufferType.EDITABLE);
			}

			// Cleared here so that only an edited blog post, through the title lookup, can set it
			// again.
			originalMediaID = null;
			if(editedBlogPost != null) {
				EPLog.v(TAG, "editedBlogPost is not null");
				mAttachButton.setText(getmAttachButtonTitleForBlogPost(editedBlogPost));
			}
			else if(mMediaFilePath != null)
			{
				EPLog.d(TAG, "media file path exists");
				// With no edited post, a preset path is labelled by its ending: png or jpg means
				// image, mp4 means video, anything else audio.
				if(mMediaFilePath.endsWith("png") || 
						mMediaFilePath.endsWith("jpg"))
					mAttachButton.setText("Image Attached");
				else if(mMediaFilePath.endsWith("mp4"))
					mAttachButton.setText("Video Attached");
				else mAttachButton.setText("Audio Attached");
			}
			else EPLog.v(TAG, "no media file path");

			Button btnBold = (Button) view.findViewById(R.id.btnBold);
			Button btnItalic = (Button) view.findViewById(R.id.btnItalic);
			ImageButton btnBulletList = (ImageButton) view.findViewById(R.id.btnBulletList);

			ImageButton btnRed = (ImageButton) view.findViewById(R.id.btnRed);
			ImageButton btnBlack = (ImageButton) view.findViewById(R.id.btnBlack);
			ImageButton btnBlue = (ImageButton) view.findViewById(R.id.btnBlue);
			ImageButton btnGreen = (ImageButton) view.findViewById(R.id.btnGreen);

			btnRed.setBackground(null);
			btnBlack.setBackground(null);
			btnBlue.setBackground(null);
			btnGreen.setBackground(null);

			rte.setBlackButton(btnBlack);
			rte.setBlueButton(btnBlue);
			rte.setGreenButton(btnGreen);
			rte.setRedButton(btnRed);
			
			// The RGBB colour button is given to the editor only on devices without a large
			// screen.
			if(!EPHelper.deviceHasLargeScreen())
			{
				ImageButton btnRGBB = (ImageButton) view.findViewById(R.id.btnRGBB);
				rte.setRGBBButton(btnRGBB);
			}
			btnBold.setBackground(null);
			btnItalic.setBackground(null);
			btnBulletList.setBackground(null);

			rte.setBoldButton(btnBold);
			rte.setItalicButton(btnItalic);
			rte.setBulletListButton(btnBulletList);

			// The menu depends on what is attached. Media on an edited post offers deletion that
			// only forgets its id; a local file offers deletion that also removes the file from
			// disk; with nothing attached the attach menu is shown.
			mAttachButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						
							PopupMenu popup = new PopupMenu(getActivity(), mAttachButton);

							if(editedBlogPost != null && originalMediaID != null)
							{

								//inflate the menu resource
								popup.getMenuInflater().inflate(R.menu.deletemedia_popup, popup.getMenu());
								popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										if(item.getTitle().equals(getString(R.string.delete_attached_media))) {
											originalMediaID = null;
											mAttachButton.setText("Attach Media");
										}
										return true;
									}
								});

								popup.show();
							}
							else if(mMediaFilePath != null)
							{
								//inflate the menu resource
								popup.getMenuInflater().inflate(R.menu.deletemedia_popup, popup.getMenu());
								// Deleting removes the file from disk before the path is cleared,
								// so the recording or capture is gone for good.
								popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										if(item.getTitle().equals(getString(R.string.delete_attached_media))) {
											if(mMediaFilePath != null && new java.io.File(mMediaFilePath).exists())
												new java.io.File(mMediaFilePath).delete();
											mMediaFilePath = null;
											mAttachButton.setText("Attach Media");
										}
										return true;
									}
								});

								popup.show();
							}
							else {
								// The assignment-create page, or no page, gets the full attach
								// menu; other pages get the other variant.
								if(thePageShowingRTE == null || thePageShowingRTE.equals(getString(R.string.title_assignment_create)))
									popup.getMenuInflater().inflate(R.menu.attachmedia_popup, popup.getMenu());
								else popup.getMenuInflater().inflate(R.menu.attachmedia_other_popup, popup.getMenu());
								popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(final MenuItem item) {
										if(item.getTitle().equals(getString(R.string.insert_text_from_google_drive)) || 
												item.getTitle().equals(getString(R.string.submit_doc_from_google_drive)) ||
												item.getTitle().equals(getString(R.string.insert_google_drive_link)))
										{
											// The chosen title is kept so the listing task and its
											// click handler know which Drive action is in
											// progress.
											_gdriveActionType = String.valueOf(item.getTitle());
											// The sign-in activity runs only when no Drive service
											// exists. Otherwise the root folder is listed at once.
											if(EPGoogleDriveHelper.service == null)
									        {
									        	Intent intent = new Intent( getActivity(), EPGoogleDriveHelper.class);
									        	startActivityForResult(intent, REQUEST_CODE_GOOGLE_DRIVE_AUTHENTICATION);
									        }
											else new ViewGDriveFilesAsyncTask().execute("root",null);
	                                    }
										else if(item.getTitle().equals(getString(R.string.attach_new_image))) {
											// The camera writes straight to the file named by
											// _fileUri, which onActivityResult then reads back as
											// the attachment path.
											Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											_fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
											intent.putExtra(MediaStore.EXTRA_OUTPUT, _fileUri);
											startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
										}
										else if(item.getTitle().equals(getString(R.string.attach_image_from_library))) {
											// Before KitKat a GET_CONTENT chooser is used; later
											// an OPEN_DOCUMENT picker is used. Each has its own
											// request code because the results need different uri
											// handling.
											if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
												Intent intent = new Intent();
												intent.setType("image/*");
												intent.setAction(Intent.ACTION_GET_CONTENT);
												startActivityForResult(Intent.createChooser(intent,
														"Select Picture"), SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
											}
											else  {
												Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
												intent.addCategory(Intent.CATEGORY_OPENABLE);
												intent.setType("image/*");
												startActivityForResult(intent, SELECT_IMAGE_ACTIVITY_REQUEST_CODE_KITKAT);
											}
										} else if(item.getTitle().equals(getString(R.string.attach_new_video))) {
											Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
											_fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
											intent.putExtra(MediaStore.EXTRA_OUTPUT, _fileUri);
											// An EXTRA_VIDEO_QUALITY of 1 asks the camera for high
											// quality.
											intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
											startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
										} else if(item.getTitle().equals(getString(R.string.attach_video_from_library))) {
											if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
												Intent intent = new Intent();
												intent.setType("video/*");
												intent.setAction(Intent.ACTION_GET_CONTENT);
												startActivityForResult(Intent.createChooser(intent,
														"Select Video"), SELECT_VIDEO_ACTIVITY_REQUEST_CODE);
											}
											else {
												Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
												intent.addCategory(Intent.CATEGORY_OPENABLE);
												intent.setType("video/*");
												startActivityForResult(intent, SELECT_VIDEO_ACTIVITY_REQUEST_CODE_KITKAT);
											}
										}
										else if (item.getTitle().equals(getString(R.string.attach_new_audio))) {
											// attach_new_audio
									    	LayoutInflater inflater = LayoutInflater.from(getActivity());
									         // Each time the dialog opens its views are inflated
									         // again and the view fields are pointed at the new
									         // ones.
									         View audio_capture = inflater.inflate(R.layout.audio_capture, null);
									         
									         Button btnCancel = (Button) audio_capture.findViewById(R.id.btnCancel);
									         // Cancel stops both timers, releases the recorder
									         // without stopping it, releases the player, deletes
									         // the recorded file and clears the path, so nothing
									         // stays attached.
									         btnCancel.setOnClickListener(new View.OnClickListener() {
															
												@Override
												public void onClick(View v) {
													mHandler.removeCallbacks(mTimerRecordingRunnable);
													mHandler.removeCallbacks(mTimerPlayingRunnable);
													if(mRecorder != null) {
														mRecorder.release();
														mRecorder = null;
													}
													stopPlaying();
													if(mMediaFilePath != null && new java.io.File(mMediaFilePath).exists())
														new java.io.File(mMediaFilePath).delete();
													
													mMediaFilePath = null;
													alert.dismiss();
												}
											});
									         
									         mRetakeButton = (Button) audio_capture.findViewById(R.id.btnRetake);
									         mUseButton = (Button) audio_capture.findViewById(R.id.btnUse);
									         
									         // The dialog opens with only Record and the timer
									         // visible; the playback controls appear after
									         // recording stops.
									         mRetakeButton.setVisibility(View.INVISIBLE);
									         mUseButton.setVisibility(View.INVISIBLE);

									         mTimerTextView = (TextView) audio_capture.findViewById(R.id.tvTime);
									         
									         mImgbtnPlayPause = (ImageButton) audio_capture.findViewById(R.id.imgbtnPlayPause);
									         mImgbtnPlayPause.setTag("pause");
									         mPlayedTextView = (TextView) audio_capture.findViewById(R.id.tvPlayed);
									         mNotPlayedTextView = (TextView) audio_capture.findViewById(R.id.tvNotPlayed);
									         mSeekBar = (SeekBar) audio_capture.findViewById(R.id.seekBar);
									         
									         mSeekBar.setEnabled(true);
									         mSeekBar.setOnSeekBarChangeListener(EPRichTextEditorFragment.this);

									         mImgbtnPlayPause.setVisibility(View.INVISIBLE);
									         mPlayedTextView.setVisibility(View.INVISIBLE);
									         mNotPlayedTextView.setVisibility(View.INVISIBLE);
									         mSeekBar.setVisibility(View.INVISIBLE);
									         
									         mRecordButton = (Button) audio_capture.findViewById(R.id.btnRecord);
									         mRecordButton.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// The button's own label holds the state: "record"
														// starts recording and any other label stops it.
														if(mRecordButton.getText().toString().equalsIgnoreCase("record"))
														{
															mRecordButton.setText("Stop");
															
												            // The path is fixed at the root of external storage,
												            // so every recording overwrites the previous one.
												            mMediaFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
												            
												            mMediaFilePath += "/audiorecordtest.3gp";

													        startRecording();
													    }
											             else {
											             // Stopping switches the dialog to playback, starts
											             // playing at once and sets the seek bar maximum to
											             // the recorded seconds, so one bar step is one
											             // second.
											             stopRecording();
											             
											             mRecordButton.setVisibility(View.INVISIBLE);
											             mRetakeButton.setVisibility(View.VISIBLE);
									             		 mUseButton.setVisibility(View.VISIBLE);
									             		 mImgbtnPlayPause.setVisibility(View.VISIBLE);
									             		 mSeekBar.setVisibility(View.VISIBLE);
									             		 
									             		 mTimerTextView.setVisibility(View.INVISIBLE);
									             		 mPlayedTextView.setVisibility(View.VISIBLE);
									             		 mNotPlayedTextView.setVisibility(View.VISIBLE);
									             		 
									             		 mPlayedTextView.setText("00:00");
									             		 // The remaining time starts as the last value the
									             		 // recording timer showed.
									             		 mNotPlayedTextView.setText(mTimerTextView.getText());
									             		 
									    				 startPlaying();
									    				 mImgbtnPlayPause.setTag("pause");
									    				 mImgbtnPlayPause.setImageResource(R.drawable.pause);
									    				 mSeekBar.setMax(nSecondsRecorded);
											             }
													}
												 });
									         
									         
									         mImgbtnPlayPause.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// A "play" tag means playback is paused, so the
													// click resumes; any other tag pauses.
													if(mImgbtnPlayPause.getTag().toString().equalsIgnoreCase("play"))
													{
														mImgbtnPlayPause.setTag("pause");
													      mImgbtnPlayPause.setImageResource(R.drawable.pause);
													      resumePlaying();
													}
													else {
														pausePlaying();
													      mImgbtnPlayPause.setTag("play");
													      mImgbtnPlayPause.setImageResource(R.drawable.play);
													}
												}
											});

									         
									         // Retake hides the playback controls, releases the
									         // player and records again to the same path; the
									         // label is set to "Stop" because recording starts
									         // right away.
									         mRetakeButton.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														mRecordButton.setText("Stop");
														 mRecordButton.setVisibility(View.VISIBLE);
									         			 mRetakeButton.setVisibility(View.INVISIBLE);
									         			 mUseButton.setVisibility(View.INVISIBLE);
									    	             
									         			 mImgbtnPlayPause.setVisibility(View.INVISIBLE);
									        		 	 mSeekBar.setVisibility(View.INVISIBLE);
									        		 	 
									        		 	 mTimerTextView.setVisibility(View.VISIBLE);
									        		 	 mPlayedTextView.setVisibility(View.INVISIBLE);
										             	 mNotPlayedTextView.setVisibility(View.INVISIBLE);
										        		 	 
									        		  	 stopPlaying();
									    				 startRecording();
													}
												 });

									         // Use keeps mMediaFilePath as the attachment; it only
									         // releases the player and closes the dialog.
									         mUseButton.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													stopPlaying();
													alert.dismiss();
							    					mAttachButton.setText("Audio Attached");
												}
											 });

									         // Not cancelable, so the back key cannot close the
									         // dialog and skip the Cancel or Use cleanup.
									         alert = new AlertDialog.Builder(getActivity())
									         .setView(audio_capture)
									         .setCancelable(false)
									         .create();
									         
									         alert.show();
										}
										
										return true;
									}
									
								});

								popup.show();
							}

						}
					}
			);

			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty content, as judged by EPHelper.stringIsNotEmpty, stops here with a
					// prompt and nothing is sent.
					String content = EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML());
					if(!EPHelper.stringIsNotEmpty(content))
					{
						EPHelper.showDialogWithOneButton(getActivity(), "Please type content", "", "OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						return;
					}
			
					// Only the Send button of this confirmation continues; Cancel just closes the
					// dialog.
					EPHelper.showDialogWithTwoButtons(getActivity(), "Submit", "You are about to submit this assignment for grading. Please confirm that you would like to proceed.", "Cancel", "Send", 
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 		close the virtual keyboard
							try {
								
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
								    Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(rte.getApplicationWindowToken(), 0);
							// With an attachment the upload runs first, and UploadMediaAsyncTask
							// calls submitTapped with its result afterwards. Without one,
							// submitTapped is called here: with an empty media argument when no
							// subject is used, or with originalMediaID and the subject when it is.
							if(mMediaFilePath != null) {
								// The media type follows the file ending: "clip.mp4" gives
								// "video", "photo.png" gives "image", and "audiorecordtest.3gp"
								// falls through to "audio".
								String mediaType = "audio";
								if(mMediaFilePath.endsWith(".jpg") ||
										mMediaFilePath.endsWith(".png"))	
									mediaType = "image";
								else if(mMediaFilePath.endsWith(".mp4"))
									mediaType = "video";
								UploadMediaAsyncTask uploadTask = new UploadMediaAsyncTask();
								uploadTask.execute(mMediaFilePath, mediaType, AppConstants.sectionId);
							}
							else if(!subjectRequired){
							Method m = getActivity().getClass().getMethod("submitTapped", String.class, String.class);
							m.invoke(getActivity(), "", EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML()));
							}
							else{
								Method m;
								m = getActivity().getClass().getMethod("submitTapped", String.class, String.class, String.class);
								m.invoke(getActivity(), originalMediaID, subjectField.getText().toString(), EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML()));
							}

						} 
						catch (final NoSuchMethodException e) {
							// Shown when the host activity lacks the submitTapped signature that
							// was looked up.
							Toast.makeText(getActivity(), "Method submitTapped required for " + String.valueOf(getActivity().getClass()), Toast.LENGTH_LONG)
							.show();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
								}
							}	
					);
				}
				}
			);
			
			// Saves the draft through the editor first, then hides the keyboard and hands the body
			// and media path to the host's saveAndCloseTapped.
			btnSaveAndClose.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
						    
						    rte.saveDraft(getActivity(), EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML()));

					
									//	close the virtual keyboard
									try {
						
										InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
								    Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(rte.getApplicationWindowToken(), 0);
							// Without a subject the two-argument form gets the body and the media
							// path, which may be null; with a subject the four-argument form also
							// gets the subject and whether an existing blog post is being edited.
							if(mMediaFilePath != null && !subjectRequired) {
								if(mMediaFilePath.endsWith(".jpg") ||
										mMediaFilePath.endsWith(".png"));
								else if(mMediaFilePath.endsWith(".mp4"));

								Method m = getActivity().getClass().getMethod("saveAndCloseTapped", String.class, String.class);
								m.invoke(getActivity(), EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML()), mMediaFilePath);
							}
							else if(!subjectRequired) {
								Method m = getActivity().getClass().getMethod("saveAndCloseTapped", String.class, String.class);
								m.invoke(getActivity(), EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML()), mMediaFilePath);
								}
							else {
								Method m = getActivity().getClass().getMethod("saveAndCloseTapped", String.class, String.class, String.class, boolean.class);
								boolean isEditBlog = false;
								if(editedBlogPost != null)
									isEditBlog = true;
								m.invoke(getActivity(), subjectField.getText().toString(), EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML()), mMediaFilePath, isEditBlog);
								}

						} catch (final NoSuchMethodException e) {
							Toast.makeText(getActivity(), "Method saveAndCloseTapped required for " + String.valueOf(getActivity().getClass()), Toast.LENGTH_LONG)
							.show();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
								}
							}
			);
			
			// Starting value for the drag handling below: the view's top when its parent is a
			// RelativeLayout, otherwise 250 dp in pixels.
			if(view.getParent() instanceof RelativeLayout)
		        rteFragmentY = view.getTop();
			else {
				rteFragmentY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, Resources.getSystem().getDisplayMetrics());
			}
			
			EPLog.v(TAG, "rteFragmentY="+rteFragmentY);
	        
			// Dragging resizes or moves the editor. DOWN remembers the finger position; MOVE
			// either moves the view's top inside a RelativeLayout or changes the height of a
			// LinearLayout container; UP records the final top or height.
			view.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	
		        	if(event.getAction() == MotionEvent.ACTION_DOWN){
		        		EPLog.v(TAG, "ACTION_DOWN:" + rteFragmentY + "," + event.getY());
		        		touchDownY = event.getY();
		        	}
		        	else if(event.getAction() == MotionEvent.ACTION_MOVE) {
		        		EPLog.v(TAG, "ACTION_MOVE:" + event.getY() + "," + (rteFragmentY+(int)(event.getY()-touchDownY)));
		        		if(v.getParent() instanceof RelativeLayout)
		        		{
			        		rteFragmentY = v.getTop();
			        		v.setTop(rteFragmentY+(int)(event.getY()-touchDownY));
		        		}
		        		else if(v.getParent() instanceof LinearLayout) {
		        			LinearLayout containerLayout = (LinearLayout)v.getParent();
		        			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
		        					containerLayout.getLayoutParams();
			        		// The container shrinks by the drag distance: dragging 30 px down
			        		// lowers its height by 30. Its layout params are cast to
			        		// RelativeLayout's, so the container must sit in a RelativeLayout.
			        		params.height -= (int)(event.getY()-touchDownY);
			        		containerLayout.setLayoutParams(params);
		        		}
		        	}
		        	else if(event.getAction() == MotionEvent.ACTION_UP) {
		        		EPLog.v(TAG, "ACTION_UP:" + event.getY());
		        
		        		if(v.getParent() instanceof RelativeLayout)
		        			rteFragmentY = v.getTop();
		        		else {
		        			LinearLayout containerLayout = (LinearLayout)v.getParent();
		        			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
		        					containerLayout.getLayoutParams();
		        			rteFragmentY = params.height;
		        		}
		        	}
			        // Returning true claims the gesture so that MOVE and UP events keep coming
			        // after DOWN.
			        return true;
			    }
			});

			return view;
		}
		
		/**
		 * Top position or container height from the last drag step, depending on the parent type.
		 */
		private int rteFragmentY;
		/**
		 * Y of the finger at ACTION_DOWN; each MOVE measures its offset from this.
		 */
		private float touchDownY;

		/*
		 * Lists the Google Drive files of a folder and shows them in a popup menu.
		 */
		private class ViewGDriveFilesAsyncTask extends AsyncTask<String,Void,String> {
			 /**
			  * The dialog is built when the task object is created, so the task has to be created
			  * on the main thread while the fragment is attached.
			  */
			 ProgressDialog dialogbox = new ProgressDialog(getActivity());

			@Override
			protected void onPreExecute()
			{
				dialogbox.show ();
                dialogbox.setCancelable (false);
                dialogbox.setContentView (R.layout.progress_custom_dialog);
                TextView message = (TextView) dialogbox.findViewById (R.id.courseTitle_tv);
                message.setText ("Loading Google Drive Files...");
                dialogbox.setTitle("Android Custom Dialog Box");
			}
			
			@Override
			protected String doInBackground(String... params) {
				
				// The first parameter is the folder to list, where "root" names the Drive root; a
				// non-null second parameter is the folder being left and is pushed for Back.
				String folderId = params[0];
				
				String parentId = params[1];
				if(parentId != null)
					_parentIds.add(parentId);

		        try {
		          // Asks Drive for the untrashed children of the folder id quoted inside the
		          // query.
		          Drive.Files.List request = EPGoogleDriveHelper.service.files().list()
		        	      .setQ("trashed = false and '" + params[0] + "' in parents");

		          FileList files = request.execute();

		          // The list is replaced only after the request succeeds.
		          _gdriveFileList.clear();
		          // Submit and link actions keep every child; text insertion keeps only folders
		          // and files that offer a text/plain export link.
		          for (File descendant : files.getItems()) {
		        	  if(_gdriveActionType.equals(getString(R.string.submit_doc_from_google_drive)) ||
		        			  _gdriveActionType.equals(getString(R.string.insert_google_drive_link))) {
		        		  _gdriveFileList.add(descendant); 
		        	  }
		        	  else { // text file insertion to the rich text editor
		        		  if(descendant.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder") 
				        			  || (descendant.getExportLinks() != null && descendant.getExportLinks().get("text/plain") != null))
				        		_gdriveFileList.add(descendant);
		        		  }
		          }
		        } catch (IOException e) {
		          e.printStackTrace();
		          // The error goes to EPGoogleDriveHelper.clearIfUnauthorized.
		          EPGoogleDriveHelper.clearIfUnauthorized(e);
		        }
		        
				// The folder id is passed through to onPostExecute unchanged.
				return folderId;
			}

			@Override
			protected void onPostExecute(String folderId) {
               
				// Builds a popup of the listed files, padding folder titles with spaces so their
				// ">" marks line up.
				if (dialogbox.isShowing ()) {
					 dialogbox.dismiss ();
	            }
				
				Toast.makeText(getActivity(), "Done Loading Google Drive Files", Toast.LENGTH_SHORT).show();
				
				// use a popup to show the list of folders and files
		    	
		    	// determine how many spaces to insert into title so that the > sign is vertically aligned
		    	
		    	int titleLength[] = new int[_gdriveFileList.size()];
		    	int i = 0, maxWidth = 0, width;
		    	
		    	Display display = getActivity().getWindowManager().getDefaultDisplay();
		    	Point size = new Point();
		    	display.getSize(size);
		    	int screenWidth = size.x;
		    	
		    	// A title's width counts at most the screen width less 550 pixels, so one long
		    	// title cannot push every ">" off screen.
		    	screenWidth -= 550;
		    	for(File f: _gdriveFileList)
		    	{
		    		// determine length of title string 
		    		  TextView textView = new TextView(getActivity());
		    		  Rect bounds = new Rect();

		    		  Paint textPaint = textView.getPaint();

		    		  String title = f.getTitle();

		    		  textPaint.getTextBounds(title, 0, title.length(), bounds);

		    		  width = bounds.width();
		    		  // The uncapped width is kept per title and used later to work out how much
		    		  // padding that title gets.
		    		  titleLength[i++] = width;
		    		  EPLog.v(TAG, "width="+width);
		    		  
		    		  if(width > screenWidth)
		    			  width = screenWidth;
		    		  
		    		  if(maxWidth < width)
		    			  maxWidth = width;
		    	}
		    	
		    	// The width of one space is measured as the width of "a b" minus that of "ab"; for
		    	// example 30 and 22 give 8 pixels.
		    	Rect bounds = new Rect();

  		    		  TextView textView = new TextView(getActivity());
  		    		  Paint textPaint = textView.getPaint();

  		    		  String title = "a b";

  		    		  textPaint.getTextBounds(title, 0, title.length(), bounds);

  		    	int spaceWidth = bounds.width(); 
  		    	
  		    	title = "ab";
  	    	    textPaint.getTextBounds(title, 0, title.length(), bounds);
  	    		  
  	    	spaceWidth -= bounds.width();
  	    	
  		    	EPLog.v(TAG, "maxWidth="+maxWidth+",spaceWidth="+spaceWidth+",screenWidth="+screenWidth);
		    	
		    	final PopupMenu popup = new PopupMenu(getActivity(), mAttachButton);

			      // Back gets item id 0 and appears only when there is a folder to return to.
			      if(_parentIds.size() > 0)
			    	  popup.getMenu().add(MENU_GROUP_ID, 0, 0, "< Back");
			      
			      // Items get id index plus one even when a file is skipped, because the counter
			      // still advances, so ids keep matching positions in _gdriveFileList.
			      i = 0;
			    	
		    	for(File f: _gdriveFileList)
		    	{
		    		title = f.getTitle();

			        if(f.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")) {
			        	
			        	// Pads by whole spaces: a 200 px widest title, a 120 px folder title and 8
			        	// px spaces give 10 spaces before ">". A title wider than the cap gives a
			        	// negative count and no padding.
			        	width = (maxWidth - titleLength[i])/spaceWidth;
			        	for(int j = 0; j < width; j++)
			        	{
			        		title += " ";
			        	}
			        	title += ">";
			        	
			        	popup.getMenu().add(MENU_GROUP_ID, i+1, i+1, title);
	        		}
			        else if(_gdriveActionType.equals(getString(R.string.submit_doc_from_google_drive)) ||
			        		_gdriveActionType.equals(getString(R.string.insert_google_drive_link)) ||
			        		f.getExportLinks() != null && f.getExportLinks().get("text/plain") != null) {
			        	popup.getMenu().add(MENU_GROUP_ID, i+1, i+1, title);
			        }
			        
			        i++;
		    	}
				  
			      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			         @Override
			         public boolean onMenuItemClick(MenuItem item) {
			        	// Back clears the items and lists the popped folder, or the root when the
			        	// stack is empty.
			        	if(item.getItemId() == 0) {
			        		popup.getMenu().removeGroup(MENU_GROUP_ID);
			        		
			        		if(_parentIds.size() == 0)
			        			new ViewGDriveFilesAsyncTask().execute("root", null);
			        		else {
				        		String parentId = _parentIds.pop();
				        		
				        		new ViewGDriveFilesAsyncTask().execute(parentId, null);
			        		}
			        	}
			        	else {
			        	    // The item id minus one is the file's position in the list the popup
			        	    // was built from.
			        	    File f = _gdriveFileList.get(item.getItemId()-1);
			        	    
			        	    EPLog.v(TAG, "item:" + item.getItemId() + ",file:" + f.getTitle());
			                
			                if(f.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")) {
			                	popup.getMenu().removeGroup(MENU_GROUP_ID);
			                	String fid = f.getId();
		        				
		        				// Opening a folder pushes its first parent, which is the folder
		        				// shown now, so Back returns to it.
		        				new ViewGDriveFilesAsyncTask().execute(fid,f.getParents().get(0).getId());
			                }
			                else if(_gdriveActionType.equals(getString(R.string.submit_doc_from_google_drive))) {
			                	// For submission the PDF export link is preferred and the web
			                	// content link is the fallback; with neither, only a message
			                	// appears.
			                	String downloadURL = null;
	                			if(f.getExportLinks() != null)
	                				downloadURL = f.getExportLinks().get("application/pdf");
	                			if(downloadURL == null)
	                			{
	                				downloadURL = f.getWebContentLink();
	                			}
	                			
	                			if(downloadURL != null)
	                			{
					                new DownloadPDFFileAsyncTask().execute(downloadURL);
	                			}
	                			else Toast.makeText(getActivity(), "Unable to get the doc link for the file", Toast.LENGTH_LONG).show();

			                }
			                else if(_gdriveActionType.equals(getString(R.string.insert_google_drive_link))) {
			                	String downloadURL = null;
			                	
			                	// A file that is already shared gets its link put in front of the
			                	// current body; otherwise the user is asked whether to make it
			                	// readable by anyone with the link.
			                	if(f.getShared()) { // if already shared
			                		if(f.getAlternateLink() != null)
			                			downloadURL = f.getAlternateLink();
			                		
			                		if(downloadURL != null)
				                	{ // insert the link in the rich text editor
				                		String content = "Google Drive Doc: <a href='" + downloadURL + "'>" + f.getTitle() + "</a><p>" + downloadURL + "</p>" + 
				                				EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML());
				                		rte.setText(Html.fromHtml(content));
				                	}
			                	}
			                	else { // if doc not shared, ask to do so
			                		// Copied into a final local so the dialog listener can pass it
			                		// to the sharing task.
			                		final File finalFile = f;
			                		EPHelper.showDialogWithTwoButtons(getActivity(), "Google Doc Sharing", "Do you want to set the doc so anyone with the link can read it?", "Yes", "No", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
	                                        // set the sharing property
											new EnableFileSharingAsyncTask().execute(finalFile);
										}
									}, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
			                	}
			                }
			                else {
			                	// call an async task to return the text from the doc
			                	String downloadURL = f.getExportLinks().get("text/plain");
			                	// In text insertion mode every listed non-folder has a text/plain
			                	// export link, because the listing kept only such files.
			                	new DownloadTextFileAsyncTask().execute(downloadURL);
			                }
			            }
			            
						return true;
			         }
			      });
			      popup.show();

			}

		}
		
		/**
		 * Grants anyone with the link read access, then puts the file's link in front of the
		 * editor body.
		 */
		private class EnableFileSharingAsyncTask extends AsyncTask<File,Void,Permission>{
			
			File file = null;
			@Override
			protected Permission doInBackground(File... params) {
				// The file is stored in a field so onPostExecute can read its link and title.
				file = params[0];
				// A null file or a failed request returns null, which onPostExecute reports as a
				// sharing problem.
				if(file == null)
					return null;
					
				String fileId = file.getId();
				Permission newPermission = new Permission();
				newPermission.setWithLink(true);
				newPermission.setType("anyone");
				newPermission.setRole("reader");
			    try {
			      Permission returnedPermission =EPGoogleDriveHelper.service.permissions().insert(fileId, newPermission).execute();

			      return returnedPermission;
			    } catch (IOException e) {
			      e.printStackTrace();
			    }
			    return null;
			}
			
			@Override
			protected void onPostExecute(Permission result) {
				if(result != null)
				{
					// The link is inserted only when the returned permission works by link and the
					// file has an alternate link; otherwise nothing changes and no message
					// appears.
					if(result.getWithLink() && file.getAlternateLink() != null)
					{
						String docSharedLink = file.getAlternateLink();
						String content = "Google Drive Doc: <a href='" + docSharedLink + "'>" + file.getTitle() + "</a><p>" + docSharedLink + "</p>" + 
                				EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML());

						rte.setText(Html.fromHtml(content));
						Toast.makeText(getActivity(), "Success.", Toast.LENGTH_LONG).show();
					}
				}
				else
					Toast.makeText(getActivity(), "There was a problem sharing your file. Please try again.", Toast.LENGTH_LONG).show();
				
			}
		}

		/**
		 * Downloads a Drive text export and puts it in front of the editor body.
		 */
		private class DownloadTextFileAsyncTask extends AsyncTask<String,Void,String> {
			 ProgressDialog dialogbox = new ProgressDialog(getActivity());

			@Override
			protected void onPreExecute()
			{
				dialogbox.show ();
                dialogbox.setCancelable (false);
                dialogbox.setContentView (R.layout.progress_custom_dialog);
                TextView message = (TextView) dialogbox.findViewById (R.id.courseTitle_tv);
                message.setText ("Downloading file to insert as text...");
                dialogbox.setTitle("Android Custom Dialog Box");
			}
			
			@Override
			protected String doInBackground(String... params) {
				String textLink = params[0];
		        String text = null;
		        try {
			        // The request goes through the Drive service's request factory, so it carries
			        // the same credentials as the listing.
			        com.google.api.client.http.HttpResponse response = EPGoogleDriveHelper.service.getRequestFactory()
			            .buildGetRequest(new GenericUrl(textLink)).execute();
			        StringWriter writer = new StringWriter();
			        
			        // The response body is read as UTF-8 text.
			        org.apache.commons.io.IOUtils.copy(response.getContent(), writer, "UTF-8");
			        text = writer.toString();
		          
		           EPLog.v(TAG, text);
		        } catch (IOException e) {
		          e.printStackTrace();
		        }
		        
				return text;
			}
			
			@Override
			protected void onPostExecute(String text) {
				if (dialogbox.isShowing ()) {
	                dialogbox.dismiss ();
	            }
				// The text goes into a paragraph ahead of the converted current body and the whole
				// is parsed again as HTML; a failed download leaves the body untouched and shows a
				// message.
				if(text != null) {
					
					// display the text in the rich text editor
					rte.setText(Html.fromHtml("<p>" + text + "</p>" + 
							EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML())));
				}
				else
					Toast.makeText(getActivity(), "No downloaded text for the file", Toast.LENGTH_LONG).show();
			}

		}
		
		/**
		 * Uploads the attached file, then submits with the upload's result.
		 */
		private class UploadMediaAsyncTask extends AsyncTask<String, String, String> {
			 ProgressDialog dialogbox = new ProgressDialog(getActivity());

			@Override
			protected void onPreExecute()
			{
				dialogbox.show ();
                dialogbox.setCancelable (false);
                dialogbox.setContentView (R.layout.progress_custom_dialog);
                TextView message = (TextView) dialogbox.findViewById (R.id.courseTitle_tv);
                message.setText ("Uploading media file...");
                dialogbox.setTitle("Android Custom Dialog Box");
			}
			
			
			@Override
			protected String doInBackground(String... params) {
				// The parameters are the file path, the media type and the section id given by the
				// submit handler.
				String jsonString = networkManager.uploadMediaAtURL(params[0],  params[1], params[2]);
				
				return jsonString;
			}

			@Override
			protected void onPostExecute(String result) {
				EPLog.v(TAG, "onPostExecute: result=" + result);
				// The upload result takes the media argument's place in submitTapped; a null
				// result means nothing is submitted and only the closing message appears.
				if (result != null)
				{
					try {
						if(!subjectRequired){
							Method m = getActivity().getClass().getMethod("submitTapped", String.class, String.class);
							m.invoke(getActivity(), result, EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML()));
							}
							else{
								Method m;
								m = getActivity().getClass().getMethod("submitTapped", String.class, String.class, String.class);
								m.invoke(getActivity(), result, subjectField.getText().toString(), EPRichTextEditor.textFromAndroidToiOS(rte.getTextHTML()));
							}

						}
				 catch (final NoSuchMethodException e) {
						Toast.makeText(getActivity(), "Method submitTapped required for " + String.valueOf(getActivity().getClass()), Toast.LENGTH_LONG).show();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				
				if (dialogbox.isShowing()) {
	             	dialogbox.dismiss();
	            }
				
				// Shown for every outcome, including a null result.
				Toast.makeText(getActivity(), "Media uploading returns: " + result, Toast.LENGTH_SHORT).show();
			}

			
		}

	/**
	 * Downloads a Drive document as a file in the cache directory and opens it in the PDF viewer
	 * for preview.
	 */
	public class DownloadPDFFileAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialogbox = new ProgressDialog (getActivity());

		@Override
		protected void onPreExecute() {
			dialogbox.show();
            dialogbox.setCancelable (false);
            dialogbox.setContentView (R.layout.progress_custom_dialog);
            TextView message = (TextView) dialogbox.findViewById (R.id.courseTitle_tv);
            message.setText ("Downloading file for prereview before submission ...");
            dialogbox.setTitle("Android Custom Dialog Box");
		}

		@Override
		protected String doInBackground(String... params) {
			String pdfLink = params[0];
	        
			EPLog.v(TAG, "pdfLink="+pdfLink);
			
			InputStream  input;
	        try {
	        	com.google.api.client.http.HttpResponse response = EPGoogleDriveHelper.service.getRequestFactory()
	            .buildGetRequest(new GenericUrl(pdfLink)).execute();
		        input = response.getContent();
		        try {
		            // Always the same cache file name, so each download overwrites the one before.
		            java.io.File file = new java.io.File(getActivity().getCacheDir(), "gdoc.pdf");
		            String outputPath = file.getAbsolutePath();
		            OutputStream output = new FileOutputStream(file);
		            try {
		                // Copies the stream through a 1 KB buffer until read returns -1 at end of
		                // stream.
		                byte[] buffer = new byte[1024];
		                int read;

		                while ((read = input.read(buffer)) != -1) {
		                    output.write(buffer, 0, read);
		                }

		                output.flush();
		            } finally {
		                try {
		                    output.close();
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            }

		            // The nested finally blocks close the output and then the input whether or not
		            // copying succeeded.
		            return outputPath;
		        } finally {
		            input.close();
		        }
		     } catch (IOException e) {
		          e.printStackTrace();
		     }
			
			return null;
		}


	
		@Override
		protected void onPostExecute (String param) {
			 if (dialogbox.isShowing ()) {
                 dialogbox.dismiss ();
             }
			 
			// A path means the download worked, so the shared preview flag is set before the
			// viewer opens; a null path only shows a message.
			if(param != null) {
				pdfViewerActive = true;
				EPHelper.viewPdf(param, getString(R.string.empty), getActivity(), null);
			}
			else Toast.makeText(getActivity(), "No downloaded doc for the file", Toast.LENGTH_LONG).show();
		
		}
	}
}
