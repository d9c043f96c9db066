/*
 * Wraps the system AlarmManager so it fires broadcasts that carry only an action string, either
 * once or on a repeating period. It returns the PendingIntent so the caller can later pass it to
 * cancelJob. One shared instance per process is built from the first Context given to getInstance.
 */
package com.fenrirel.edu.managementagent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmService {

	public static final String FORCE_SCHOOL_MODE_ACTION = "com.fenrirel.edu.ACTION.FORCE_SCHOOL_MODE";
	public static final String SERVER_SYNC_ACTION = "com.fenrirel.edu.ACTION.SERVER_SYNC";
	public static final String ANALYTIC_EVENT_ACTION = "com.fenrirel.edu.ACTION.ANALYTIC_EVENT";

	private static AlarmService instance;

	/**
	 * Later calls reuse the first instance and ignore their own context argument.
	 */
	public static synchronized AlarmService getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmService(context);
		}
		return instance;
	}

	Context context;

	private AlarmManager alarmMgr;

	public AlarmService(Context context) {
		this.context = context;
		this.alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
	}
	
	public PendingIntent scheduleFixJobWithDelay(String action, long delayTime, long period) {
		if (delayTime < 0) delayTime = 0;
		Intent i = new Intent(action);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same
		// action before creating this one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + delayTime, period, pending);
		return pending;
	}
	
	public PendingIntent scheduleDailyJobWithDelay(String action, long delayTime) {
		return scheduleFixJobWithDelay(action, delayTime, AlarmManager.INTERVAL_DAY);
	}

	public void cancelJob(PendingIntent pending) {
		if (pending != null) {
			alarmMgr.cancel(pending);
		}
	}

	public PendingIntent scheduleOneTimeTaskWithDelayNoWakeup(String action, long delayTime) {
		if (delayTime < 0)
			delayTime = 0;
		Intent i = new Intent(action);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		// Plain RTC does not wake the device, so if the device is asleep at the due time the
		// broadcast waits until it wakes.
		alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime,
				pending);
		return pending;
	}

}
