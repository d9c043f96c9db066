/*
 * Keeps device policies in step with the server for the signed-in person and acts on pushed policy
 * messages and remote commands. A lazily built singleton only wires its collaborators and
 * receivers when the device is a school-zone device. startService registers the sync alarm and the
 * school-mode listener, then subscribes to push notifications on a background thread. Responses
 * from the full refresh, restriction fetch and trigger-event fetch all go through applyUpdate on a
 * single worker thread, which stores the policy or hands errors to handleError. refreshTimestamp
 * is shared across these paths and lets handleMessage drop events older than a later refresh.
 */
package com.qualcomm.qlearn.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenrirel.edu.managementagent.AlarmService;
import com.fenrirel.edu.managementagent.AnalyticsService;
import com.fenrirel.edu.managementagent.EduDateUtils;
import com.fenrirel.edu.managementagent.EduServiceFactory;
import com.fenrirel.edu.managementagent.EduUserManager;
import com.fenrirel.edu.managementagent.EduUtils;
import com.fenrirel.edu.managementagent.InternalService;
import com.fenrirel.edu.managementagent.PolicyManager;
import com.fenrirel.edu.managementagent.PolicyName;
import com.fenrirel.edu.managementagent.RemoteCommand;
import com.fenrirel.edu.managementagent.data.DevicePolicy;
import com.fenrirel.edu.managementagent.data.PersonaPolicy;
import com.fenrirel.edu.managementagent.data.TriggerEvent;
import com.fenrirel.edu.managementagent.data.WifiDevicePolicy;
import com.fenrirel.edu.managementagent.events.Event;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.EPLoginActivity;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EECUtility;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class EduPolicyService implements InternalService {

    private static final String TAG = "EduPolicyService";

    private static final String KEY_LAST_POLICY_SYNC = "KEY_LAST_AUTO_REFRESH";

    private static EduPolicyService instance = null;

    /**
     * One hour in milliseconds; used both as the retry delay after a failed sync and to shorten
     * the once-a-day refresh threshold.
     */
    private static final long FAIL_REFRESH_INTERVAL = 60 * 60 * 1000;
    /**
     * failRetries is compared with this, so a failing sync is rescheduled at most twice in a row
     * before the counter resets.
     */
    private static final long MAX_RETRY = 2;
    /**
     * Handle of the currently scheduled sync alarm; it is replaced on each reschedule so that
     * cancelJob always targets the latest one.
     */
    private PendingIntent alarmIntent;
    /**
     * A single worker thread applies policy updates one at a time, in the order the network
     * callbacks submit them.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(1);
    private final AlarmService alarmService;
    private int failRetries = 0;
    private EPNetworkUtility networkUtility = new EPNetworkUtility();

    public static String URL_PERSON_POLICIES  = "/personas/schoolzone?personID=%s";
    public static String URL_PERSON_POLICIES_RESTRICTION = "/personas/schoolzone/modes/%s/restrictions/%s?personID=%s";
    public static String URL_PERSON_POLICIES_EVENT = "/personas/schoolzone/autoswitchevents/%s?personID=%s";
    public static String URL_EVENTS = "/events/mobile";


    /**
     * Time of the last applied server response, kept in memory and mirrored in userManager under
     * KEY_LAST_POLICY_SYNC so that it survives restarts.
     */
    private long lastSyncTime;
    private PolicyManager policyManager;
    /**
     * Last refresh time per key: "ALL" for a full persona refresh, each event's refresh key for
     * targeted fetches, and "REMOTE_FORCE_SCHOOL_MODE" for force-mode commands. It is synchronized
     * because network callbacks and the worker thread both write it.
     */
    private Map<String, Long> refreshTimestamp = Collections.synchronizedMap(new HashMap<String, Long>());
    private final Context context;
    private EECUtility eecUtility;
    private EduUserManager userManager;
    private InterAppReceiver interAppReceiver;
    private AnalyticsService analyticsService;
    private static final String INTER_APP_ACTION = "com.fenrirel.edu.support.REVOKE_POLICY";
    private static final String SCHOOLZONE_PERMISSION = "com.fenrirel.edu.permission.SCHOOLZONE";
    private BroadcastReceiver szEventListner;
    private EduServiceFactory eduServiceFactory;
    boolean isStarted;

    private BroadcastReceiver alarmReceiver;

    private EduPolicyService() {
        eduServiceFactory = EPApplication.eduServiceFactory();
        context = eduServiceFactory.getContext();
        alarmService = AlarmService.getInstance(context);
        // Everything below is set only on school-zone devices; on other devices these fields stay
        // null and handleMessage returns before using them.
        if (eduServiceFactory.isSchoolZoneDevice()) {
            eecUtility = new EECUtility();
            policyManager = eduServiceFactory.getPolicyManager();
            userManager = eduServiceFactory.getUserManager();
            analyticsService = eduServiceFactory.getAnalyticsService();
            interAppReceiver = new InterAppReceiver();
            // Passing the permission means only senders holding SCHOOLZONE_PERMISSION can deliver
            // INTER_APP_ACTION to this receiver.
            context.registerReceiver(interAppReceiver, new IntentFilter(INTER_APP_ACTION), SCHOOLZONE_PERMISSION, null);
            lastSyncTime = userManager.getLong(KEY_LAST_POLICY_SYNC);
            szEventListner = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String event = intent.getStringExtra("com.fenrirel.edu.EXTRA.SCHOOLMODE");
                    // The school-mode extra is forwarded as-is as the body of the events POST.
                    EduPolicyService.this.postSchoolModeEvent(event);
                }
            };
            alarmReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Analytics are pushed on every alarm, even when the policy refresh below is
                    // skipped.
                    pushAnalyticsData();
                    long currentTime = System.currentTimeMillis();
                    // Skips the refresh if the last applied response is newer than
                    // EduDateUtils.MIIILSECONDS_PER_DAY minus one hour. The hour of slack lets a
                    // daily alarm that fires a little early still refresh. lastSyncTime only
                    // changes after a response is applied, so retries after a failure pass this
                    // check.
                    if (currentTime - lastSyncTime < EduDateUtils.MIIILSECONDS_PER_DAY
                            - FAIL_REFRESH_INTERVAL) {

                        EPLog.d(TAG, "Refreshed less than a day");
                        return;
                    }
                    refreshPolicies(new ServiceCallback<Void>() {

                        @Override
                        public void success(Void response) {
                        }

                        @Override
                        public void failure(ResponseCode responseCode) {
                            // Example: the first failure sets failRetries to 1 and reschedules one
                            // hour ahead, the second sets it to 2 and reschedules again, and the
                            // third resets it to 0 without rescheduling.
                            if (failRetries < MAX_RETRY) {
                                failRetries++;
                                alarmService.cancelJob(alarmIntent);
                                alarmIntent = alarmService
                                        .scheduleDailyJobWithDelay("com.fenrirel.edu.ACTION.SERVER_SYNC",
                                                FAIL_REFRESH_INTERVAL);
                            } else {
                                failRetries = 0;
                            }
                        }
                    });

                }
            };

        }
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance, which matters
     * because the constructor registers a receiver.
     */
    public static synchronized EduPolicyService getInstance() {
        if (instance == null) {
            instance = new EduPolicyService();
        }
        return instance;
    }

    @Override
    public synchronized void startService() {
        // The isStarted guard keeps repeated calls from registering the same receivers and alarms
        // twice.
        if (!isStarted) {
            EPLog.d(TAG, "startService");
            isStarted = true;
            context.registerReceiver(alarmReceiver, new IntentFilter(
                    "com.fenrirel.edu.ACTION.SERVER_SYNC"));
            // A zero delay makes the first sync alarm fire right away; later runs follow the daily
            // schedule.
            alarmIntent = alarmService.scheduleDailyJobWithDelay(
                    "com.fenrirel.edu.ACTION.SERVER_SYNC", 0);
            context.registerReceiver(szEventListner, new IntentFilter(
                    "com.fenrirel.edu.ACTION.SCHOOLMODE"), SCHOOLZONE_PERMISSION, null);


            // subscribePushNodtification sleeps for a minute, so it runs on its own thread to keep
            // the caller from blocking.
            new Thread(new Runnable() {
                public void run() {
                    EduPolicyService.this.subscribePushNodtification();
                };
            }).start();
        }
    }

    @Override
    public void stopService() {
        if (isStarted) {
            EPLog.d(TAG, "Stopping service");
            // The deactivation event is posted while the service is still marked as started,
            // before the receivers and the push connection are torn down.
            postSchoolModeEvent(false);
            isStarted = false;
            alarmService.cancelJob(alarmIntent);
            context.unregisterReceiver(szEventListner);
            context.unregisterReceiver(alarmReceiver);
            eecUtility.disconnect();

        }
    }

    /**
     * Clearing the stored sync time makes the next alarm refresh at once. Clearing
     * refreshTimestamp means no later event is judged stale against an earlier session's
     * refreshes.
     */
    public void stopServiceAndReset() {
        stopService();
        userManager.remove(KEY_LAST_POLICY_SYNC);
        lastSyncTime = 0;
        refreshTimestamp.clear();
    }

    /**
     * Fetches the full persona policy set. The callback reports failure for a null response or one
     * carrying an error key. Even error responses are passed to applyUpdate so that handleError
     * can act on them, for example a 404 resets all policies.
     */
    public void refreshPolicies(final ServiceCallback<Void> callback) {
       EPLog.d(TAG, "refreshPolicies");
        String policiesUrl = AppConstants.getApiBaseUrl() + String.format(URL_PERSON_POLICIES, getPersonId());


        networkUtility.getUrl(policiesUrl, new EPNetworkUtility.JSONHandler() {
            @Override
            public void handleJson(Object json, HttpResponse response, String errorMessage) {
               EPLog.d(TAG, "refresh response:" + json);
                if(json == null) {
                    callback.failure(ResponseCode.FAILURE);
                } else {
                    // The update is queued before the callback runs, so the callback does not wait
                    // for the policy to be stored.
                    threadPool.execute(applyUpdate(json, PersonaPolicy.class, null));
                    if (json instanceof JSONObject && (((JSONObject) json).has("error_code")
                            || ((JSONObject) json).has("error"))) {
                        callback.failure(ResponseCode.FAILURE);
                    } else {
                        callback.success(null);
                    }
                }
            }
        });

    }

    /**
     * Variant used for pushed PERSONA_UPDATED events. It has no callback, and the event is passed
     * along so that handleError can choose a 404 action by event category.
     */
    public void refreshPolicies(final PolicyUpdateEvent event) {
       EPLog.d(TAG, "refreshPolicies");
        String policiesUrl = AppConstants.getApiBaseUrl() + String.format(URL_PERSON_POLICIES, getPersonId());

        networkUtility.getUrl(policiesUrl, new EPNetworkUtility.JSONHandler() {
            @Override
            public void handleJson(Object json, HttpResponse response, String errorMessage) {
                threadPool.execute(applyUpdate(json, PersonaPolicy.class, event));
            }
        });

    }

    /**
     * Returns false only when the message does not parse or is not a policy event; every policy
     * event is reported as handled, even when it is ignored. Remote commands are checked before
     * expiry because they have their own duplicate check.
     */
    public boolean handleMessage(String message) {
        PolicyUpdateEvent event = Utilities
                .parseJson(message, PolicyUpdateEvent.class);
        if (event == null || !event.isPolicyEvent()) {
            return false;
        }
       EPLog.d(TAG, "Handling policy update message");
        if (!eduServiceFactory.isSchoolZoneDevice()) {
            return true;
        }

        if (event.isRemoteCommand()) {
            handleRemoteCommand(event);
            return true;
        }

        // Drops events whose timestamp is not newer than a refresh already made, since that
        // refresh already fetched their content.
        if (isExpired(event)) {
            EPLog.d(TAG, "Event expired " + event);
            return true;
        }

        switch (event.getEventCategory()) {
            case PERSONA_UPDATED:
                refreshPolicies(event);
                break;
            case PERSONA_EVENT_UPDATED:
                fetchTriggerEvent(event);
                break;
            case PERSONA_MODE_UPDATED:
                fetchRestriction(event);
                break;
        }
        return true;

    }

    /**
     * Fetches one mode restriction. The refresh time for this event's key is recorded before the
     * request is sent, so a repeat of the same push that arrives while the fetch is in flight is
     * dropped by isExpired.
     */
    private void fetchRestriction(final PolicyUpdateEvent event) {
        if(event.getProperties() == null || event.getProperties().getRestriction() == null){
            EPLog.e(TAG, "invalid event " + event);
            return;
        } else {
            EPLog.d(TAG, "fetchRestriction(" + event.getProperties().getRestriction() + ")");
            refreshTimestamp.put(event.getEventRefreshKey(), System.currentTimeMillis());
        }
        String policiesUrl = AppConstants.getApiBaseUrl() + String.format(URL_PERSON_POLICIES_RESTRICTION,
                event.getMode(), event.getProperties().getRestriction(), getPersonId());

        networkUtility.getUrl(policiesUrl, new EPNetworkUtility.JSONHandler() {
            @Override
            public void handleJson(Object json, HttpResponse response, String errorMessage) {
                // WIFI restrictions parse into WifiDevicePolicy; all other policy names parse into
                // DevicePolicy.
                boolean isWifiPolicy = PolicyName.WIFI.equals(event.getProperties()
                        .getPolicyName());
                threadPool.execute(applyUpdate(json, isWifiPolicy ? WifiDevicePolicy.class
                        : DevicePolicy.class, event));
            }
        });

    }

    /**
     * Fetches a single auto-switch trigger event by id. Like fetchRestriction, it stamps the
     * event's refresh key before sending the request.
     */
    private void fetchTriggerEvent(final PolicyUpdateEvent event) {
        if (event.getProperties() == null
                || event.getProperties().getEventId() == null) {
            EPLog.e(TAG, "invalid event " + event);
            return;

        } else {
            EPLog.d(TAG, "fetchTriggerEvent(" + event.getProperties().getEventId() + ")");
            refreshTimestamp.put(event.getEventRefreshKey(), System.currentTimeMillis());
        }
        String policiesUrl  = AppConstants.getApiBaseUrl() + String.format(URL_PERSON_POLICIES_EVENT,
                event.getProperties().getEventId(), getPersonId());

        networkUtility.getUrl(policiesUrl, new EPNetworkUtility.JSONHandler() {
            @Override
            public void handleJson(Object json, HttpResponse response, String errorMessage) {
                threadPool.execute(applyUpdate(json, TriggerEvent.class, event));
            }
        });


    }

    /**
     * Builds the worker-thread task that stores a response. A null response is skipped without any
     * action. Error responses go to handleError. Anything else is parsed into clazz and dispatched
     * by its runtime type.
     */
    private Runnable applyUpdate(final Object json,
            final Class<?> clazz, final PolicyUpdateEvent event) {
        return new Runnable() {

            @Override
            public void run() {
                if(json != null) {
                    EPLog.d(TAG, json.toString());
                    // The cast assumes the server always answers these endpoints with a JSON
                    // object.
                    JSONObject jsonObj = (JSONObject)json;
                    if (jsonObj.has("error_code") || jsonObj.has("error")) {
                        handleError(jsonObj, event);
                    } else {
                        Object policies = EduUtils.parseJson(json.toString(), clazz);
                        if (policies instanceof PersonaPolicy) {
                            // "ALL" is stamped only when a full persona policy is applied, which
                            // makes every pushed event with an earlier timestamp count as expired.
                            refreshTimestamp.put("ALL",
                                    System.currentTimeMillis());
                            policyManager.updatePolicy((PersonaPolicy) policies);
                            // Each auto-switch event in the full policy set is also handed to the
                            // school-hour service, so its schedule matches the new policies.
                            for (TriggerEvent schoolHour : ((PersonaPolicy) policies).getAutoSwitchEvents()) {
                                eduServiceFactory.getSchoolHourService().update(schoolHour);
                            }
                        } else if (policies instanceof DevicePolicy) {
                            // Only fetchRestriction requests DevicePolicy, so event is non-null on
                            // this path.
                            policyManager.updatePolicy((DevicePolicy) policies, event
                                    .getProperties().getPolicyName());
                        } else if (policies instanceof TriggerEvent) {
                            policyManager.updatePolicy((TriggerEvent) policies);
                        }
                        // Any non-error response, full or partial, counts as a sync and pushes
                        // back the next daily refresh.
                        lastSyncTime = System.currentTimeMillis();
                        userManager.set(KEY_LAST_POLICY_SYNC, lastSyncTime);
                    }
                }
            }
        };
    }

    /**
     * Acts only on a "404" error code, which the code treats as the resource no longer existing. A
     * null event, meaning a full refresh, resets every policy; otherwise the action depends on the
     * event category. Other codes are only logged. A response with "error" but no "error_code"
     * makes getString throw, and the catch just logs it.
     */
    private void handleError(JSONObject jsonObj, PolicyUpdateEvent event) {
        try {
            String errorCode = jsonObj.getString("error_code");
           EPLog.d(TAG, "handleError(" + errorCode + ")");
            if ("404".equals(errorCode)) {
                if (event == null) {
                    policyManager.reset();
                    return;
                }
                switch (event.getEventCategory()) {
                    case PERSONA_UPDATED:
                        policyManager.reset();
                        break;
                    case PERSONA_EVENT_UPDATED:
                        if (event.getProperties() != null
                                && event.getProperties().getEventId() != null) {
                            policyManager.deleteRuleByType(event.getProperties()
                                    .getEventId());
                        }
                        break;
                    case PERSONA_MODE_UPDATED:
                        if (event.getProperties() != null
                                && event.getProperties().getPolicyName() != null) {

                            policyManager.deletePolicy(event.getProperties()
                                    .getPolicyName());

                        }
                        break;
                    default:
                        break;

                }
            }
        } catch (Exception e) {
            EPLog.e(TAG, e.getMessage());
        }
    }

    private String getPersonId() {
        return Utilities.getObjFrmShared("personID");
    }

    /**
     * Sorts commands by the argument applyRemoteCommand needs: none, the password from the data
     * block, or the expiry for forced school mode. ANALYTICS_PUSH does not go through the policy
     * manager and uploads usage events instead.
     */
    private void handleRemoteCommand(PolicyUpdateEvent event) {
        if (!event.isRemoteCommand()) {
            return;
        }
        if (event.getProperties() == null) {
            EPLog.e("TAG", "Invalid remote command " + event);
            return;
        }
        RemoteCommand remoteCommand = event.getProperties().getRemoteCommand();
        if (remoteCommand == null) {
            EPLog.d(TAG, "Unknown remote command: " + event.getEvent());
            return;
        }
        switch (remoteCommand) {
            case ANALYTICS_PUSH:
                pushAnalyticsData();
                break;
            case ENABLE_UPGRADE:
            case DISABLE_UPGRADE:
            case ENABLE_PLAYSTORE:
            case DISABLE_PLAYSTORE:
            case REMOTE_WIPE:
            case REVOKE_POLICIES:
            case REVOKE_POLICIES_ALL:
                policyManager.applyRemoteCommand(remoteCommand, null);
                break;
            case REMOTE_LOCK:
            case RESET_PASSWORD:
                if (event.getProperties().getData() == null) {
                   EPLog.d(TAG, "Invalid remote command");
                    return;
                }
                policyManager.applyRemoteCommand(remoteCommand, event
                        .getProperties().getData().getPassword());
                break;
            case FORCE_SCHOOL_MODE:
            case FORCE_SCHOOL_MODE_REVOKE:
                // Forced-mode commands check for duplicates here instead of in isExpired, because
                // handleMessage handles remote commands before its expiry check.
                if (isForceSchoolModeCommandExpired(event)) {
                    EPLog.d(TAG, "Remote command expired. " + event);
                    break;
                }
                if (event.getProperties().getData() == null) {
                    EPLog.d(TAG, "Invalid remote command");
                    break;
                }
                policyManager.applyRemoteCommand(remoteCommand, event
                        .getProperties().getData().getExpires());
                break;

            default:
               EPLog.d(TAG, "Unknown remote command: " + event.getEvent());
        }

    }

    /**
     * An event is stale if a full refresh, or a fetch under the same refresh key, was recorded at
     * or after the event's timestamp. Example: an event stamped 10:00:00 and a full refresh
     * applied at 10:00:05 gives true. A timestamp that cannot be parsed is never treated as stale.
     */
    private boolean isExpired(PolicyUpdateEvent event) {
        Date eventDate = EduDateUtils
                .parseDateTime(event.getEventTimestamp());
        if (eventDate == null) {
            return false;
        }
        Long lastFullUpdate = refreshTimestamp.get("ALL");
        if (lastFullUpdate != null
                && lastFullUpdate >= eventDate.getTime()) {
            return true;
        }
        Long lastTypeUpdate = refreshTimestamp.get(event
                .getEventRefreshKey());
        if (lastTypeUpdate != null && lastTypeUpdate >= eventDate.getTime()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the accepted command's own timestamp, not the current time, so only strictly newer
     * commands are accepted. Example: a command stamped 1000 is accepted and stored; a later one
     * stamped 1000 or 900 is rejected.
     */
    private boolean isForceSchoolModeCommandExpired(PolicyUpdateEvent event) {
        Date eventDate = EduDateUtils
                .parseDateTime(event.getEventTimestamp());
        if (eventDate == null) {
            return false;
        }
        Long lastUpdate = refreshTimestamp
                .get("REMOTE_FORCE_SCHOOL_MODE");
        boolean expired = lastUpdate != null && lastUpdate >= eventDate.getTime();
        if (!expired) {
            refreshTimestamp.put("REMOTE_FORCE_SCHOOL_MODE", eventDate.getTime());
        }
        return expired;
    }

    private void pushAnalyticsData() {
        Set<String> events = analyticsService.getCurrentUsageEvents();
        EPLog.d(TAG, "Push Analytics Data " + events);
        // No request is made when there is nothing to send.
        if (events == null || events.isEmpty()) {
            return;
        }
        String url = AppConstants.getApiBaseUrl() + URL_EVENTS;
        try {
            networkUtility.postJson(events, url, new EPNetworkUtility.JSONHandler() {
                @Override
                public void handleJson(Object json, HttpResponse response, String errorMessage) {
                    if(json != null) {
                        // Local usage events are cleared only after the server returns a body, so
                        // events from a failed push are kept and sent with the next one.
                        analyticsService.reset();
                    }
                   EPLog.d(TAG, "push analytics response: " + json);
                }
            });
        } catch(Exception e) {
            EPLog.e(TAG, "Error pushing analytics data " + e.getMessage());
        }
    }

    /**
     * Waits one minute, then opens the push subscription. String payloads go to handleMessage;
     * null and non-string payloads are only logged.
     */
    public void subscribePushNodtification() {
       EPLog.d(TAG, "subscribePushNodtification");

        // wait for 1 min
        try{Thread.sleep(1*60*1000);}catch(Exception e){}
        eecUtility.subscribeToNotification(new EECUtility.EECJSONHandler() {

            @Override
            public void execute(Object json) {
                if(json==null){
                    EPLog.v(TAG,"Received empty message.");
                    return;
                }
                if(json instanceof String){
                    handleMessage((String) json);
                }else{
                    EPLog.v(TAG,"Expecting a string");
                }


            }

        });
    }

    /**
     * Builds an analytics Event for school mode being turned on or off and posts its string form
     * to the events endpoint.
     */
    public void postSchoolModeEvent(boolean switchedOn) {
        Event event = new Event();
        event.setCategory("persona_schoolzone");
        event.setAction(switchedOn ? "activated"
                : "deactivated");
        postSchoolModeEvent(event.toString());
    }

    private void postSchoolModeEvent(String event) {
        String url = AppConstants.getApiBaseUrl() + URL_EVENTS;
        try {
            networkUtility.postJson(event, url, new EPNetworkUtility.JSONHandler() {
                @Override
                public void handleJson(Object json, HttpResponse response, String errorMessage) {
                    if(errorMessage != null) {
                        EPLog.e(TAG, errorMessage);
                    } else if(json != null){
                        EPLog.d(TAG, json.toString());
                    }
                }
            });
        } catch(Exception e) {
            EPLog.e(TAG, "Error pushing school mode event " + e.getMessage());
        }
    }

    private void gotoLogin() {
        Context context = EPApplication.getAppContext();
        Intent loginIntent = new Intent(context, EPLoginActivity.class);
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK drops
        // the existing back stack, so the user cannot navigate back past the login screen.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(loginIntent);
    }

    /**
     * Same parse-and-check as the start of handleMessage, but static and with no side effects
     * beyond logging, so callers can route a message before the service exists.
     */
    public static boolean isSchoolZoneMessage(String message) {
       EPLog.d(TAG, message);
        PolicyUpdateEvent event = Utilities
                .parseJson(message, PolicyUpdateEvent.class);
        if(event == null){
            return false;
        }
        return event.isPolicyEvent();
    }

    class InterAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(INTER_APP_ACTION)) {
                String command = intent.getStringExtra("command");
               EPLog.d(TAG, "Received remote command from support app " + command);
                // NOTIFY_RESET logs the user out and always opens the login screen, whether or not
                // the logout succeeds; other commands are ignored.
                if("NOTIFY_RESET".equals(command)) {
                    EPApplication.authService().logout(true, new ServiceCallback<Void>() {

                        @Override
                        public void success(Void response) {
                            gotoLogin();

                        }

                        @Override
                        public void failure(ResponseCode errorCode) {
                            gotoLogin();

                        }
                    });
                }
            }

        }

    }

}
