package com.qualcomm.qlearn.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.NotificationType;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates a filter object used to sort notifications on the notifications
 * activity view.
 */
public class EPSettingsNotificationFilter {

    public static final String TAG = EPSettingsNotificationFilter.class.getSimpleName();
    /**
     * Name of table to use
     */
    public static final String DB_NOTIFICATION_FILTER_TABLE_NAME = "ZEPSETTINGSNOTIFICATIONFILTER";

    public static final String PRIMARY_KEY = "Z_PK";

    public int primaryKey;

    /**
     * PersonID declaration
     */
    public String personId;

    /**
     * Delimiter to use in notification filter db table lists
     */
    public static final String LIST_DELIMITER = ",";

    /**
     * The key arrays below share this layout: index 0 is the database column, 1 the JSON key and 2
     * the URL parameter name. Only index 0 of PERSON_ID_KEYS is read.
     */
    public static final int DB_KEY_INDEX = 0;
    public static final int JSON_KEY_INDEX = 1;
    public static final int URL_PARAM_KEY_INDEX = 2;

    /** The key for the archivedOnly property. */
    public static final String[] ARCHIVED_ONLY_KEYS = {"ZARCHIVEDONLY", "archivedOnly", "archive"};

    /** The key for the flaggedOnly property. */
    public static final String[] FLAGGED_ONLY_KEYS = {"ZFLAGGEDONLY", "flaggedOnly", "flagged"};

    /** The key for the unreadOnly property. */
    public static final String[] UNREAD_ONLY_KEYS = {"ZUNREADONLY", "unreadOnly", "read"};

    /** The key for the theseCoursesOnly property. */
    public static final String[] COURSES_KEYS = {"ZTHESECOURSESONLY", "theseCoursesOnly", "course"};

    /** The key for the theseTypesOnly property. */
    public static final String[] TYPES_KEYS = {"ZTHESETYPESONLY", "theseTypesOnly", "type"};

    /** The key for the person id property. */
    public static final String[] PERSON_ID_KEYS = {"ZPERSONID", "", ""};

    /**
     * Only archived notifications
     */
    public boolean isArchivedOnly;

    /**
     * Only unread notifications
     */
    public boolean isUnreadOnly;

    /**
     * Only flagged notifications
     */
    public boolean isFlaggedOnly;

    /**
     * The list of course ids to include.
     */
    public ArrayList<String> theseCoursesOnlyList;

    /**
     * The list of types to include.
     */
    public ArrayList<String> theseTypesOnlyList;

    /**
     * Create and initialize an {@code EPSettingsNotificationFilter} object
     * with the input JSON.
     *
     * @param notificationObj the input JSON object
     * @return the initialized filter
     */
    public static EPSettingsNotificationFilter notificationsFilterFromJSON(JSONObject notificationObj, String personId)
    {
        // Loading or creating the row by person id first means the update at the end has a row to
        // match. The object also keeps the stored primary key.
        EPSettingsNotificationFilter filter = EPSettingsNotificationFilter.getExistingOrCreateNewSettingsNotificationsFilterInDBForPersonID(personId);

        // optBoolean gives false for a missing key, so absent flags are cleared rather than kept.
        filter.isArchivedOnly = notificationObj.optBoolean(ARCHIVED_ONLY_KEYS[JSON_KEY_INDEX]);
        filter.isUnreadOnly = notificationObj.optBoolean(UNREAD_ONLY_KEYS[JSON_KEY_INDEX]);
        filter.isFlaggedOnly = notificationObj.optBoolean(FLAGGED_ONLY_KEYS[JSON_KEY_INDEX]);

        // A missing or non-array value leaves the list loaded from the database unchanged. A present
        // array replaces it, and an explicit null clears it (no restriction).
        JSONArray typesArray = notificationObj.optJSONArray(TYPES_KEYS[JSON_KEY_INDEX]);
        if (typesArray != null)
        {
            filter.theseTypesOnlyList = new ArrayList<String>();

            for (int i = 0; i < typesArray.length(); i++)
            {
                try
                {
                    // An entry that cannot be read as a string is logged and skipped, so the list
                    // can end up shorter than the JSON array.
                    String type = typesArray.getString(i);
                    filter.theseTypesOnlyList.add(type);
                }
                catch (JSONException e)
                {
                    EPLog.e(TAG, "Invalid string returned in JSON types array");
                }
            }
        }
        else if (notificationObj.has(TYPES_KEYS[JSON_KEY_INDEX]) && notificationObj.isNull(TYPES_KEYS[JSON_KEY_INDEX]))
        {
            filter.theseTypesOnlyList = null;
        }

        JSONArray coursesArray = notificationObj.optJSONArray(COURSES_KEYS[JSON_KEY_INDEX]);
        if (coursesArray != null)
        {
            filter.theseCoursesOnlyList = new ArrayList<String>();

            for (int i = 0; i < coursesArray.length(); i++)
            {
                try
                {
                    String course = coursesArray.getString(i);
                    filter.theseCoursesOnlyList.add(course);
                }
                catch (JSONException e)
                {
                    EPLog.e(TAG, "Invalid string returned in JSON courses array");
                }
            }
        }
        else if (notificationObj.has(COURSES_KEYS[JSON_KEY_INDEX]) && notificationObj.isNull(COURSES_KEYS[JSON_KEY_INDEX]))
        {
            filter.theseCoursesOnlyList = null;
        }

        // The update matches on person id, not primary key, and its result is not checked here.
        filter.updateSettingsNotificationFilterInDB();

        return filter;
    }

    /**
     * Builds an unsaved filter with no person id and primary key 0. Null lists mean no restriction
     * on types or courses.
     */
    public static EPSettingsNotificationFilter filterForAllNotifications()
    {
        EPSettingsNotificationFilter allNotificationsFilter = new EPSettingsNotificationFilter();
        allNotificationsFilter.isArchivedOnly = false;
        allNotificationsFilter.isUnreadOnly = false;
        allNotificationsFilter.isFlaggedOnly = false;
        allNotificationsFilter.theseCoursesOnlyList = null;
        allNotificationsFilter.theseTypesOnlyList = null;

        return allNotificationsFilter;
    }


    public JSONObject serializeToJSONObject()
    {
        JSONObject filterAsJSON = new JSONObject();
        try
        {
            filterAsJSON.put(ARCHIVED_ONLY_KEYS[JSON_KEY_INDEX], isArchivedOnly);
            filterAsJSON.put(UNREAD_ONLY_KEYS[JSON_KEY_INDEX], isUnreadOnly);
            filterAsJSON.put(FLAGGED_ONLY_KEYS[JSON_KEY_INDEX], isFlaggedOnly);

            // A null list is written as explicit JSON null, so the key is present and means no
            // restriction, as distinct from an empty array.
            if (theseTypesOnlyList == null)
            {
                filterAsJSON.putOpt(TYPES_KEYS[JSON_KEY_INDEX], JSONObject.NULL);
            }
            else
            {
                filterAsJSON.putOpt(TYPES_KEYS[JSON_KEY_INDEX], new JSONArray(theseTypesOnlyList));
            }

            if (theseCoursesOnlyList == null)
            {
                filterAsJSON.putOpt(COURSES_KEYS[JSON_KEY_INDEX], JSONObject.NULL);
            }
            else
            {
                filterAsJSON.putOpt(COURSES_KEYS[JSON_KEY_INDEX], new JSONArray(theseCoursesOnlyList));
            }
        }
        catch (JSONException e)
        {
            EPLog.e(TAG, "Error serializing notification filter to JSON");
        }

        return filterAsJSON;

    }

    //region Database Methods

    //region Init methods

    public static EPSettingsNotificationFilter getExistingOrCreateNewSettingsNotificationsFilterInDBForPersonID(String personID){

        EPSettingsNotificationFilter settingsFilter = null;

        // A null person id returns null without touching the database.
        if (personID == null){
            settingsFilter = null;
        } else {
            EPDBHelper db = EPApplication.dbHelper();
            SQLiteDatabase database = db.getReadableDatabase();
            // The person id is bound as a parameter, not concatenated. The columns come from
            // getColumnNames(), so the cursor holds every column the cursor reader looks up.
            String query = "SELECT " + getColumnNames() + " FROM " + DB_NOTIFICATION_FILTER_TABLE_NAME + " WHERE " + PERSON_ID_KEYS[DB_KEY_INDEX] + " = " + "?";
            String[] values = {personID};
            Cursor cursor = database.rawQuery(query, values);
            // A new row gets defaults: all flags false and both lists null, which allows every
            // notification.
            if (cursor.getCount() == 0){
                // No settings preferences for this user! So create one
                settingsFilter = new EPSettingsNotificationFilter();
                settingsFilter.personId = personID;
                settingsFilter.addSettingsNotificationsFilterToDB();
            } else {
                settingsFilter = EPSettingsNotificationFilter.getSettingsNotificationFilterFromCursor(cursor);
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return settingsFilter;
    }

    //endregion

    //region Main filter methods

    public boolean addSettingsNotificationsFilterToDB() {
        boolean success = false;

        EPDBHelper db = EPApplication.dbHelper();
        SQLiteDatabase database = db.getWritableDatabase();

        long insertId = database.insert(DB_NOTIFICATION_FILTER_TABLE_NAME, null, getContentValues());

        if (insertId == -1)
        {
            EPLog.e(TAG, "Error inserting notification filter to DB");
            success = false;
        }
        else
        {
            // insert returns the new row id, or -1 on failure. On failure primaryKey keeps its
            // previous value.
            this.primaryKey = (int) insertId;
            success = true;
        }

        return success;
    }

    public boolean updateSettingsNotificationFilterInDB(){

        boolean success = false;

        EPDBHelper db = EPApplication.dbHelper();
        SQLiteDatabase database = db.getWritableDatabase();

        String whereClause = PERSON_ID_KEYS[DB_KEY_INDEX] + "= ?";
        String[] whereArgs = { personId };

        int updatedRowID = database.update(DB_NOTIFICATION_FILTER_TABLE_NAME, getContentValues(), whereClause, whereArgs);

        // update returns the number of rows changed. Zero means no row exists for this person id.
        if (updatedRowID > 0)
        {
            success = true;
        }

        return success;
    }

    public static EPSettingsNotificationFilter getSettingsNotificationFilterFromCursor(Cursor cursor)
    {

        EPSettingsNotificationFilter filter = new EPSettingsNotificationFilter();

        // Only the first row is read. An empty cursor yields a filter with default values and a
        // null person id.
        if (cursor.moveToFirst())
        {
            filter.primaryKey = cursor.getInt(cursor.getColumnIndex(EPSettingsNotificationFilter.PRIMARY_KEY));

            // getContentValues stores booleans as the integers 1 or 0, so any value other than 1
            // reads as false.
            filter.isUnreadOnly = cursor.getInt(cursor.getColumnIndex(UNREAD_ONLY_KEYS[DB_KEY_INDEX])) == 1;
            filter.isFlaggedOnly = cursor.getInt(cursor.getColumnIndex(FLAGGED_ONLY_KEYS[DB_KEY_INDEX])) == 1;
            filter.isArchivedOnly = cursor.getInt(cursor.getColumnIndex(ARCHIVED_ONLY_KEYS[DB_KEY_INDEX])) == 1;

            //
            // Extract comma separated string of types
            //

            int typesIndex = cursor.getColumnIndex(TYPES_KEYS[DB_KEY_INDEX]);
            // SQL NULL and an empty string mean different things here. NULL gives a null list,
            // which allows every type. An empty string splits to an empty list, which allows none.
            // The isNull check must come first because the split helper never returns null.
            if (cursor.isNull(typesIndex))
            {
                filter.theseTypesOnlyList = null;
            }
            else
            {
                String commaSeparatedTypes = cursor.getString(cursor.getColumnIndex(TYPES_KEYS[DB_KEY_INDEX]));
                filter.theseTypesOnlyList = commaSeparatedStringToArrayList(commaSeparatedTypes);
            }

            //
            // Extract comma separated string of courses
            //

            int coursesIndex = cursor.getColumnIndex(COURSES_KEYS[DB_KEY_INDEX]);
            if (cursor.isNull(coursesIndex))
            {
                filter.theseCoursesOnlyList = null;
            }
            else
            {
                String commaSeparatedCourses = cursor.getString(cursor.getColumnIndex(COURSES_KEYS[DB_KEY_INDEX]));
                filter.theseCoursesOnlyList = commaSeparatedStringToArrayList(commaSeparatedCourses);
            }

            //
            // Extract the person ID
            //

            filter.personId = cursor.getString(cursor.getColumnIndex(PERSON_ID_KEYS[DB_KEY_INDEX]));

        }
        return filter;
    }

    //endregion

    //region Filter query methods.

    public boolean isTypeAllowed(NotificationType notificationType)
    {
        // a null type list implies that all types are allowed
        return theseTypesOnlyList == null || theseTypesOnlyList.contains(notificationType.jsonKey);
    }

    /**
     * The identifier is compared through toString(), so stored course ids must match that text
     * form.
     */
    public boolean isCourseAllowed(EPSection section)
    {
        // a null course list implies that all courses are allowed
        return theseCoursesOnlyList == null || theseCoursesOnlyList.contains(section.identifier.toString());
    }

    /**
     * Only the counts are compared; which type keys are in the list is not checked.
     */
    public boolean areAllTypesAllowed()
    {
        // true if the filter holds as many types as there are filterable notification types.
        // If no filtering is applied at all, then all types are implicitly allowed.

        return theseTypesOnlyList == null || theseTypesOnlyList.size() == NotificationType.getNotificationTypesForFilter().size();

    }

    public boolean areNoTypesAllowed()
    {
        return (theseTypesOnlyList != null && theseTypesOnlyList.isEmpty());
    }

    public boolean areAllCoursesAllowed()
    {
        // true if the filter holds as many courses as there are sections in the person's program.
        // If no filtering is applied at all, then all courses are implicitly allowed.

        boolean areAllCoursesAllowed = true;

        // if theseCoursesOnlyList is null then courses aren't filtered and this will automatically be true above
        if (theseCoursesOnlyList != null)
        {
            EPDBHelper helper = EPApplication.dbHelper();

            // This reaches the database on every call, and isFilterAll, isFilterUnread and
            // isFilterFlagged each call it.
            EPPerson loginUser = helper.getPersonForIdentifier(this.personId);

            EPProgram loginUserProgram = helper.getProgramForPerson(loginUser);

            //
            // get all current courses in the user's current program
            //

            ArrayList<EPSection> currentCourses = helper.getAllSectionsForProgram(loginUserProgram);

            // When a course list is set and the program has no section list, the result is false.
            areAllCoursesAllowed = (currentCourses != null && theseCoursesOnlyList.size() == currentCourses.size());
        }

        return areAllCoursesAllowed;
    }

    public boolean areNoCoursesAllowed()
    {
        return (theseCoursesOnlyList != null && theseCoursesOnlyList.isEmpty());
    }

    public boolean isFilterAll()
    {
        return areAllCoursesAllowed() && areAllTypesAllowed() && !this.isUnreadOnly && !this.isFlaggedOnly && !this.isArchivedOnly;
    }

    public boolean isFilterUnread()
    {
        return areAllCoursesAllowed() && areAllTypesAllowed() && this.isUnreadOnly && !this.isFlaggedOnly && !this.isArchivedOnly;
    }

    public boolean isFilterFlagged()
    {
        return areAllCoursesAllowed() && areAllTypesAllowed() && !this.isUnreadOnly && this.isFlaggedOnly && !this.isArchivedOnly;
    }

    //endregion

    //region Main db methods

    public static String getColumnNames()
    {
        StringBuilder builder = new StringBuilder();
        // Reads look columns up by name, so the order here does not matter. Unlike
        // getContentValues, this list includes the primary key.
        builder.append(EPSettingsNotificationFilter.PRIMARY_KEY).append(LIST_DELIMITER);
        builder.append(UNREAD_ONLY_KEYS[DB_KEY_INDEX]).append(LIST_DELIMITER);
        builder.append(FLAGGED_ONLY_KEYS[DB_KEY_INDEX]).append(LIST_DELIMITER);
        builder.append(ARCHIVED_ONLY_KEYS[DB_KEY_INDEX]).append(LIST_DELIMITER);
        builder.append(COURSES_KEYS[DB_KEY_INDEX]).append(LIST_DELIMITER);
        builder.append(TYPES_KEYS[DB_KEY_INDEX]).append(LIST_DELIMITER);
        builder.append(PERSON_ID_KEYS[DB_KEY_INDEX]);

        return builder.toString();
    }

    public ContentValues getContentValues()
    {
        // The primary key is not put here, so insert lets the database assign it and update never
        // changes it.
        ContentValues cv = new ContentValues();

        cv.put(UNREAD_ONLY_KEYS[DB_KEY_INDEX], this.isUnreadOnly);
        cv.put(FLAGGED_ONLY_KEYS[DB_KEY_INDEX], this.isFlaggedOnly);
        cv.put(ARCHIVED_ONLY_KEYS[DB_KEY_INDEX], this.isArchivedOnly);

        //
        // Insert comma separated string of courses
        //

        if (theseCoursesOnlyList != null)
        {
            // An empty list is stored as "", which reads back as an empty list, not null.
            String commaSeparatedCourses = TextUtils.join(",", theseCoursesOnlyList);
            cv.put(COURSES_KEYS[DB_KEY_INDEX], commaSeparatedCourses);
        }
        else
        {
            cv.putNull(COURSES_KEYS[DB_KEY_INDEX]);
        }

        //
        // Insert comma separated string of types
        //

        if (theseTypesOnlyList != null )
        {
            String commaSeparatedTypes = TextUtils.join(",", theseTypesOnlyList);
            cv.put(TYPES_KEYS[DB_KEY_INDEX], commaSeparatedTypes);
        }
        else
        {
            cv.putNull(TYPES_KEYS[DB_KEY_INDEX]);
        }

        //
        // Insert Person ID
        //

        if (this.personId != null){
            cv.put(PERSON_ID_KEYS[DB_KEY_INDEX], this.personId);
        }

        return cv;
    }
    //endregion

    //endregion


    /**
     * Gets a map of URL parameters for requesting a filtered list of notifications.
     *
     * @return a map containing URL parameters
     */
    public HashMap<String, String> getUrlParams()
    {
        HashMap<String, String> filterParams = new HashMap<String, String>();

        filterParams.put(ARCHIVED_ONLY_KEYS[URL_PARAM_KEY_INDEX], Boolean.toString(isArchivedOnly));

        if (isUnreadOnly)
        {
            // The URL parameter inverts this flag: unread-only is sent as read=false, while
            // flagged-only is sent as flagged=true. Unset flags are left out, but archive is
            // always sent as "true" or "false".
            filterParams.put(UNREAD_ONLY_KEYS[URL_PARAM_KEY_INDEX], "false");
        }

        if (isFlaggedOnly)
        {
            filterParams.put(FLAGGED_ONLY_KEYS[URL_PARAM_KEY_INDEX], "true");
        }

        if (theseTypesOnlyList != null)
        {
            // An empty list joins to an empty string, and the parameter is still sent.
            String commaSeparatedTypes = Joiner.on(",").join(theseTypesOnlyList);
            filterParams.put(TYPES_KEYS[URL_PARAM_KEY_INDEX], commaSeparatedTypes);
        }

        if (theseCoursesOnlyList != null)
        {
            String commaSeparatedCourses = Joiner.on(",").join(theseCoursesOnlyList);
            filterParams.put(COURSES_KEYS[URL_PARAM_KEY_INDEX], commaSeparatedCourses);
        }

        return filterParams;
    }

    //
    // Utility functions
    //

    public static ArrayList<String> commaSeparatedStringToArrayList(String commaSeparatedString)
    {
        // A null input returns an empty list, never null. "a,b" gives ["a", "b"]; "" gives [].
        ArrayList<String> list = new ArrayList<String>();
        if (commaSeparatedString != null){
            // Separate string by delimiter
            String[] stringAsArray = TextUtils.split(commaSeparatedString,EPSettingsNotificationFilter.LIST_DELIMITER);
            for (int i = 0; i < stringAsArray.length; i++) {
                // Add to list
                list.add(stringAsArray[i]);
            }
        }
        return list;
    }

    /**
     * Gets the where clause for a notification filter.
     *
     * @param author The name of the notification author to include (or null if all authors should be included).
     * @return The SQL where clause to use.
     */
    public String getWhereClause(String author)
    {
        String whereClause;

        // if there are no courses or no types allowed then return a where clause that doesn't match anything
        if (this.areNoCoursesAllowed() || this.areNoTypesAllowed())
        {
            // Every fragment begins with " AND ", so callers append it to an existing WHERE
            // clause. This one matches no row when a list is present but empty.
            whereClause = " AND _id = -1";

        }else {
            StringBuilder whereClauseBuilder = new StringBuilder();

            // The archived column is always constrained. With isArchivedOnly false, only
            // unarchived notifications match, not all of them.
            String isArchiveOnlyAsString = (this.isArchivedOnly == true) ?  "1" : "0";
            whereClauseBuilder.append(" AND ");
            whereClauseBuilder.append(EPNotification.ARCHIVED_KEYS[DB_KEY_INDEX] + " = " + isArchiveOnlyAsString);

            if (this.isUnreadOnly) {
                whereClauseBuilder.append(" AND ");
                whereClauseBuilder.append(EPNotification.READ_KEYS[DB_KEY_INDEX] + " = 0");
            }

            if (this.isFlaggedOnly) {
                whereClauseBuilder.append(" AND ");
                whereClauseBuilder.append(EPNotification.FLAGGED_KEYS[DB_KEY_INDEX] + " = 1");
            }

            if (this.theseTypesOnlyList != null) {
                whereClauseBuilder.append(" AND ");
                whereClauseBuilder.append("(");
                // The list cannot be empty here, because areNoTypesAllowed() already handled that
                // case, so get(0) is safe. For types ["a", "b"] this appends " AND (type column =
                // 'a' OR type column = 'b')".
                whereClauseBuilder.append(EPNotification.TYPE_KEYS[DB_KEY_INDEX] + " = '" + quoteLiteral(theseTypesOnlyList.get(0)) + "'");
                for (int i = 1; i < this.theseTypesOnlyList.size(); i++) {
                    whereClauseBuilder.append(" OR " + EPNotification.TYPE_KEYS[DB_KEY_INDEX] + " = '" + quoteLiteral(theseTypesOnlyList.get(i)) + "'");
                }
                whereClauseBuilder.append(")");
            }

            if (this.theseCoursesOnlyList != null) {
                whereClauseBuilder.append(" AND ");
                whereClauseBuilder.append("(");
                whereClauseBuilder.append(EPNotification.SECTION_KEYS[DB_KEY_INDEX] + " = '" + quoteLiteral(theseCoursesOnlyList.get(0)) + "'");
                for (int i = 1; i < this.theseCoursesOnlyList.size(); i++) {
                    whereClauseBuilder.append(" OR " + EPNotification.SECTION_KEYS[DB_KEY_INDEX] + " = '" + quoteLiteral(theseCoursesOnlyList.get(i)) + "'");
                }
                whereClauseBuilder.append(")");
            }

            if (author != null) {
                whereClauseBuilder.append(" AND ");
                // escape single quotes so the name stays inside the SQL string literal
                whereClauseBuilder.append(EPNotification.AUTHOR_KEYS[DB_KEY_INDEX] + " = '" + author.replace("'", "''") + "'");
            }

            whereClause = whereClauseBuilder.toString();
        }
        return whereClause;
    }

    // escape single quotes so the value stays inside the SQL string literal
    private static String quoteLiteral(String value)
    {
        // String.valueOf turns a null entry into the text "null" instead of throwing. For O'Neil
        // it returns O''Neil.
        return String.valueOf(value).replace("'", "''");
    }


}
