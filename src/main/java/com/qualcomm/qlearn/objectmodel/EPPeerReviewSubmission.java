/*
 * Turns one peer review submission JSON object into an EPPeerReviewSubmission row, saves it, and
 * then saves the media files and peer reviews nested in it. The submission is persisted and
 * re-read before the nested items are handled, because both link to it through its primaryKey.
 * getOrderedPeerReviews and getOrderedMediaFiles read the stored children back through the same
 * database helper. They sort them by creation date and by display order.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPPeerReviewSubmission extends EPGenericAssignmentRowModel {
	
	/**
	 * Value of escSubmissionID, and the key used to find an existing stored submission.
	 */
	public String identifier;
	/**
	 * Stays 0 until inserted. Above 0 means the row exists and is updated rather than inserted.
	 */
	public int primaryKey;
	public int assignmentPK;
	public boolean syncedToCanvas;
	public int assignmentID;
	public String errorMessage;
	public String errorStatus;
	public int sectionID;
	public int numTries;
	public String content;
	public String personID;
	public String status;
	public String submissiontype;
	public Date submittedDate;
	public String content_type;
	public String submissionUrl;
	public String fileName;
	
	/**
	 * Returns null when escSubmissionID is missing. Each other field is read in its own try, so a
	 * missing or mistyped one is skipped and a reused record keeps its stored value.
	 */
	public static EPPeerReviewSubmission peerReviewSubmissionWithJSONObject(JSONObject jsonObj, EPAssignment assignment) {
		EPPeerReviewSubmission peerReviewSubmission = null;
		String identifier = null;
		
		try {
			identifier = jsonObj.getString("escSubmissionID");
		} catch (JSONException e) {
			return peerReviewSubmission;
		}
		
		EPDBHelper dbHelper = EPApplication.dbHelper();
		peerReviewSubmission = dbHelper.getPeerReviewSubmissionForIdentifier(identifier);
		
		if (peerReviewSubmission == null) {
			peerReviewSubmission = new EPPeerReviewSubmission();
			peerReviewSubmission.identifier = identifier;
		}
		
		try {
			peerReviewSubmission.syncedToCanvas = jsonObj.getBoolean("_syncedToCanvas");
		} catch (JSONException e) {
		}
		
		try {
			peerReviewSubmission.assignmentID = jsonObj.getInt("assignmentID");
		} catch (JSONException e) {
		}

		try {
			peerReviewSubmission.content = jsonObj.getString("content");
		} catch (JSONException e) {
		}
		
		try {
			if (jsonObj.has("error") && jsonObj.get("error") instanceof JSONObject) {
				JSONObject errorObj = jsonObj.getJSONObject("error");
				// Both values share one try, so if message is missing, status is not read either.
				peerReviewSubmission.errorMessage = errorObj.getString("message");
				peerReviewSubmission.errorStatus = errorObj.getString("status");
			}
		} catch (JSONException e) {
		}
		
		try {
			peerReviewSubmission.sectionID = jsonObj.getInt("sectionID");
		} catch (JSONException e) {
		}
		
		try {
			peerReviewSubmission.numTries = jsonObj.getInt("numTries");
		} catch (JSONException e) {
		}
		
		try {
			peerReviewSubmission.personID = jsonObj.getString("personID");
		} catch (JSONException e) {
		}
		
		try {
			peerReviewSubmission.status = jsonObj.getString("status");
		} catch (JSONException e) {
		}
		
		try {
			peerReviewSubmission.submissiontype = jsonObj.getString("submission_type");
		} catch (JSONException e) {
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		try {
			// Same handling as the peer review date: the text null clears it, and an unparsable
			// string leaves the previous value.
			peerReviewSubmission.submittedDate = (jsonObj.getString("submitted_date") != null 
					&& !jsonObj.getString("submitted_date").equalsIgnoreCase("null")) ? 
					sdf.parse(jsonObj.getString("submitted_date")) : null; 
		} catch (ParseException e) {
		} catch (JSONException e) {
		}
		
		try {
			peerReviewSubmission.content_type = jsonObj.getString("content_type");
		} catch (JSONException e) {
		}
		
		try {
			peerReviewSubmission.submissionUrl = jsonObj.getString("submissionUrl");
		} catch (JSONException e) {
		}

        try {
            peerReviewSubmission.fileName = jsonObj.getString("name");
        } catch (JSONException e) {
        }
		
		// assignmentPK keeps its previous value when no assignment is passed.
		if (assignment != null) {
			peerReviewSubmission.assignmentPK = assignment.primaryKey;
		}
		
		// A new object has primaryKey 0 and is inserted. A record loaded from the database is
		// updated.
		if (peerReviewSubmission.primaryKey > 0) {
			//this submission already exists in the DB
			dbHelper.updatePeerReviewSubmission(peerReviewSubmission);
		} else {
			//this submission doesn't exist, add it to the DB
			dbHelper.insertPeerReviewSubmission(peerReviewSubmission);
			//get the submission again from the DB so its PK is set correctly now
			peerReviewSubmission = dbHelper.getPeerReviewSubmissionForIdentifier(identifier);
		}
		
		try {
			if (jsonObj.has("media")) {
				JSONArray mediasArray = jsonObj.getJSONArray("media");
				if (mediasArray.length() > 0) {
					// An empty media array writes nothing.
					EPMediaFile.mediaSetWithJSONArray(mediasArray, "peerReviewSubmission", peerReviewSubmission.primaryKey);
				}
			}
		} catch (JSONException e) {
		}
		
		try {
			if (jsonObj.has("peer_reviews")) {
				JSONArray peerreviewsArray = jsonObj.getJSONArray("peer_reviews");
				// An element that is not an object throws. The catch outside the loop then skips
				// it and every review after it.
				for (int i = 0; i < peerreviewsArray.length(); i++) {
					JSONObject peerreviewObj = peerreviewsArray.getJSONObject(i);
					// The return value is not needed, because each review saves itself and links
					// to this submission through submissionPK.
					EPPeerReview.peerReviewWithJSONObject(peerreviewObj, peerReviewSubmission);
				}
			}
		} catch (JSONException e) {
		}

        return peerReviewSubmission;
	}

    public ArrayList<EPPeerReview> getOrderedPeerReviews() {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        ArrayList<EPPeerReview> peerReviewsList = dbHelper.getAllPeerReviewsForPeerReviewSubmission(this);
        // An empty result becomes null, so callers must check for null rather than for an empty
        // list.
        if (peerReviewsList == null || peerReviewsList.size() == 0) {
            peerReviewsList = null;
        } else {
            Collections.sort(peerReviewsList, new Comparator<EPPeerReview>() {
                @Override
                public int compare(EPPeerReview obj1, EPPeerReview obj2) {
                    // Reviews without a date sort after dated ones. Collections.sort is
                    // stable, so undated reviews keep their database order.
                    if (obj1.created != null && obj2.created != null) {
                        return obj1.created.compareTo(obj2.created);
                    } else if (obj1.created != null) {
                        return -1;
                    } else if (obj2.created != null) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return peerReviewsList;
    }

    @Override
    public ArrayList<EPMediaFile> getOrderedMediaFiles() {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        ArrayList<EPMediaFile> mediaFilesList = dbHelper.getAllMediaFilesForPeerReviewSubmission(this);
        // Unlike the peer review list, an empty list is returned as it is, and only null stays
        // null.
        if (mediaFilesList == null) {
            mediaFilesList = null;
        } else {
            Collections.sort(mediaFilesList, new Comparator<EPMediaFile>() {
                @Override
                public int compare(EPMediaFile obj1, EPMediaFile obj2) {
                    // Sorts ascending by order without subtraction, so large values cannot
                    // overflow. Equal orders keep database order because Collections.sort is
                    // stable.
                    if (obj1.order < obj2.order) {
                        return -1;
                    } else if (obj1.order > obj2.order) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return mediaFilesList;
    }
}
