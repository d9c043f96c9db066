/*
 * Displays one writing assignment and collects the user's answer to it. The assignment's
 * description HTML is shown in a WebView, rubric lines are listed for peer-review assignments, and
 * a rich-text editor fragment holds the answer, saved as a local draft keyed by user and
 * assignment. When the editor's save or submit callbacks run, the text is stored under that draft
 * key first; a submit then posts it as JSON and writes the returned submission into the local
 * database. Earlier submissions open from an overlay list, either as a cached or downloaded PDF,
 * through the system DownloadManager, or in a dialog fragment. Two broadcast receivers are
 * registered in onCreate and unregistered in onDestroy, and with the editor's PDF view active,
 * Back offers to upload a cached PDF in a background task before closing.
 */
package com.qualcomm.qlearn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.WriteSubmissionsListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPAutoSave;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPRichTextEditor;
import com.qualcomm.qlearn.helper.EPRichTextEditorFragment;
import com.qualcomm.qlearn.helper.EPUserDefaults;
import com.qualcomm.qlearn.helper.PdfHandler;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPDraft;
import com.qualcomm.qlearn.objectmodel.EPPeerReviewSubmission;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPRubric;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;
import com.qualcomm.qlearn.objectmodel.EPSubmission;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PdfHandler's open-failure listener so a PDF that cannot be opened falls back to the
 * submission dialog through handlePdfOpenFail.
 */
@SuppressLint("DefaultLocale")
public class EPWriteActivity extends EPAssignmentBaseActivity implements PdfHandler.pdfOpenFailListener 
{
    /**
     * Log tag from the runtime class's simple name, used by every EPLog call here.
     */
    private String TAG = getClass().getSimpleName();
	/**
	 * DownloadManager ID of the most recent submission download; each enqueue overwrites it, so
	 * downloadCompleteReceiver reacts only to the last one started.
	 */
	public long _downloadID;
	EPRichTextEditorFragment rteFragment;
	/**
	 * Submissions listed in the overlay; stays null when the assignment returns no submissions,
	 * and list positions index straight into it.
	 */
	ArrayList<EPSubmission> _submissionsArray ;
	ArrayList<EPRubric> _rubricArray;
	EPNetworkUtility newtworkManager;
	View _submissionsContainer;
	/**
	 * Set on each tap in the submissions list and read back in handlePdfOpenFail.
	 */
	EPSubmission selectedSubmission;
	Activity activity;
	Context context;
	View viewToLoad;
	EPPerson _loginUser;
	/**
	 * Mirrors _assignment.requirePeerReview(), assigned while the rubric section is built in
	 * onCreate.
	 */
	boolean _isPeerReviewAssignment;
	WebView _webView;
	ProgressBar _progressbar;
	/**
	 * Holds the assignment's resourceURL; startDownloadSubmission and submitContentPhase2 declare
	 * locals with the same name that hide this field.
	 */
	String url;
	
	/**
	 * Builds the screen in a fixed order: submission list, rubric block, deferred editor creation,
	 * back-button handling, receivers and server draft fetch, description page, then the helper
	 * fragment. _assignment and _dbHelper come from the base activity.
	 */
	@SuppressLint({"DefaultLocale", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Root of the window, used for lookups of the title, progress bar and submitted-versions
		// views.
		viewToLoad = getWindow().getDecorView().getRootView();
        context = getApplicationContext();
        activity = this;
        newtworkManager = new EPNetworkUtility();
        
        // The stored "personID" is resolved to a person row; _loginUser is later dereferenced
        // without a null check in the group filter and in draftKey.
        String loginUserId = Utilities.getObjFrmShared("personID"); 
        _loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
        
        
        final    ImageView btn_Sharing = (ImageView)findViewById(R.id.button_share);
        btn_Sharing.setVisibility(View.VISIBLE);
        
        btn_Sharing.setOnClickListener(new View.OnClickListener() {
    		
    		@SuppressLint("NewApi")
    		@Override
    		public void onClick(View v) {
    			
    			// Hands the description HTML and the WebView to titleUtils for its email and print
    			// options.
    			String emailContent = _assignment.baseDescription;
    			titleUtils.shareWithEmailAndPrint(EPWriteActivity.this, btn_Sharing, emailContent, _webView);
    			
    		}
    	});
        
        
        /*Generate the submission list*/
        if (_assignment != null) 
        {
        	ArrayList<EPSubmission> allSubmissions = _assignment.getSubmissions();
        	if (allSubmissions != null) 
        	{
        		// Group assignments show only submissions by members of the user's study groups
        		// for this assignment. Example: groups A (u1, u2) and B (u2, u3) for this
        		// assignment give members u1, u2, u3, so a submission by u4 is left out.
        		if (_assignment.type.equalsIgnoreCase("group")) 
        		{
        			/*Need to get all members*/
        			ArrayList<EPPerson> allMembers = new ArrayList<EPPerson>();
        			List<EPStudyGroup> allStudyGroupForLoginUser =  _loginUser.getStudyGroups();
        			if (allStudyGroupForLoginUser!=null) 
        			{
        				for (EPStudyGroup studyG : allStudyGroupForLoginUser) 
        				{
        					// Study groups for other assignments contribute no members.
        					if (studyG.assignmentID.equals(_assignment.identifier)) 
        					{
        						List<EPPerson> members = studyG.getMembers();
        						if(members!=null && members.size()>0)
        						{
        							allMembers.addAll(members);
        						}
        					}
        				}	
        			}
        			/*Make #allMembers unique*/
        			Set<String> memberIDs = new HashSet<String>();
        			// Removes duplicate members by exact identifier, keeping the first occurrence
        			// in order, so u2 above appears once.
        			ArrayList<EPPerson> uniqueAllMembers = new ArrayList<EPPerson>();
        			for (EPPerson member : allMembers) {
						if (!memberIDs.contains(member.identifier)) 
						{
							memberIDs.add(member.identifier);
							uniqueAllMembers.add(member);
						}
					}
        			/*Make sure loginUser is also a member*/
        			if (!memberIDs.contains(_loginUser.identifier)) 
					{
						// Appends the user when no group lists them, so the user's own submissions
						// are kept.
						uniqueAllMembers.add(_loginUser);
					}
        			ArrayList<EPSubmission> needToShowSubmissions = new ArrayList<EPSubmission>();
        			for (EPSubmission tmpSubmission : allSubmissions) {
        				// A submission without a personID is kept with no member check.
        				if (tmpSubmission.personID == null) 
						{
							needToShowSubmissions.add(tmpSubmission);
							continue;
						}
						for (EPPerson submittedPerson : uniqueAllMembers) {
							// The person match ignores case, unlike the exact-match de-duplication
							// above.
							if (tmpSubmission.personID.equalsIgnoreCase(submittedPerson.identifier)) 
							{
								needToShowSubmissions.add(tmpSubmission);
							}
						}
					}
        		
        			_submissionsArray = new ArrayList<EPSubmission>(needToShowSubmissions);
        			
        		}else{
        		
        			// Non-group assignments list every submission unfiltered.
        			_submissionsArray = new ArrayList<EPSubmission>(allSubmissions);
        		}
        	}
        	
      		Button sutmittedVersionsButton = (Button) viewToLoad.findViewById(R.id.button_submitted_versions);
      		TextView submittedVersionsTV = (TextView) viewToLoad.findViewById(R.id.tv_submitted_versions);
      		
        	// Example: three submissions set the label to "Submitted Versions: 3" and show the
        	// button; with none, or a null list, the label is cleared and the button hidden.
        	if(_submissionsArray != null && _submissionsArray.size() >0)
        	{
        		EPLog.v(TAG, "The number of sumissions for this assignment: " + _submissionsArray.size());
        		submittedVersionsTV.setText("Submitted Versions: "+Integer.toString(_submissionsArray.size()));
      		 	sutmittedVersionsButton.setVisibility(View.VISIBLE);
                sutmittedVersionsButton.setOnClickListener(new View.OnClickListener() 
                {
                  	@Override
                  	public void onClick(View v) {
                  		showSubmissionsContainer();
                  	}
                });
        	} else {
        		submittedVersionsTV.setText("");
        		sutmittedVersionsButton.setVisibility(View.INVISIBLE);
        	}
        	
        }
        
        //Hide the Rubric Text View and set the Rubric View
        if (_assignment != null) 
		{
        	
    		// The container is emptied first, so rebuilding the rubric never stacks a second copy.
    		LinearLayout rubricContainerLayout = (LinearLayout) findViewById(R.id.rubric_container);
			// Error checking to make sure the linear layout is empty
			if (rubricContainerLayout.getChildCount()>0) 
			{
				rubricContainerLayout.removeAllViews();
			}
			// Adds a bold "Rubric:" heading and then one line per rubric, numbered from 1; a
			// second rubric described as "Clarity" reads "2. Clarity". The heading is added even
			// when the rubric list is empty.
			if (_assignment.requirePeerReview())
			{
				_isPeerReviewAssignment = true;
				_rubricArray = _assignment.getRubrics();
				
				LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// Converting the dip into px
				int textViewWidthpx = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
								Resources.getSystem().getDisplayMetrics());
				int textViewHeightpx = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
								Resources.getSystem().getDisplayMetrics());

				// The heading gets a fixed 150 by 30 dp box converted with the system display
				// metrics; at a density of 2.0 this is 300 by 60 pixels.
				paramsTextView.width = textViewWidthpx;
				paramsTextView.height = textViewHeightpx;
				

				// Create the text view programmatically
				TextView textView = new TextView(this);

				// Set the text for text view
				textView.setText("Rubric:");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				textView.setTextColor(Color.BLACK);
				textView.setTypeface(null,Typeface.BOLD);
				
				// Set the layout parameters for TextView
				textView.setLayoutParams(paramsTextView);

				// Add TextView to LinearLayout
				rubricContainerLayout.addView(textView);
				
				if (_rubricArray != null && _rubricArray.size() > 0) 
				{
						for (int i = 0; i < _rubricArray.size(); i++) {
							EPRubric rubric = _rubricArray.get(i);
							LinearLayout.LayoutParams paramsRubricTV = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView rubricTV = new TextView(this);
							// Numbering uses i + 1 because the loop index starts at 0.
							String rubricStr = (i + 1) + "." + " "
									+ rubric.rubricDescription;
							rubricTV.setText(rubricStr);
							rubricTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
							rubricTV.setTextColor(Color.BLACK);
							rubricTV.setLayoutParams(paramsRubricTV);
							rubricTV.setGravity(Gravity.TOP);
							rubricContainerLayout.addView(rubricTV);
							
					}
				}
			}else
			{
				_isPeerReviewAssignment = false;
			}
		}
        
        /*Initialize the rteFragment and add it to the container*/
        final View writeParentView = findViewById(R.id.write_parentview);
        // Posting defers the work until the view has been laid out, so getMeasuredHeight returns
        // the real height instead of 0; rteFragment stays null until this runnable has run.
        writeParentView.post(new Runnable(){
    		@Override
    		public void run() {
    			int writeHeight = writeParentView.getMeasuredHeight();
    	        // The editor offset is a third of the parent height, or a quarter on screens that
    	        // are not large: for 1200 px these give 400 or 300 px.
    	        int rteOffset = writeHeight / 3;
    			if (!EPHelper.deviceHasLargeScreen()) 
    			{
    				rteOffset = writeHeight / 4;
    			}
    			
    	        // The fragment receives the same draftKey used for saving here, plus the
    	        // assignment identifier as a decimal string.
    	        rteFragment = EPRichTextEditorFragment.newInstance(getString(R.string.title_assignment_create),draftKey(),Integer.toString(_assignment.identifier.intValue()),false,rteOffset);
    	        EPHelper.addFragmentToContainer(getFragmentManager(), R.id.rte_container, getString(R.string.rte), rteFragment);
    		}
        	
        });


    	AppConstants.currentLocation = 1; // 1 for write
    	
        /* Start Media Code */
    
        _webView = (WebView)findViewById(R.id.webview);
        _progressbar = (ProgressBar) viewToLoad.findViewById(R.id.progressBar);
       
       
       try
       { 
        	// MyBrowser reads _assignment.resourceURL directly rather than this copy.
        	url = _assignment.resourceURL;    
        	
        	TextView assignmentTitletext = (TextView)viewToLoad.findViewById(R.id.assignment_title);
    		assignmentTitletext.setText(_assignment.title);
        
    		/* Add click listener for the back button */    		
    		Button backButton = (Button) findViewById(R.id.back_button);

            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
			        // A confirmation is shown only when the editor is visible and its text
			        // changed; otherwise the activity closes at once with the slide-out animation.
			        if (rteFragment.isRTEVisible( ) && rteFragment.isBodyTextChanged()) 
			        {
						// Show the dialog
			        	EPHelper.showDialogWithTwoButtons(EPWriteActivity.this, "", "Leaving the assignment will cause your changes to be lost. Continue?",
			        			"NO", "Yes", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// On "Yes", a non-empty backup stored under draftBackupKey is
								// written back as the main draft before closing, so the saved
								// draft becomes the backup text rather than the discarded edits.
								String backupContent = EPUserDefaults.getString(draftBackupKey());
								if(backupContent !=null && backupContent.length()>0)
								{
									EPAutoSave.setDraftMessage(EPApplication.getAppContext(), backupContent, draftKey(), false, "writeAssignment",_assignment.identifier.toString());
								}
								// Replaces the description page so its content stops before the
								// activity is dismissed.
								_webView.loadUrl("about:blank");
								dismissActivity();
							}
						});
					
			        } else {
			        	finish();
						overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);	
			        }
				}
			});
             
        }
        catch (Exception e)
        {
    		// Any exception in this block is only logged; the following lines still read
    		// _assignment.
    		Log.w(TAG, "Error in media: " + e);
    	}
    
                
        
        /* Media Code End*/
		registerReceiver(onServerDraftDownloadComplete, new IntentFilter("EPServerDraftFoundNotification"));
		// Asks the server for drafts of this assignment after the receiver for the
		// "EPServerDraftFoundNotification" action is registered.
		EPAutoSave.getDraftsFromServer(EPApplication.getAppContext(), "writeAssignment",_assignment.identifier.toString(), null, null);
        loadWebView();
        /* Download submission handler */
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Adds the base class's helper fragment into assignmentHelperContainer.
        super.addHelperFragment(R.id.assignmentHelperContainer, 5);
    }

	 @Override
	    protected int getContentView() {
	        // These getters override hooks of the base activity: layout, background, title and
	        // back-button text.
	        return R.layout.activity_write;
	    }
	 
	 @Override
	    protected int getBackgroundResourceId() {
	        return R.drawable.courses_bg_color;
	    }
	 
	 @Override
	    protected String getTitleText() {
	        return "Create";
	    }
	    
	 @Override
	    protected String getBackButtonText() {
	        return "Assignments";
	    }
	 
	 @Override
	    public void onDestroy() {

	    	EPLog.v(TAG, "onDestroy");
	        // Both receivers are registered unconditionally in onCreate; unregistering one that
	        // was never registered throws IllegalArgumentException, so the two calls must stay
	        // paired with those registrations.
	        unregisterReceiver(onServerDraftDownloadComplete);
	        unregisterReceiver(downloadCompleteReceiver);

	        super.onDestroy();
	    }
	 
	    /**
	     * Removes any existing overlay first so at most one is attached, hides the keyboard, then
	     * adds a fresh list overlay on top of the decor view; tapping its gray background removes
	     * it again.
	     */
	    private void showSubmissionsContainer() {
	    	
	    	removeSubmissionsContainer();
	    	hideSoftKeyBoard();
	    	ViewGroup rootViewGroup = (ViewGroup)getWindow().getDecorView();
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// Inflated without a parent because it is attached by hand to the decor view below.
	    	_submissionsContainer = inflater.inflate(R.layout.write_submissions_layout, null);
	    	View backgroundView = _submissionsContainer.findViewById(R.id.gray_background_view);
	    	backgroundView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeSubmissionsContainer();
				}
			});
	    	
	    	ListView submissionsListView = (ListView)_submissionsContainer.findViewById(R.id.submissions_listView);
	    	submissionsListView.setBackgroundColor(getResources().getColor(R.color.write_assignment_submission_dark));
	    	WriteSubmissionsListAdapter submissionsAdapter = new WriteSubmissionsListAdapter(this,_submissionsArray);
	    	submissionsListView.setAdapter(submissionsAdapter);
	    	submissionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view,
	    				int position, long id) {

	    			// The position indexes _submissionsArray, the same list the adapter was built
	    			// from.
	    			selectedSubmission = _submissionsArray.get(position);
					presentContentForSubmission(selectedSubmission);
	        	}
	        });
	    	
	    	rootViewGroup.addView(_submissionsContainer);
	    	rootViewGroup.bringChildToFront(_submissionsContainer);
	    }
	    
	    private void presentContentForSubmission(EPSubmission submission)
	    {
	    	// Files with any content type other than "application/octet-stream" go through
	    	// processFileSubmissions; non-file submissions and octet-stream files open in the
	    	// dialog fragment instead.
	    	if (submission.submissiontype.equalsIgnoreCase("file") && 
	    			!submission.content_type.equalsIgnoreCase("application/octet-stream") ) 
			{
	    		boolean isProcessed = processFileSubmissions(submission);
	    		if (!isProcessed) 
	    		{
					// Reached when the file could not be handled, such as a non-PDF file while
					// offline.
					EPHelper.showDialogWithOneButton(this, getString(R.string.notice), getString(R.string.assignment_not_cached), getString(R.string.alert_dialog_ok), null);
				}
	    	}else{
	    		
	    		launchSubmissionsViewDialog(submission);
	    	}
	    }
	      
	    /**
	     * handles submission of type = file
	     * tries to display PDF file from cache or download it
	     * otherwise starts a download of the submission if the network is available
	     * @param submission
	     * @return true, if the file type is handled, false otherwise
	     */
	    private boolean processFileSubmissions(EPSubmission submission)
	    {
	    	String fileName;
	    	boolean success = false;
	    	
			// PDFs use a path in the public Downloads directory named after the submission:
			// identifier 42 gives "42.pdf" there. The handler's own result becomes the return
			// value.
			if (submission.content_type.equalsIgnoreCase("application/pdf"))
			{    
			    PdfHandler pdfhandler = new PdfHandler();
			    fileName = submission.identifier + ".pdf";
			    String tmpPDFPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).toString();
			    success = pdfhandler.viewCachedElseDownload(tmpPDFPath, submission.submissionUrl, findViewById(R.id.pdfContainer), this, submission.identifier);
			} 
			else if(EPNetworkUtility.networkAvailable())
			{
			    startDownloadSubmission(submission);
			    success = true;
			}
			
			return success;
	    }
	    
	    
	    private void launchSubmissionsViewDialog(EPSubmission submission)
	    {
	    	// The submission identifier is passed under a key from a string resource, and the same
	    	// string is used as the fragment tag.
	    	EPWriteSubmissionsDialogFragment submissionsFrag = new EPWriteSubmissionsDialogFragment();
	    	Bundle extras = new Bundle();
	    	String submissionId = getString(R.string.submissionId);
	    	extras.putString(submissionId, submission.identifier);
	    	submissionsFrag.setArguments(extras);
	    	submissionsFrag.show(getFragmentManager(), submissionId);
	    }
	    
	    private void removeSubmissionsContainer() {
	    	
	    	// The null check makes repeated calls harmless, and clearing the field records that no
	    	// overlay is attached.
	    	if (_submissionsContainer != null) 
	    	{
	    		ViewGroup rootViewGroup = (ViewGroup)getWindow().getDecorView();
	    		rootViewGroup.removeView(_submissionsContainer);
				_submissionsContainer = null;
			}
	    }
	    
	    
	    private void startDownloadSubmission(EPSubmission submission)
	    {
	        String url = submission.submissionUrl;
	        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
	        // Downloads may use Wi-Fi or mobile data but not roaming.
	        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
	        request.setAllowedOverRoaming(false);
	        request.setDescription("Downloading " + submission.title + "submission.");
	        DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
	        // The returned ID is stored so the completion receiver can recognise this download;
	        // that receiver also dismisses the progress dialog shown next.
	        _downloadID = downloadManager.enqueue(request);
	        EPHelper.showProgressDialog(this, "Downloading...");
	    }
	    
	    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // Falls back to 0 when the broadcast carries no ID.
	            long reqId =  intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
	            // Completion broadcasts for other downloads are skipped and leave the progress
	            // dialog showing.
	            if(reqId != _downloadID){
	                EPLog.v(TAG, "Ingnoring unrelated download " + reqId);
	                return;
	            }

	            EPHelper.dismissProgressDialog();
	            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	            DownloadManager.Query query = new DownloadManager.Query();
	            query.setFilterById(reqId);
	            Cursor c = downloadManager.query(query);
	            // Only a successful status opens the system downloads screen; a failure is only
	            // logged. The cursor is closed on both paths.
	            if(c.moveToFirst()){
	                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	                c.close();
	                if (DownloadManager.STATUS_SUCCESSFUL != status) {
	                    EPLog.v(TAG, "Download Failed");
	                    return;
	                }

	                Intent mView = new Intent();
	                mView.setAction("android.intent.action.VIEW_DOWNLOADS");
	                startActivity(mView);

	            }else {
	                c.close();
	                EPLog.v(TAG, "Empty row");
	            }
	        }
	    };
	    
	    private final BroadcastReceiver onServerDraftDownloadComplete = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context androidContext, Intent intent) {
	            if (intent.getAction().equalsIgnoreCase("EPServerDraftFoundNotification")) {
	            }
	        }
	    };

	    /**
	     * Hides the keyboard using the editor's window token and clears its focus; this needs
	     * rteFragment, which exists only after the posted runnable in onCreate has run.
	     */
	    private void hideSoftKeyBoard(){
	        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(rteFragment.rte.getApplicationWindowToken(), 0);
	        rteFragment.rte.clearFocus();
	    }
	    
	    private String draftKey(){
	    	// Example: user "7" and assignment 15 give "uid-7-writeid-15". The editor fragment,
	    	// every setDraftMessage call and showDraft use this key, so changing its format leaves
	    	// existing drafts unreachable.
	    	return "uid-" + _loginUser.identifier + "-writeid-" + _assignment.identifier.toString();
	    }
	    
	    private String draftBackupKey(){
	    	// Example: "uid-7-writeid-15-backup", read when the user leaves with unsaved edits.
	    	return draftKey()+"-backup";
	    }
	    
	    private void showDraft(){
	    	
	        String draftKey = draftKey();
	        // Looks up the local draft by the same key the saves use; nothing changes when no
	        // draft or no message is found.
	        EPDraft draft = EPAutoSave.draftForIdentifier(EPApplication.getAppContext(), draftKey);
	        /*Set the RTE body here*/
	        if(draft != null && draft.message != null){
	        	String draftString = EPRichTextEditor.textFromiOSToAndroid(draft.message);
	            // The converted text is parsed as HTML and flattened to plain text, so "<b>Hi</b>"
	            // becomes "Hi" in the editor.
	            rteFragment.setInitialBodyText(Html.fromHtml(draftString).toString());

	        }
	    	
	    }
	    
	    @SuppressLint("SetJavaScriptEnabled")
	    private void loadWebView() {

	        _webView.setVisibility(View.VISIBLE);
	        // JavaScript and automatic image loading are enabled before the description HTML is
	        // loaded as UTF-8 text/html.
	        _webView.getSettings().setJavaScriptEnabled(true);
	        /* For allowing webview to load Images */
	        _webView.getSettings().setLoadsImagesAutomatically(true);
	        _webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	                _webView.loadData(_assignment.baseDescription, "text/html", "UTF-8");
	        // MyBrowser drives the progress bar and decides which links stay inside the view.
	        _webView.setWebViewClient(new MyBrowser());
	        }
	    
	    private void dismissActivity() {
	    	
	    	finish();
			// Uses the same slide-out animation as every other exit path here.
			overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);
			
		}
	    


		public void saveAndCloseTapped(String message,String  mediaFilePath) 
		{

			// Blanks the description page, stores the message as the draft for this user and
			// assignment, then closes; mediaFilePath is not read.
			_webView.loadUrl("about:blank");
	        EPAutoSave.setDraftMessage(EPApplication.getAppContext(), message, draftKey(), false, "writeAssignment",_assignment.identifier.toString());

	        dismissActivity();

	    }
	 
	    /**
	     * handles submit tap button from rteFragment
	     * @param mediaID
	     * @param message
	     */
	    public void submitTapped(String mediaID,String message) 
	    {
	    	
			// The draft is saved before any network call, so the text survives a failed or skipped
			// post. Only assignment types "write" and "group", matched ignoring case, are posted;
			// other types are saved only.
			_webView.loadUrl("about:blank");
	        /*Save everything before getting started*/
	        EPAutoSave.setDraftMessage(EPApplication.getAppContext(), message, draftKey(), false, "writeAssignment",_assignment.identifier.toString());


	        if(_assignment.type.equalsIgnoreCase("write"))
 	        {
	        	EPLog.v(TAG, "mediaID=" + mediaID);	
	        	submitContentPhase2(message,mediaID);
	        } 
	 
	        if(_assignment.type.equalsIgnoreCase("group"))
	        {
	        	EPLog.v(TAG, "mediaID=" + mediaID);	
	        	submitContentPhase2(message,mediaID);
	        }
	    }

	    @Override
	    public void onBackPressed() 
	    {
	    	// With the PDF view active, the user is asked to upload the cached gdoc.pdf. The
	    	// activity closes after the upload unless it fails with an error.
	    	if(! rteFragment.isPdfViewActive())
	    	{
	    		// Without the PDF view, Back closes directly with the slide-out animation.
	    		finish();
	    		overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);	
	    	}else{

	    		new AlertDialog.Builder(this)
	    	    .setIconAttribute(android.R.attr.alertDialogIcon)
	    	    .setTitle("Submit the following doc?")
	    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton){
	    	            EPLog.v(">>>", "user says ok");
	    	            // Passes the cached gdoc.pdf path, "pdf" and the section ID;
	    	            // doInBackground reads only the first of these.
	    	            new UploadPDFAsyncTask().execute(new File(getCacheDir(), "gdoc.pdf").getAbsolutePath(), "pdf", AppConstants.sectionId);

	    	        }
	    	    })
	    	    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton){
	    	            Log.v(">>>", "user says no");
	    	    		// "No" closes without uploading.
	    	    		finish();
	    	    		overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);
	    	        }
	    	    })
	    	    .create()
	    	    .show();
	    		
	    	}
	    }
	    
	    @Override
	    public void handlePdfOpenFail(String pdfUrl) 
	    {
			// selectedSubmission is the one set by the most recent tap in the submissions list.
			if (selectedSubmission.submissionUrl == pdfUrl) 
			{
				launchSubmissionsViewDialog(selectedSubmission);
			}
		}

	    /**
	     * Posts {"content": message} to "<api base>/assignments/<id>/submissions", adding
	     * "mediaID" only when it is non-empty. Offline, nothing is posted and no dialog appears;
	     * the draft is already saved by submitTapped.
	     */
	    private void submitContentPhase2(final String message, String mediaID) {


	        try {


	        	// A final copy the callback uses to re-save the draft when the post fails.
	        	final String messageFinal = message;
	        	String url = AppConstants.getApiBaseUrl() + "/assignments/" + _assignment.identifier.toString() + "/submissions";
	            JSONObject jsonPayload = new JSONObject();
	            jsonPayload.put("content", message);
		
	            //post the media ID
	            if (mediaID != null && mediaID.length() > 0) {
	                jsonPayload.put("mediaID", mediaID);
	            }

	            if (EPNetworkUtility.networkAvailable()) {
	            	
	            	EPHelper.showProgressDialog(this, "Posting...");
	                EPNetworkUtility networkUtility = new EPNetworkUtility();
	                networkUtility.postJson(jsonPayload, url, new EPNetworkUtility.JSONHandler() {
	                    @Override
	                    
	                    public void handleJson(Object json, HttpResponse response, String errorMessage) {
		
	                    	// The posting dialog is dismissed before the reply is examined, on
	                    	// both success and failure.
	                    	EPHelper.dismissProgressDialog();
			    			boolean failed = false;
			    			// The post counts as failed on a network error, a reply that is not a
			    			// JSONObject, an empty assignmentID, or a JSONException while reading
			    			// the reply.
			    			if (errorMessage != null) 
			    			{
			    				failed = true;
			    				EPLog.v(TAG, "[WARNING] submitContentPhase2 failed due to error: "+errorMessage);
							}else{
							
				                try 
				                {
				                	if (json == null || ! (json instanceof JSONObject)) {
				    					failed = true;
				    				}
				                	else
				                	{
				                		JSONObject jsonObject = (JSONObject)json;
				                		// getString throws JSONException when "assignmentID" is
				                		// absent, which the catch below turns into a failure.
				                		String assignmentId = jsonObject.getString("assignmentID");

					                    if (assignmentId == null || assignmentId.length() <=0) {
					                    	
					                    	failed = true;
										}else{
					                    	

					                    	EPAssignment assignment = _dbHelper.getAssignmentForIdentifier(assignmentId);
					
					                        if (assignment == null) {
												// An assignment unknown to the local database ends
												// the callback with no dialog at all.
												return;
											}
					                        
					                        // Peer-review and plain assignments store different
					                        // submission types; both are tagged with the user's
					                        // ID, and the assignment's submittedDate is copied
					                        // from the submission before the assignment row is
					                        // updated.
					                        if (assignment.requirePeerReview()) 
					                        {
												EPPeerReviewSubmission submission = EPPeerReviewSubmission.peerReviewSubmissionWithJSONObject(jsonObject,assignment);
												submission.personID = _loginUser.identifier;
												_dbHelper.updatePeerReviewSubmission(submission);
												assignment.submittedDate = submission.submittedDate;
												_dbHelper.updateAssignment(assignment);
											}else{
												EPSubmission submission = EPSubmission.submissionWithJSONObject(jsonObject,assignment);
												submission.personID = _loginUser.identifier;
												_dbHelper.updateSubmission(submission);
												assignment.submittedDate = submission.submittedDate;
												_dbHelper.updateAssignment(assignment);
											}   
										}
							      }
	                        
				                 } catch (JSONException e) {
					                    failed = true;
				                 }
				                
			                	}
			    			
				    			// Example: with submittedDate set and a score of 0 on a plain
				    			// assignment, a "Notice" about resubmitting a graded Create
				    			// assignment appears; a score of -1 counts as ungraded and gives a
				    			// "Success" message.
				    			if (failed == false) 
				    			{
				    				String title =null;
				    				String messageContent =null;
				    				
				    				// The grading check reads this activity's _assignment, not the
				    				// row just updated from the response. It counts as graded when
				    				// submittedDate is set and score is zero or more. A graded
				    				// peer-review assignment gets its own resubmission notice.
				    				if (_assignment.submittedDate != null && _assignment.score >= 0) 
				    				{
				    					if (!_assignment.requirePeerReview()) 
				    					{
					    					title = "Notice";
					    					messageContent = "Your Create assignment has been resubmitted. This assignment is already graded. You can review and resubmit it, but it may not be re-graded.";
				    					}else{
					    					title = "Notice";
					    					messageContent = "Your Peer Review assignment has been resubmitted. This assignment is already graded. You can review and resubmit it, but it may not be re-graded.";
				    					}
				    				}else
				    				{
				    					if (_assignment.requirePeerReview()) 
				    					{
					    					title = "Success";
					    					messageContent = "Your Peer Review assignment has been submitted. You can review it and other's work now.";
										}else{
											title = "Success";
											messageContent = "Your Create assignment has been submitted. You may review and resubmit it if you want to make any changes.";
										}
				    				}
				    				EPHelper.showDialogWithOneButton(EPWriteActivity.this, title, messageContent, "OK", new DialogInterface.OnClickListener(){
				    					@Override
				    					public void onClick(DialogInterface dialog, int which) {
				    						dialog.dismiss();
				    					}
				    				});
				    			}else{
				                    // Pressing OK on the failure dialog also closes the activity,
				                    // and the message is stored again as the draft so it can be
				                    // retried.
				                    EPHelper.showDialogWithOneButton(EPWriteActivity.this, "Submission Failure", "Please contact Support", "OK", new DialogInterface.OnClickListener(){
				    					@Override
				    					public void onClick(DialogInterface dialog, int which) {
				    						dialog.dismiss();
				    						finish();
				    					}
				    				});
				    				EPAutoSave.setDraftMessage(EPApplication.getAppContext(), messageFinal, draftKey(), false, "writeAssignment",_assignment.identifier.toString());
				    			}
				                
	                } 
	        			
	        	});
		
	            }
	            
	        } catch (JSONException e) {
	            
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Shows the progress bar while a page loads and hides it when loading ends.
	     */
	    private class MyBrowser extends WebViewClient {
            @Override
            public void onPageStarted(WebView view, final String url, final Bitmap favicon) {
                   super.onPageStarted(view, url, favicon);
                   _progressbar.setVisibility(View.VISIBLE);  
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                   _progressbar.setVisibility(View.VISIBLE);
                   // A link containing resourceURL anywhere in its text, such as a deeper path
                   // under it, loads in this WebView; any other link is handed to an external
                   // viewer through ACTION_VIEW.
                   if(url.contains(_assignment.resourceURL))
                   {
                	   view.loadUrl(url);
                	   return false;
                   }
                   else
                   {
                	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	   startActivity(intent);
                        return true;
                   }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                   super.onPageFinished(view, url);
                   _progressbar.setVisibility(View.INVISIBLE);
            }
     }
	    
	    /**
	     * Gives other classes access to the page-load progress bar.
	     */
	    public ProgressBar getProgressBar()
	    {
	    	return _progressbar;
	    }	

	    /**
	     * Uploads a PDF off the main thread while a non-cancelable dialog is shown, then closes
	     * the activity unless reading the file failed.
	     */
	    private class UploadPDFAsyncTask extends AsyncTask<String, String ,String > {
	        ProgressDialog dialogbox = new ProgressDialog(EPWriteActivity.this);
	        boolean uploadFailed;

	        @Override
	        protected void onPreExecute() {
	            // setup and show a progress/"processing" dialog box
	            dialogbox.show();
	            dialogbox.setCancelable(false);
	            // The custom layout replaces the dialog's default content, so the loading text is
	            // looked up inside that layout.
	            dialogbox.setContentView(R.layout.progress_custom_dialog);
	            TextView loadingText = (TextView)dialogbox.findViewById(R.id.courseTitle_tv);
	            loadingText.setText("Uploading PDF file...");
	            dialogbox.setTitle("Android Custom Dialog Box");
	        }

	        @Override
	        protected String doInBackground(String... params) {
	            String pdfPath = params[0];
	            String result = null;
	            HashMap<String, String> otherParameters = new HashMap<String, String>();
	            // The upload name ends with the assignment identifier and ".pdf", for example
	            // "..._15.pdf" for assignment 15.
	            otherParameters.put("name", "Google_Drive_Doc_For_Assignment_" + _assignment.identifier + ".pdf");
	            String endpointUrl = AppConstants.getApiBaseUrl() + "/assignments/" + _assignment.identifier + "/upload";

	            try {
	                // Reads the whole file into memory before sending it to "<api
	                // base>/assignments/<id>/upload".
	                result = new EPNetworkUtility().uploadMediaData(pdfPath, FileUtils.readFileToByteArray(new File(pdfPath)), "pdf", "file", otherParameters, endpointUrl, AppConstants.sectionId);
	            } catch (IOException e) {
	                // An IOException, such as a missing cache file, flags the failure for
	                // onPostExecute; AsyncTask makes this write visible there on the main thread.
	                uploadFailed = true;
	                e.printStackTrace();
	            }
	            return result;
	        }

	        @Override
	        protected void onPostExecute(String result) {
	            EPLog.v(TAG, "onPostExecute: result=" + result);
	            if (dialogbox.isShowing())
	                dialogbox.dismiss();

	            if (uploadFailed) {
	                // On failure the notice is shown and the activity stays open.
	                EPHelper.showDialogWithOneButton(EPWriteActivity.this, getString(R.string.notice), "The document could not be uploaded.", "OK", null);
	                return;
	            }

	            // finish() runs for any upload result, including null.
	            finish();
	            overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);
	        }
	    }
	  
}
