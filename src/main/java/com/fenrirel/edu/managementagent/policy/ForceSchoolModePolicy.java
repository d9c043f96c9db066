/*
 * Decides whether the device is in school mode, either from trigger rules or from a remote
 * override with an expiry, and restricts multi-user while it is. A single InternalPolicyData holds
 * the override type, its expiry and the rule list. It is loaded from user storage as JSON at
 * construction and written back after each change. Each rule gets a TriggerProcessor keyed by
 * event id, which calls back into notifyRuleMatched. apply() then recomputes the mode, calls
 * switchToSchoolMode only when the mode changed, and schedules an alarm that re-runs apply() when
 * an override expires.
 */
package com.fenrirel.edu.managementagent.policy;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.gson.Gson;
import com.fenrirel.edu.managementagent.AlarmService;
import com.fenrirel.edu.managementagent.EduAdminManager;
import com.fenrirel.edu.managementagent.EduDateUtils;
import com.fenrirel.edu.managementagent.EduUserManager;
import com.fenrirel.edu.managementagent.EduUtils;
import com.fenrirel.edu.managementagent.OemServiceInterface;
import com.fenrirel.edu.managementagent.data.TriggerEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForceSchoolModePolicy implements Policy, PolicyTriggerListner {

    private static final String TAG = "EduForceSchoolModePolicy";

    /**
     * Overrides that expire within two minutes (120000 ms) are treated as already expired, both
     * when set and when apply() checks them.
     */
    private static final long FORCE_SCHOOL_MODE_SCHEDULE_THRESHOLD = 2 * 60 * 1000; // milliseconds
    private static final String KEY_TRIGGER_POLICY = "KEY_TRIGGER_POLICY";

    private OemServiceInterface oemService;
    private EduAdminManager adminManager;
    private EduUserManager userManager;
    private AlarmService alarmService;
    private Context context;
    /**
     * Null until apply() first runs, so the first apply always calls switchToSchoolMode.
     */
    private Boolean inSchoolMode;


    private BroadcastReceiver alarmReceiver;
    private PendingIntent alarmIntent;
    private Map<String, TriggerProcessor> triggerProcessors = new HashMap<>();

    private InternalPolicyData data;

    public ForceSchoolModePolicy(OemServiceInterface oemService, EduAdminManager adminManager, EduUserManager userManager) {
        this.oemService = oemService;
        this.adminManager = adminManager;
        this.userManager = userManager;
        this.context = adminManager.getContext();
        this.alarmService = AlarmService.getInstance(context);

        // The expiry alarm broadcasts this action. apply() then finds the override expired and
        // falls back to the trigger rules.
        alarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                apply();
            }
        };
        context.registerReceiver(alarmReceiver, new IntentFilter("com.fenrirel.edu.ACTION.FORCE_SCHOOL_MODE"));

        if (getTriggerPolicy() != null) {
            this.data = EduUtils.parseJson(getTriggerPolicy(), InternalPolicyData.class);
        } else {
            this.data = new InternalPolicyData();
        }
        // Builds a processor for each stored rule so matching resumes after a restart.
        updateTriggerProcess(this.data.triggerRules);
    }

    public boolean isForceSchoolMode() {
        return this.data.triggerRuleOverwrittenType == TriggleRuleOverwrittenType.FORCE_SCHOOL_MODE;
    }

    public boolean isTriggerSchoolMode() {
        // Reports false before apply() has run.
        return inSchoolMode == null ? false : inSchoolMode;
    }

    /**
     * Does nothing and returns false until the user manager reports the license accepted.
     * Otherwise it notifies listeners of the mode and, only in the owner profile, disallows
     * multi-user while in school mode.
     */
    public synchronized boolean switchToSchoolMode() {
        boolean switched = false;
        if (userManager.isKnoxLicenseAccepted()) {
            Log.d(TAG, inSchoolMode ? "In school mode" : "Not in school mode");
            if (userManager.isAppOwnerForeground()) {
                oemService.allowMultiUser(!inSchoolMode);
            }
            userManager.notifySchoolMode(inSchoolMode);
            switched = true;
        }
        return switched;
    }


    /**
     * An expiry 10 minutes ahead sets FORCE_SCHOOL_MODE until then. One 90 seconds ahead is within
     * the threshold, so the override is cleared to NONE instead. An empty or unparseable value
     * leaves the data untouched and stores nothing.
     */
    public void forceSchoolMode(String expires) {
        if (expires == null || expires.isEmpty()) {
            Log.e(TAG, "Invalid remote command.");
            return;
        }
        Date expiresAt = EduDateUtils.parseDateTime(expires);
        if (expiresAt == null) {
            Log.e(TAG, "Invalid Expiration Date " + expires);
        } else {
            if (expiresAt.getTime() - System.currentTimeMillis() > FORCE_SCHOOL_MODE_SCHEDULE_THRESHOLD) {
                this.data.triggerRuleOverwrittenType = TriggleRuleOverwrittenType.FORCE_SCHOOL_MODE;
                this.data.triggerRuleOverwrittenExpires = expiresAt.getTime();
            } else {
                this.data.triggerRuleOverwrittenType = TriggleRuleOverwrittenType.NONE;
            }

            apply();
            storeTriggerPolicy(this.data.toString());
        }
    }

    /**
     * Unlike forceSchoolMode, an unparseable or near expiry is not rejected; it clears any
     * override to NONE.
     */
    public void forceSchoolModeRevoke(String expires) {
        Date expiresAt = EduDateUtils.parseDateTime(expires);
        if (expiresAt != null && expiresAt.getTime() - System.currentTimeMillis() > FORCE_SCHOOL_MODE_SCHEDULE_THRESHOLD){
            this.data.triggerRuleOverwrittenType = TriggleRuleOverwrittenType.ALLOW_PLAY_MODE;
            this.data.triggerRuleOverwrittenExpires = expiresAt.getTime();
        } else {
            this.data.triggerRuleOverwrittenType = TriggleRuleOverwrittenType.NONE;
        }

        apply();
        storeTriggerPolicy(this.data.toString());
    }

    @Override
    public synchronized void apply() {
        Log.d(TAG, "apply policy " + this.data);
        // An override within the threshold of expiring is dropped here and its type reset to NONE,
        // so the next store no longer contains it.
        if (this.data.triggerRuleOverwrittenType == TriggleRuleOverwrittenType.NONE || this.data.triggerRuleOverwrittenExpires - System.currentTimeMillis() <= FORCE_SCHOOL_MODE_SCHEDULE_THRESHOLD) {
            Log.d(TAG, "force school mode false");
            this.data.triggerRuleOverwrittenType = TriggleRuleOverwrittenType.NONE;
            boolean schoolMode = false;
            // A single matching rule is enough for school mode.
            for (TriggerProcessor process : this.triggerProcessors.values()) {
                if (process.isMatched()) {
                    schoolMode = true;
                    break;
                }
            }
            if (inSchoolMode == null || schoolMode != inSchoolMode) {
                inSchoolMode = schoolMode;
                switchToSchoolMode();
            }
            // No override is pending, so any expiry alarm is cancelled.
            cancelForceSchoolExpiresTask();
        } else {
            Log.d(TAG, "force school mode overwritten");
            // ALLOW_PLAY_MODE yields false, keeping the device out of school mode even when rules
            // match.
            boolean schoolMode = this.data.triggerRuleOverwrittenType == TriggleRuleOverwrittenType.FORCE_SCHOOL_MODE ? true : false;
            if (inSchoolMode == null || inSchoolMode != schoolMode) {
                inSchoolMode = schoolMode;
                switchToSchoolMode();
            }
            // Rescheduled on every apply with an active override, replacing the previous alarm.
            scheduleForceSchoolExpiresTask();
        }
    }

    private void scheduleForceSchoolExpiresTask() {
        cancelForceSchoolExpiresTask();

        // Always more than two minutes here, because apply() only reaches this branch when that
        // much time remains.
        long delay = data.triggerRuleOverwrittenExpires - System.currentTimeMillis();
        alarmIntent = alarmService.scheduleOneTimeTaskWithDelayNoWakeup("com.fenrirel.edu.ACTION.FORCE_SCHOOL_MODE", delay);
        Log.d(TAG, "Auto cancel school mode scheduled");
    }

    private void cancelForceSchoolExpiresTask() {
        alarmService.cancelJob(alarmIntent);
    }

    @Override
    public void reset() {
        // Fresh data has no override and no rules, so all processors are stopped and the
        // rule-based mode becomes false.
        this.data = new InternalPolicyData();
        updateTriggerProcess(this.data.triggerRules);
        apply();
        storeTriggerPolicy(this.data.toString());
    }

    @Override
    public void clear() {
        // Restores multi-user and announces leaving school mode without touching the stored data
        // or inSchoolMode.
        oemService.allowMultiUser(true);
        userManager.notifySchoolMode(false);
    }

    /**
     * Replaces the whole rule list while keeping the current override; a null list clears all
     * rules.
     */
    public void update(List<TriggerEvent> autoSwitchEvents) {
        InternalPolicyData newData = new InternalPolicyData();
        newData.triggerRuleOverwrittenType = this.data.triggerRuleOverwrittenType;
        newData.triggerRuleOverwrittenExpires = this.data.triggerRuleOverwrittenExpires;
        if (autoSwitchEvents != null) {
            for (TriggerEvent triggerEvent : autoSwitchEvents) {
                newData.triggerRules.add(triggerEvent);
            }
        }

        // Equal data (same override, expiry, and rule lists per compareList) means nothing is
        // reapplied or stored.
        if (!this.data.equals(newData)) {
            this.data = newData;
            updateTriggerProcess(data.triggerRules);

            //apply user restriction
            apply();

            storeTriggerPolicy(this.data.toString());
        }
    }

    /**
     * Upserts one rule by event id. An existing rule is replaced at the same index and its
     * processor updated; otherwise the rule is appended and a new processor created.
     */
    public void update(TriggerEvent triggerRule) {
        if (triggerRule != null) {
            boolean isNew = true;
            for (int i = 0; i < data.triggerRules.size(); i++) {
                TriggerEvent rule = data.triggerRules.get(i);
                if (rule.getEventId().equals(triggerRule.getEventId())) {
                    data.triggerRules.set(i, triggerRule);
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                data.triggerRules.add(triggerRule);
            }

            TriggerProcessor processor = triggerProcessors.get(triggerRule.getEventId());
            if (processor != null) {
                processor.update(triggerRule);
            } else {
                processor = new TriggerProcessor(context, triggerRule, this);
                triggerProcessors.put(triggerRule.getEventId(), processor);
            }

            //apply user restriction
            apply();
            storeTriggerPolicy(this.data.toString());
        }
    }

    public void delete(String eventId) {
        // Breaking right after the removal stops the for-each from advancing over the changed
        // list, so only the first rule with this id is removed.
        for (TriggerEvent rule : data.triggerRules) {
            if (rule.getEventId().equals(eventId)) {
                data.triggerRules.remove(rule);
                break;
            }
        }
        TriggerProcessor processor = triggerProcessors.get(eventId);
        if (processor != null) {
            processor.stop();
            triggerProcessors.remove(eventId);
        }

        //apply user restriction
        apply();
        storeTriggerPolicy(this.data.toString());
    }

    @Override
    public void handleUserProfileSwitch(boolean isOwnerForeground) {
        // Ignores reports that no longer match isAppOwnerForeground().
        if (isOwnerForeground == userManager.isAppOwnerForeground()) {
            // Multi-user is allowed unless school mode is known to be on; null (not yet applied)
            // counts as allowed.
            boolean multiUserAllowed =
                    inSchoolMode == null ? true : inSchoolMode ? false : true;

            if (userManager.isAppOwnerForeground()) {
                // Compares with the OEM state first so allowMultiUser is called only on a change.
                if (oemService.isMultiUserAllowed() != multiUserAllowed) {
                    oemService.allowMultiUser(multiUserAllowed);
                }
            } else {
                // Outside the owner profile multi-user is reopened whenever the OEM reports it
                // closed.
                if (!oemService.isMultiUserAllowed()) {
                    oemService.allowMultiUser(true);
                }
            }
        }
    }

    @Override
    public void storeState() {
    }

    /**
     * Reconciles processors with a rule list. Processors whose id is gone are stopped and removed,
     * then each rule either updates its existing processor or gets a new one.
     */
    private void updateTriggerProcess(List<TriggerEvent> triggerRules) {
        Set<String> tobeRemoved = new HashSet<>();
        for (String eventId : triggerProcessors.keySet()) {
            if (!contains(triggerRules, eventId)) {
                TriggerProcessor processor = triggerProcessors.get(eventId);
                processor.stop();
                tobeRemoved.add(eventId);
            }
        }
        // Removal is collected into a set and done after the loop, so the key set is not changed
        // while being iterated.
        triggerProcessors.keySet().removeAll(tobeRemoved);

        for (TriggerEvent triggerRule : triggerRules) {
            TriggerProcessor processor = triggerProcessors.get(triggerRule.getEventId());
            if (processor == null) {
                processor = new TriggerProcessor(context, triggerRule, this);
                triggerProcessors.put(triggerRule.getEventId(), processor);
            } else {
                processor.update(triggerRule);
            }
        }
    }

    private boolean contains(List<TriggerEvent> triggerRules, String eventId) {
        for (TriggerEvent rule : triggerRules) {
            if (rule.getEventId().equals(eventId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyRuleMatched(boolean matched) {
        apply();
    }

    /**
     * NONE means no override. FORCE_SCHOOL_MODE forces school mode on and ALLOW_PLAY_MODE forces
     * it off until triggerRuleOverwrittenExpires.
     */
    enum TriggleRuleOverwrittenType {
        FORCE_SCHOOL_MODE,
        ALLOW_PLAY_MODE,
        NONE;
    }

    private class InternalPolicyData {
        TriggleRuleOverwrittenType triggerRuleOverwrittenType = TriggleRuleOverwrittenType.NONE;
        /**
         * Epoch milliseconds, consulted by apply() only when the type is not NONE.
         */
        long triggerRuleOverwrittenExpires;
        List<TriggerEvent> triggerRules = new ArrayList<>();

        /**
         * This JSON is what the constructor parses back through EduUtils.parseJson.
         */
        public String toString() {
            return new Gson().toJson(this);
        }

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;
            if (obj instanceof InternalPolicyData) {
                InternalPolicyData data = (InternalPolicyData) obj;
                // Rule lists are compared through EduUtils.compareList only when type and expiry
                // already match.
                if (this.triggerRuleOverwrittenType == data.triggerRuleOverwrittenType && this.triggerRuleOverwrittenExpires == data.triggerRuleOverwrittenExpires) {
                    isEqual = EduUtils.compareList(this.triggerRules, data.triggerRules);
                }
            }
            return isEqual;
        }
    }

    /**
     * The constructor treats a null result as nothing stored and starts from defaults.
     */
    private String getTriggerPolicy(){
        return userManager.getString(KEY_TRIGGER_POLICY);
    }

    private void storeTriggerPolicy(String data){
        Log.d(TAG, "Trigger Policy has been stored."+data);
        userManager.set(KEY_TRIGGER_POLICY, data);
    }
}
