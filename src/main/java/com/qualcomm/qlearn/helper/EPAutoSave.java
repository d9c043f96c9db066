/*
 * Stores per-user text drafts in the local database, keyed by an identifier and the personID read
 * from shared preferences, and mirrors them to a server drafts endpoint. Local writes go straight
 * through EPDBHelper. A server save posts a payload on a SaveDraftsAsyncTaskRunner; when that
 * succeeds, it starts a GetDraftsAsyncTaskRunner that re-reads the drafts list and broadcasts
 * EPServerDraftFoundNotification. Drafts fetched by getDraftsFromServer or
 * getSingleDraftFromServer pass through syncDraft, which deletes, inserts, updates or pushes back
 * the local draft depending on content and dates. Each public method stores its Context in the
 * static mContext, which syncDraft uses when it re-posts a draft.
 */
package com.qualcomm.qlearn.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.objectmodel.EPDraft;
import com.qualcomm.qlearn.objectmodel.EPServerDraft;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class EPAutoSave {
	/**
	 * Action string of the broadcast Intent sent after a drafts list request returns a response,
	 * including the re-read that follows a save.
	 */
	public static final String EPServerDraftFoundNotification = "EPServerDraftFoundNotification";
	/**
	 * Holds the last Context passed to any public method; syncDraft reads it when pushing a local
	 * draft back, so it is only as current as the most recent call.
	 */
	private static Context mContext = null;

	/**
	 * Returns the message of the current user's local draft, or null when no row matches
	 * identifier and personID; the server is not contacted.
	 */
	public static String draftMessageForIdentifier(Context context,
			String identifier) {
		mContext = context;
		String loginUserId = Utilities
				.getObjFrmShared("personID");

		EPDBHelper dbHelper = EPApplication.dbHelper();
		EPDraft localDraft = dbHelper.getDraftForIdentifierAndPersonID(
				identifier, loginUserId);
		if (localDraft == null) {
			return null;
		}
		return localDraft.message;
	}

	/**
	 * Does the same lookup as draftForIdentifier but returns the whole row, or null when none
	 * exists.
	 */
	public static EPDraft draftForIdentifier(Context context, String identifier) {
		mContext = context;
		String loginUserId = Utilities
				.getObjFrmShared("personID");

		EPDBHelper dbHelper = EPApplication.dbHelper();
		EPDraft localDraft = dbHelper.getDraftForIdentifierAndPersonID(
				identifier, loginUserId);
		return localDraft;
	}

	/**
	 * Upserts by identifier and current personID: it inserts a new EPDraft when none exists,
	 * otherwise it overwrites message, submitted flag and date, so an existing title is kept.
	 */
	public static void setDraftMessageLocalOnly(Context context,
			String message, String identifier, boolean submitted, String type,
			String typeID) {

		mContext = context;
		String loginUserId = Utilities
				.getObjFrmShared("personID");

		EPDBHelper dbHelper = EPApplication.dbHelper();

		EPDraft localDraft = dbHelper.getDraftForIdentifierAndPersonID(
				identifier, loginUserId);
		if (localDraft == null) {
			localDraft = new EPDraft();
			localDraft.identifier = identifier;
			localDraft.personID = loginUserId;
			// Uses the device clock at save time; syncDraft compares this date with the server
			// draftDate to decide which side wins.
			localDraft.draftDate = new Date(System.currentTimeMillis());
			localDraft.message = message;
			localDraft.submitted = submitted;

			dbHelper.insertDraft(localDraft);
		} else {
			localDraft.draftDate = new Date(System.currentTimeMillis());
			localDraft.message = message;
			localDraft.submitted = submitted;
			dbHelper.updateDraft(localDraft);
		}

	}

	/**
	 * Writes locally first, then queues the server save; the post runs on an AsyncTask, so this
	 * returns before the server has the change.
	 */
	public static void setDraftMessage(Context context, String message,
			String identifier, boolean submitted, String type, String typeID) {

		mContext = context;
		// Save change locally
		setDraftMessageLocalOnly(context, message, identifier, submitted, type,
				typeID);

		// Save change to server
		String s = message;
		// A null message is sent as "" while the local row keeps null.
		if (message == null) {
			s = "";
		}
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("message", s);
		EPAutoSave.saveDraftToServer(context, identifier, data, type, typeID);

		return;
	}

	/**
	 * Performs the same upsert as setDraftMessageLocalOnly and also stores the title; nothing is
	 * sent to the server here.
	 */
	public static void setDraftTitleAndMessage(Context context, String title,
			String message, String identifier, boolean submitted, String type,
			String typeID) {

		mContext = context;
		String loginUserId = Utilities
				.getObjFrmShared("personID");

		EPDBHelper dbHelper = EPApplication.dbHelper();

		EPDraft localDraft = dbHelper.getDraftForIdentifierAndPersonID(
				identifier, loginUserId);
		if (localDraft == null) {
			localDraft = new EPDraft();
			localDraft.identifier = identifier;
			localDraft.personID = loginUserId;
			localDraft.draftDate = new Date(System.currentTimeMillis());
			localDraft.title = title;
			localDraft.message = message;
			localDraft.submitted = submitted;

			dbHelper.insertDraft(localDraft);
		} else {
			localDraft.draftDate = new Date(System.currentTimeMillis());
			localDraft.title = title;
			localDraft.message = message;
			localDraft.submitted = submitted;
			dbHelper.updateDraft(localDraft);
		}

	}

	/**
	 * Acts only when a local draft exists; with no local row, server drafts for the identifier are
	 * left untouched.
	 */
	public static void removeDraftForIdentifier(Context context,
			String identifier) {

		mContext = context;
		String loginUserId = Utilities
				.getObjFrmShared("personID");

		// Delete local draft
		EPDBHelper dbHelper = EPApplication.dbHelper();
		EPDraft localDraft = dbHelper.getDraftForIdentifierAndPersonID(
				identifier, loginUserId);
		if (localDraft != null) {
			dbHelper.deleteDraft(localDraft);

			// Find all server drafts and mark them as deleted
			ArrayList<EPServerDraft> serverDrafts = dbHelper
					.getServerDraftsForSubtypeIDAndPersonID(identifier,
							loginUserId);
			if (serverDrafts != null) {
				for (EPServerDraft serverDraft : serverDrafts) {
					if (serverDraft != null) {
						// Delete server draft
						deleteDraftFromServer(context, serverDraft.identifier);
						// Clear the local copy of the server draft
						serverDraft.message = null;
						// The server DELETE runs asynchronously, so the local server-draft row is
						// cleared to a null message before the server answers, and it is kept
						// rather than removed.
						dbHelper.updateServerDraft(serverDraft);
					}
				}
			}
		}
	}

	/**
	 * Builds the payload on the calling thread and hands it to SaveDraftsAsyncTaskRunner;
	 * subtypeID is used both as the draft's identifier on the server and as the assignmentID in
	 * the reported event.
	 */
	public static void saveDraftToServer(Context context, String subtypeID,
			HashMap<String, String> data, String type, String typeID) {

		if (subtypeID != null) {
			EPNetworkUtility epNetworkUtil = new EPNetworkUtility();
			epNetworkUtil.reportEventNonJSON("draft", "created", "assignmentID", subtypeID);
		}

		mContext = context;
		String url = AppConstants.getApiBaseUrl()
				+ "/drafts";

		JSONObject jsonData = new JSONObject(data);
		Date today = new Date(System.currentTimeMillis());
		// The pattern yields a timestamp such as "yyyy-MM-dd HH:mm:ss.SSS+0100", where Z adds the
		// zone offset; a new formatter per call means no instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String draftDateString = sdf.format(today);

		// use async task
		EPSaveDraftObject payloadObject = new EPSaveDraftObject();
		payloadObject.url = url;
		payloadObject.type = type;
		payloadObject.typeID = typeID;
		payloadObject.subtypeID = subtypeID;
		payloadObject.dataJson = jsonData;
		payloadObject.draftDateString = draftDateString;

		SaveDraftsAsyncTaskRunner runner = new SaveDraftsAsyncTaskRunner();
		runner.execute(payloadObject);

	}

	/**
	 * Fetches one draft by ID; onPostExecute parses the response as a single JSON object and runs
	 * syncDraft on it, with no broadcast.
	 */
	public static void getSingleDraftFromServer(Context context, String draftID) {
		mContext = context;
		String url = AppConstants.getApiBaseUrl() + "/drafts/" + draftID;

		// use async task
		GetDraftsAsyncTaskRunner runner = new GetDraftsAsyncTaskRunner();
		// The first parameter selects the branch in both doInBackground and onPostExecute, so it
		// must match those strings exactly.
		runner.execute("getSingleDraftFromServer", url);
	}

	/**
	 * Sends an HTTP DELETE; onPostExecute has no branch for this task name, so the response is
	 * only logged.
	 */
	public static void deleteDraftFromServer(Context context, String draftID) {
		mContext = context;
		String url = AppConstants.getApiBaseUrl() + "/drafts/" + draftID;

		// use async task
		GetDraftsAsyncTaskRunner runner = new GetDraftsAsyncTaskRunner();
		runner.execute("deleteDraftFromServer", url);
	}

	/**
	 * For example, type "course", typeID "7", subtype null and subtypeID "42" give base +
	 * "/drafts?type=course&typeID=7&subtypeID=42"; values are concatenated without URL encoding.
	 */
	public static void getDraftsFromServer(Context context, String type,
			String typeID, String subtype, String subtypeID) {

		mContext = context;
		String url = AppConstants.getApiBaseUrl() + "/drafts?type=" + type
				+ "&typeID=" + typeID;

		// The literal text "null", in any case, is treated like a missing subtype.
		if (subtype != null && !subtype.equalsIgnoreCase("null")) {
			url += "&subtype=" + subtype;
		}

		if (subtypeID != null) {
			url += "&subtypeID=" + subtypeID;
		}

		// use async task
		GetDraftsAsyncTaskRunner runner = new GetDraftsAsyncTaskRunner();
		runner.execute("getDraftsFromServer", url);
	}

	/**
	 * Reconciles one server draft with the current user's local draft matched on the server's
	 * subtypeID; a null argument is ignored.
	 */
	private static void syncDraft(EPServerDraft serverDraft) {
		if (serverDraft != null) {
			String loginUserId = Utilities
					.getObjFrmShared("personID");
			// compare draft dates
			EPDBHelper dbHelper = EPApplication.dbHelper();
			EPDraft localDraft = dbHelper.getDraftForIdentifierAndPersonID(
					serverDraft.subtypeID, loginUserId);

			// Server draft has neither message nor title so delete local draft
			if (localDraft != null && serverDraft.message == null
					&& serverDraft.title == null) {
				// A server draft with neither message nor title counts as cleared, so the local
				// copy is deleted.
				dbHelper.deleteDraft(localDraft);
				EPLog.v("syncDraft", "syncDraft: delete local draft!");
			} else {
				// When no local draft exists, this branch runs even for an empty server draft:
				// isNeedUpdateTitle becomes false, but localDraft == null still inserts a row
				// whose message and title are null.
				boolean isNeedUpdateTitle = true;
				if (serverDraft.title == null) {
					isNeedUpdateTitle = false;
				} else if (localDraft!=null && localDraft.title != null &&
						localDraft.title.equalsIgnoreCase(serverDraft.title.toLowerCase())) {
					// Titles are compared ignoring case, so "Essay" against "ESSAY" needs no
					// update; a null local title with a non-null server title does.
					isNeedUpdateTitle = false;
				}

				// Draft has been added or changed
				if (localDraft == null
						|| (localDraft.message == null ? serverDraft.message != null
								: !localDraft.message.equals(serverDraft.message))
						|| isNeedUpdateTitle) {
					
					// Insert new draft
					if (localDraft == null) {
						// Copies the server draft into a new local row, which is always marked not
						// submitted.
						localDraft = new EPDraft();
						localDraft.identifier = serverDraft.subtypeID;
						localDraft.personID = loginUserId;
						localDraft.draftDate = serverDraft.draftDate;
						localDraft.message = serverDraft.message;
						localDraft.title = serverDraft.title;
						localDraft.draftID = serverDraft.identifier;
						localDraft.submitted = false;

						dbHelper.insertDraft(localDraft);
					}
					// Update local draft if the server one is newer
					else if (localDraft.draftDate
							.before(serverDraft.draftDate)) {
						// Applies only when the local date is strictly earlier; equal dates fall
						// through to the push branch below.
						localDraft.message = serverDraft.message;
						localDraft.title = serverDraft.title;
						localDraft.draftDate = serverDraft.draftDate;
						localDraft.draftID = serverDraft.identifier;
						dbHelper.updateDraft(localDraft);
					} else
					// Draft on server is older than the local one so push
					// the local one back to server
					{
						// Only the message is pushed back, so a differing local title is not sent
						// to the server.
						HashMap<String, String> draftData = new HashMap<String, String>();
						draftData.put("message", localDraft.message);
						saveDraftToServer(mContext, serverDraft.subtypeID,
								draftData, serverDraft.type, serverDraft.typeID);
					}
				}
			}
		}
	}

	/**************************************************************************
	 * AsyncTask to Get Drafts from Server
	 **************************************************************************/
	protected static class GetDraftsAsyncTaskRunner extends
			AsyncTask<String, String, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
		 * doInBackground, so it is filled by then.
		 */
		String taskType = null;

		@Override
		protected String doInBackground(String... params) {
			String responseBody = null;
			taskType = params[0];
			String url = params[1];

			try {
				EPNetworkUtility newtworkManager = new EPNetworkUtility();
				if (taskType.equals("deleteDraftFromServer")) {
					responseBody = newtworkManager
							.getHttpConnectionDeleteMethod(url);
				} else {
					responseBody = newtworkManager
							.getHttpConnectionGetMethod(url);
				}

			} catch (Exception e) {
				// Any network failure leaves responseBody null, and onPostExecute then does
				// nothing.
				e.printStackTrace();
			}

			return responseBody;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					EPLog.v("GetDraftsAsyncTaskRunner",
							"GetDraftsAsyncTaskRunner:" + result);
					if (taskType.equals("getDraftsFromServer")) {
						try {
							JSONArray jsonArray = new JSONArray(result);
							for (int k = 0; k < jsonArray.length(); k++) {
								JSONObject jsonObj = jsonArray.getJSONObject(k);
								EPServerDraft serverDraft = EPServerDraft
										.serverDraftWithJSONObject(jsonObj);
								syncDraft(serverDraft);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Broadcasts whenever a response arrived, even if JSON parsing stopped
						// partway.
						Intent intent = new Intent(EPServerDraftFoundNotification);
						EPApplication.getAppContext().sendBroadcast(intent);

					} else if (taskType.equals("getSingleDraftFromServer")) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							EPServerDraft serverDraft = EPServerDraft
									.serverDraftWithJSONObject(jsonObj);
							syncDraft(serverDraft);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (taskType.equals("saveDraftToServer")) {
						try {
							// Unlike the list fetch, this post-save re-read only parses each entry
							// and never calls syncDraft, so local rows are not changed by it.
							JSONArray jsonArray = new JSONArray(result);
							for (int k = 0; k < jsonArray.length(); k++) {
								JSONObject jsonObj = jsonArray.getJSONObject(k);
								EPServerDraft
										.serverDraftWithJSONObject(jsonObj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(EPServerDraftFoundNotification);
						EPApplication.getAppContext().sendBroadcast(intent);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**************************************************************************
	 * 
	 * AsyncTask Post to Save Drafts
	 * 
	 ******************************************************************************/

	protected static class SaveDraftsAsyncTaskRunner extends
			AsyncTask<EPSaveDraftObject, String, String> {

		/**
		 * Copied from the payload in doInBackground so that onPostExecute can rebuild the list
		 * query.
		 */
		String type;
		String typeID;
		String subtypeID;

		@Override
		protected String doInBackground(EPSaveDraftObject... params) {
			String responseBody = null;
			EPSaveDraftObject payloadObject = params[0];

			String url = payloadObject.url;
			type = payloadObject.type;
			typeID = payloadObject.typeID;
			subtypeID = payloadObject.subtypeID;
			JSONObject dataJson = payloadObject.dataJson;

			String draftDateString = payloadObject.draftDateString;

			try {
				EPNetworkUtility newtworkManager = new EPNetworkUtility();
				// The posted body has the form {"type", "typeID", "subtypeID", "data": {"message":
				// ...}, "draftdate"}.
				JSONObject payload = new JSONObject();
				payload.put("type", type);
				payload.put("typeID", typeID);
				payload.put("subtypeID", subtypeID);
				payload.put("data", dataJson);
				payload.put("draftdate", draftDateString);

				responseBody = newtworkManager.getHttpConnectionPostMethod(url,
						payload);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseBody;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed post returns null, so no re-read and no broadcast follow.
			if (result != null) {
				try {
					EPLog.v("SaveDraftsAsyncTaskRunner", result);

					// get all drafts from server
					String url = AppConstants.getApiBaseUrl() + "/drafts?type="
							+ type + "&typeID=" + typeID;

					// Unlike getDraftsFromServer, this query never filters by subtype.
					if (subtypeID != null) {
						url += "&subtypeID=" + subtypeID;
					}

					// use async task
					GetDraftsAsyncTaskRunner runner = new GetDraftsAsyncTaskRunner();
					// The task name "saveDraftToServer" selects the parse-and-broadcast branch in
					// GetDraftsAsyncTaskRunner.
					runner.execute("saveDraftToServer", url);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**************************************************************************
	 * EP Save Draft Object
	 *************************************************************************/
	private static class EPSaveDraftObject {
		/**
		 * Carries everything the POST needs from the calling thread into doInBackground; dataJson
		 * becomes the "data" member of the body.
		 */
		public String url;
		public String type;
		public String typeID;
		public String subtypeID;
		public JSONObject dataJson;
		public String draftDateString;
	}

}
