/*
 * Turns one peer review JSON object into an EPPeerReview row and saves it.
 * peerReviewWithJSONObject reuses the stored record with the same peer_reviewID when there is one.
 * It overwrites whichever fields parse and flattens a rubric-keyed review_content object into one
 * delimited string. It then links the review to its submission and updates or inserts it through
 * the shared database helper.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EPPeerReview extends EPGenericAssignmentRowModel {
	
	/**
	 * Value of peer_reviewID, and the key used to find an existing stored review.
	 */
	public String identifier;
	public String idid;
	/**
	 * Stays 0 on a new object until the insert, so a value above 0 marks a stored row.
	 */
	public int primaryKey;
	public int submissionPK;
	public int assignmentID;
	public String reviewerFirstName;
	public String reviewerLastName;
	public String reviewerPersonID;
	public String reviewedPersonID;
	public String reviewContent;
	
	/**
	 * Returns null when peer_reviewID is missing. Any other field that is absent or malformed is
	 * skipped, so a reused record keeps its stored value for that field.
	 */
	public static EPPeerReview peerReviewWithJSONObject(JSONObject jsonObj, EPPeerReviewSubmission submission) {
		EPPeerReview peerReview = null;
		String identifier = null;
		
		try {
			identifier = jsonObj.getString("peer_reviewID");
		} catch (JSONException e) {
			return peerReview;
		}
		
		EPDBHelper dbHelper = EPApplication.dbHelper();
        peerReview = dbHelper.getPeerReviewForIdentifier(identifier);
        
        if (peerReview == null) {
        	peerReview = new EPPeerReview();
        	peerReview.identifier = identifier;
        }
		
		try {
			if (jsonObj.has("_id") && jsonObj.get("_id") instanceof String) {
				peerReview.idid = jsonObj.getString("_id");
			}
		} catch (JSONException e) {
		}
		
		try {
			peerReview.assignmentID = jsonObj.getInt("assignmentID");
		} catch (JSONException e) {
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		try {
			// The text null, in any case, clears the date. A string that fails to parse leaves
			// created as it was.
			peerReview.created = (jsonObj.getString("date") != null && !jsonObj.getString("date").equalsIgnoreCase("null")) ? 
					sdf.parse(jsonObj.getString("date")) : null; 
		} catch (ParseException e) {
		} catch (JSONException e) {
		}
		
		try {
			if (jsonObj.has("reviewer") && jsonObj.get("reviewer") instanceof JSONObject) {
				JSONObject reviewerObj = jsonObj.getJSONObject("reviewer");
				try {
					peerReview.reviewerFirstName = reviewerObj.getString("firstName");
				} catch (JSONException e) {
				}
				try {
					peerReview.reviewerLastName = reviewerObj.getString("lastName");
				} catch (JSONException e) {
				}
				try {
					peerReview.reviewerPersonID = reviewerObj.getString("personID");
				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
		}
		
		try {
			peerReview.reviewedPersonID = jsonObj.getString("reviewed_personID");
		} catch (JSONException e) {
		}
		
		try {
			if (jsonObj.has("review_content")) {
				JSONObject contentObj = null;
				if (jsonObj.get("review_content") instanceof JSONObject) {
					contentObj = jsonObj.getJSONObject("review_content");
				}
				// If review_content is present but is not an object, reviewContent becomes the
				// empty string.
				String reviewContent = "";
				if (contentObj != null) {
					//the review_content can be an object that has the review in a dictionary
					//<rubric_description_1, value><rubric_description_2, value>...
					//we need to make sure it is still displayed in the order of the rubric
					
					String assignmentIDString = String.valueOf(peerReview.assignmentID);
					// Relies on assignmentID having been read above. With no stored assignment the
					// rubric list is empty, and every entry is written by the loop over the
					// remaining keys.
					EPAssignment assignment = dbHelper.getAssignmentForIdentifier(assignmentIDString);
					
					ArrayList<EPRubric> rubrics = assignment != null ? assignment.getRubrics() : null;
					if (rubrics == null) {
						rubrics = new ArrayList<EPRubric>();
					}
					ArrayList<String> orderedDescriptions = new ArrayList<String>();
					for (EPRubric rubric : rubrics) {
						// Inserts at the rubric's order position, so each order must not exceed
						// the count already added. Orders 0, 1, 2 in that sequence give [d0, d1,
						// d2].
						orderedDescriptions.add(rubric.order, rubric.rubricDescription);
					}
					
					String delimiter = "|@&@|";
					
					Iterator<String> it = orderedDescriptions.iterator();
					while (it.hasNext()) {
						String description = it.next();
						// Every rubric description must be a key of the object, or get throws and
						// the outer catch skips setting reviewContent. For example, rubrics A
						// (order 0) and B (order 1) with content {A: 3, B: good, note: x} give
						// A::3|@&@|B::good|@&@|note::x.
						String content = description + "::" +  contentObj.get(description).toString();
						// Removing the key keeps the second loop from writing it again.
						contentObj.remove(description);
						reviewContent += content;
						if (it.hasNext()) {
							reviewContent += delimiter;
						}
					}
					
					//append any entries that do not belong to a rubric
					it = contentObj.keys();
					while(it.hasNext()) {
						// The delimiter goes before an extra entry only when something precedes
						// it, so content with no rubric matches has no leading delimiter.
						if (reviewContent.length() > 0) {
							reviewContent += delimiter;
						}
						String key = it.next();
						String content = key + "::" +  contentObj.get(key).toString();
						reviewContent += content;
					}
				}
				peerReview.reviewContent = reviewContent;
			}
		} catch (JSONException e) {
		}
		
		if (submission != null) {
			peerReview.submissionPK = submission.primaryKey;
		}
		
		if (peerReview.primaryKey > 0) {
			//this peer review already exists in the DB
			dbHelper.updatePeerReview(peerReview);
		} else {
			//this peer review doesn't exist, add it to the DB
			dbHelper.insertPeerReview(peerReview);
			//get the peer review again from the DB so its PK is set correctly now
			peerReview = dbHelper.getPeerReviewForIdentifier(identifier);
		}
		
        return peerReview;
	}

}
