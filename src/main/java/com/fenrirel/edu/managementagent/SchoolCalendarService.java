/*
 * Turns school calendar rules into alternating enter and exit alarms and reports each switch to a
 * listener. scheduleReminder creates a Reminder with two random action strings, registers its
 * receiver for them and sets an alarm at the earliest next event start. When that alarm fires the
 * listener gets true and an exit alarm is set for the event end. The exit alarm reports false and
 * schedules the next start. The shared instance keeps every reminder, so stopService can cancel
 * its alarm, leave school mode and unregister its receiver.
 */
package com.fenrirel.edu.managementagent;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.fenrirel.edu.managementagent.data.SchoolCalendar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SchoolCalendarService implements InternalService {

	private final static String TAG = "EduSchoolCalendarService";
	private Context context;
	private List<Reminder> reminderList = new ArrayList<>();
	/**
	 * Created on the first getInstance call with that call's context; contexts passed later are
	 * ignored.
	 */
	private static SchoolCalendarService instance;
	private AlarmService alarmService;

	public SchoolCalendarService(Context context) {
		this.context = context;
		alarmService = AlarmService.getInstance(context);
	}

	public static synchronized SchoolCalendarService getInstance(Context context) {
		if (instance == null) {
			instance = new SchoolCalendarService(context);
		}
		return instance;
	}

	public Reminder scheduleReminder(List<SchoolCalendar> rules, SchoolModeListner listner) {
		Reminder reminder = new Reminder(rules, listner);
		reminderList.add(reminder);
		IntentFilter filter = new IntentFilter();
		filter.addAction(reminder.enterSchoolModeAction);
		filter.addAction(reminder.exitSchoolModeAction);
		context.registerReceiver(reminder.alarmReceiver, filter);
		reminder.scheduleEnterSchoolModeTask();

		return reminder;
	}

	/**
	 * Cancels a pending alarm, reporting an exit first if the reminder is in school mode, then
	 * schedules again from the new rules.
	 */
	public void updateReminder(Reminder reminder, List<SchoolCalendar> newRules) {
		if (reminder.alarmIntent != null) {
			Log.d(TAG, "Pending task cancelled.");
			alarmService.cancelJob(reminder.alarmIntent);
			if (reminder.inSchoolMode == true) {
				reminder.exitSchoolMode();
			}
		}

		reminder.rules = newRules;
		reminder.scheduleEnterSchoolModeTask();
	}

	private void stopReminder(Reminder reminder) {
		// Setting stop makes nextEvent return null, so no further alarm is scheduled for this
		// reminder.
		reminder.stop = true;
		if (reminder.alarmIntent != null) {
			alarmService.cancelJob(reminder.alarmIntent);
			if (reminder.inSchoolMode == true) {
				reminder.exitSchoolMode();
			}
		}

		context.unregisterReceiver(reminder.alarmReceiver);
	}

	public void unregisterReminder(Reminder reminder) {
		if (reminder != null) {
			stopReminder(reminder);
			reminderList.remove(reminder);
			Log.d(TAG, "unregistered");
		}
	}

	@Override
	public void startService() {

	}

	@Override
	public void stopService() {
		for (Reminder reminder : reminderList) {
			stopReminder(reminder);
		}
	}

	public class Reminder {

		SchoolModeListner listner;
		List<SchoolCalendar> rules;
		SchoolCalendar.Event currntEvent;
		boolean stop;
		boolean inSchoolMode;
		PendingIntent alarmIntent;
		BroadcastReceiver alarmReceiver;
		/**
		 * Random action names keep each reminder's alarms apart, so one reminder's receiver does
		 * not react to another's broadcasts.
		 */
		String enterSchoolModeAction = UUID.randomUUID().toString();
		String exitSchoolModeAction = UUID.randomUUID().toString();

		Reminder(List<SchoolCalendar> rules, SchoolModeListner listner) {
			this.rules = rules;
			this.listner = listner;
			this.alarmReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(enterSchoolModeAction)) {
						enterSchoolMode();
						alarmIntent = null; // Reset
						// This is the time left in the current event: an end of 5,000,000 ms with
						// the clock at 2,300,000 gives an exit alarm after 2,700,000 ms.
						long duration = currntEvent.getEndAt() - System.currentTimeMillis();
						Log.d(TAG, "Schedule next exit event for duration " + duration);
						alarmIntent = alarmService.scheduleOneTimeTaskWithDelayNoWakeup(exitSchoolModeAction, duration);

					} else {
						// Any other action is the exit action, since the receiver is registered
						// only for these two.
						exitSchoolMode();
						alarmIntent = null; // Reset
						scheduleEnterSchoolModeTask();
					}
				}

			};
		}

		void scheduleEnterSchoolModeTask() {
			currntEvent = nextEvent();
			if (currntEvent == null) {
				Log.d(TAG, "Nothing to schedule.");
			} else {
				Log.d(TAG, "Scheduled next event: " + currntEvent.toString());
				long delay = currntEvent.getStartAt() - System.currentTimeMillis();
				alarmIntent = alarmService.scheduleOneTimeTaskWithDelayNoWakeup(enterSchoolModeAction, delay);
			}
		}

		/**
		 * Picks the rule event with the smallest start time and skips rules that have none. On a
		 * tie the earlier rule wins, and starts of 900 and 800 give the event at 800.
		 */
		SchoolCalendar.Event nextEvent() {
			SchoolCalendar.Event nextEvent = null;
			if (stop) {
				return nextEvent;
			}

			for (SchoolCalendar rule : rules) {
				if (rule.getNextEvent() == null) {
					continue;
				}
				if (nextEvent == null) {
					nextEvent = rule.getNextEvent();
				} else {
					if (nextEvent.getStartAt() > rule.getNextEvent().getStartAt())
						nextEvent = rule.getNextEvent();
				}
			}
			return nextEvent;
		}

		void enterSchoolMode() {
			inSchoolMode = true;
			listner.enterSchoolCalendar(true);
		}

		void exitSchoolMode() {
			inSchoolMode = false;
			listner.enterSchoolCalendar(false);
		}
	}

}
