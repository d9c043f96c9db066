/*
 * Talks to the school zone endpoints of the server API: reads and writes the school mode schedule,
 * fetches per-person status for a section, and posts remote commands that force school mode on or
 * revoke it. Every request URL is the API base URL plus a path under /personas/schoolzone, and
 * results go back through ServiceCallback or the status callback rather than return values. A
 * section-wide command is one POST through the shared network utility, while a student list is
 * sent as one POST per student from an AsyncTask that reports once at the end. Both command paths
 * build their body with buildPolicyUpdateEvent.
 */
package com.qualcomm.qlearn.service;

import android.os.AsyncTask;

import com.fenrirel.edu.managementagent.EduDateUtils;
import com.fenrirel.edu.managementagent.EduUtils;
import com.fenrirel.edu.managementagent.RemoteCommand;
import com.fenrirel.edu.managementagent.data.CalendarRule;
import com.fenrirel.edu.managementagent.data.PersonaPolicy;
import com.fenrirel.edu.managementagent.data.TriggerEvent;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SchoolZoneManagementService {

    private static final String TAG = "EduSchoolZoneManagementService";
    private static final String REMOTE_COMMAND_URL = "/personas/schoolzone/remotecommand";
    private static final String USER_STATUS_URL_FORMAT = "/personas/schoolzone/status?sectionID=%s";

    /**
     * One utility instance serves every request this service makes, including those sent from
     * PostEventTask's background thread.
     */
    EPNetworkUtility networkUtility = new EPNetworkUtility();

    public interface OnFetchPersonStatusLoadedCallback {
        void onPersonStatusLoaded(List<PersonSchoolZoneStatus> statuses);
    }

    public void getSchoolModeSchedule(final ServiceCallback<CalendarRule> callback) {

        String URL = AppConstants.getApiBaseUrl() + "/personas/schoolzone";
        try {
            networkUtility.getUrl(URL, new EPNetworkUtility.JSONHandler() {
                @Override
                public void handleJson(Object json, HttpResponse response, String errMsg) {
                    // A null body is the only failure checked here. An exception while sending is
                    // printed and reported as a failure.
                    if (json == null) {
                        callback.failure(ResponseCode.FAILURE);
                    } else {
                        EPLog.d(TAG, "school zone policy json string: " + json.toString());
                        // The body is parsed as a PersonaPolicy, and one calendar rule is chosen
                        // from its auto-switch events below; if none is found the callback gets
                        // INTERNAL_FAILURE instead of success.
                        PersonaPolicy policy = EduUtils.parseJson(json.toString(), PersonaPolicy.class);
                        CalendarRule theCalendarRule = null;
                        for (TriggerEvent triggerEvent : policy.getAutoSwitchEvents()) {
                            for (CalendarRule calendarRule : triggerEvent.getTriggerRule().getCalendar()) {
                                //TODO: just picking the first one
                                theCalendarRule = calendarRule;
                                // The break leaves only the inner loop, so the outer loop goes on
                                // and the rule kept is the first calendar entry of the last
                                // trigger event that has one.
                                break;
                            }
                        }
                        if (theCalendarRule == null) {
                            callback.failure(ResponseCode.INTERNAL_FAILURE);
                        } else {
                            callback.success(theCalendarRule);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.failure(ResponseCode.FAILURE);
        }
    }

    public void updateSchoolModeSchedule(JSONObject schedule) {

        String URL = AppConstants.getApiBaseUrl() + "/personas/schoolzone";
        try {
            networkUtility.putJson(schedule, URL, new EPNetworkUtility.JSONHandler() {
                @Override
                public void handleJson(Object json, HttpResponse response, String errMsg) {
                    // The request counts as failed when the utility gives an error message or the
                    // status is anything but 200; either way the outcome is only logged, since
                    // this method takes no callback.
                    if (errMsg != null || response.getStatusLine().getStatusCode() != 200) {
                        EPLog.w(TAG, "failed to update school mode schedule");
                        if (json != null) {
                            EPLog.w(TAG, "json response: " + json.toString());
                        }
                    } else {
                        EPLog.d(TAG, String.valueOf(json));
                        EPLog.i(TAG, "school mode schedule successfully updated");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
      Puts a single section or selection of students into School Mode.

      For a whole section, the sectionId is used to post a command for
      a section of students into School Mode, passing in a null studentIds.

      For a collection of students, pass in a studentIds with a
      list of known students and ignoring the sectionId parameter.
     */
    public void switchToSchoolMode(int sectionId,
                                   ArrayList<String> studentIds,
                                   int durationInMinutes,
                                   boolean schoolModeLock,
                                   ServiceCallback<Void> callback) {
        EPLog.d(TAG, "switchToSchoolMode");

        // Any non-null list, even an empty one, takes the per-student path and sectionId is
        // ignored; an empty list posts nothing and reports success.
        if (studentIds != null) {
            switchToSchoolMode(studentIds, durationInMinutes, schoolModeLock, callback);
        } else {
            switchToSchoolMode(sectionId, durationInMinutes, schoolModeLock, callback);
        }
    }

    public void fetchPersonStatuses(String sectionId, final OnFetchPersonStatusLoadedCallback callback) {
        // The section id replaces the %s in the status path, so "7" gives a URL ending in
        // "status?sectionID=7".
        String URL = String.format(AppConstants.getApiBaseUrl() + USER_STATUS_URL_FORMAT, sectionId);
        networkUtility.getUrlAsType(URL, PersonSchoolZoneStatus[].class, new EPNetworkUtility.ResponseHandler<PersonSchoolZoneStatus[]>() {
            @Override
            public void handleResponse(PersonSchoolZoneStatus[] personSchoolZoneStatuses, HttpResponse httpResponse, String s) {
                List<PersonSchoolZoneStatus> personSchoolZoneStatusList = new ArrayList<>();
                // A null array yields an empty list, so the callback always gets a non-null list.
                if (personSchoolZoneStatuses != null) {
                    // Sorted in place before copying, so the list is in name order; the new
                    // ArrayList gives callers a resizable list rather than the fixed-size view
                    // from Arrays.asList.
                    Arrays.sort(personSchoolZoneStatuses, schoolZoneStatusNameComparator);
                    personSchoolZoneStatusList = new ArrayList<>(Arrays.asList(personSchoolZoneStatuses));
                }
                callback.onPersonStatusLoaded(personSchoolZoneStatusList);
            }
        });
    }

    public void switchToSchoolMode(int sectionId,
                                   int durationInMinutes,
                                   boolean schoolModeLock,
                                   final ServiceCallback<Void> callback) {

        String URL = AppConstants.getApiBaseUrl() + REMOTE_COMMAND_URL;
        RemoteCommandEvent event = buildPolicyUpdateEvent(durationInMinutes, schoolModeLock);
        // Zero or negative ids leave the section unset, so the command is posted without one.
        if (sectionId > 0) {
            event.setSectionId(sectionId);
        }

        try {
            networkUtility.postJson(event, URL, new EPNetworkUtility.JSONHandler() {
                @Override
                public void handleJson(Object json, HttpResponse response, String errMsg) {
                    // Any non-null response body counts as success; the status code is not
                    // examined.
                    if (json == null) {
                        callback.failure(ResponseCode.FAILURE);
                    } else {
                        callback.success(null);
                    }
                }
            });
        } catch (Exception e) {
            callback.failure(ResponseCode.FAILURE);
        }
    }

    /**
     * Orders by last name, then first name, placing statuses without a person after all others;
     * two statuses without a person compare equal. For example Lee/Ann sorts before Lee/Bo, and
     * both before a status with no person.
     */
    private Comparator<PersonSchoolZoneStatus> schoolZoneStatusNameComparator = new Comparator<PersonSchoolZoneStatus>() {
        @Override
        public int compare(PersonSchoolZoneStatus lhs, PersonSchoolZoneStatus rhs) {
            int result = 0;
            if (lhs.getPerson() != null) {
                if (rhs.getPerson() != null) {
                    // lastName and firstName must be non-null here, since compareTo is called on
                    // them directly.
                    result = lhs.getPerson().lastName.compareTo(rhs.getPerson().lastName);
                    if (result == 0) {
                        result = lhs.getPerson().firstName.compareTo(rhs.getPerson().firstName);
                    }
                } else {
                    result = -1;
                }
            } else if (rhs.getPerson() != null) {
                result = 1;
            }
            return result;
        }
    };

    /**
     * Posts the same command once per student id off the main thread, then reports one overall
     * result to the callback from onPostExecute.
     */
    private class PostEventTask extends AsyncTask<Void, Void, Boolean> {

        ArrayList<String> studentIds;
        ServiceCallback<Void> callback;
        int durationInMinutes;
        boolean schoolModeLock;

        PostEventTask(ArrayList<String> studentIds,
                      int durationInMinutes,
                      boolean schoolModeLock,
                      ServiceCallback<Void> callback) {
            this.durationInMinutes = durationInMinutes;
            this.schoolModeLock = schoolModeLock;
            this.studentIds = studentIds;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            // One event object is reused for every student; only its person id changes before each
            // post.
            RemoteCommandEvent event = buildPolicyUpdateEvent(durationInMinutes, schoolModeLock);
            for (String personId : studentIds) {
                try {
                    String URL = AppConstants.getApiBaseUrl() + REMOTE_COMMAND_URL;
                    event.setPersonId(personId);
                    String response = networkUtility.getHttpConnectionPostMethod(URL, event);
                    // A null response stops the loop at once, so later students are not sent; an
                    // exception instead marks failure but lets the loop go on to the next student.
                    if (response == null) {
                        success = false;
                        break;
                    }
                } catch (Exception e) {
                    EPLog.e(TAG, e.getMessage());
                    success = false;
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            EPLog.d(TAG, "Remote command:" + result);
            // onPostExecute runs on the main thread, so the callback is invoked there.
            if (result) {
                callback.success(null);
            } else {
                callback.failure(ResponseCode.FAILURE);
            }
        }
    }

    public void switchToSchoolMode(ArrayList<String> studentIds,
                                   int durationInMinutes,
                                   boolean schoolModeLock,
                                   final ServiceCallback<Void> callback) {

        // Checked here too because this overload is public and can be called directly, not only
        // through the section dispatcher.
        if (studentIds == null) {
            callback.failure(ResponseCode.FAILURE);
            return;
        }

        PostEventTask postEventTask = new PostEventTask(studentIds, durationInMinutes, schoolModeLock, callback);
        // execute returns at once; the callback fires later, when the background posts finish.
        postEventTask.execute();
    }

    private RemoteCommandEvent buildPolicyUpdateEvent(int durationInMinutes, boolean schoolModeLock) {
        // create the remote command event
        RemoteCommandEvent event = new RemoteCommandEvent();
        // A true lock sends FORCE_SCHOOL_MODE and false sends FORCE_SCHOOL_MODE_REVOKE; the expiry
        // below is set either way.
        event.setRemoteCommand(schoolModeLock ? RemoteCommand.FORCE_SCHOOL_MODE : RemoteCommand.FORCE_SCHOOL_MODE_REVOKE);

        // add the time limit to the end data section
        RemoteCommandEvent.Data data = event.addData();

        // Expiry is the current time plus the duration, e.g. 45 at 10:00 gives 10:45, formatted by
        // EduDateUtils.toString.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, durationInMinutes);
        data.setExpires(
                EduDateUtils.toString(cal.getTime()));
        return event;
    }


}
