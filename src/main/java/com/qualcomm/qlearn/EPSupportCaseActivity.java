/*
 * Shows the login user's support cases, each with its comments, in an expandable list. The data
 * comes from the local database first and is then refreshed from the server. loadSupportCases
 * reads the database on its first call and then fetches a JSON array in the background.
 * didFinishLoadingCases passes each object to EPSupportCase.supportCaseWithJSONObject and rebuilds
 * the lists from the database. createCase and replyCase post to the server and, on success,
 * schedule a reload 200 ms later. The shared talkingToServer flag allows one request at a time,
 * and any call made while it is set is dropped.
 */
package com.qualcomm.qlearn;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.EPSupportCaseExpandableListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSupportCase;
import com.qualcomm.qlearn.objectmodel.EPSupportCaseComment;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class EPSupportCaseActivity extends EPBaseActivity 
{
	/**
	 * Intent extra key for the identifier of the support person, whose avatarURL is attached to
	 * every case parsed from the server.
	 */
	public static final String EXTRA_SUPPORT_PERSON = "com.qualcomm.qlearn.SUPPORT_PERSON";
	
	EPDBHelper dbHelper;
	EPPerson supportPerson;
	
	/**
	 * Cases read from the database for the login user; replaced on every updateWithLoginUser.
	 */
	List<EPSupportCase> supportCases;
	/**
	 * Cache from case identifier to that case's ordered comments; stays null when there are no
	 * cases.
	 */
	HashMap<String,List<EPSupportCaseComment>> commentsByCase;
	
	EPSupportCaseExpandableListAdapter expandableListAdapter;
	/**
	 * Ensures the database read in loadSupportCases happens only on the first call; later calls
	 * only query the server.
	 */
	boolean hasBeenLoaded;
	/**
	 * Set when a request starts and cleared in each task's onPostExecute; while set,
	 * loadSupportCases, createCase and replyCase do nothing.
	 */
	boolean talkingToServer;
	/**
	 * Pending delayed reload, if any; reloadCases cancels and replaces it.
	 */
	Timer reloadTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_support_case);
		
		TextView titleText = (TextView)findViewById(R.id.mytext);
		titleText.setText("Support Cases");
		
		ImageView coverImage = (ImageView)findViewById(R.id.cover_imageview);
		coverImage.setBackgroundResource(R.drawable.groups_bg_color);
		
		Intent intent = this.getIntent();
		String supportPersonID = intent.getStringExtra(EXTRA_SUPPORT_PERSON);
		
		try 
		{
			this.dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// supportPerson is only used for its avatarURL when server results are parsed.
		this.supportPerson = this.dbHelper.getPersonForIdentifier(supportPersonID);
		
		TextView subtitle = (TextView)findViewById(R.id.subtitle_label);
		subtitle.setText("SUPPORT CASES");
		
		// Runs before the adapter exists, so the first updateWithLoginUser only fills the fields,
		// and the adapter receives them two lines below.
		this.loadSupportCases();
		
		ExpandableListView listView = (ExpandableListView)this.findViewById(R.id.case_list_view);
		this.expandableListAdapter = new EPSupportCaseExpandableListAdapter(this);
		this.expandableListAdapter.setDataSets(this.supportCases, this.commentsByCase);
		listView.setAdapter(this.expandableListAdapter);
		
		listView.expandGroup(0);
		
		// The back button shows the caller's text, or an empty label when no extra was passed.
		String buttonName = intent.getStringExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT);
		if(buttonName == null)
		{
			buttonName = "";
		}
		
		Button backButton = (Button)findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(buttonName);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				EPSupportCaseActivity.this.finish();
			}
		});
	}
	
	private void loadSupportCases()
	{
		if(this.talkingToServer == false)
		{
			if(this.hasBeenLoaded == false)
			{
				this.hasBeenLoaded = true;
				this.updateWithLoginUser();
			}
			
			this.talkingToServer = true;
			// The URL ends with the login user's identifier, e.g. identifier 42 gives base +
			// "/support/42".
			EPPerson loginUser = this.dbHelper.getLoginUser();
			String urlString = AppConstants.getApiBaseUrl() + "/support/" + loginUser.identifier;
			new LoadSupportCasesTask().execute(urlString);
		}
	}
	
	private void updateWithLoginUser()
	{
		// Rebuilds both data sets from the database and pushes them to the adapter once it exists.
		EPPerson loginUser = this.dbHelper.getLoginUser();	
		this.supportCases = this.dbHelper.getAllSupportCasesForPerson(loginUser);
		
		// Cleared so the cache is rebuilt from scratch; commentsOnSupportCase creates a new map on
		// first use.
		this.commentsByCase = null;
		for(EPSupportCase supportCase : this.supportCases)
		{
			this.commentsOnSupportCase(supportCase);
		}
		
		if(this.expandableListAdapter != null)
		{
			this.expandableListAdapter.setDataSets(this.supportCases, this.commentsByCase);
		}
	}
	
	/**
	 * Returns the cached comment list for the case, or computes it with orderedComments and caches
	 * it. Two cases with the same identifier share the first one's list.
	 */
	private List<EPSupportCaseComment> commentsOnSupportCase(EPSupportCase supportCase)
	{
		if(this.commentsByCase == null)
		{
			this.commentsByCase = new HashMap<String,List<EPSupportCaseComment>>();
		}
		
		List<EPSupportCaseComment> comments = this.commentsByCase.get(supportCase.identifier);
		if(comments == null)
		{
			comments = supportCase.orderedComments();	
			this.commentsByCase.put(supportCase.identifier, comments);
		}
		
		return comments;
	}
	
	private class LoadSupportCasesTask extends AsyncTask<String, Void, JSONArray> 
	{	
		@Override
		protected JSONArray doInBackground(String... params) 
		{
			String urlString = params[0];
			JSONArray json = null;

			try 
			{
				EPNetworkUtility networkUtility = new EPNetworkUtility();
				String jsonString = networkUtility.getHttpConnectionGetMethod(urlString);				
				// A network or JSON parse failure of any kind ends here and yields null.
				json = new JSONArray(jsonString);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return json;
		}
		
		@Override
	    protected void onPostExecute(JSONArray jsonArray) 
		{
			// Runs on the UI thread; the flag is cleared before processing so a later load can
			// start.
			EPSupportCaseActivity.this.talkingToServer = false;
			EPSupportCaseActivity.this.didFinishLoadingCases(jsonArray);
		}
	}
	
	private void didFinishLoadingCases(JSONArray jsonArray)
	{
		// A null array from a failed request leaves the current lists unchanged. Entries that are
		// not JSON objects are skipped, and the return value of supportCaseWithJSONObject is not
		// used; the lists are re-read from the database afterwards.
		if(jsonArray != null)
		{
			EPPerson loginUser = this.dbHelper.getLoginUser();

			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.optJSONObject(i);
	            if (jsonObject != null)
	            {
	                EPSupportCase.supportCaseWithJSONObject(jsonObject, this.supportPerson.avatarURL, loginUser.primaryKey);
	            } 
			}
			
			this.updateWithLoginUser();
		}
	}
	
	/**
	 * Starts a case POST only when no request is running and both subject and description are
	 * non-empty; any other call does nothing. The person ID from shared storage is sent as the
	 * username.
	 */
	public void createCase(String subject, String desc)
	{
		if(this.talkingToServer == false)
		{
			if(subject != null && subject.length() > 0)
			{
				if(desc != null && desc.length() > 0)
				{
					this.talkingToServer = true;					
					String urlString = AppConstants.getApiBaseUrl() + "/support/case";
					new PostNewCaseTask().execute(urlString,subject,desc,Utilities.getObjFrmShared("personID"));
				}
			}
		}
	}
	
	/**
	 * Cancelling the previous timer means several calls within 200 ms result in a single reload.
	 * The task runs on the Timer's own thread.
	 */
	private void reloadCases()
	{
		if(this.reloadTimer != null)
		{
			this.reloadTimer.cancel();
			this.reloadTimer = null;
		}
		
		this.reloadTimer = new Timer();
		TimerTask reloadTask = new TimerTask()
		{	
			@Override
			public void run() 
			{
				EPSupportCaseActivity.this.loadSupportCases();
				EPSupportCaseActivity.this.reloadTimer = null;
			}
		};
		
		reloadTimer.schedule(reloadTask, 200);
	}
	
	/**
	 * Same guards as createCase: the case ID and the reply must both be non-empty and no request
	 * may be running.
	 */
	public void replyCase(String caseId,String reply)
	{
		if(this.talkingToServer == false)
		{			
			if(caseId != null && caseId.length() > 0)
			{
				if(reply != null && reply.length() > 0)
				{
					this.talkingToServer = true;					
					String urlString = AppConstants.getApiBaseUrl() + "/support/case/comment";
					new PostNewCommentTask().execute(urlString,caseId,reply,Utilities.getObjFrmShared("personID"));
				}
			}
		}
	}
	
	/**
	 * Posts a comment whose parentId is the case ID. The result is "success" whenever the POST
	 * call returns without throwing; the response body is not read.
	 */
	private class PostNewCommentTask extends AsyncTask<String, Void, String> 
	{	
		@Override
		protected String doInBackground(String... params) 
		{
			String urlString = params[0];
			String thisCaseID=params[1];
			String commentBody=params[2];
			String result=null;
			try 
			{
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("app_descriptor","ipad");
				jsonobj.put("parentId",thisCaseID);
				jsonobj.put("commentBody", commentBody);
				
				EPNetworkUtility networkUtility = new EPNetworkUtility();
				networkUtility.getHttpConnectionPostMethod(urlString,jsonobj);
				result="success";
			} 
			catch (Exception e) 
			{	
				e.printStackTrace();
				result=null;
			}
			
			return result;
		}
		
		@Override
	    protected void onPostExecute(String result) 
		{
			EPSupportCaseActivity.this.talkingToServer = false;
			// A null result means the POST threw, and no reload follows.
			if(result != null)
			{
				EPSupportCaseActivity.this.reloadCases();
			}
		}
	}
	
	/**
	 * Posts a new case with type "other". As with comments, success only means the POST call did
	 * not throw.
	 */
	private class PostNewCaseTask extends AsyncTask<String, Void, String> 
	{	
		@Override
		protected String doInBackground(String... params) 
		{
			String urlString = params[0];
			String subject=params[1];
			String description=params[2];
			String userName=params[3];
			String result=null;
			
			try 
			{
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("app_descriptor","ipad");
				jsonobj.put("username",userName);
				jsonobj.put("subject", subject);
				jsonobj.put("description", description);
				jsonobj.put("type", "other");
								
				EPNetworkUtility networkUtility = new EPNetworkUtility();
				
				networkUtility.getHttpConnectionPostMethod(urlString,jsonobj);
				result="success";
			} 
			catch (Exception e) 
			{	
				e.printStackTrace();
				result=null;
			}
			
			return result;
		}
		
		@Override
	    protected void onPostExecute(String result) 
		{
			EPSupportCaseActivity.this.talkingToServer = false;
			if(result != null)
			{
				EPSupportCaseActivity.this.reloadCases();
			}
		}
	}

}
