/*
 * Holds one user's notification preferences: an email switch and a GCM push switch for each event
 * kind, plus a notification filter, a what's-next filter and a notes filter.
 * updateSettingsWithJSONObject copies a server JSON object onto the login user's settings, or onto
 * a new object owned by that user, rebuilds the three filters from the nested values, and passes
 * the result to createOrUpdateSettings. createOrUpdateSettings updates a stored row or inserts
 * one, then links it to the person through settingsPK. serializeToJSONObject writes the same keys
 * back out. It reads the filters through their getters, so a filter not yet loaded is fetched or
 * built first.
 */
package com.qualcomm.qlearn.objectmodel;

import com.google.gson.annotations.SerializedName;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EPSettings {

    /**
     * The gson SerializedName refers to what the field is in the REST API
     * so when we send it down to the server we know how to serialize it properly.
     */

    // GENERAL settings
    public int primaryKey = 0;
    /**
     * Key of the stored notification filter, copied from the filter's primaryKey whenever
     * updateSettingsWithJSONObject or createSettingsOnPerson assigns a filter.
     */
    public int notificationFilterPK = 0;
	/**
	 * getWhatsNextFilter loads the filter by this key when none is held;
	 * updateSettingsWithJSONObject leaves it unchanged when parsing yields no filter.
	 */
	public int whatsNextFilterPK = 0;

    public boolean modified;
	/**
	 * Primary key of the owning EPPerson; getNotificationFilter uses it to find that person's
	 * identifier.
	 */
	public int ownerPK = 0;


    // Email
    @SerializedName("notify_email_support")
	public boolean notifyEmailSupport = false;
	@SerializedName("notify_email_instructor_message")
	public boolean notifyEmailInstructorMessage = false;
	@SerializedName("notify_email_student_message")
	public boolean notifyEmailStudentMessage = false;
	@SerializedName("notify_email_grade_comment")
	public boolean notifyEmailGradeComment = false;
	@SerializedName("notify_email_grade")
	public boolean notifyEmailGrade = false;
	@SerializedName("notify_email_studygroup_discussion")
	public boolean notifyEmailStudyGroupDiscussion = false;
	@SerializedName("notify_email_discussion")
	public boolean notifyEmailDiscussion = false;
	@SerializedName("notify_email_announcement")
	public boolean notifyEmailAnnouncement = false;
	@SerializedName("notify_email_submission_processed")
	public boolean notifyEmailDone = false;

	@SerializedName("notify_email_content_change")
	public boolean notifyEmailCourseChange = false;

	@SerializedName("notify_email_blog")
	public boolean notifyEmailBlogs = false;
    @SerializedName("notify_email_reminder")
    public boolean notifyEmailReminder = false;


    // GCM
    @SerializedName("notify_gcm_support")
    public boolean notifyGCMSupport;
    @SerializedName("notify_gcm_instructor_message")
    public boolean notifyGCMInstructorMessage;
    @SerializedName("notify_gcm_student_message")
    public boolean notifyGCMStudentMessage;
    @SerializedName("notify_gcm_grade_comment")
    public boolean notifyGCMGradeComment;
    @SerializedName("notify_gcm_grade")
    public boolean notifyGCMGrade;
    @SerializedName("notify_gcm_studygroup_discussion")
    public boolean notifyGCMStudyGroupDiscussion;
    @SerializedName("notify_gcm_discussion")
    public boolean notifyGCMDiscussion;
    @SerializedName("notify_gcm_announcement")
    public boolean notifyGCMAnnouncement;
    @SerializedName("notify_gcm_submission_processed")
    public boolean notifyGCMDone;
    @SerializedName("notify_gcm_content_change")
    public boolean notifyGCMCourseChange;
    @SerializedName("notify_gcm_blog")
    public boolean notifyGCMBlogs;
    @SerializedName("notify_gcm_reminder")
    public boolean notifyGCMReminder;


    /**
     * Null until set or loaded by getNotificationFilter, which then keeps the loaded value.
     */
    @SerializedName("notification_filters")
	private EPSettingsNotificationFilter notificationFilter = null;

	/**
	 * Null until set, or until getWhatsNextFilter finds a stored filter for whatsNextFilterPK.
	 */
	@SerializedName("whatsnext_filters")
	private EPSettingsWhatsNextFilter whatsNextFilter = null;
	
	/**
	 * May be null after parsing; getNotesFilter replaces null with an empty filter.
	 */
	@SerializedName("notes_filters")
	private EPSettingsNotesFilter notesFilter = null;

	
	/**
	 * optBoolean gives false for a missing key, so a flag absent from the JSON is switched off
	 * rather than kept; for example, JSON without "notify_gcm_grade" sets notifyGCMGrade to false.
	 * The login user must exist, since it is dereferenced straight away.
	 */
	public static EPSettings updateSettingsWithJSONObject(JSONObject jsonObj) {
        EPDBHelper dbHelper = EPApplication.dbHelper();
		EPPerson loginUser = dbHelper.getLoginUser();
        EPSettings settings = loginUser.getSettings();
        // A new object keeps primaryKey 0, so createOrUpdateSettings takes the insert path for it.
        if (settings == null) {
            settings = new EPSettings();
            settings.ownerPK = loginUser.primaryKey;
        }

        // EMAIL
		settings.notifyEmailSupport = jsonObj.optBoolean("notify_email_support");
		settings.notifyEmailInstructorMessage = jsonObj.optBoolean("notify_email_instructor_message");
		settings.notifyEmailStudentMessage = jsonObj.optBoolean("notify_email_student_message");
		settings.notifyEmailGradeComment = jsonObj.optBoolean("notify_email_grade_comment");
		settings.notifyEmailGrade = jsonObj.optBoolean("notify_email_grade");
		settings.notifyEmailStudyGroupDiscussion = jsonObj.optBoolean("notify_email_studygroup_discussion");
		settings.notifyEmailDiscussion = jsonObj.optBoolean("notify_email_discussion");
		settings.notifyEmailAnnouncement = jsonObj.optBoolean("notify_email_announcement");
		settings.notifyEmailDone = jsonObj.optBoolean("notify_email_submission_processed");
		settings.notifyEmailCourseChange = jsonObj.optBoolean("notify_email_content_change");
		settings.notifyEmailBlogs = jsonObj.optBoolean("notify_email_blog");
        settings.notifyEmailReminder = jsonObj.optBoolean("notify_email_reminder");

        // PUSH (GCM)
        settings.notifyGCMSupport = jsonObj.optBoolean("notify_gcm_support");
        settings.notifyGCMInstructorMessage = jsonObj.optBoolean("notify_gcm_instructor_message");
        settings.notifyGCMStudentMessage = jsonObj.optBoolean("notify_gcm_student_message");
        settings.notifyGCMGradeComment = jsonObj.optBoolean("notify_gcm_grade_comment");
        settings.notifyGCMGrade = jsonObj.optBoolean("notify_gcm_grade");
        settings.notifyGCMStudyGroupDiscussion = jsonObj.optBoolean("notify_gcm_studygroup_discussion");
        settings.notifyGCMDiscussion = jsonObj.optBoolean("notify_gcm_discussion");
        settings.notifyGCMAnnouncement = jsonObj.optBoolean("notify_gcm_announcement");
        settings.notifyGCMDone = jsonObj.optBoolean("notify_gcm_submission_processed");
        settings.notifyGCMCourseChange = jsonObj.optBoolean("notify_gcm_content_change");
        settings.notifyGCMBlogs = jsonObj.optBoolean("notify_gcm_blog");

        settings.notifyGCMReminder = jsonObj.optBoolean("notify_gcm_reminder");

        // NOTIFICATION FILTER
		JSONObject notificationFilterAsJson = jsonObj.optJSONObject("notification_filters");
		// optJSONObject gives null when the key is absent, and that null is passed to the factory;
		// the next line reads primaryKey with no null check, so a non-null filter is assumed here.
		settings.notificationFilter = EPSettingsNotificationFilter.notificationsFilterFromJSON(notificationFilterAsJson, loginUser.identifier);
		settings.notificationFilterPK = settings.notificationFilter.primaryKey;

        // NOTES FILTER
        String notesFilterAsJson = jsonObj.optString("notes_filters");
        settings.setNotesFilter(EPSettingsNotesFilter.notesFilterFromJSON(notesFilterAsJson));
        
        // WHATSNEXT FILTER
        JSONObject whatsNextFilterAsJson = jsonObj.optJSONObject("whatsnext_filters");
        // The factory receives this settings object and may return null; the key is copied only
        // when a filter comes back.
        settings.whatsNextFilter = EPSettingsWhatsNextFilter.whatsNextFilterWithJSONObject(whatsNextFilterAsJson, settings);
        if (settings.whatsNextFilter != null ) {
        	settings.whatsNextFilterPK = settings.whatsNextFilter.primaryKey;
        }
        return EPSettings.createOrUpdateSettings(settings);
	}

    /**
     * A primaryKey above 0 marks a row already stored. On insert, the row is read back by the
     * login user's key, not by settings.ownerPK, and that re-read instance is returned in place of
     * the argument. Its new primaryKey is then stored on the person as settingsPK.
     */
    public static EPSettings createOrUpdateSettings(EPSettings settings) {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        if (settings.primaryKey > 0) {
            dbHelper.updateSettings(settings);

        } else {
            dbHelper.insertSettings(settings);
            settings = dbHelper.getSettingsForOwnerPK(loginUser.primaryKey);

            loginUser.settingsPK = settings.primaryKey;
            dbHelper.updatePerson(loginUser);
        }
        return settings;
    }

    /**
     * Builds and stores default settings for the given person, who need not be the login user. The
     * notification filter is fetched or created in the database, and the notes filter starts
     * empty. No what's-next filter is set, so whatsNextFilterPK stays 0. After the insert, the row
     * is re-read by the person's key so that settingsPK can be set on the person.
     */
    public static EPSettings createSettingsOnPerson(EPPerson person) {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPSettings settings = new EPSettings();

        settings.ownerPK = person.primaryKey;

        EPSettingsNotificationFilter filter = EPSettingsNotificationFilter.getExistingOrCreateNewSettingsNotificationsFilterInDBForPersonID(person.identifier);
        settings.notificationFilterPK = filter.primaryKey;
        settings.setNotificationFilter(filter);

        EPSettingsNotesFilter notesFilter = new EPSettingsNotesFilter();
        settings.setNotesFilter(notesFilter);

        dbHelper.insertSettings(settings);
        settings = dbHelper.getSettingsForOwnerPK(person.primaryKey);

        person.settingsPK = settings.primaryKey;
        dbHelper.updatePerson(person);

        return settings;
    }

    /**
     * Key names match the SerializedName annotations on the fields, so this JSON and the Gson form
     * agree.
     */
    public JSONObject serializeToJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("notify_email_support", notifyEmailSupport);
            jsonObj.put("notify_email_instructor_message", notifyEmailInstructorMessage);
            jsonObj.put("notify_email_student_message", notifyEmailStudentMessage);
            jsonObj.put("notify_email_grade_comment", notifyEmailGradeComment);
            jsonObj.put("notify_email_grade", notifyEmailGrade);
            jsonObj.put("notify_email_studygroup_discussion", notifyEmailStudyGroupDiscussion);
            jsonObj.put("notify_email_discussion", notifyEmailDiscussion);
            jsonObj.put("notify_email_announcement", notifyEmailAnnouncement);
            jsonObj.put("notify_email_submission_processed", notifyEmailDone);
            jsonObj.put("notify_email_content_change", notifyEmailCourseChange);
            jsonObj.put("notify_email_blog", notifyEmailBlogs);
            jsonObj.put("notify_email_reminder", notifyEmailReminder);

            jsonObj.put("notify_gcm_support", notifyGCMSupport);
            jsonObj.put("notify_gcm_instructor_message", notifyGCMInstructorMessage);
            jsonObj.put("notify_gcm_student_message", notifyGCMStudentMessage);
            jsonObj.put("notify_gcm_grade_comment", notifyGCMGradeComment);
            jsonObj.put("notify_gcm_grade", notifyGCMGrade);
            jsonObj.put("notify_gcm_studygroup_discussion", notifyGCMStudyGroupDiscussion);
            jsonObj.put("notify_gcm_discussion", notifyGCMDiscussion);
            jsonObj.put("notify_gcm_announcement", notifyGCMAnnouncement);
            jsonObj.put("notify_gcm_submission_processed", notifyGCMDone);
            jsonObj.put("notify_gcm_content_change", notifyGCMCourseChange);
            jsonObj.put("notify_gcm_blog", notifyGCMBlogs);
            jsonObj.put("notify_gcm_reminder", notifyGCMReminder);

            // If the notification filter cannot be loaded, the error is printed and
            // "notification_filters" is left out, while every other key is still written.
            try {
                jsonObj.put("notification_filters", getNotificationFilter().serializeToJSONObject());
            } catch (EPPerson.InvalidPersonException e) {
                e.printStackTrace();
            }
            
            // Left out when no what's-next filter is held and none is stored for
            // whatsNextFilterPK.
            EPSettingsWhatsNextFilter whatsNextFilter = getWhatsNextFilter();
            if (whatsNextFilter != null) {
            	jsonObj.put("whatsnext_filters", whatsNextFilter.serializeToJSONObject());
            }
            EPSettingsNotesFilter notesFilter = getNotesFilter();
            if (notesFilter != null) {
                jsonObj.put("notes_filters", notesFilter.toJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
	}

    /**
     * Loads the filter on first use through the owner's identifier, which is found from ownerPK;
     * the owner must exist in the database. The result is then kept, so later calls skip the
     * lookup.
     */
    public EPSettingsNotificationFilter getNotificationFilter() throws EPPerson.InvalidPersonException
    {
        if (notificationFilter == null) {
            EPDBHelper dbHelper = EPApplication.dbHelper();
            EPPerson person = dbHelper.getPersonForPK(ownerPK);
            notificationFilter = EPSettingsNotificationFilter.getExistingOrCreateNewSettingsNotificationsFilterInDBForPersonID(person.identifier);
        }
        return notificationFilter;
    }


    public void setNotificationFilter(EPSettingsNotificationFilter notificationFilter) {
        this.notificationFilter = notificationFilter;
    }
	
    /**
     * If the database has no filter for whatsNextFilterPK, the field stays null and the lookup is
     * repeated on every call.
     */
    public EPSettingsWhatsNextFilter getWhatsNextFilter() {
        if (whatsNextFilter == null) {
            EPDBHelper dbHelper = EPApplication.dbHelper();
            whatsNextFilter = dbHelper.getSettingsWhatsNextFilterForPK(whatsNextFilterPK);

        }
        return whatsNextFilter;
    }
    
    
    public void setWhatsNextFilter(EPSettingsWhatsNextFilter whatsNextFilter) {
        this.whatsNextFilter = whatsNextFilter;
    }
    
    /**
     * Never returns null: a missing filter is replaced with an empty one and kept.
     */
    public EPSettingsNotesFilter getNotesFilter() {
        if (notesFilter == null) {
            notesFilter = new EPSettingsNotesFilter();
        }

        return notesFilter;
    }
    
    public void setNotesFilter(EPSettingsNotesFilter notesFilter) {
        this.notesFilter = notesFilter;
    }

}
