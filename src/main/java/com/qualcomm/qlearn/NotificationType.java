/*
 * Maps each notification type key string to its display data: a filter label, a display label, a
 * key and an icon. getNotificationTypesMap builds one map of fifteen entries on its first call and
 * reuses it after that. notificationTypeForJsonKey looks keys up in that map.
 * getNotificationTypesForFilter builds a fixed twelve-entry list from the same map objects. Both
 * caches are static and stay null until first use. The first call needs EPApplication's context to
 * be ready, because the icons are loaded from its resources.
 */
package com.qualcomm.qlearn;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NotificationType {

    /**
     * Each key below appears twice: as the jsonKey of one entry and as that entry's key in
     * notificationTypesMap.
     */
    public static final String NOTIFICATION_TYPE_ANNOUNCEMENT = "announcement";
    public static final String NOTIFICATION_TYPE_DISCUSSION_MESSAGE = "discussion";
    public static final String NOTIFICATION_TYPE_STUDY_GROUP_MESSAGE = "studygroup_discussion";
    public static final String NOTIFICATION_TYPE_INSTRUCTOR_MESSAGE = "instructor_message";
    public static final String NOTIFICATION_TYPE_STUDENT_MESSAGE = "student_message";
    public static final String NOTIFICATION_TYPE_GRADE = "grade";
    public static final String NOTIFICATION_TYPE_GRADE_COMMENT = "grade_comment";
    public static final String NOTIFICATION_TYPE_SUPPORT_MESSAGE = "support";
    public static final String NOTIFICATION_TYPE_DONE = "submission_processed";
    public static final String NOTIFICATION_TYPE_CONTENT_CHANGE = "content_change";
    public static final String NOTIFICATION_TYPE_BLOG = "blog";
    public static final String NOTIFICATION_TYPE_REMINDER = "reminder";
    public static final String NOTIFICATION_TYPE_MEETING_MESSAGE = "meeting";
    public static final String NOTIFICATION_TYPE_MODULE_UNLOCKED = "module_unlocked";

    /**
     * Key of the fallback entry that notificationTypeForJsonKey returns for any key the map does
     * not hold.
     */
    public static final String NOTIFICATION_TYPE_UNKNOWN = "type_unknown";


    /**
     * Label used in the filter list. Two types can share a label, as content_change and
     * module_unlocked both show "Course Change".
     */
    public String notificationFilterDisplayName;
    /**
     * Upper-case label. Several types share one, such as "DISCUSSION" for both discussion and
     * studygroup_discussion, and "GRADE" for grade and grade_comment.
     */
    public String notificationDisplayName;
    public String jsonKey;
    public Drawable typeImage;


    /**
     * Built by getNotificationTypesForFilter on its first call and returned unchanged on every
     * later call.
     */
    private static ArrayList<NotificationType> typesForFilterList = null;
    /**
     * A LinkedHashMap keeps the put order, so iterating the map follows the order of the puts
     * below, ending with the unknown entry.
     */
    private static LinkedHashMap<String, NotificationType> notificationTypesMap = null;


    public NotificationType(String notificationFilterDisplayName, String notificationDisplayName,
                            String jsonKey, Drawable typeImage) {

        this.notificationFilterDisplayName = notificationFilterDisplayName;
        this.notificationDisplayName = notificationDisplayName;
        this.jsonKey = jsonKey;
        this.typeImage = typeImage;
    }

    /**
     * Never returns null while the unknown entry is in the map. For example, "grade" returns the
     * Grade entry, while "poll" or null finds nothing and falls back to the Unknown entry.
     */
    public static NotificationType notificationTypeForJsonKey(String jsonKey) {
        NotificationType notificationType = getNotificationTypesMap().get(jsonKey);
        if (notificationType == null) {
            notificationType = getNotificationTypesMap().get(NOTIFICATION_TYPE_UNKNOWN);
        }
        return notificationType;
    }

    /**
     * Builds the map lazily on the first call and returns the same instance every time after.
     */
    public static LinkedHashMap<String, NotificationType> getNotificationTypesMap() {
        if (notificationTypesMap == null) {
            notificationTypesMap = new LinkedHashMap<String, NotificationType>();
            // Drawables are resolved once, here, and then held by the entries for as long as the
            // static map lives.
            Resources resources = EPApplication.getAppContext().getResources();
            NotificationType type1 = new NotificationType("Announcement", "ANNOUNCEMENT", NOTIFICATION_TYPE_ANNOUNCEMENT,
                    resources.getDrawable(R.drawable.notification_announcement));
            NotificationType type2 = new NotificationType("Discussion", "DISCUSSION", NOTIFICATION_TYPE_DISCUSSION_MESSAGE,
                    resources.getDrawable(R.drawable.notification_discuss));
            NotificationType type3 = new NotificationType("Study Group", "DISCUSSION", NOTIFICATION_TYPE_STUDY_GROUP_MESSAGE,
                    resources.getDrawable(R.drawable.notification_groupdiscussion));
            NotificationType type4 = new NotificationType("Instructor Message", "INSTRUCTOR", NOTIFICATION_TYPE_INSTRUCTOR_MESSAGE,
                    resources.getDrawable(R.drawable.notification_instructormessage));
            NotificationType type5 = new NotificationType("Student Message", "STUDENT", NOTIFICATION_TYPE_STUDENT_MESSAGE,
                    resources.getDrawable(R.drawable.notification_studentmessage));
            NotificationType type6 = new NotificationType("Grade", "GRADE", NOTIFICATION_TYPE_GRADE,
                    resources.getDrawable(R.drawable.notification_newgrade));
            NotificationType type7 = new NotificationType("Grade Comment", "GRADE", NOTIFICATION_TYPE_GRADE_COMMENT,
                    resources.getDrawable(R.drawable.notification_gradecomment));
            NotificationType type8 = new NotificationType("Support Case", "SUPPORT", NOTIFICATION_TYPE_SUPPORT_MESSAGE,
                    resources.getDrawable(R.drawable.notification_support));
            NotificationType type9 = new NotificationType("Done", "DONE", NOTIFICATION_TYPE_DONE,
                    resources.getDrawable(R.drawable.notification_done));
            NotificationType type10 = new NotificationType("Course Change", "COURSE CHANGE", NOTIFICATION_TYPE_CONTENT_CHANGE,
                    resources.getDrawable(R.drawable.notification_contentchange));
            NotificationType type11 = new NotificationType("Blog Posts", "BLOG", NOTIFICATION_TYPE_BLOG,
                    resources.getDrawable(R.drawable.notification_blog));
            NotificationType type12 = new NotificationType("Reminders", "REMINDER", NOTIFICATION_TYPE_REMINDER,
                    resources.getDrawable(R.drawable.notification_reminder));
            NotificationType type13 = new NotificationType("Meeting", "MEETING", NOTIFICATION_TYPE_MEETING_MESSAGE,
                    resources.getDrawable(R.drawable.notification_meeting));
            // module_unlocked reuses the content-change icon and filter label but has its own
            // display label, "COURSE".
            NotificationType type14 = new NotificationType("Course Change", "COURSE", NOTIFICATION_TYPE_MODULE_UNLOCKED,
                    resources.getDrawable(R.drawable.notification_contentchange));
            // The fallback entry uses the support icon.
            NotificationType type15 = new NotificationType("Unknown", "UNKNOWN", NOTIFICATION_TYPE_UNKNOWN,
                    resources.getDrawable(R.drawable.support_icon));


            // The put order sets the iteration order of the map.
            notificationTypesMap.put(NOTIFICATION_TYPE_ANNOUNCEMENT, type1);
            notificationTypesMap.put(NOTIFICATION_TYPE_DISCUSSION_MESSAGE, type2);
            notificationTypesMap.put(NOTIFICATION_TYPE_STUDY_GROUP_MESSAGE, type3);
            notificationTypesMap.put(NOTIFICATION_TYPE_INSTRUCTOR_MESSAGE, type4);
            notificationTypesMap.put(NOTIFICATION_TYPE_STUDENT_MESSAGE, type5);
            notificationTypesMap.put(NOTIFICATION_TYPE_GRADE, type6);
            notificationTypesMap.put(NOTIFICATION_TYPE_GRADE_COMMENT, type7);
            notificationTypesMap.put(NOTIFICATION_TYPE_SUPPORT_MESSAGE, type8);
            notificationTypesMap.put(NOTIFICATION_TYPE_DONE, type9);
            notificationTypesMap.put(NOTIFICATION_TYPE_CONTENT_CHANGE, type10);
            notificationTypesMap.put(NOTIFICATION_TYPE_BLOG, type11);
            notificationTypesMap.put(NOTIFICATION_TYPE_REMINDER, type12);
            notificationTypesMap.put(NOTIFICATION_TYPE_MEETING_MESSAGE, type13);
            notificationTypesMap.put(NOTIFICATION_TYPE_MODULE_UNLOCKED, type14);
            // The fallback in notificationTypeForJsonKey depends on this entry being present.
            notificationTypesMap.put(NOTIFICATION_TYPE_UNKNOWN, type15);

        }
        return notificationTypesMap;
    }


    /**
     * Holds twelve entries: every type except meeting, module_unlocked and unknown. These are the
     * same objects as in the map, not copies.
     */
    public static ArrayList<NotificationType> getNotificationTypesForFilter() {
        if (typesForFilterList == null) {
            typesForFilterList = new ArrayList<NotificationType>();
            LinkedHashMap<String, NotificationType> types = getNotificationTypesMap();
            // The add order is the order the filter list shows.
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_ANNOUNCEMENT));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_DISCUSSION_MESSAGE));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_STUDY_GROUP_MESSAGE));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_INSTRUCTOR_MESSAGE));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_STUDENT_MESSAGE));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_GRADE));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_GRADE_COMMENT));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_SUPPORT_MESSAGE));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_DONE));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_CONTENT_CHANGE));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_BLOG));
            typesForFilterList.add(types.get(NOTIFICATION_TYPE_REMINDER));
        }
        return typesForFilterList;
    }


}
