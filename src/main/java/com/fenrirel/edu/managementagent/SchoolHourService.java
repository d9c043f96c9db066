/*
 * Keeps the set of school-hour trigger rules, saves it as JSON through the user manager, and runs
 * one TriggerProcessor per rule keyed by event id. Each rule change (bulk replace, single upsert,
 * delete, reset) resyncs the processors, re-evaluates whether any processor currently matches, and
 * saves the JSON again. Processors call back through notifyRuleMatched, which re-evaluates in the
 * same way. When the combined answer flips, an intent carrying the new value is broadcast, so
 * other components can follow school hours by listening for that action instead of polling
 * isSchoolHour.
 */
package com.fenrirel.edu.managementagent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.fenrirel.edu.managementagent.data.CalendarRule;
import com.fenrirel.edu.managementagent.data.TriggerEvent;
import com.fenrirel.edu.managementagent.policy.PolicyTriggerListner;
import com.fenrirel.edu.managementagent.policy.TriggerProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SchoolHourService implements PolicyTriggerListner {

    private static final String KEY_SCHOOL_HOUR = "KEY_SCHOOL_HOUR";
    private static final String TAG = "EduSchoolHourService";
    public static final String SCHOOLHOUR_TRIGGER_EXTRA = "com.fenrirel.edu.EXTRA.SCHOOLHOUR_TRIGGER";
    public static final String SCHOOLHOUR_TRIGGER_ACTION = "com.fenrirel.edu.ACTION.SCHOOLHOUR_TRIGGER";
    private EduUserManager userManager;
    /**
     * Processors keyed by event id; kept in step with data.triggerRules by updateTriggerProcess
     * and by the single-rule update and delete.
     */
    private Map<String, TriggerProcessor> triggerProcessors = new HashMap<>();
    private InternalPolicyData data;
    /**
     * Null until the first apply, so isSchoolHour reports false until then and the first apply
     * always broadcasts.
     */
    private Boolean inSchoolHour;
    private Context context;


    public SchoolHourService(Context context, EduUserManager userManager) {
        this.userManager = userManager;
        this.context = context;
        // Restores the rules saved by storeSchoolHour; with nothing stored it starts empty and no
        // processors are created.
        if (getSchoolHour() != null) {
            data = EduUtils.parseJson(getSchoolHour(), InternalPolicyData.class);
        } else {
            data = new InternalPolicyData();
        }
        updateTriggerProcess(data.triggerRules);
    }

    public boolean isSchoolHour() {
        return inSchoolHour != null && inSchoolHour;
    }

    /**
     * Broadcasts the cached flag without re-evaluating the processors, so call apply first to get
     * a fresh value; the result is always true.
     */
    public synchronized boolean notifySchoolHour() {
        Intent intent = new Intent();
        intent.setAction(SCHOOLHOUR_TRIGGER_ACTION);
        intent.putExtra(SCHOOLHOUR_TRIGGER_EXTRA, inSchoolHour);
        context.sendBroadcast(intent);

        return true;

    }

    public synchronized void apply() {
        Log.d(TAG, "update " + data);
        // School hour holds if at least one processor matches; an empty processor map yields
        // false.
        boolean newSchoolHour = false;
        for (TriggerProcessor process : triggerProcessors.values()) {
            if (process.isMatched()) {
                newSchoolHour = true;
                break;
            }
        }
        // Broadcasts only on the first evaluation or on a change: for example, true then true
        // sends nothing, and true then false sends once.
        if (inSchoolHour == null || newSchoolHour != inSchoolHour) {
            inSchoolHour = newSchoolHour;
            notifySchoolHour();
        }
    }

    public void reset() {
        // Clears all rules: updateTriggerProcess stops every processor because none is in the
        // empty list, and apply then settles on false.
        data = new InternalPolicyData();
        updateTriggerProcess(data.triggerRules);
        apply();
        storeSchoolHour(data.toString());
    }

    public void update(List<TriggerEvent> schoolHourEvents) {
        // Replaces the whole rule list; a null list counts as empty.
        InternalPolicyData newPolicy = new InternalPolicyData();
        if (schoolHourEvents != null) {
            for (TriggerEvent triggerEvent : schoolHourEvents) {
                newPolicy.triggerRules.add(triggerEvent);
            }
        }
        // Skips the rebuild, re-evaluation and save when the incoming list compares equal to the
        // current one.
        if (!data.equals(newPolicy)) {
            data = newPolicy;
            updateTriggerProcess(data.triggerRules);
            apply();
            storeSchoolHour(data.toString());
        }
    }

    /**
     * Inserts or replaces one rule by event id and updates or creates its processor directly,
     * without a full resync. Unlike the list update, it always re-evaluates and saves. A null rule
     * is ignored.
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
                TriggerProcessor newProcessor = new TriggerProcessor(context, triggerRule, this);
                triggerProcessors.put(triggerRule.getEventId(), newProcessor);
            }
            apply();
            storeSchoolHour(data.toString());
        }
    }


    /**
     * Removes the first rule with this id and stops its processor; re-evaluation and saving happen
     * even when no rule had that id.
     */
    public void delete(String eventId) {
        for (TriggerEvent rule : data.triggerRules) {
            if (rule.getEventId().equals(eventId)) {
                // Removing inside the for-each works here only because the loop breaks right after
                // the removal.
                data.triggerRules.remove(rule);
                break;
            }
        }
        TriggerProcessor processor = triggerProcessors.get(eventId);
        if (processor != null) {
            processor.stop();
            triggerProcessors.remove(eventId);
        }
        apply();
        storeSchoolHour(data.toString());
    }

    /**
     * Syncs processors to the list in two passes. The first stops and drops processors whose id
     * left the list; the second updates existing processors or creates new ones. Ids are gathered
     * and removed after the loop so the key set is not changed while it is being iterated. If two
     * rules share an id, the later rule updates the processor created for the earlier one.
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
    public void notifyRuleMatched(boolean isMatched) {
        // The flag is ignored; every processor is polled again so the combined result reflects all
        // rules.
        apply();
    }

    /**
     * Persisted form of the rules; toString produces the JSON that storeSchoolHour saves and the
     * constructor parses back.
     */
    private class InternalPolicyData {
        List<TriggerEvent> triggerRules = new ArrayList<>();

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof InternalPolicyData)) return false;
            InternalPolicyData that = (InternalPolicyData) o;
            return EduUtils.compareList(this.triggerRules, that.triggerRules);
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    private String getSchoolHour() {
        return userManager.getString(KEY_SCHOOL_HOUR);
    }

    private void storeSchoolHour(String data) {
        userManager.set(KEY_SCHOOL_HOUR, data);
    }

    /**
     * Builds one calendar rule covering five weekdays with a fresh random event id, so update
     * appends it instead of replacing an existing rule, and each call adds another.
     */
    public void init() {
        TriggerEvent event = new TriggerEvent();
        event.setEventId(UUID.randomUUID().toString());
        TriggerEvent.TriggerRule rule = event.newTriggerRule();
        List<CalendarRule> schoolHours = new ArrayList<>();
        {
            CalendarRule calendarRule = new CalendarRule();
            calendarRule.fromDate = "2014-06-01";
            calendarRule.toDate = "2017-09-30";
            calendarRule.timeZoneId = "America/Los_Angeles";

            calendarRule.addWeekDay("08:45:00", "15:10:00", "Mo");
            calendarRule.addWeekDay("08:45:00", "15:10:00", "Tu");
            calendarRule.addWeekDay("08:45:00", "14:10:00", "We");
            calendarRule.addWeekDay("08:45:00", "15:10:00", "Th");
            calendarRule.addWeekDay("08:45:00", "15:10:00", "Fr");

            schoolHours.add(calendarRule);

            rule.setCalendar(schoolHours);
        }
        update(event);
    }

}
