/*
 * Models one assignment, which is built or refreshed from server JSON, stored through the app's
 * database helper, and queried for its blog posts, peer review submissions, submissions and
 * rubrics. The static parser looks up a stored row by assignmentID, copies each JSON field that is
 * present, inserts or updates the row, and then syncs grade comments and rubrics against that
 * stored assignment. The display helpers map the type string to a label, an icon and an indicator
 * background. saveReadStatusToServer posts the read flag and updates the local row only from the
 * success callback.
 */
package com.qualcomm.qlearn.objectmodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPAssignment extends EPGenericAssignmentRowModel{
	
	private static final String TAG = EPAssignment.class.getSimpleName();
	
	/**
	 * Database row key; the parser updates the row when this is above 0 and inserts a new row
	 * otherwise.
	 */
	public int primaryKey;
	
	/**
	 * Server assignmentID, used for database lookups and in the read-status URL.
	 */
	public Integer identifier;
	
	public Integer order;
	
	public String title;
	
	public String type;
	
	public String plainTextDescription;
	
	public String baseDescription;
	
	public String resourceURL;
	
	public Date dueDate;
	
	public Date submittedDate;
	
	/**
	 * Set to 0 when the server sends null; hasProperPoints treats values up to 0.1 as no points.
	 */
	public float pointsPossible;
	
	/**
	 * Set to 0 when the server sends null, like pointsPossible.
	 */
	public float score;

	/* URI for meta information, e.g. ADL, IMS, Scorm */
	public String subtype;
	
	/* URI e.g. URI to json data	 */
	public String theURL;
	
	/* URI to the assignment itself.  This is the URL to which clients connect when the user accesses an assignment. */
	public String watchPDF;
	
	public String archiveURL;
	
	public String archiveKeyFile;
	
	public String archiveChecksum;
	
	/**
	 * Identifier of the module's section (not its primary key), copied during parsing.
	 */
	public int epsectionID;
	
	/**
	 * Primary key of the owning module, set only when a module is passed to the parser;
	 * getSectionTitle follows it.
	 */
	public int modulePK;
	
	/**
	 * Comes from the JSON read key, and changes otherwise only after the server accepts
	 * saveReadStatusToServer.
	 */
	public boolean read;
	
	public boolean offline;
	
	public boolean allowsTextEntry;
	
	public boolean allowsFileUpload;
	
	public boolean allowsURLAttachment;
	
	public boolean allowsMediaRecording;
	
	public boolean requirePeerReviews;
	
	public boolean authorAnonymous;
	
	public boolean reviewerAnonymous;
	
	public boolean rubricSettingsFreeFormCriterionComments;
	
	public Integer rubricSettingsPointsPossible;
	
	public Integer versionContent;
	
	public Integer versionContentCached;
	
	public Integer versionNote;
	
	public Integer versionNoteCached;
	

	public Integer versionMeta;
	
	public Integer versionMetaCalendar;
	
	
	public Integer contentID;
	
	public String calendarEventIdentifier;
	
	//Parse JSON data for assignment
	public static EPAssignment assignmentWithJSONObject(JSONObject jsonObj, EPModule module)
	{
		// Defaults to refreshing a stored assignment with the JSON values.
		return assignmentWithJSONObject(jsonObj, true, module);
	}
	
	public static EPAssignment assignmentWithJSONObject(JSONObject jsonObj, boolean updateExistingAssignment, EPModule module)
	{
		EPDBHelper dbHelper = EPApplication.dbHelper();
		
		String assID = null;
		// A missing assignmentID leaves assID null, so no lookup is done and the parseInt below
		// throws NumberFormatException.
		try{assID = jsonObj.getString("assignmentID");}catch(JSONException e){}
		
		EPAssignment ass = null;
		if(assID != null )
		{
			  ass = dbHelper.getAssignmentForIdentifier(assID);
		}
		// When updateExistingAssignment is false and a stored row exists, the stored object is
		// returned untouched.
		if(ass == null || updateExistingAssignment)
		{
			if(ass == null)
			{
				ass = new EPAssignment();
				ass.identifier = Integer.parseInt(assID);
			}
			
			// Each field is read in its own try block, so a missing or mistyped key keeps the
			// previous value (or the default on a new object) instead of ending the parse.
			try{ass.archiveKeyFile = jsonObj.getString("_archiveKeyFile");}catch(JSONException e){}
			try{ass.archiveURL = jsonObj.getString("_archiveUrl");}catch(JSONException e){}
			try{ass.archiveChecksum = jsonObj.getString("_archiveChecksum");}catch(JSONException e){}
			
			try{ass.offline = jsonObj.getBoolean("_offline");}catch(JSONException e){}
			try{ass.read = jsonObj.getBoolean("read");}catch(JSONException e){}
			
	
			try{ass.allowsFileUpload = jsonObj.getBoolean("allow_fileupload");}catch(JSONException e){}
			try{ass.allowsMediaRecording = jsonObj.getBoolean("allow_mediarecording");}catch(JSONException e){}
			try{ass.allowsTextEntry = jsonObj.getBoolean("allow_textentry");}catch(JSONException e){}
			try{ass.allowsURLAttachment = jsonObj.getBoolean("allow_urlattachment");}catch(JSONException e){}
			
			try{ass.baseDescription = jsonObj.getString("description");}catch(JSONException e){}
			
			//contentID is set to 0 when the server sends "null".
			try
			{
				String conId = jsonObj.getString("contentID");
				// getString returns a JSON null as the text "null", so the text is checked before
				// getInt.
				if(conId != null && (!conId.equalsIgnoreCase("null"))) 
				ass.contentID = jsonObj.getInt("contentID");	
				else
					ass.contentID = 0;
			}
			catch(JSONException e){}
			
			// Pattern Z expects an offset written like +0530; any parse failure is caught, and the
			// date keeps its previous value.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.getDefault());
			// The text "null" clears dueDate to null; a missing key leaves the old date.
			try{ass.dueDate = (jsonObj.getString("due_at") != null && !(jsonObj.getString("due_at").equalsIgnoreCase("null"))) ? sdf.parse(jsonObj.getString("due_at")) : null;}
			catch(ParseException | JSONException e){}
			// Replaces the value set from parseInt with the numeric JSON value.
			try{ass.identifier = jsonObj.getInt("assignmentID");}catch(JSONException e){}
			try{ass.order = jsonObj.getInt("order");}catch(JSONException e){}
			try{ass.plainTextDescription = jsonObj.getString("shortDescription");}catch(JSONException e){}
			// A JSON null gives 0, which hasProperPoints then reports as no points; a missing key
			// leaves the old value.
			try{ass.pointsPossible = (jsonObj.getString("points_possible")!= null && !(jsonObj.getString("points_possible").equalsIgnoreCase("null"))) ? (float)jsonObj.getDouble("points_possible") : 0f;}catch(JSONException e){}
			try{ass.score = (jsonObj.getString("score")!= null && !(jsonObj.getString("score").equalsIgnoreCase("null"))) ? (float)jsonObj.getDouble("score") : 0f;}catch(JSONException e){}
			try{ass.resourceURL = jsonObj.getString("resourceUrl");}catch(JSONException e){}
			try{ass.subtype = jsonObj.getString("subtype");}catch(JSONException e){}
			try{ass.theURL = jsonObj.getString("url");}catch(JSONException e){}
			try{ass.watchPDF = jsonObj.getString("watchPDF");}catch(JSONException e){}
			try{ass.title = jsonObj.getString("title");}catch(JSONException e){}
			try{ass.type = jsonObj.getString("type");}catch(JSONException e){}
			try{ass.versionContent = jsonObj.getInt("_versionContent");}catch(JSONException e){}
			try{ass.versionMeta = jsonObj.getInt("_versionMeta");}catch(JSONException e){}
			try{ass.submittedDate = (jsonObj.getString("submitted_at")!= null && !(jsonObj.getString("submitted_at").equalsIgnoreCase("null"))) ? sdf.parse(jsonObj.getString("submitted_at")) : null;}
			catch(ParseException | JSONException e){}
			
			
			try{ass.requirePeerReviews = jsonObj.getBoolean("require_peer_reviews");}catch(JSONException e){}
			try{ass.authorAnonymous = jsonObj.getBoolean("author_anonymous");}catch(JSONException e){}
			try{ass.reviewerAnonymous = jsonObj.getBoolean("reviewer_anonymous");}catch(JSONException e){}
			try
			{
				// The nested keys share one try block, so if free_form_criterion_comments is
				// missing, points_possible is not read either.
				if(jsonObj.has("rubric_settings") && jsonObj.get("rubric_settings") instanceof JSONObject)
				{
					JSONObject rubricObj = jsonObj.getJSONObject("rubric_settings");
					ass.rubricSettingsFreeFormCriterionComments = rubricObj.getBoolean("free_form_criterion_comments");
					ass.rubricSettingsPointsPossible = (rubricObj.getString("points_possible")!= null && !(rubricObj.getString("points_possible").equalsIgnoreCase("null"))) ? rubricObj.getInt("points_possible") : 0;
				}
			}
			catch(JSONException e){}
			
			
			// The text "null" stores 0, while a missing key leaves the old value.
			try{ass.versionNote = (jsonObj.getString("_versionNote")!= null && !(jsonObj.getString("_versionNote").equalsIgnoreCase("null"))) ? jsonObj.getInt("_versionNote") : 0 ;}
			catch(JSONException e){}
			
			// section.identifier is read without a null check, so the module's section must
			// already be stored.
			if(module != null)
			{
				ass.modulePK = module.primaryKey;
				/*
				 * Retrieve the section of the module by primary key
				 * and store its identifier in the assignment
				 */
				EPSection section = dbHelper.getSectionForPK(module.sectionPK);
				ass.epsectionID = section.identifier;
				
				EPLog.v(TAG, "module.primaryKey="+module.primaryKey+", sectionPK="+module.sectionPK);
			}
			
			// A stored row loaded above has a positive key, while a new object still has 0 and
			// gets inserted.
			if(ass.primaryKey > 0)
			{
				dbHelper.updateAssignment(ass);
			}
			else
			{
				dbHelper.insertAssignment(ass);
				// The row is reloaded by assID because the in-memory object's primaryKey is still
				// unset; the child parsers below get this reloaded object, and it is what the
				// method returns.
				ass = dbHelper.getAssignmentForIdentifier(assID);
			}

			
			try
			{
				// Stored comments are pruned only when the server sends an array; a missing or
				// null key leaves them all. If an element fails to parse, the JSONException skips
				// the delete step.
				if(jsonObj.has("grade_comments") && !jsonObj.isNull("grade_comments") && jsonObj.get("grade_comments") instanceof JSONArray) 
				{
					JSONArray gradeCommArray = jsonObj.getJSONArray("grade_comments");
					HashMap <String, EPGradeComment> allGradeComments = new HashMap <String, EPGradeComment>();
					for(int i = 0; i < gradeCommArray.length(); i++) 
					{
						EPGradeComment gradeComment = EPGradeComment.gradeCommentWithJSONObjectAndEPAssignemnt(gradeCommArray.getJSONObject(i), ass);
						// On a duplicate identifier the later comment replaces the earlier one in
						// the map.
						allGradeComments.put(gradeComment.identifier, gradeComment);
					}
					//Load local grade comments, compare them with allGradeComments and delete the ones not matched
					
					ArrayList<EPGradeComment> tempGradeCommentsArray = dbHelper.getAllGradeCommentsForAssignment(ass);
					
					if(tempGradeCommentsArray != null)
					{
						for(EPGradeComment gradeComment : tempGradeCommentsArray)
						{
							// Any stored comment whose identifier is absent from the server list
							// is deleted. For example, stored ids 1, 2 and 3 against server ids 1
							// and 3 delete id 2.
							if(allGradeComments.get(gradeComment.identifier) == null)
							{
								/*it is removed from the server end, do the same in client end */
								dbHelper.deleteGradeComment(gradeComment);
							}
						}
					}
					
				}
			}
			catch(JSONException e){ }
			
			// Parse rubrics
			try
			{
				// Rubrics missing from the array are not deleted here, unlike grade comments, and
				// the parser's return value is discarded.
				if(jsonObj.has("rubric") && !jsonObj.isNull("rubric") && jsonObj.get("rubric") instanceof JSONArray) 
				{
					JSONArray rubricsArray = jsonObj.getJSONArray("rubric");
					for(int i = 0; i < rubricsArray.length(); i++) 
					{
						JSONObject rubricObj = rubricsArray.getJSONObject(i);
						EPRubric.rubricWithJSONObject(rubricObj, ass);
					}
				}
			}
			catch(JSONException e){ }			
		}
		// Returns the reloaded row after an insert, the same object after an update, or the stored
		// object unchanged when no update was requested.
		return ass;
	}
	
	//Returns the list of all blog posts for a given assignment ordered by latest added blog post.
	public ArrayList<EPBlogPost> getOrderedBlogPosts()
	{
		// Returns null, never an empty list, when there are no posts. Newest lastEventDate comes
		// first. Posts without a created date come after the dated ones.
		ArrayList<EPBlogPost> orderedBlogPosts = null;
		EPDBHelper dbHelper = EPApplication.dbHelper();
		
		orderedBlogPosts = dbHelper.getAllBlogPostsForAssignment(this);
		
		if(orderedBlogPosts == null || orderedBlogPosts.size() == 0)
		{
			orderedBlogPosts = null;
		}
		else
		{
			//Sort blog posts based on newly added one.
			Collections.sort(orderedBlogPosts, new Comparator<EPBlogPost>() {
				@Override
				public int compare(EPBlogPost obj1, EPBlogPost obj2){
					// Two posts that both have a created date are ordered newest lastEventDate
					// first; a post with a null created date goes after any dated one, and two
					// undated posts compare equal.
					return (obj1.created!= null && obj2.created != null) ? obj2.lastEventDate().compareTo(obj1.lastEventDate()) : (obj1.created != null) ? -1 : (obj2.created != null) ? 1 : 0;
				}
			});
		}
		
		return orderedBlogPosts;
	}
	
	
	/**
	 * Oldest submission first, then those with a null submittedDate. Returns null when there are
	 * none.
	 */
	public ArrayList<EPPeerReviewSubmission> getOrderedPeerReviewSubmissions()
	{
		ArrayList<EPPeerReviewSubmission> tempPeerReviewSubmisions = null;
		EPDBHelper dbHelper = EPApplication.dbHelper();
		
		tempPeerReviewSubmisions = dbHelper.getAllPeerReviewSubmissionsForAssignment(this);
		
		if(tempPeerReviewSubmisions == null || tempPeerReviewSubmisions.size() == 0)
		{
			tempPeerReviewSubmisions = null;
		}
		else
		{
			//Sort PeerReviewSubmission objects by submitted date.
			Collections.sort(tempPeerReviewSubmisions, new Comparator<EPPeerReviewSubmission>() {
				@Override
				public int compare(EPPeerReviewSubmission obj1, EPPeerReviewSubmission obj2){
					// Dates t1 before t2 put t1's submission first; two null dates compare equal
					// and keep their relative order, since Collections.sort is stable.
					return (obj1.submittedDate != null && obj2.submittedDate != null) ? obj1.submittedDate.compareTo(obj2.submittedDate) : (obj1.submittedDate != null) ? -1 : (obj2.submittedDate != null) ? 1 : 0;
				}
			});
		}
		
		return tempPeerReviewSubmisions;
	}
	
	
	/**
	 * Returned in the database helper's order, unsorted; null instead of an empty list, like the
	 * other getters.
	 */
	public ArrayList<EPSubmission> getSubmissions()
	{
		ArrayList<EPSubmission> tempSubmisions = null;
		EPDBHelper dbHelper = EPApplication.dbHelper();
		
		tempSubmisions = dbHelper.getAllSubmissionsForAssignment(this);
		
		if(tempSubmisions == null || tempSubmisions.size() == 0)
		{
			tempSubmisions = null;
		}
		
		return tempSubmisions;
	}
	
	public boolean hasProperPoints()
	{
		// With the 0.1 threshold, 0 (including the 0 stored for a null points_possible) and 0.05
		// count as no points, while 0.5 counts.
		if(pointsPossible > 0.1)
			return true;
		else
			return false;
	}
	
	//Check if given assignment needs peer review or not.
	public boolean requirePeerReview()
	{
		// True only for a write type with requirePeerReviews set and at least one stored rubric;
		// the rubric query runs even when the first test already failed, and a null type throws.
		boolean result = false;
		boolean peerReviewVal = false;
		
		//type is 'write'.
		if(type.equalsIgnoreCase("write") && requirePeerReviews)
		{
			peerReviewVal = true;
		}
		
		EPDBHelper dbHelper = EPApplication.dbHelper();
		ArrayList<EPRubric> rubrics = dbHelper.getAllRubricForAssignment(this);
		boolean rubricAvail = false;
		if(rubrics != null && (rubrics.size()) > 0)
		{
			rubricAvail = true;
		}
		
		if(peerReviewVal && rubricAvail)
			result =  true;
		
		return result;
	}
	
	public boolean peerReviewAssignmentSubmitted()
	{
		boolean result = false;
		
		// Each call to getOrderedPeerReviewSubmissions queries and sorts again, so this path can
		// run that query three times.
		boolean requiredCondition = false;
		//type is 'write'.
		if(type.equalsIgnoreCase("write") && getOrderedPeerReviewSubmissions() != null 
				&& getOrderedPeerReviewSubmissions().size() > 0)
		{
			requiredCondition = true;
		}
		
		if(requiredCondition)
		{
			ArrayList<EPPeerReviewSubmission> reviewSubmissionsArray = getOrderedPeerReviewSubmissions();
			//get logined User Obj
			String userId = Utilities.getObjFrmShared("personID");

			EPDBHelper dbHelper = EPApplication.dbHelper();
			// The person is looked up by the personID value stored through Utilities; an unknown
			// id gives false, not an error.
			EPPerson loginUser = dbHelper.getPersonForIdentifier(userId);
			
			if(loginUser != null)
			{
				for(EPPeerReviewSubmission eachSubmit : reviewSubmissionsArray)
				{
					// Identifiers match ignoring case; the first match ends the search.
					if(loginUser.identifier.equalsIgnoreCase(eachSubmit.personID))
					{
						result = true;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	public ArrayList<EPRubric> getRubrics()
	{
		// Sorted by ascending order, for example orders 3, 1, 2 become 1, 2, 3; null when no
		// rubrics are stored.
		ArrayList<EPRubric> tempRubrics = null;
		EPDBHelper dbHelper = EPApplication.dbHelper();
		
		tempRubrics = dbHelper.getAllRubricForAssignment(this);
		
		if(tempRubrics == null || tempRubrics.size() == 0)
		{
			tempRubrics = null;
		}
		else
		{
			//Sort rubrics by order.
			Collections.sort(tempRubrics, new Comparator<EPRubric>() {
				@Override
				public int compare(EPRubric obj1, EPRubric obj2){
					return (obj1.order < obj2.order) ? -1 : ((obj1.order > obj2.order) ? 1 : 0);
				}
			});
		}
		
		return tempRubrics;
	}
	
	
	
	/**
	 * The annotation covers toUpperCase, which uses the default locale.
	 */
	@SuppressLint("DefaultLocale")
	public String assignmentTypeDisplayName()
	{
		String displayName = "";
		
		// The peer review check runs first, so a write assignment with peer reviews and rubrics
		// shows PEER REVIEW rather than CREATE; types with no match fall back to READ.
		if(requirePeerReview())
		{
			displayName = "PEER REVIEW";
		}
		else if(type.equalsIgnoreCase("discussion"))
		{
			displayName = "DISCUSS";
		}
		else if(type.equalsIgnoreCase("write"))
		{
			displayName = "CREATE";
		}
		else if(type.equalsIgnoreCase("quiz"))
		{
			displayName = type.toUpperCase();
		}
		else if(type.equalsIgnoreCase("read"))
		{
			displayName = type.toUpperCase();
		}
		else if(type.equalsIgnoreCase("watch"))
		{
			displayName = type.toUpperCase();
		}
		else if(type.equalsIgnoreCase("visit"))
		{
			displayName = type.toUpperCase();
		}
		else if(type.equalsIgnoreCase("listen"))
		{
			displayName = type.toUpperCase();
		}
		else if(type.equalsIgnoreCase("group"))
		{
			displayName = type.toUpperCase();
		}
		else if(type.equalsIgnoreCase("blog"))
		{
			displayName = type.toUpperCase();
		}
		else
		{
			displayName = "READ";
		}
		
		return displayName;
	}
	
	public String descriptionToDisplay()
	{
		// For watch, visit and listen, the HTML description has its tags stripped; other types
		// return shortDescription unchanged, which may be null.
		if(type.equalsIgnoreCase("watch") || type.equalsIgnoreCase("visit") || type.equalsIgnoreCase("listen"))
		{
			return EPHelper.stripHTMLTagsFromString(baseDescription);
		}
		else
		{
			return plainTextDescription;
		}
	}
	
	//Load the assignment icon based on the assignment type.
	public void setAssignmentIconImage(Context ctx, ImageView prTypeIconImageView)
	{
		// Types with no match reuse the read icon, matching the READ label fallback.
		if(type.equalsIgnoreCase("read"))
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignment_icon_read));
		}
		else if(type.equalsIgnoreCase("watch"))
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignment_icon_watch));
		}
		else if(type.equalsIgnoreCase("visit"))
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignment_icon_visit));
		}
		else if(type.equalsIgnoreCase("discussion"))
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignment_icon_discuss));
		}
		else if(type.equalsIgnoreCase("write"))
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignment_icon_write));
		}
		else if(type.equalsIgnoreCase("quiz"))
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignment_icon_quiz));
		}
		else if(type.equalsIgnoreCase("group"))
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignment_icon_group));
		}
		else if(type.equalsIgnoreCase("listen"))
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignment_icon_listen));
		}
		else if(type.equalsIgnoreCase("blog"))
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignments_icon_blog));
		}
		else
		{
			prTypeIconImageView.setBackground(ctx.getResources().getDrawable(R.drawable.assignment_icon_read));
		}
	}
	
	//Load the assignment  indicator image on the left side of the assignment icon based on the assignment type.
	public void setAssignmentIndicatorImage(Context ctx, ImageView indicatorImageView)
	{
		if(type.equalsIgnoreCase("read"))
		{
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.read_boarder_bg));
		}
		else if(type.equalsIgnoreCase("watch"))
		{
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.watch_boarderg));
		}
		else if(type.equalsIgnoreCase("visit"))
		{
			// visit shares the write border, and types with no match get the launcher icon instead
			// of a border.
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.write_boarder_bg));
		}
		else if(type.equalsIgnoreCase("discussion"))
		{
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.discuss_boarder_bg));
		}
		else if(type.equalsIgnoreCase("write"))
		{
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.write_boarder_bg));
		}
		else if(type.equalsIgnoreCase("quiz"))
		{
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.quiz_boarder_bg));
		}
		else if(type.equalsIgnoreCase("group"))
		{
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.group_boarder_bg));
		}
		else if(type.equalsIgnoreCase("listen"))
		{
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.listen_boarder_bg));
		}
		else if(type.equalsIgnoreCase("blog"))
		{
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.blog_boarder_bg));
		}
		else
		{
			indicatorImageView.setBackground(ctx.getResources().getDrawable(R.drawable.ic_launcher));
		}
	}
	
	
	public void saveReadStatusToServer(final boolean status)
	{
		/*
		 * status true informs the server that the assignment has been read by the user
		 * */
		
		if(!status){
		    //Event Reporting
		    EPNetworkUtility epNetworkUtility = new EPNetworkUtility();
		    epNetworkUtility.reportEventNonJSON("assignment", "unread", "assignmentID", identifier.toString());
		}
		
		try
		{
			// The endpoint is the API base plus /assignments/{identifier}/read, so identifier must
			// be non-null here.
			String urlStr = AppConstants.getApiBaseUrl() + "/assignments/" + identifier.toString() + "/read";        
			//For read value true/false json string as {"read": true/false)
			JSONObject jobj = new JSONObject();
			jobj.put("read", status);
			
			// With no network nothing is posted or retried, and the local read flag stays as it
			// was.
			if(EPNetworkUtility.networkAvailable())
			{
				final boolean statusFinal = status;
				(new EPNetworkUtility()).postJson(jobj, urlStr, new EPNetworkUtility.JSONHandler() {
					@Override
					public void handleJson(Object object, HttpResponse response, String errorMessage) {
						if(errorMessage != null)
						{
							EPLog.v(TAG, "[WARNING] saveReadStatusToServer failed due to error: "+errorMessage);
						}
						else
						{
							// The flag and row change only on success, so a failed post leaves the
							// stored state unchanged. The whole object is written back, so any
							// other field changes made on it since are stored too.
							read = statusFinal;
							EPDBHelper dbHelper = EPApplication.dbHelper();
							dbHelper.updateAssignment(EPAssignment.this);
						}
					}
				});
			}
		}
		catch(JSONException e){}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows modulePK to the module, then its sectionPK to the section; returns an empty string
	 * when either is missing.
	 */
	public String getSectionTitle() 
	{
		String sectionTitle = "";
		EPDBHelper dbHelper = EPApplication.dbHelper();
		EPModule module = dbHelper.getModuleForPK(modulePK);
		if(module != null) {
			EPSection section = dbHelper.getSectionForPK(module.sectionPK);
			if(section != null)
			{
				sectionTitle = section.name;
			}
		}
		return sectionTitle;
	}
}
