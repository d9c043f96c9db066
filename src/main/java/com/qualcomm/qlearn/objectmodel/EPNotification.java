/*
 * Maps a notification record between the server's JSON, a local SQLite table and the server's
 * update endpoints, and tracks local flag, read and archive changes until the server accepts them.
 * notificationWithJSONObject and notificationFromCursorAtPosition build objects, and
 * getContentValuesForDB and getColumnNames give the matching write values and read projection. A
 * toggle flips one boolean, sets its changed marker, saves the row, and can PUT the new value
 * through UpdateNotificationAsyncTask. updateNotificationToServer clears a marker only when the
 * server's reply has no error and the value sent still equals the local one.
 * syncUnsavedChangesToServer later sends any markers still set.
 */
package com.qualcomm.qlearn.objectmodel;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.NotificationType;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EPNotification {
	private static final String TAG = EPNotification.class.getSimpleName();

	public static final String DB_PRIMARY_KEY = "Z_PK";
	public static final String DB_NOTIFICATION_TABLE_NAME = "ZEPNOTIFICATION";
	
	/**
	 * Index 0 of each key array is the table column and index 1 is the JSON key. Index 1 of the
	 * three changed-flag arrays and the owner array is never read in this class, so those values
	 * exist only locally.
	 */
	public static final String[] IDENTIFIER_KEYS = {"ZIDENTIFIER", "notificationID"};
	public static final String[] TITLE_KEYS = {"ZTITLE", "title"};
	public static final String[] MESSAGE_KEYS = {"ZMESSAGE", "body"};
	public static final String[] TYPE_KEYS = {"ZTYPE", "type"};
	public static final String[] SUBTYPE_KEYS = {"ZSUBTYPE", "subtype"};
	public static final String[] REFID_KEYS = {"ZREFID", "refID"};
	public static final String[] SUBREFID_KEYS = {"ZSUBREFID", "subRefID"};
	public static final String[] CREATED_KEYS = {"ZCREATED", "_created"};
	public static final String[] FLAGGED_KEYS = {"ZFLAGGED", "flagged"};
	public static final String[] FLAGGED_CHANGED_KEYS = {"ZFLAGGEDCHANGED", ""};
	public static final String[] READ_KEYS = {"ZREAD", "read"};
	public static final String[] READ_CHANGED_KEYS = {"ZREADCHANGED", ""};
	public static final String[] ARCHIVED_KEYS = {"ZARCHIVED", "_archived"};
	public static final String[] ARCHIVED_CHANGED_KEYS = {"ZARCHIVEDCHANGED", ""};
	public static final String[] DELETED_KEYS = {"ZDELETED", "_deleted"};
	public static final String[] OWNER_KEYS = {"ZOWNER", ""};
	public static final String[] AUTHOR_KEYS = {"ZAUTHOR", "author"};
	public static final String[] RECIPIENT_KEYS = {"ZRECIPIENT", "recipient"};
	public static final String[] SECTION_KEYS = {"ZSECTION", "section"};
	public static final String[] ASSIGNMENT_KEYS = {"ZASSIGNMENT", "assignmentID"};
	public static final String[] UPDATED_KEYS = {"ZUPDATED", "_updated"};
	
	public static final int DB_KEY_INDEX = 0;
	public static final int JSON_KEY_INDEX = 1;
	
	public String identifier;
	public String title;
	public String message;
	public NotificationType type;
	public String subtype;
	public String refID;
	public String subRefID;
	public Date created;
	public boolean flagged;
	public boolean flaggedChanged;
	public boolean read;
	public boolean readChanged;
	public boolean archived;
	public boolean archivedChanged;
	public boolean deleted;
	public EPPerson owner;
	public EPPerson author;
	public EPPerson recipient;
	public EPSection section;
	public EPAssignment assignment;
	public Date updated;
	public int primaryKey;
	public String errorMessage;
	public String errorStatus;
	
	/**
	 * These three fields are never read or written anywhere in this class.
	 */
	private boolean isUpdatingFlaggedOnServer = false;
	private boolean isUpdatingReadOnServer = false;
	private boolean isUpdatingArchivedOnServer = false;
	
	/**
	 * Lazy two-entry cache keyed by the flagged state, filled on the first call to
	 * drawableForFlagged.
	 */
	private static HashMap<Boolean, Drawable> flaggedToDrawableMap;
	
	public enum UpdateNotificationType {
		TYPE_ARCHIVE,
		TYPE_READ,
		TYPE_FLAGGED
	}

	/**
	 * Returns null without reading the JSON when there is no login user, since every notification
	 * is stored and looked up per owner.
	 */
	public static EPNotification notificationWithJSONObject(JSONObject jsonObj) {
		EPNotification notification = null;

		EPDBHelper dbHelper = EPApplication.dbHelper();

		EPPerson owner = dbHelper.getLoginUser();
		if (owner == null) {
			EPLog.i(TAG, "Invalid login user. Unable to create notification.");
		} else {
			String identifer = null;
			// A missing identifier is ignored silently, so the lookup is skipped and a fresh
			// object with a null identifier is returned.
			try { identifer = jsonObj.getString(IDENTIFIER_KEYS[JSON_KEY_INDEX]); } catch (JSONException e) {}

			if (identifer != null) {
				// Reusing a stored record keeps its primaryKey and its pending changed markers, so
				// a local change not yet sent survives a refresh from the server.
				notification = dbHelper.getNotificationForIdentifier(identifer, owner);
			}
			
			// Only a fresh object starts with all three markers false.
			if (notification == null) {
				notification = new EPNotification();

				notification.flaggedChanged = false;
				notification.readChanged = false;
				notification.archivedChanged = false;
			}

			notification.identifier = identifer;
			notification.owner = owner;
			
			// Each field has its own try, so one missing or mistyped key only logs and leaves that
			// field as it was: the stored value for a reused record, or the Java default for a new
			// one.
			try {
				notification.title = jsonObj.getString(TITLE_KEYS[JSON_KEY_INDEX]);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing title! \n" + jsonObj.toString());
			}

			try {
				notification.message = jsonObj.getString(MESSAGE_KEYS[JSON_KEY_INDEX]);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing message! \n" + jsonObj.toString());
			}

			try {
				String typeJsonKey = jsonObj.getString(TYPE_KEYS[JSON_KEY_INDEX]);
				notification.type = NotificationType.notificationTypeForJsonKey(typeJsonKey);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing type! \n" + jsonObj.toString());
			}

			try {
				notification.subtype = jsonObj.getString(SUBTYPE_KEYS[JSON_KEY_INDEX]);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing subtype! \n" + jsonObj.toString());
			}

			try {
				notification.refID = jsonObj.getString(REFID_KEYS[JSON_KEY_INDEX]);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing refID! \n" + jsonObj.toString());
			}

			try {
				notification.subRefID = jsonObj.getString(SUBREFID_KEYS[JSON_KEY_INDEX]);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing subRefID! \n" + jsonObj.toString());
			}

			try {
				String dateAsString = jsonObj.getString(CREATED_KEYS[JSON_KEY_INDEX]);
				notification.created = EPHelper.convertFormattedDateToDate(dateAsString);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing created! \n" + jsonObj.toString());
			}

			// Server values overwrite the local flagged, read and archived fields even when the
			// matching changed marker is still set.
			try {
				notification.flagged = jsonObj.getBoolean(FLAGGED_KEYS[JSON_KEY_INDEX]);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing flagged! \n" + jsonObj.toString());
			}

			try {
				notification.read = jsonObj.getBoolean(READ_KEYS[JSON_KEY_INDEX]);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing read! \n" + jsonObj.toString());
			}

			try {
				notification.archived = jsonObj.getBoolean(ARCHIVED_KEYS[JSON_KEY_INDEX]);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing archived! \n" + jsonObj.toString());
			}

			try {
				notification.deleted = jsonObj.getBoolean(DELETED_KEYS[JSON_KEY_INDEX]);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing deleted! \n" + jsonObj.toString());
			}

			try {
				JSONObject authorObj = jsonObj.getJSONObject(AUTHOR_KEYS[JSON_KEY_INDEX]);
				notification.author = EPPerson.personWithJSONObject(authorObj);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing author! \n" + jsonObj.toString());				
			}

			try {
				JSONObject recipientObj = jsonObj.getJSONObject(RECIPIENT_KEYS[JSON_KEY_INDEX]);
				notification.recipient = EPPerson.personWithJSONObject(recipientObj);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing recipient! \n" + jsonObj.toString());				
			}

			try {
				// A section that is absent or JSON null is skipped without logging, unlike the
				// other relations, so it is optional in the payload.
				if (jsonObj.has(SECTION_KEYS[JSON_KEY_INDEX]) && !jsonObj.isNull(SECTION_KEYS[JSON_KEY_INDEX])) {
					JSONObject sectionObj = jsonObj.getJSONObject(SECTION_KEYS[JSON_KEY_INDEX]);
					notification.section = EPSection.sectionWithJSONObject(sectionObj);
				}
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing section! \n" + jsonObj.toString());				
			}

			try {
				String assignmentID = jsonObj.getString(ASSIGNMENT_KEYS[JSON_KEY_INDEX]);
				// Only the id comes from JSON, and the assignment is resolved from the local
				// database, so it depends on what is already stored there.
				notification.assignment = dbHelper.getAssignmentForIdentifier(assignmentID);
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing assignment! \n" + jsonObj.toString());				
			}

			// optString gives an empty string for a missing key, and the isEmpty check then leaves
			// updated unchanged instead of trying to parse it.
			String dateAsString = jsonObj.optString(UPDATED_KEYS[JSON_KEY_INDEX]);
			if (!dateAsString.isEmpty()) {
				notification.updated = EPHelper.convertFormattedDateToDate(dateAsString);
			}

			try {
				// The error details are read only when "error" is an object. If "status" is
				// missing after "message" was read, errorMessage stays set and errorStatus does
				// not.
				if (jsonObj.has("error") && jsonObj.get("error") instanceof JSONObject) {
					JSONObject errorObj = jsonObj.getJSONObject("error");

					notification.errorMessage = errorObj.getString("message");
					notification.errorStatus = errorObj.getString("status");
				}
			} catch (JSONException e) {
				EPLog.e(TAG, "EPNotification - Error parsing errorMessage && errorStatus! \n" + jsonObj.toString());
			}
		}

		return notification;
	}

	public static List<EPNotification> notificationListFromCursorObject(Cursor cursor) {
		List<EPNotification> notificationList = new ArrayList<EPNotification>();

		// A null cursor or one with no rows yields an empty list, not null.
		if ((cursor != null) && cursor.moveToFirst()) {
			do {
				// notificationFromCursorAtPosition moves the cursor to the position it is already
				// at, so the moveToNext in the loop condition still advances one row at a time.
				EPNotification notification = notificationFromCursorAtPosition(cursor, cursor.getPosition());
				if (notification != null) {
					EPLog.v(TAG, "notificationListFromCursorObject: " + notificationList.size());
					notificationList.add(notification);
				}
			} while (cursor.moveToNext());
		}

		return notificationList;
	}

	public static EPNotification notificationFromCursorAtPosition(Cursor cursor, int position) {
		EPNotification notification = null;

		// Returns null for a null cursor or a position outside 0 to count minus 1.
		if ((cursor != null) && (position >= 0) && (position < cursor.getCount())) {
			cursor.moveToPosition(position);

			notification = new EPNotification();

			// "_id" is the alias given to Z_PK by getColumnNames, so the cursor must come from a
			// query using that projection.
			notification.primaryKey = cursor.getInt(cursor.getColumnIndex("_id"));

			// Booleans are stored as 1 or 0 by getContentValuesForDB, so any other value reads
			// back as false.
			notification.flaggedChanged = cursor.getInt(cursor.getColumnIndex(FLAGGED_CHANGED_KEYS[DB_KEY_INDEX])) == 1;
			notification.readChanged = cursor.getInt(cursor.getColumnIndex(READ_CHANGED_KEYS[DB_KEY_INDEX])) == 1;
			notification.archivedChanged = cursor.getInt(cursor.getColumnIndex(ARCHIVED_CHANGED_KEYS[DB_KEY_INDEX])) == 1;

			notification.identifier = cursor.getString(cursor.getColumnIndex(IDENTIFIER_KEYS[DB_KEY_INDEX]));
			notification.title = cursor.getString(cursor.getColumnIndex(TITLE_KEYS[DB_KEY_INDEX]));
			notification.message = cursor.getString(cursor.getColumnIndex(MESSAGE_KEYS[DB_KEY_INDEX]));

			String typeKey = cursor.getString(cursor.getColumnIndex(TYPE_KEYS[DB_KEY_INDEX]));
			notification.type = NotificationType.notificationTypeForJsonKey(typeKey);

			notification.subtype = cursor.getString(cursor.getColumnIndex(SUBTYPE_KEYS[DB_KEY_INDEX]));
			notification.refID = cursor.getString(cursor.getColumnIndex(REFID_KEYS[DB_KEY_INDEX]));
			notification.subRefID = cursor.getString(cursor.getColumnIndex(SUBREFID_KEYS[DB_KEY_INDEX]));

			// created is stored as epoch milliseconds from Date.getTime, and this rebuilds the
			// same instant.
			long dateAsTimeInterval = cursor.getLong(cursor.getColumnIndex(CREATED_KEYS[DB_KEY_INDEX]));
			notification.created = new Date(dateAsTimeInterval);

			notification.flagged = cursor.getInt(cursor.getColumnIndex(FLAGGED_KEYS[DB_KEY_INDEX])) == 1;
			notification.read = cursor.getInt(cursor.getColumnIndex(READ_KEYS[DB_KEY_INDEX])) == 1;
			notification.archived = cursor.getInt(cursor.getColumnIndex(ARCHIVED_KEYS[DB_KEY_INDEX])) == 1;
			notification.deleted = cursor.getInt(cursor.getColumnIndex(DELETED_KEYS[DB_KEY_INDEX])) == 1;

			// Each relation is resolved with a separate helper lookup per row, so loading a list
			// costs several queries for each notification.
			EPDBHelper dbHelper = EPApplication.dbHelper();

			String ownerId = cursor.getString(cursor.getColumnIndex(OWNER_KEYS[DB_KEY_INDEX]));
			notification.owner = dbHelper.getPersonForIdentifier(ownerId);

			String authorId = cursor.getString(cursor.getColumnIndex(AUTHOR_KEYS[DB_KEY_INDEX]));
			notification.author = dbHelper.getPersonForIdentifier(authorId);

			String recipientId = cursor.getString(cursor.getColumnIndex(RECIPIENT_KEYS[DB_KEY_INDEX]));
			notification.recipient = dbHelper.getPersonForIdentifier(recipientId);

			int sectionId = cursor.getInt(cursor.getColumnIndex(SECTION_KEYS[DB_KEY_INDEX]));
			notification.section = dbHelper.getSectionForIdentifier(sectionId);

			String assignmentId = cursor.getString(cursor.getColumnIndex(ASSIGNMENT_KEYS[DB_KEY_INDEX]));
			notification.assignment = dbHelper.getAssignmentForIdentifier(assignmentId);

			// The null check keeps updated null for rows written without it, rather than turning a
			// NULL column into a date.
			if (!cursor.isNull(cursor.getColumnIndex(UPDATED_KEYS[DB_KEY_INDEX]))) {
				long updatedDateAsTimeInterval = cursor.getLong(cursor.getColumnIndex(UPDATED_KEYS[DB_KEY_INDEX]));
				notification.updated = new Date(updatedDateAsTimeInterval);
			}
		}

		return notification;
	}
	
	public boolean hasBeenRead() {
		// read already holds the local value, including any change not yet synced, as
		// toggleRead flips it and payloadForUpdateType sends it.
		return this.read;
	}
	/**
	 * The local row is saved before any network work, so the change and its marker persist even if
	 * the request is deferred or fails.
	 */
	public void toggleFlagged(final boolean waitForDataSync) {
		// Toggle and tag as changed in the server

		this.flagged = !this.flagged;
		this.flaggedChanged = true;

		saveNotificationToDB();

		// With waitForDataSync true the marker stays set and the change goes out later through
		// syncUnsavedChangesToServer.
		if (!waitForDataSync) {
			saveNotificationToServer(UpdateNotificationType.TYPE_FLAGGED);
		}

		// Submit notification flag/unflag event
		EPNetworkUtility _networkUtility = new EPNetworkUtility();
		// The flag event is reported on every toggle, whether or not the server update runs now.
		_networkUtility.reportEvent("notifications_flag", "updated", null);
	}

	public void toggleRead(final boolean waitForDataSync) {
		// Toggle and tag as changed in the server
		this.read = !this.read;
		this.readChanged = true;

		// Same order as toggleFlagged: save locally first, then send only if not waiting for sync.
		// No event is reported for read changes.
		saveNotificationToDB();

		if (!waitForDataSync) {
			saveNotificationToServer(UpdateNotificationType.TYPE_READ);
		}
	}

	public void toggleArchived(final boolean waitForDataSync) {
		// Toggle and tag as changed in the server
		this.archived = !this.archived;
		this.archivedChanged = true;

		saveNotificationToDB();

		if (!waitForDataSync) {
			saveNotificationToServer(UpdateNotificationType.TYPE_ARCHIVE);
		}
		// Submit notification archive event
		EPNetworkUtility _networkUtility = new EPNetworkUtility();
		// Reported on every toggle, whether or not the server update runs now.
		_networkUtility.reportEvent("notifications_archive", "updated", null);
	}

	public void saveNotificationToDB() {
		// Writes this object's current fields, including the changed markers, under its owner.
		EPApplication.dbHelper().updateNotification(this, owner);
	}

	public void saveNotificationToServer(UpdateNotificationType updateType) {
		// When offline it only saves locally, leaving the changed marker set so a later
		// syncUnsavedChangesToServer call sends the value.
		if (!EPNetworkUtility.networkAvailable()) {
			saveNotificationToDB();
		} else {
			new UpdateNotificationAsyncTask(updateType).execute();
		}
	}

	/**
	 * Returns true whenever a response body comes back, whether or not it has an "error" key. It
	 * returns false when the URL or payload is null or there is no response.
	 */
	public boolean updateNotificationToServer(UpdateNotificationType updateType) {
		boolean updateSuccess = false;

		String url = urlForUpdateType(updateType);
		JSONObject payload = payloadForUpdateType(updateType);
		if ((url != null) && (payload != null)) {
			EPNetworkUtility networkManager = new EPNetworkUtility();
			String responseBody = networkManager.getHttpConnectionPutMethod(url, payload);

			if (responseBody != null) {
				try {
					JSONObject responseObj = new JSONObject(responseBody);
					if (responseObj.has("error")) {
						EPLog.e(TAG, url);
						EPLog.e(TAG, "response error:" + responseObj.get("error"));
					} else {
						// Reset tracking for updates
						switch (updateType) {
							case TYPE_ARCHIVE:
								// The marker is cleared only if the value sent still equals the
								// current field. Example: flagged goes false to true and sends
								// {"flag":true}. If the user toggles back to false before the
								// reply, true does not equal false, so flaggedChanged stays true
								// and the newer value is sent on the next sync.
								if (payload.optBoolean("archive") == this.archived) {
									this.archivedChanged = false;
								}
								break;
							case TYPE_FLAGGED:
								if (payload.optBoolean("flag") == this.flagged) {
									this.flaggedChanged = false;
								}
								break;
							case TYPE_READ:
								if (payload.optBoolean("read") == this.read) {
									this.readChanged = false;
								}
								break;
						}
					}
				} catch (JSONException e) {
					EPLog.e(TAG, "JSONException parsing response: " + responseBody);
				}

				// Update notification to turn off update tracking
				// Set the return value
				EPApplication.dbHelper().updateNotification(this, this.owner);
				updateSuccess = true;
			}
		}

		return updateSuccess;
	}
	
	/**
	 * Inner class that runs one update for the enclosing notification off the main thread. The
	 * boolean result is discarded, and the outcome is visible only through the saved markers.
	 */
	class UpdateNotificationAsyncTask extends AsyncTask<Void, Void, Void> {
		private UpdateNotificationType updateType;
		
		UpdateNotificationAsyncTask(UpdateNotificationType updateType) {
			this.updateType = updateType;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			updateNotificationToServer(updateType);
			return null;
		}
	}

	/**
	 * Builds the update endpoint from the base URL, the identifier and the action. For example,
	 * TYPE_READ gives base + "/notifications/" + identifier + "/read".
	 */
	public String urlForUpdateType(UpdateNotificationType type) {
		String url = null;

		switch(type) {
			case TYPE_ARCHIVE: {
				url = AppConstants.getApiBaseUrl()
						+ "/notifications/"
						+ identifier +"/archive";
				break;
			}
			case TYPE_FLAGGED: {
				url = AppConstants.getApiBaseUrl()
						+ "/notifications/"
						+ identifier +"/flag";
				break;
			}
			case TYPE_READ: {
				url = AppConstants.getApiBaseUrl()
						+ "/notifications/"
						+ identifier +"/read";
				break;
			}
		}

		return url;
	}

	/**
	 * Each payload holds exactly one key with the current local value, and
	 * updateNotificationToServer compares that same key against the field. A JSONException yields
	 * null, which makes the caller skip the request.
	 */
	public JSONObject payloadForUpdateType(UpdateNotificationType type) {
		JSONObject payload = new JSONObject();

		try {
			switch(type) {
				case TYPE_ARCHIVE: {
					payload.put("archive", archived);
					break;
				}
				case TYPE_FLAGGED: {
					payload.put("flag", flagged);
					break;
				}
				case TYPE_READ: {
					payload.put("read", read);
					break;
				}
			}
		} catch (JSONException e) {
			EPLog.e(TAG, "Error adding payload for updating notifications");
			payload = null;
		}

		return payload;
	}

	/**
	 * Sends each pending change through updateNotificationToServer on the calling thread, one
	 * after another in the order flag, read, archive, not through UpdateNotificationAsyncTask.
	 */
	public void syncUnsavedChangesToServer() {
		if (flaggedChanged) {
			updateNotificationToServer(UpdateNotificationType.TYPE_FLAGGED);
		}
		if (readChanged) {
			updateNotificationToServer(UpdateNotificationType.TYPE_READ);
		}
		if (archivedChanged) {
			updateNotificationToServer(UpdateNotificationType.TYPE_ARCHIVE);
		}
	}
	
	public static Drawable drawableForFlagged(boolean isFlagged) {
		
		if ( flaggedToDrawableMap == null ) {
			flaggedToDrawableMap = new HashMap<Boolean, Drawable>(2);
			
			Resources resources = EPApplication.getAppContext().getResources();
			
			// Both drawables are loaded once from the application context's resources and then
			// shared across all callers.
			flaggedToDrawableMap.put(true, resources.getDrawable(R.drawable.red_flag));
			flaggedToDrawableMap.put(false, resources.getDrawable(R.drawable.gray_flag));
		}
		
		return flaggedToDrawableMap.get(isFlagged);
	}

	/**
	 * type and created must be set before calling, since both are dereferenced here.
	 */
	public ContentValues getContentValuesForDB() {
		// Store data in database
		ContentValues notificationValues = new ContentValues();

		notificationValues.put(IDENTIFIER_KEYS[DB_KEY_INDEX], identifier);
		notificationValues.put(TITLE_KEYS[DB_KEY_INDEX], title);
		notificationValues.put(MESSAGE_KEYS[DB_KEY_INDEX], message);
		notificationValues.put(TYPE_KEYS[DB_KEY_INDEX], type.jsonKey);
		notificationValues.put(SUBTYPE_KEYS[DB_KEY_INDEX], subtype);
		notificationValues.put(REFID_KEYS[DB_KEY_INDEX], refID);
		notificationValues.put(SUBREFID_KEYS[DB_KEY_INDEX], subRefID);
		notificationValues.put(CREATED_KEYS[DB_KEY_INDEX], created.getTime());

		// ContentValues stores these booleans so that notificationFromCursorAtPosition reads them
		// back as 1 or 0.
		notificationValues.put(FLAGGED_KEYS[DB_KEY_INDEX], flagged);
		notificationValues.put(FLAGGED_CHANGED_KEYS[DB_KEY_INDEX], flaggedChanged);
		notificationValues.put(READ_KEYS[DB_KEY_INDEX], read);
		notificationValues.put(READ_CHANGED_KEYS[DB_KEY_INDEX], readChanged);
		notificationValues.put(ARCHIVED_KEYS[DB_KEY_INDEX], archived);
		notificationValues.put(ARCHIVED_CHANGED_KEYS[DB_KEY_INDEX], archivedChanged);
		notificationValues.put(DELETED_KEYS[DB_KEY_INDEX], deleted);

		// Add relationships
		if (owner != null) {
			notificationValues.put(OWNER_KEYS[DB_KEY_INDEX], owner.identifier);
		}
		if (author != null) {
			notificationValues.put(AUTHOR_KEYS[DB_KEY_INDEX], author.identifier);
		}
		if (recipient != null) {
			notificationValues.put(RECIPIENT_KEYS[DB_KEY_INDEX], recipient.identifier);
		}
		if (section != null) {
			notificationValues.put(SECTION_KEYS[DB_KEY_INDEX], section.identifier);
		}
		if (assignment != null) {
			notificationValues.put(ASSIGNMENT_KEYS[DB_KEY_INDEX], assignment.identifier);
		}

		if (updated != null) {
			notificationValues.put(UPDATED_KEYS[DB_KEY_INDEX], updated.getTime());
		}

		return notificationValues;
	}

	/**
	 * Builds the SELECT column list that notificationFromCursorAtPosition expects, with Z_PK
	 * aliased to "_id". The cursor reads columns by name, so order does not matter, but every
	 * column read there must appear here. Each name is followed by a comma except the last, so a
	 * new column needs its separator added.
	 */
	public static String getColumnNames() {
		StringBuilder sb = new StringBuilder();

		sb.append(EPNotification.DB_PRIMARY_KEY);
		sb.append(" AS ");
		sb.append("_id");
		sb.append(",");

		sb.append(EPNotification.FLAGGED_CHANGED_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.READ_CHANGED_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.ARCHIVED_CHANGED_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");

		sb.append(EPNotification.IDENTIFIER_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.TITLE_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.MESSAGE_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.TYPE_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.SUBTYPE_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.REFID_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.SUBREFID_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.CREATED_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");

		sb.append(EPNotification.FLAGGED_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.READ_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.ARCHIVED_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.DELETED_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");

		sb.append(EPNotification.OWNER_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.AUTHOR_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.RECIPIENT_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.SECTION_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.ASSIGNMENT_KEYS[EPNotification.DB_KEY_INDEX]);
		sb.append(",");
		sb.append(EPNotification.UPDATED_KEYS[EPNotification.DB_KEY_INDEX]);

		return sb.toString();
	}
}
