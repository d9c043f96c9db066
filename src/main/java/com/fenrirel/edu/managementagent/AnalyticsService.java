/*
 * Measures, for each day, how long the device spends and how many bytes it moves while the
 * app-owner user is in the foreground (the schoolMode bucket) or in the background (the playMode
 * bucket). Each bucket splits further into screen-off idle time and time inside school hours.
 * Receivers for user switches, screen on/off and school-hour triggers open and close start
 * timestamps, and updateCurrentUsage folds elapsed seconds and traffic deltas into one bucket. A
 * daily alarm calls roll, which turns the record into stored event strings and starts a fresh one.
 * stopService saves an unfinished record so that startService can resume it, and a foreground or
 * background state held for 10 seconds sends a school-mode broadcast.
 */
package com.fenrirel.edu.managementagent;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.util.Log;

import com.google.gson.Gson;
import com.fenrirel.edu.managementagent.events.DataUsageEvent;
import com.fenrirel.edu.managementagent.events.Event;
import com.fenrirel.edu.managementagent.events.TimeSpentEvent;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AnalyticsService implements InternalService {

  private static final String KEY_ANALYTICS_EVENTS = "KEY_ANALYTICS_EVENTS";
  private static final String KEY_ANALYTICS_DATA = "KEY_ANALYTICS_DATA";
  private static final long ONE_SECOND_MILLISECONDS = 1000;
  /**
   * Seconds a user state must hold before the school-mode change broadcast goes out.
   */
  private static final long SCHOOLMODE_THRESHOLD = 10;
  private static final String TAG = "EduAnalyticsService";

  public static final String SCHOOLMODE_CHANGED_ACTION = "com.fenrirel.edu.ACTION.SCHOOLMODE";
  public static final String SCHOOLMODE_CHANGED_EXTRA = "com.fenrirel.edu.EXTRA.SCHOOLMODE";
  Context context;
  private boolean isServiceStarted = false;
  private PendingIntent alarmIntent;

  //Internal state
  boolean userForeground = true;
  long userStateChangeTimeStamp = System.currentTimeMillis();
  /**
   * Each begin timestamp is 0 while its interval is not running; a positive value marks an open
   * interval that a receiver or updateCurrentUsage charges from.
   */
  long beginIdleTimeStamp = 0;
  long beginInSchoolTimeStamp = 0;
  long beginIdleInSchoolTimeStamp = 0;  
  /**
   * Byte totals at the last update; usage adds the difference from these rather than the raw
   * totals.
   */
  long wifiSnapshot = 0;
  long lteSnapshot = 0;
  private AlarmService alarmService;
  private BroadcastReceiver alarmReceiver;

  /**
   * One day's record, saved as JSON under KEY_ANALYTICS_DATA between runs; durations and idle
   * fields are whole seconds, and the wifi and lte counts are bytes.
   */
  class SchoolZoneAnalyticsData {
    class Mode {
      long duration = 0;
      long idle = 0;
      long inSchoolDuration = 0;
      long inSchoolIdle = 0;
      long wifiCount = 0;
      long lteCount = 0;    
    }

    Mode schoolMode = new Mode();
    Mode playMode = new Mode();
    Date startAt = new Date();

    @Override
    public String toString() {
      return new Gson().toJson(this);
    }
  }

  SchoolZoneAnalyticsData data;
  private ScheduledExecutorService scheduledService;
  private ExecutorService threadPool;

  EduUserManager userManager;
  SchoolHourService schoolHourService;
  UserEventReceiver userEventReceiver;
  SchoolHourReceiver schoolHourReceiver;
  private ScheduledFuture<?> notifySchoolModeTask;

  public AnalyticsService(Context context, SchoolHourService schoolHourService, EduUserManager userManager) {
    // Both executors have one thread, so state-change tasks run one at a time in the order they
    // were queued.
    this.scheduledService = EduUtils.newScheduledThreadPoolExecutor(1);
    this.threadPool = EduUtils.newThreadPoolExecutor(1);
    this.context = context;
    this.schoolHourService = schoolHourService;
    this.userManager = userManager;
    this.alarmService = AlarmService.getInstance(context);
    this.alarmReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        roll();        
      }
    };
  }

  @Override
  synchronized public void startService() {
    if (!isServiceStarted) {
      isServiceStarted = true;
      // A saved record exists only if stopService ran without a later roll; resuming it carries
      // the day's counts across restarts.
      String previousData = userManager.getString(KEY_ANALYTICS_DATA);
      if (previousData != null) {
        data = EduUtils.parseJson(previousData, SchoolZoneAnalyticsData.class);
        Log.d(TAG, "Data from previous boot: " + data);
      } else {
        data = new SchoolZoneAnalyticsData();
      }
      Log.d(TAG, "startService");
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_USER_FOREGROUND);
      filter.addAction(Intent.ACTION_USER_BACKGROUND);
      filter.addAction(Intent.ACTION_USER_PRESENT);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction(Intent.ACTION_SCREEN_ON);
      userEventReceiver = new UserEventReceiver();
      context.registerReceiver(userEventReceiver, filter);

      schoolHourReceiver = new SchoolHourReceiver();
      context.registerReceiver(schoolHourReceiver, new IntentFilter("com.fenrirel.edu.ACTION.SCHOOLHOUR_TRIGGER"));

      // If school hours are already running, the in-school clock starts now instead of waiting for
      // the next trigger broadcast.
      if (schoolHourService.isSchoolHour()) {
        beginInSchoolTimeStamp = System.currentTimeMillis();
      }
      
      userForeground = userManager.isAppOwnerForeground();
      userStateChangeTimeStamp = System.currentTimeMillis();

      // Snapshots start at the current totals so traffic from before the service started is not
      // counted.
      wifiSnapshot = totalWifi();
      lteSnapshot = totalLte();
      
      context.registerReceiver(this.alarmReceiver, new IntentFilter(AlarmService.ANALYTIC_EVENT_ACTION));
      //Check and roll if necessary
      if (!EduDateUtils.sameDayAsNow(data.startAt)) {
        roll();
      }
      
      // First alarm at 00:10 of the next local day, then every 24 hours, each one calling roll
      // through alarmReceiver.
      alarmIntent = alarmService.scheduleDailyJobWithDelay(AlarmService.ANALYTIC_EVENT_ACTION, EduDateUtils.nextMidNightFromNow());
      // Starts the 10-second school-mode timer if the app owner is still in the foreground when
      // the task runs.
      threadPool.execute(userStateChangeTask(true, System.currentTimeMillis()));
    }
  }

  @Override
  synchronized public void stopService() {
    if (isServiceStarted) {
      Log.d(TAG, "stopService");
      context.unregisterReceiver(userEventReceiver);
      context.unregisterReceiver(schoolHourReceiver);
      context.unregisterReceiver(this.alarmReceiver);
      long timestamp = System.currentTimeMillis();
      SchoolZoneAnalyticsData.Mode usage;
      // The interval that just ended belongs to the bucket of the current user state, so it is
      // closed before the record is saved.
      if (userForeground) {
        usage = data.schoolMode;
      } else {
        usage = data.playMode;
      }
      updateCurrentUsage(timestamp, usage);
      userManager.set(KEY_ANALYTICS_DATA, data.toString());
      cancelSchoolModeChangeTask();
      alarmService.cancelJob(alarmIntent);
      isServiceStarted = false;
    }
  }

  synchronized public void stopServiceAndReset() {
    stopService();
    reset();
  }
  
  public Set<String> getCurrentUsageEvents() {
    return userManager.getStringSet(KEY_ANALYTICS_EVENTS);
  }

  /**
   * Closes the open interval, adds one DataUsageEvent and one TimeSpentEvent string to the stored
   * set, then starts a fresh record dated now and drops the saved one. Because the store is a set,
   * identical event strings collapse into one.
   */
  private synchronized void roll() {
    long timestamp = System.currentTimeMillis();
    SchoolZoneAnalyticsData.Mode usage;
    if (userForeground) {
      usage = data.schoolMode;
    } else {
      usage = data.playMode;
    }
    updateCurrentUsage(timestamp, usage);
    
    Set<String> events = getCurrentUsageEvents();
    events.add(new DataUsageEvent(data.schoolMode.wifiCount, data.schoolMode.lteCount,
            data.playMode.wifiCount, data.playMode.lteCount, data.startAt).toString());
    events.add(new TimeSpentEvent(data.schoolMode.duration, data.schoolMode.idle,
            data.schoolMode.inSchoolDuration, data.schoolMode.inSchoolIdle,
            data.playMode.duration, data.playMode.idle, data.playMode.inSchoolDuration, data.playMode.inSchoolIdle, data.startAt).toString());
    
    userManager.set(KEY_ANALYTICS_EVENTS, events);
    Log.d(TAG, events.toString());
    data = new SchoolZoneAnalyticsData();
    userManager.remove(KEY_ANALYTICS_DATA);
  }

  /**
   * Empties the event set (once it has been pushed); the day being counted goes on.
   */
  public void reset() {
    Log.d(TAG, "reset");
    userManager.set(KEY_ANALYTICS_EVENTS, new HashSet<String>());
  }

  class UserEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context arg0, Intent intent) {
      // The flag flips at once, and the queued task checks it again, so a switch that is reversed
      // before the task runs does nothing.
      if (intent.getAction().equals(Intent.ACTION_USER_BACKGROUND)) {
        userForeground = false;
        threadPool.execute(userStateChangeTask(false, System.currentTimeMillis()));
      } else if (intent.getAction().equals(Intent.ACTION_USER_FOREGROUND)) {
        userForeground = true;
        threadPool.execute(userStateChangeTask(true, System.currentTimeMillis()));
      } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        // Screen off opens an idle interval, and if school hours are running, an in-school idle
        // interval opens at the same moment.
        beginIdleTimeStamp = System.currentTimeMillis();
        if (beginInSchoolTimeStamp > 0) {
          beginIdleInSchoolTimeStamp = System.currentTimeMillis();
        }              
      } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        // Closes each open idle interval into the current bucket; for example, off at 10:00:00 and
        // on at 10:05:30 adds 330 seconds, less any part already charged by updateCurrentUsage,
        // which moves the start forward.
        long idleTime;
        if (beginIdleTimeStamp > 0) {
          idleTime = (System.currentTimeMillis() - beginIdleTimeStamp) / ONE_SECOND_MILLISECONDS;
          SchoolZoneAnalyticsData.Mode usage;
          if (userForeground) {
            usage = data.schoolMode;
          } else {
            usage = data.playMode;
          }
          usage.idle += idleTime;
          beginIdleTimeStamp = 0;
        }

        if (beginIdleInSchoolTimeStamp > 0) {
          idleTime = (System.currentTimeMillis() - beginIdleInSchoolTimeStamp) / ONE_SECOND_MILLISECONDS;
          SchoolZoneAnalyticsData.Mode usage;
          if (userForeground) {
            usage = data.schoolMode;
          } else {
            usage = data.playMode;
          }
          usage.inSchoolIdle += idleTime;
          beginIdleInSchoolTimeStamp = 0;
        }
      }
    }
  }

  class SchoolHourReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context arg0, Intent intent) {
      // The broadcast carries this boolean extra. A missing bundle or key reads as false,
      // which ends school hours.
      boolean isSchoolHour = intent.getBooleanExtra("com.fenrirel.edu.EXTRA.SCHOOLHOUR_TRIGGER", false);
      long now = System.currentTimeMillis();
      if (isSchoolHour) {
        // When school hours start, the in-school clock opens, and if the screen is already off,
        // in-school idle opens too.
        beginInSchoolTimeStamp = now;
        if (beginIdleTimeStamp > 0) {
          beginIdleInSchoolTimeStamp = now;
        }
      } else {
        // When school hours end, the time since the in-school start, or since the last update
        // moved it, goes to the current bucket before the clock closes.
        if (beginInSchoolTimeStamp > 0) {
          long schoolTime = (now - beginInSchoolTimeStamp) / ONE_SECOND_MILLISECONDS;
          if (userForeground) {
            data.schoolMode.inSchoolDuration += schoolTime;              
          } else {
            data.playMode.inSchoolDuration += schoolTime;
          }
          beginInSchoolTimeStamp = 0;
        }
        
        if (beginIdleInSchoolTimeStamp > 0) {
          long idleTime = (now - beginIdleInSchoolTimeStamp) / ONE_SECOND_MILLISECONDS;
          if (userForeground) {
            data.schoolMode.inSchoolIdle += idleTime;              
          } else {
            data.playMode.inSchoolIdle += idleTime;
          }
          beginIdleInSchoolTimeStamp = 0;
        }
      }
    }

  }

  /**
   * Builds a task that, if the state it was built for still holds, restarts the school-mode timer
   * and charges the interval just ended to the other bucket: becoming foreground closes playMode
   * time, and becoming background closes schoolMode time.
   */
  private Runnable userStateChangeTask(final boolean isForeground, final long timeStamp) {
    return new Runnable() {

      @Override
      public void run() {    
        if (userForeground == isForeground) {
          //User stay there more than 10 seconds, consider it as schoolmode change
          scheduleSchoolModeChangeTask();

          synchronized (AnalyticsService.this) {
            updateCurrentUsage(System.currentTimeMillis(), isForeground ? data.playMode : data.schoolMode);
          }
        }
      }
    };
  }

  /**
   * Adds everything since the previous update to usage and moves every open start timestamp to
   * timestamps, so no second is counted twice. For example, a state change at 10:00:00.000 and an
   * update at 10:00:02.500 add 2 to duration; the 500 ms remainder is dropped because the clock
   * still moves to 10:00:02.500.
   */
  private synchronized void updateCurrentUsage(long timestamps, SchoolZoneAnalyticsData.Mode usage) {
    //Data usage
    long lte = totalLte();
    // TrafficStats totals count from boot, so only the change since the last snapshot is added.
    usage.lteCount +=  (lte - lteSnapshot);
    lteSnapshot = lte;
    long wifi = totalWifi();
    usage.wifiCount += (wifi - wifiSnapshot);
    wifiSnapshot = wifi;

    //Time used
    usage.duration += ((timestamps - userStateChangeTimeStamp) / ONE_SECOND_MILLISECONDS);
    userStateChangeTimeStamp = timestamps;

    // Only open intervals, with a start above 0, are charged.
    if (beginInSchoolTimeStamp > 0) {
      usage.inSchoolDuration += ((timestamps - beginInSchoolTimeStamp) / ONE_SECOND_MILLISECONDS);

      beginInSchoolTimeStamp = timestamps;
    }
    
    if (beginIdleTimeStamp > 0) {
      usage.idle += ((timestamps - beginIdleTimeStamp) / ONE_SECOND_MILLISECONDS);
      beginIdleTimeStamp = timestamps;
    }
    
    if (beginIdleInSchoolTimeStamp > 0) {
      usage.inSchoolIdle += ((timestamps - beginIdleInSchoolTimeStamp) / ONE_SECOND_MILLISECONDS);
      beginIdleInSchoolTimeStamp = timestamps;
    }

    Log.d(TAG, "Updated usage: " + data);
  }

  private long totalUsage() {
    return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()); 
  }
  
  /**
   * Mobile-network bytes sent plus received.
   */
  private long totalLte() {
    return (TrafficStats.getMobileTxBytes() + TrafficStats.getMobileRxBytes());
  }
  
  private long totalWifi() {
    // Wi-Fi is taken as all traffic that is not mobile, floored at 0 if the mobile total is larger
    // than the overall total.
    long total = totalUsage() - totalLte();
    return (total < 0 ? 0 : total);
  }

  /**
   * Debounces the broadcast: any pending one is cancelled and a new one is set for 10 seconds
   * later, so only a state that holds that long is announced.
   */
  private void scheduleSchoolModeChangeTask() {
    Log.d(TAG, "In school mode task rescheduled");
    cancelSchoolModeChangeTask();
    // Captured now so the broadcast reports the state at scheduling time even if the field changes
    // before it fires.
    final boolean inSchoolMode = userForeground;
    notifySchoolModeTask = scheduledService.schedule(new Runnable() {

      @Override
      public void run() {
        Intent intent = new Intent();
        intent.setAction(SCHOOLMODE_CHANGED_ACTION);
        Event event = new Event();
        event.setCategory("persona_schoolzone");
        event.setAction(inSchoolMode ? "activated" : "deactivated");
        intent.putExtra(SCHOOLMODE_CHANGED_EXTRA, event.toString());
        context.sendBroadcast(intent);
        notifySchoolModeTask = null;
        Log.d(TAG, "In schoolmode event sent: " + event);
      }
    }, SCHOOLMODE_THRESHOLD, TimeUnit.SECONDS);
  }

  private void cancelSchoolModeChangeTask() {
    if (notifySchoolModeTask != null) {
      // cancel(true) also interrupts the broadcast if it is already running.
      notifySchoolModeTask.cancel(true);
      notifySchoolModeTask = null;
    }
  }
}
