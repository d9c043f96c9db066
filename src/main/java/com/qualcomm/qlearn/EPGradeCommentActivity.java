/*
 * Shows the grade comments stored locally for one assignment and lets the login user post a reply.
 * onCreate opens the database and loads the login user. It reads the assignment id from the
 * CLICKED_ASSIGNMENTID extra, loads that assignment and its comments into the list adapter, and
 * sizes the list to fit every row. The reply button starts ReplyCommentsAsyncTaskRunner, which
 * POSTs the text. When the response is not null, the task stores a local copy of the comment,
 * reloads the comments from the database and refreshes the list. The task relies on _dbHelper,
 * _assignment and _loginUser having been set in onCreate before any click.
 */
package com.qualcomm.qlearn;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.GradeCommentsListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPGradeComment;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class EPGradeCommentActivity extends EPBaseActivity {
	private static final String TAG = EPGradeCommentActivity.class.getSimpleName();

	/**
	 * Set once in onCreate and reused by the reply task's onPostExecute, which runs on the UI
	 * thread after the request.
	 */
	EPDBHelper _dbHelper;
	EPAssignment _assignment;
	ArrayList< EPGradeComment > _gradeComments;
	EPPerson _loginUser;
	
	EditText _editText;
	ListView _gradeCommentsList;
	GradeCommentsListAdapter _gradeCommentsListAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_grades_comment);
		
		try {
			_dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//Retrieve the login user object
		String loginUserId = Utilities.getObjFrmShared("personID");
		// The "personID" shared value is the login user's identifier. The person it resolves to
		// supplies the key and author name for replies saved locally.
		_loginUser = _dbHelper.getPersonForIdentifier( loginUserId );
		
		//Handle done button
		Button doneButton = ( Button ) findViewById(R.id.button_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EPLog.v(TAG, "Grade comments done button CLICKED!");
				
				finish();
			}
		});
		
		_editText = ( EditText ) findViewById(R.id.editText_comment);

		//Handle Reply button and post the new reply comments
		Button replyButton = ( Button ) findViewById(R.id.button_reply);
		replyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EPLog.v(TAG, "Grade comments reply button CLICKED!");
				
				//Report the new comment submitted Event
				EPNetworkUtility networkManager = new EPNetworkUtility();
				networkManager.reportEventNonJSON("grades_comments",
						"created", 
						"assignmentID", String.valueOf(_assignment.identifier)
						);
				
				String comment = _editText.getText().toString();				
				// An empty box returns before the keyboard is hidden or any request is made, but
				// the "created" event above has already been sent by then.
				if ( comment == null || comment.length() == 0 ) return;
				
				//Hide the software keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard and drops focus so the list is visible again once the
				// reply is sent.
				imm.hideSoftInputFromWindow(_editText.getApplicationWindowToken(), 0);
				_editText.clearFocus();
				
				String assignmentID = Integer.toString(_assignment.identifier);
				ReplyCommentsAsyncTaskRunner runner = new ReplyCommentsAsyncTaskRunner();
				// The parameters are positional: index 0 is the assignment id and index 1 is the
				// comment text, and doInBackground reads them in that order.
				runner.execute( assignmentID, comment );
			}
			
		});
		
		//Get relative assignment and the associated grade comments
		int assignementID = getIntent().getIntExtra(EPGradesActivity.CLICKED_ASSIGNMENTID, -1);
		// When the extra is missing, getIntExtra returns -1. The case is only logged and the
		// lookup below still runs with "-1".
		if (assignementID == -1) {
			EPLog.v(TAG, "Can't get clicked assignment for EPGradeCommentActivity!");
		}		
		String assignmentIDString = Integer.toString(assignementID);
		_assignment = _dbHelper.getAssignmentForIdentifier(assignmentIDString);
		// _assignment must be set here because the reply listener reads its identifier when
		// clicked.
		_gradeComments = _dbHelper.getAllGradeCommentsForAssignment(_assignment);
		
		//Report the grade comments viewed Event
		EPNetworkUtility networkManager = new EPNetworkUtility();
		networkManager.reportEventNonJSON("grades_comments",
				"viewed", 
				"assignmentID", assignmentIDString);
		
		//Set assignment title
		TextView titleText = ( TextView ) findViewById( R.id.lbl_assignment_title );
		String titleString = "Title:" + _assignment.title;
		titleText.setText(titleString);
		
		//Set assignment due date
		TextView dueDateText = ( TextView ) findViewById( R.id.lbl_assignment_duedate );
		String dueDateString;
		if ( _assignment.dueDate != null ) {
			// The pattern gives the full weekday name, the abbreviated month, a two-digit day and
			// a four-digit year.
			dueDateString = "Due: " + android.text.format.DateFormat.format("EEEE, MMM dd, yyyy",
	                _assignment.dueDate).toString(); 
		} else {
			dueDateString = "Due: None";			
		}
		dueDateText.setText(dueDateString);
		
		_gradeCommentsList = (ListView) findViewById(R.id.gradecomments_listView);	
		_gradeCommentsListAdapter = new GradeCommentsListAdapter(this,_gradeComments);
		_gradeCommentsList.setAdapter(_gradeCommentsListAdapter);
		
		setTotalHeightofListView(_gradeCommentsList);
	}
	
	/**
	 * Gives the list a fixed height that fits every row. Each row is measured unconstrained and
	 * the heights are summed. A fixed 300 (large screen) or 200 pixels is added, plus one divider
	 * per gap. For example, three rows of 100 with divider 2 on a small screen give 300 + 200 +
	 * 2×2 = 504. With no rows, count − 1 is −1, so the height is the padding minus one divider.
	 */
	public void setTotalHeightofListView(ListView listView) {
		if (_gradeCommentsListAdapter == null) {
			// An adapter created here is only used for measuring; it is not attached to the list.
			_gradeCommentsListAdapter = new GradeCommentsListAdapter(this,_gradeComments);
		}
        int totalHeight = 0;
        for (int i = 0; i < _gradeCommentsListAdapter.getCount(); i++) {
        	View mView = _gradeCommentsListAdapter.getView(i,null,listView);
	        mView.measure(
	            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
	            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        totalHeight += mView.getMeasuredHeight();
	        Log.w("HEIGHT" + i, String.valueOf(totalHeight));
        }

        if ( EPHelper.deviceHasLargeScreen() ) {
            totalHeight = totalHeight + 300;
        } else {
            totalHeight = totalHeight + 200;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
              + (listView.getDividerHeight() * (_gradeCommentsListAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout(); 
    }
	
	/**
	 * Reuses the existing adapter through updateListView when there is one, and creates and
	 * attaches a new one otherwise. The height is then recomputed because the row count may have
	 * changed.
	 */
	private void refreshListView() {
		if (_gradeCommentsListAdapter == null) {
			_gradeCommentsListAdapter = new GradeCommentsListAdapter(this,_gradeComments);
			_gradeCommentsList.setAdapter( _gradeCommentsListAdapter );
		}
		else {
			_gradeCommentsListAdapter.updateListView(_gradeComments);
		}
		
		setTotalHeightofListView(_gradeCommentsList);
    }
	
	/**
	 * Posts one reply off the UI thread. The comment text is kept in _gradeComment so
	 * onPostExecute can build the local record after the request.
	 */
	protected class ReplyCommentsAsyncTaskRunner extends AsyncTask<String, String, String> {
		EPNetworkUtility _newtworkManager = new EPNetworkUtility();
		String _gradeComment = null;
		
		@Override
		protected String doInBackground(String... params) {
			String responseBody = null;

			try {
				// Targets the base API URL plus "/grades/{assignmentId}/comments", with body
				// {"comment": text}.
				String url = AppConstants.getApiBaseUrl() + "/grades/" + params[0] + "/comments";
				_gradeComment = params[1];
				
				JSONObject payload = new JSONObject();
				payload.put( "comment", params[1] );
				
				responseBody = _newtworkManager.getHttpConnectionPostMethod( url, payload );
			} catch( Exception e ) {
				e.printStackTrace();
			}

			return responseBody;
		}

		@Override
		protected void onProgressUpdate(String... text) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			EPLog.v(TAG, "FinishingReplyComments!");
			// The response body is only logged, not parsed. The comment saved locally is built
			// from the sent text, the device's current time and the login user.
			if ( result != null ) {
				try {
					EPLog.v(TAG, result);
					
					EPGradeComment gradeComment = new EPGradeComment();
					gradeComment.personRole = "Student";
					gradeComment.comment = _gradeComment;
					Calendar c = Calendar.getInstance();
					Date currentDate = c.getTime();
					gradeComment.created = currentDate;
					gradeComment.personPK = _loginUser.primaryKey;
					gradeComment.canvasAuthorName = _loginUser.firstName + " " + _loginUser.lastName;
					gradeComment.assignmentPK = _assignment.primaryKey;
					
					_dbHelper.insertGradeComment(gradeComment);
					
					// Re-reading from the database rather than appending keeps the list in the
					// order the database returns.
					_gradeComments = _dbHelper.getAllGradeCommentsForAssignment(_assignment);
					refreshListView();
					
					//Clear the edit box
					_editText.setText("");
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		}
	}
}
