package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.objectmodel.EPNotification;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSettings;
import com.qualcomm.qlearn.objectmodel.EPSettingsNotificationFilter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPNotificationManager {

    public static final String MARK_ALL_NOTIFICATIONS_READ_COMPLETED = "mark_all_notifications_read_completed";
    public static final String MARK_ALL_NOTIFICATIONS_READ_STARTED = "mark_all_notifications_read_started";

    private static final String TAG = EPNotificationManager.class.getSimpleName();
    private static EPNotificationManager instance;
    /**
     * Used both as the cap on stored rows and as the page size for one history request.
     */
    private static final int HISTORY_LIMIT = 2000;  // limit number of downloaded historical notifications to this many
    private static final int DOWNLOAD_LIMIT = 200;
    /**
     * Listeners get an UPDATED callback once every this many rows written during a download.
     */
    private static final int NOTIFY_LISTENER_FREQUENCY = 20;

    private int badgeCount = 0;
    private boolean isMarkingNotificationsRead = false;
    private Vector<EPNotificationManagerListener> notificationListeners = new Vector<EPNotificationManagerListener>();
    private NotificationLoadingStatus loadingOlderStatus = NotificationLoadingStatus.NOT_LOADING;
    private NotificationLoadingStatus downloadingChangesStatus = NotificationLoadingStatus.NOT_LOADING;

    /**
     * Listeners receive no value with a callback. They read the current status through the two
     * getters.
     */
    public enum NotificationLoadingStatus {
        NOT_LOADING,
        LOADING_NOTIFICATIONS_STARTED,
        LOADING_NOTIFICATIONS_UPDATED,
        LOADED_NOTIFICATIONS_COMPLETED,
        LOADING_NOTIFICATIONS_FAILED,
        EXCEEDED_DOWNLOAD_LIMIT
    }

    private EPNotificationManager() {

    }

    public static EPNotificationManager getInstance() {
        if (instance == null) {
            instance = new EPNotificationManager();
        }

        return instance;
    }

    /***
     * updateBadgeCount - from server
     */
    public void updateBadgeCount() {

        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    EPSettingsNotificationFilter notificationFilter = getNotificationFilterForLoginUser();
                    if (notificationFilter == null) return null;
                    boolean noCourses = notificationFilter.areNoCoursesAllowed();
                    boolean noTypes = notificationFilter.areNoTypesAllowed();
                    // A filter that allows no courses or no types can match nothing, so the badge
                    // is zeroed without a network call, and the badge is told.
                    if (noCourses || noTypes) {
                        badgeCount = 0;
                        EPApplication.getAppContext().sendBroadcast(new Intent(AppConstants.INTENT_BADGE_UPDATED));
                    } else {
                        Uri.Builder uriBuilder = new Uri.Builder();
                        uriBuilder.scheme("https")
                                .authority(AppConstants.getApiHost())
                                .appendPath("api")
                                .appendPath("notifications")
                                .appendPath("count")
                                .appendPath("unread");
                        HashMap<String,String> filterMap = notificationFilter.getUrlParams();
                        for (String key : filterMap.keySet()) {
                            String value = filterMap.get(key);
                            uriBuilder.appendQueryParameter(key, value);
                        }
                        Uri uri = uriBuilder.build();
                        String path = uri.toString();
                        EPLog.i(TAG, path);


                        EPNetworkUtility eu = new EPNetworkUtility();
                        String jsonString = eu.getHttpConnectionGetMethod(path);
                        if (jsonString != null) {
                            try {
                                JSONObject json = new JSONObject(jsonString);
                                badgeCount = json.getInt("count");

                                /* force a badge update */
                                Context context = EPApplication.getAppContext();
                                // The broadcast is sent only after a count parses. On failure the
                                // previous badgeCount stays.
                                context.sendBroadcast(new Intent(AppConstants.INTENT_BADGE_UPDATED));

                            } catch (JSONException jsonException) {
                                EPLog.e(TAG, "Error getting badgeCount");
                            }
                        }
                    }
                } catch (EPPerson.InvalidPersonException e) {
                    EPLog.e(TAG, "User doesn't exist at this point.  Update badge count didn't fire.");
                }
                return null;
            }
        }.execute();
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void syncNotifications(boolean calledFromService) {
        // The service path runs the three steps on the caller's thread. Otherwise they run on a
        // new background thread. In both cases they run in this order, each blocking on the
        // network.
        if (calledFromService) {
            loadOlderNotifications();
            downloadChangesFromServer();
            updateLocalChangesToServer();
        } else {
            // A new thread is started on each call. Repeated calls are limited only by the status
            // guards in the two download methods.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadOlderNotifications();
                    downloadChangesFromServer();
                    updateLocalChangesToServer();
                }
            }).start();
        }
    }

    public void loadOlderNotifications() {
        // Only NOT_LOADING, LOADING_NOTIFICATIONS_UPDATED and LOADING_NOTIFICATIONS_FAILED let
        // another history page load. After COMPLETED or EXCEEDED_DOWNLOAD_LIMIT, nothing more
        // loads until logout() resets the status.
        synchronized (this) {
            if (loadingOlderStatus == NotificationLoadingStatus.LOADING_NOTIFICATIONS_STARTED ||
                    loadingOlderStatus == NotificationLoadingStatus.LOADED_NOTIFICATIONS_COMPLETED ||
                    loadingOlderStatus == NotificationLoadingStatus.EXCEEDED_DOWNLOAD_LIMIT)
                return;

            setLoadingOlderStatus(NotificationLoadingStatus.LOADING_NOTIFICATIONS_STARTED);
        }
        if (!EPNetworkUtility.networkAvailable()) {
            setLoadingOlderStatus(NotificationLoadingStatus.LOADING_NOTIFICATIONS_FAILED);
        } else {
            EPPerson loginPerson = EPApplication.dbHelper().getLoginUser();
            long downloadCount = getNotificationDownloadedCountForUser(loginPerson);
            // The count is taken before the page is fetched, and the page size is also
            // HISTORY_LIMIT. With 1999 rows stored, up to 2000 more can arrive, so the stored
            // total can pass the limit by up to one page.
            if (downloadCount > HISTORY_LIMIT) {
                setLoadingOlderStatus(NotificationLoadingStatus.EXCEEDED_DOWNLOAD_LIMIT);
            } else {
                EPNotification oldest = getOldestNotificationDownloadedForUser(loginPerson);
                EPSettingsNotificationFilter filter = EPSettingsNotificationFilter.filterForAllNotifications();
                // Pages backwards: the oldest stored notification is sent as "before". With no
                // login person, oldest is null and no "before" is sent.
                this.downloadNotifications(oldest, null, HISTORY_LIMIT, filter, NOTIFY_LISTENER_FREQUENCY, false, null);
            }
        }
    }

    public void downloadChangesFromServer() {
        synchronized (this) {
            if (downloadingChangesStatus == NotificationLoadingStatus.LOADING_NOTIFICATIONS_STARTED)
                return;

            setDownloadingChangesStatus(NotificationLoadingStatus.LOADING_NOTIFICATIONS_STARTED);
        }
        if (!EPNetworkUtility.networkAvailable()) {
            setDownloadingChangesStatus(NotificationLoadingStatus.LOADING_NOTIFICATIONS_FAILED);
        } else {
            EPSettingsNotificationFilter notificationFilter = EPSettingsNotificationFilter.filterForAllNotifications();
            EPPerson loginPerson = EPApplication.dbHelper().getLoginUser();
            Long lastUpdatedTimeOfNotification = getLastSyncTimeForUser(loginPerson);
            // No before/after is sent, only sinceUpdated, which is built from the newest updated
            // timestamp stored for the user. Unlike the history load, this runs again on every
            // sync unless one is already started.
            this.downloadNotifications(null, null, DOWNLOAD_LIMIT, notificationFilter, NOTIFY_LISTENER_FREQUENCY, true, lastUpdatedTimeOfNotification);
        }
    }

    public void updateLocalChangesToServer() {

        if (EPNetworkUtility.networkAvailable()) {
            EPPerson profile = EPProfileManager.personForLoginUser();
            if (profile == null) {
                return;
            }
            Cursor cursor = this.cursorForModifiedNotificationsForUser(profile);

            if ((cursor == null)||(!cursor.moveToFirst())) {
                return;
            }

            do {
                EPNotification notification = EPNotification.notificationFromCursorAtPosition(cursor, cursor.getPosition());
                notification.syncUnsavedChangesToServer();

            } while (cursor.moveToNext());

            cursor.close();
        }
    }

    public void logout() {
        // Resetting both statuses lets the next user's sync start from scratch, including history
        // that was marked COMPLETED or EXCEEDED_DOWNLOAD_LIMIT.
        downloadingChangesStatus = NotificationLoadingStatus.NOT_LOADING;
        loadingOlderStatus = NotificationLoadingStatus.NOT_LOADING;
    }

    public void markAllNotificationsAsRead() {
        // This flag prevents overlapping runs. It is reset on the early return below and in
        // onPostExecute, so each path that sets it also clears it.
        if (isMarkingNotificationsRead) {
            // markAllNotificationsRead is already running, return
            return;
        }
        isMarkingNotificationsRead = true;
        EPPerson loginUser = EPProfileManager.personForLoginUser();
        if(loginUser == null){
            isMarkingNotificationsRead = false;
            return;
        }
        MarkAllNotificationsAsReadAsyncTask markAllNotificationsAsReadAsyncTask
                = new MarkAllNotificationsAsReadAsyncTask(loginUser);
        // AsyncTask.execute() must be called from the main thread, and onPreExecute runs there
        // before the background work.
        markAllNotificationsAsReadAsyncTask.execute();
    }

    /* Notification Listeners */
    public void registerNotificationListener(EPNotificationManagerListener listener) {
        if (listener != null) {
            this.notificationListeners.add(listener);
        }
    }

    public void unregisterNotificationListener(EPNotificationManagerListener listener) {
        if (listener != null) {
            this.notificationListeners.remove(listener);
        }
    }

    /* status getters and setters */
    public NotificationLoadingStatus getDownloadingChangesStatus() {
        return downloadingChangesStatus;
    }

    private void setDownloadingChangesStatus(NotificationLoadingStatus status) {
        this.downloadingChangesStatus = status;
        for (EPNotificationManagerListener listener : new Vector<EPNotificationManagerListener>(this.notificationListeners)) {
            listener.onDownloadingNotificationChangesStatusChanged();
        }
    }

    public NotificationLoadingStatus getLoadingOlderStatus() {
        return loadingOlderStatus;
    }

    private void setLoadingOlderStatus(NotificationLoadingStatus status) {
        this.loadingOlderStatus = status;
        for (EPNotificationManagerListener listener : new Vector<EPNotificationManagerListener>(this.notificationListeners)) {
            listener.onLoadingOlderNotificationsStatusChanged();
        }
    }

    private EPNotification getOldestNotificationDownloadedForUser(EPPerson loginPerson) {
        if (loginPerson == null) return null;
        Cursor cursor = cursorForAllNotificationsForUser(loginPerson);
        // The cursor is sorted by creation time, newest first, so its last row is the oldest
        // notification.
        EPNotification oldestNotification = EPNotification.notificationFromCursorAtPosition(
                cursor, cursor.getCount() - 1);
        if (cursor != null && !cursor.isClosed()) cursor.close();

        return oldestNotification;
    }

    private Long getLastSyncTimeForUser(EPPerson loginPerson) {
        if (loginPerson == null) return null;

        SQLiteDatabase db = EPApplication.dbHelper().getReadableDatabase();
        // MAX is an aggregate, so the query returns one row even when the user owns no
        // notifications.
        String sql = "SELECT MAX(" + EPNotification.UPDATED_KEYS[0] + ") FROM ZEPNOTIFICATION "
                + "WHERE " + EPNotification.OWNER_KEYS[0] + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{loginPerson.identifier});
        Long lastUpdatedTime = null;
        if (cursor != null && cursor.moveToFirst()) lastUpdatedTime = cursor.getLong(0);
        if (cursor != null && !cursor.isClosed()) cursor.close();

        return lastUpdatedTime;
    }

    /**
     * Queries
     * */
    public Cursor cursorForModifiedNotificationsForUser(EPPerson profile) {
        SQLiteDatabase db = EPApplication.dbHelper().getReadableDatabase();
        // Selects rows with any of the read, flagged or archived changed flags set. The caller
        // must close the returned cursor.
        String sql = "SELECT " + EPNotification.getColumnNames() + " FROM ZEPNOTIFICATION WHERE " + EPNotification.OWNER_KEYS[0]
                + " = ? AND (" + EPNotification.READ_CHANGED_KEYS[0] + " = 1 OR " + EPNotification.FLAGGED_CHANGED_KEYS[0] + " = 1 OR "
                + EPNotification.ARCHIVED_CHANGED_KEYS[0] + " = 1)";
        Cursor cursor = db.rawQuery(sql, new String[] {profile.identifier});

        return cursor;
    }

    /**
     * Newest first. The caller owns and must close the returned cursor.
     */
    public Cursor cursorForAllNotificationsForUser(EPPerson profile) {
        SQLiteDatabase db = EPApplication.dbHelper().getReadableDatabase();
        String sql = "SELECT " + EPNotification.getColumnNames() + " FROM ZEPNOTIFICATION WHERE " + EPNotification.OWNER_KEYS[0]
                + " = ? ORDER BY " + EPNotification.CREATED_KEYS[0] + " DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{profile.identifier});

        return cursor;
    }

    /**
     * The filter's where clause is appended after the owner condition, so only rows matching the
     * user's notification filter are returned.
     */
    public Cursor cursorAfterApplyingFilterForUser(EPPerson profile, String author) {
        EPSettingsNotificationFilter filter = null;
        try {
            filter = profile.getSettings().getNotificationFilter();
        } catch (EPPerson.InvalidPersonException e) {
            e.printStackTrace();
            return null;
        }
        String queryNotifications = filter.getWhereClause(author);
        String sql = "SELECT " + EPNotification.getColumnNames() + " FROM ZEPNOTIFICATION WHERE " + EPNotification.OWNER_KEYS[0]
                + " = ? " + queryNotifications + " ORDER BY " + EPNotification.CREATED_KEYS[0] + " DESC";

        SQLiteDatabase db = EPApplication.dbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] {profile.identifier});

        return cursor;
    }

    private long getNotificationDownloadedCountForUser(EPPerson loginPerson) {
        // A missing login person counts as zero stored rows, so the history limit check passes.
        if (loginPerson == null) return 0;
        SQLiteDatabase db = EPApplication.dbHelper().getReadableDatabase();
        long numEntries = DatabaseUtils.queryNumEntries(
                db,
                "ZEPNOTIFICATION",
                EPNotification.OWNER_KEYS[0] + " = ?",
                new String[] {loginPerson.identifier}
        );
        return numEntries;
    }

    public long unreadNotificationCountFromAuthor(String author) {
        EPPerson loginPerson = EPProfileManager.personForLoginUser();
        // Returns 0 without querying when there is no login person or no author.
        if ((loginPerson == null)||(author == null)) {
            return 0;
        }

        SQLiteDatabase db = EPApplication.dbHelper().getReadableDatabase();
        long numEntries = DatabaseUtils.queryNumEntries(
                db,
                "ZEPNOTIFICATION",
                EPNotification.OWNER_KEYS[0] + " = ? AND "
                        + EPNotification.AUTHOR_KEYS[0] + " = ? AND "
                        + EPNotification.READ_KEYS[0] + " = 0",
                new String[] {loginPerson.identifier, author}
        );

        return numEntries;
    }

    /*
    Queries the settings filter for the login user
     */
    public  EPSettingsNotificationFilter getNotificationFilterForLoginUser()
            throws EPPerson.InvalidPersonException {
        EPPerson loginPerson = EPProfileManager.personForLoginUser();
        if (loginPerson == null) return null;
        EPSettings loginSettings = loginPerson.getSettings();
        return loginSettings.getNotificationFilter();
    }

    /*
        Notification loading and syncing
    */
    private void downloadNotifications(
            EPNotification before,
            EPNotification after,
            int limit,
            EPSettingsNotificationFilter filter,
            int dbUpdateFreq,
            boolean sync,
            Long lastUpdatedTimeOfNotification
    ) {

        // start the process, note that we are loading
        setStatus(NotificationLoadingStatus.LOADING_NOTIFICATIONS_STARTED, sync);

        // get the url for the request
        String urlPath = getUrlPathFromParameters(before, after, limit, filter, lastUpdatedTimeOfNotification);

        // make the request to the API to get notifications
        JSONArray jsonArray = getResultForPath(urlPath);
        if (jsonArray == null) {
            setStatus(NotificationLoadingStatus.LOADING_NOTIFICATIONS_FAILED, sync);
            return;
        }

        // ensure the person exists
        EPPerson person = EPApplication.dbHelper().getLoginUser();
        if (person == null) {
            setStatus(NotificationLoadingStatus.LOADING_NOTIFICATIONS_FAILED, sync);
            return;
        }

        // update the database with the notifications we downloaded
        updateDBWithDownloadedNotificationsForUser(jsonArray, person, dbUpdateFreq, sync);

        // pick the correct loading status dependent on the JSONArray length
        boolean complete = (jsonArray.length() < limit);
        // A page shorter than the limit means the server has nothing further. With limit 200, 150
        // rows gives COMPLETED, while exactly 200 gives UPDATED because more may remain.
        if (complete) {
            setStatus(NotificationLoadingStatus.LOADED_NOTIFICATIONS_COMPLETED, sync);
        } else {
            setStatus(NotificationLoadingStatus.LOADING_NOTIFICATIONS_UPDATED, sync);
        }
    }

    /**
     * sync = true drives downloadingChangesStatus and false drives loadingOlderStatus. Both guards
     * and both listener callbacks depend on this routing.
     */
    private void setStatus(NotificationLoadingStatus status, boolean sync) {
        if (sync) {
            setDownloadingChangesStatus(status);
        } else {
            setLoadingOlderStatus(status);
        }
    }

    private String getUrlPathFromParameters(
            EPNotification before,
            EPNotification after,
            Integer limit,
            EPSettingsNotificationFilter filter,
            Long lastUpdatedTimeOfNotification
    ) {
        // create the URL with all of its components
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority(AppConstants.getApiHost())
                .appendPath("api")
                .appendPath("notifications");

        // add before and after parameters
        HashMap<String,String> beforeAndAfter = getBeforeAfterQueryParams(before, after);
        Iterator<String> iterator = beforeAndAfter.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            String value = beforeAndAfter.get(key);
            uriBuilder.appendQueryParameter(key, value);
        }

        // add filter parameters
        HashMap<String,String> filterMap = filter.getUrlParams();
        iterator = filterMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = filterMap.get(key);
            uriBuilder.appendQueryParameter(key, value);
        }

        // add limit parameter
        if (limit != null) uriBuilder.appendQueryParameter("limit", limit.toString());

        // add last updated time parameter
        if (lastUpdatedTimeOfNotification != null) {
            String formatted = EPHelper.convertLongToFormattedDate(
                    "yyyy-MM-dd'T'HH:mm:ssZ", lastUpdatedTimeOfNotification);
            uriBuilder.appendQueryParameter("sinceUpdated", formatted);
        }

        Uri uri = uriBuilder.build();
        String urlPath = uri.toString();
        EPLog.v(TAG, urlPath);
        return urlPath;
    }

    /* build the before and after query parameters */
    private HashMap<String,String>getBeforeAfterQueryParams(EPNotification before, EPNotification after)
    {
        HashMap<String,String> beforeAfterMap = new HashMap<String,String>();

        if (before != null) {
            beforeAfterMap.put("before", before.identifier);
        }

        if (after != null) {
            beforeAfterMap.put("after", after.identifier);
        }

        return beforeAfterMap;
    }

    private JSONArray getResultForPath(String urlPath) {
        EPNetworkUtility nu = new EPNetworkUtility();
        String responseBody = nu.getHttpConnectionGetMethod(urlPath);
        if (responseBody == null) {
            EPLog.i(TAG, "responseBody from " + urlPath + " was null");
            return null;
        } else {
            EPLog.i(TAG, responseBody);
        }

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(responseBody);
        } catch (JSONException e) {
            EPLog.e(TAG, "Error creating JSONArray");
            return null;
        }
        return jsonArray;
    }

    private void updateDBWithDownloadedNotificationsForUser(
            JSONArray jsonArray,
            EPPerson person,
            int notifyListenerFrequency,
            boolean sync
    ) {

        // create a new notification from the json object and write it to the DB
        EPDBHelper db = EPApplication.dbHelper();
        int arrayLength = jsonArray.length();
        for (int i = 0; i < arrayLength; i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                EPNotification notification = EPNotification.notificationWithJSONObject(json);
                // Rows from the server carry no pending local edits. Clearing these flags keeps
                // them out of cursorForModifiedNotificationsForUser, so they are not pushed back.
                notification.archivedChanged = false;
                notification.readChanged = false;
                notification.flaggedChanged = false;
                db.insertOrUpdateNotification(notification, person);
            } catch (JSONException e) {
                EPLog.e(TAG,"Error getting JSONObject");
            }

            // Progress is reported at i = 20, 40, … and never for the first item. A 200-item page
            // fires 9 UPDATED callbacks (20 through 180), and the caller then sets the final
            // status.
            if (i == 0) continue;
            if ((i % notifyListenerFrequency) == 0) {
                setStatus(NotificationLoadingStatus.LOADING_NOTIFICATIONS_UPDATED, sync);
            }
        }
    }

    /**
     * MarkAllNotificationsAsReadAsyncTask updates each unread notification in
     * the server, and then locally.
     */
    private class MarkAllNotificationsAsReadAsyncTask extends AsyncTask<Void,Void,Void> {
        private EPPerson user;

        MarkAllNotificationsAsReadAsyncTask(EPPerson user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Intent allNotificationsReadIntent = new Intent(MARK_ALL_NOTIFICATIONS_READ_STARTED);
            EPApplication.getAppContext().sendBroadcast(allNotificationsReadIntent);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // get the notifications matching the user's filter
            Cursor cursor = cursorAfterApplyingFilterForUser(user, null);
            // An empty result still closes the cursor, and onPostExecute still runs and clears the
            // running flag.
            if ((cursor == null) || (!cursor.moveToFirst())) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            do {
                EPNotification notification = EPNotification.notificationFromCursorAtPosition(cursor, cursor.getPosition());

                if (!notification.read) {
                    // mark notification "read" locally
                    notification.read = true;
                    // Set before the server call so the row still counts as modified if the call
                    // fails. updateLocalChangesToServer then picks it up on a later sync.
                    notification.readChanged = true;

                    // mark notification "read" on server
                    String urlPathRoot = AppConstants.getApiBaseUrl() + "/notifications/";
                    String url = urlPathRoot + notification.identifier + "/read";

                    JSONObject messageJSON = new JSONObject();
                    try {
                        messageJSON.put("read", notification.read);
                    } catch (JSONException e) {
                    }
                    EPNetworkUtility eu = new EPNetworkUtility();
                    String serverResponse = eu.getHttpConnectionPutMethod(url, messageJSON);

                    try {
                        if (serverResponse == null) {
                            throw new JSONException("No response");
                        }
                        JSONObject responseAsJSONObject = new JSONObject(serverResponse);
                        if (responseAsJSONObject.has("error")) {
                            EPLog.e(TAG, url);
                            EPLog.e(TAG, "response error:" + responseAsJSONObject.get("error"));
                        } else {
                            // Cleared only when the reply parses as JSON and has no "error" key. A
                            // null or unparsable reply leaves readChanged true. The row is written
                            // locally either way.
                            notification.readChanged = false;
                        }
                    } catch(JSONException e) {
                        EPLog.e(TAG, "JSONException parsing response: " + serverResponse);
                    }

                    // update database
                    EPApplication.dbHelper().updateNotification(notification, user);
                }
            } while (cursor.moveToNext());

            // be a good db citizen, close the cursor
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // broadcast the fact we just finished marking notifications read
            Intent allNotificationsReadIntent = new Intent(MARK_ALL_NOTIFICATIONS_READ_COMPLETED);
            EPApplication.getAppContext().sendBroadcast(allNotificationsReadIntent);

            // Cleared on the main thread after the completion broadcast, so a new request is
            // accepted only after listeners have been told.
            isMarkingNotificationsRead = false;
        }
    }

    public interface EPNotificationManagerListener {
        public void onDownloadingNotificationChangesStatusChanged();
        public void onLoadingOlderNotificationsStatusChanged();
    }
}
