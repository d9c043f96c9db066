/*
 * Mirrors the logged-in user's upcoming assignments into a device calendar as all-day events
 * through the Android calendar provider. Every public static method forwards to one lazily created
 * instance, which holds the state between calls. Enabling adopts a writable calendar and saves its
 * ID and an enabled flag in EPUserDefaults, and disabling deletes the events whose IDs are stored
 * on assignments. An update run flattens all modules into a queue and handles one module per
 * main-thread Handler message, first after 1000 ms and then 200 ms apart. When the queue is empty
 * or cleared, didFinishUpdatingCalendar runs the saved completion and may start one more run.
 */
package com.qualcomm.qlearn.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.CheckBox;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EPCalendarManager {

    private static final String TAG = "EPCalendarManager";
    
    /**
     * Keys under which the adopted calendar ID and the enabled flag are saved in EPUserDefaults;
     * the key text must stay as it stands, or values saved earlier would no longer be found.
     */
    private static final String CALENDAR_IDENTIFIER_KEY = "EP_CALENDAR_IDENTIFIER_KEY";
    private static final String CALENDAR_ENABLED_KEY = "EP_CALENDAR_ENALBED_KEY";
    
    private static final String CALENDAR_TITLE = "Empowered";
    
    private static final String CALENDAR_SOURCE_TITLE_KEY = "EP_CALENDAR_SOURCE_TITLE_KEY";
    private static final String CALENDAR_SOURCE_IDENTIFIER_KEY = "EP_CALENDAR_SOURCE_IDENTIFIER_KEY";
    /**
     * Key for the alert hour read and written by getFavoriteAlertHour and setFavoriteAlertHour.
     */
    private static final String CALENDAR_FAVORITE_ALERT_HOUR = "EP_CALENDAR_FAVORITE_ALERT_HOUR";
    
    // Projection array. Creating indices for this array instead of doing
    // dynamic lookups improves performance.
    public static final String[] EVENT_PROJECTION = new String[] {
        CalendarContract.Calendars._ID,                           // 0
        CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
        CalendarContract.Calendars.ACCOUNT_TYPE,                  // 2
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 3
        CalendarContract.Calendars.OWNER_ACCOUNT                  // 4
    };
    
    // The indices for the projection array above.
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    private static final int PROJECTION_ACCOUNT_TYPE_INDEX = 2;
    private static final int PROJECTION_DISPLAY_NAME_INDEX = 3;
    private static final int PROJECTION_OWNER_ACCOUNT_INDEX = 4;
    
    /**
     * Provider row ID of the adopted calendar, narrowed to int; loaded from defaults only when the
     * saved flag says the calendar is enabled.
     */
    private int calendarID;
    private boolean calendarEnabled;
    
    /**
     * Created on first use by sharedManager(), so all static entry points act on this single
     * instance and share its fields.
     */
    private static EPCalendarManager sharedManager;
    /**
     * Queue of modules still to process, consumed from the front; null when idle or after a
     * cancel, which the next tick treats as the end of the run.
     */
    private ArrayList<EPModule> modules;
    /**
     * While true, every qualifying assignment is inserted as a new event and its stored event ID
     * is ignored; didFinishUpdatingCalendar sets it back to false.
     */
    private boolean justCreatedNewCalendar;
    /**
     * Completion held across the asynchronous run and invoked once, from
     * didFinishUpdatingCalendar.
     */
    private Runnable completion;
    /**
     * True from the start of an update until didFinishUpdatingCalendar, so a second update request
     * returns at once instead of running alongside.
     */
    private boolean updatingCalendar;
    /**
     * Set when a restart is asked for during a run; the finish step then clears it and starts one
     * more run with no completion.
     */
    private boolean updateOnceMore;
    /**
     * Count of events inserted or updated in the current run; reset to 0 when a run starts.
     */
    private int numberOfUpdatedEvent;
    /**
     * Chosen at the start of each run from the "calendarAlertRefreshingDone" default; when true,
     * every future assignment passes the version check, even one that is already synced.
     */
    private boolean refreshAlertTime;
    
    /**
     * Lazy creation with no locking, so the first call must come from the thread that the Handler
     * callbacks also use.
     */
    private static EPCalendarManager sharedManager() {
        if (sharedManager == null)
        {
            sharedManager = new EPCalendarManager();
        }
        return sharedManager;
    }
    
    /**
     * Loads the saved state; until this runs, calendarEnabled is false, so updates return at once.
     */
    public static void initializeManager()
    {
        sharedManager()._initializeManager();
    }
    
    public static void setCalendarEnabled(boolean enabled, CheckBox control, Runnable completion)
    {
        sharedManager()._setCalendarEnabled(enabled, control, completion);
    }
    
    public static boolean calendarEnabled()
    {
        return sharedManager()._calendarEnabled();
    }
    
    public static void updateCalendarWithCompletion(Runnable completion)
    {
        sharedManager()._updateCalendarWithCompletion(completion);
    }
    
    public static void cancelOngoingProcessing()
    {
        sharedManager()._cancelOngoingProcessing();
    }
    
    public static void startUpdatingNowOrRestartIfOngoing()
    {
        sharedManager()._startUpdatingNowOrRestartIfOngoing();
    }
    
    /**
     * Deletes the stored events and clears the saved calendar ID by going through the disable path
     * with no checkbox and no completion.
     */
    public static void resetCalendarEvents()
    {
        setCalendarEnabled(false, null, null);
    }
    
    private void _initializeManager()
    {
        this.calendarEnabled = EPUserDefaults.getBoolean(CALENDAR_ENABLED_KEY);
        if (this.calendarEnabled)
        {
            // When the saved flag is false the ID is not read, and calendarID stays at its
            // previous value, 0 on a fresh instance.
            this.calendarID = EPUserDefaults.getInteger(CALENDAR_IDENTIFIER_KEY);
        }
        Log.i(TAG, "calendar manager initialized");
    }
    
    /**
     * Updates the field and both saved defaults together, so the enabled flag is never saved
     * without the ID it refers to.
     */
    private void setupCalendarID(int calID)
    {
        this.calendarID = calID;
        this.calendarEnabled = true;
        EPUserDefaults.setBoolean(CALENDAR_ENABLED_KEY, true);
        EPUserDefaults.setInteger(CALENDAR_IDENTIFIER_KEY, this.calendarID);
        Log.v(TAG, "calendar ID is set to " + this.calendarID);
    }
    
    private void _setCalendarEnabled(boolean enabled, CheckBox control, Runnable completion)
    {
        // Asking for the current state changes nothing and runs the completion at once.
        if (enabled == this.calendarEnabled)
        {
            if (completion != null)
            {
                completion.run();
            }
        }
        else
        {
            if (!enabled)
            {
                // Clearing the queue first makes any pending tick finish the run instead of
                // writing more events while they are being deleted.
                cancelOngoingProcessing();
                this.calendarEnabled = false;
                // The saved ID is read before the removal two lines below, because the cleanup is
                // given this value.
                int calendarIdentifier = EPUserDefaults.getInteger(CALENDAR_IDENTIFIER_KEY);
                EPUserDefaults.setBoolean(CALENDAR_ENABLED_KEY, false);
                EPUserDefaults.removeObjectForKey(CALENDAR_IDENTIFIER_KEY);
                cleanUpEventsInCalendarID(calendarIdentifier);
            }
            else
            {
                // Enabling queries the provider on the calling thread, and the completion runs
                // before this call returns.
                checkCalendars(control, completion);
            }
        }
    }
    
    private boolean _calendarEnabled()
    {
        return this.calendarEnabled;
    }
    
    /**
     * Adopts the first calendar row the provider returns that takes new events, with no filter on
     * account or name. With no such calendar nothing is enabled, yet the completion still runs.
     */
    private void checkCalendars(CheckBox control, Runnable completion)
    {
        Log.v(TAG, "about to run query");
        ContentResolver contentResolver = EPApplication.getAppContext().getContentResolver();
        
        // Submit the query and get a Cursor object back. 
        Cursor cur = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?", new String[] { Integer.toString(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) }, null);
        Log.v(TAG, "query ran");

        // The selection admits only calendars whose access level is at least contributor, which
        // are the ones that accept inserted events.
        if (cur.moveToNext())
        {
            Log.v(TAG, "looking into one item");
            long calID = 0;
            String displayName = null;
            String accountName = null;
            String ownerName = null;
            String accountType = null;
	        
	        // Get the field values
	        calID = cur.getLong(PROJECTION_ID_INDEX);
	        displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
	        accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
	        accountType = cur.getString(PROJECTION_ACCOUNT_TYPE_INDEX);
	        ownerName = cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX);
	        Log.v(TAG, "calendar ID: " + calID);
	        Log.v(TAG, "display name: " + displayName);
	        Log.v(TAG, "account name: " + accountName);
	        Log.v(TAG, "account type: " + accountType);
	        Log.v(TAG, "owner name: " + ownerName);
            
	        // The long row ID is narrowed to int so it can be saved with
	        // EPUserDefaults.setInteger.
	        setupCalendarID((int)calID);
	        
	        if (completion != null)
            {
	            completion.run();
            }
        }
        else
        {
		    if (completion != null)
            {
                completion.run();
            }
		}
		
		cur.close();
		Log.v(TAG, "finished looking at items");
    }
    
    private void _updateCalendarWithCompletion(Runnable completion)
    {
        // When disabled or already running, the completion is posted to the main looper instead of
        // being run inline, so the caller still gets it asynchronously.
        if (!this.calendarEnabled || this.updatingCalendar)
        {
            if (completion != null)
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(completion);
            }
            return;
        }
        
        this.numberOfUpdatedEvent = 0;
        this.updatingCalendar = true;
        // A null completion leaves the field unchanged; didFinishUpdatingCalendar clears it at the
        // end of each run.
        if (completion != null)
        {
            this.completion = completion;
        }
        buildModules();

        boolean alertRefreshingDone = EPUserDefaults.getBoolean("calendarAlertRefreshingDone");
        if (!alertRefreshingDone)
        {
            refreshAlertTime = true;
        }
        else
        {
            refreshAlertTime = false;
        }

        // launch timer
        Handler handler = new Handler(Looper.getMainLooper());
        // The first module is handled 1000 ms later on the main thread, so the provider and
        // database calls in processOneModule run on that thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                processOneModule();
            }
            
        }, 1000);
    }
    
    /**
     * Flattens the modules into one queue, sections in the order getSections returns them and
     * modules in orderedModules order. It needs a logged-in user who has a program of study.
     */
    private void buildModules()
    {
        this.modules = new ArrayList<EPModule>();
        
        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        EPProgram program = loginUser.getProgramOfStudy();
        List<EPSection> sections = program.getSections();
        for (EPSection section : sections)
        {
            List<EPModule> modules = section.orderedModules();
            for (EPModule module  : modules)
            {
                this.modules.add(module);
            }
        }
    }
    
    // Returns the date unchanged.
    private Date dateInDueDateTimeZone(Date date)
    {
        return date;
    }
    
    // UTC midnight of the local calendar date the instant falls on.
    private long allDayStartInUTC(Date date)
    {
        // For example, a local time of 23:30 on a day in a UTC-5 zone is 04:30 UTC on the next
        // day, but the result is 00:00 UTC on the local day, not the next one.
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the hour, minute, second and millisecond fields that getInstance filled
        // from the current time, so set() below gives exact midnight.
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }
    
    /**
     * Handles the module at the head of the queue, then posts itself again. The run ends when the
     * queue is null (cancelled) or empty, and either case goes through didFinishUpdatingCalendar.
     */
    private void processOneModule()
    {
        if (this.modules == null || this.modules.size() == 0)
        {
            didFinishUpdatingCalendar();
            return;
        }
        
        Log.d(TAG, "updating calendar. " + this.modules.size() + " items to go");

        // Removing the head before the work means a module is not handled twice, even if the queue
        // is rebuilt later.
        EPModule module = this.modules.get(0);
        this.modules.remove(0);

        // One "now" per module, so all its assignments are compared against the same instant.
        Date now = new Date();

        List<EPAssignment> assignments = module.getOrderedAssignmentsForModule();
        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPSection section = dbHelper.getSectionForPK(module.sectionPK);
        ContentResolver contentResolver = EPApplication.getAppContext().getContentResolver();
        
        for (EPAssignment assignment : assignments)
        {
            String sectionTitle = section.name;
            Date dueDate = assignment.dueDate;
            // Assignments with no due date or one already past are never written, updated or
            // removed here.
            if (dueDate == null || dueDate.before(now))
            {
                continue;
            }
            if (!assignment.hasProperPoints())
            {
                continue;
            }
            
            // assignment ought to be added to the calendar
            if (this.justCreatedNewCalendar || assignment.versionMetaCalendar != assignment.versionMeta || refreshAlertTime)
            {
                // This point is reached when versionMetaCalendar differs from versionMeta, when
                // justCreatedNewCalendar is true, or when refreshAlertTime is true; otherwise the
                // assignment is taken as already synced.
                dueDate = dateInDueDateTimeZone(dueDate);
                
                long eventID = -1;
                
                String eventIDString = assignment.calendarEventIdentifier;
                // A stored ID is used only when no new calendar is being filled; otherwise the -1
                // sentinel leads to a fresh insert.
                if (!this.justCreatedNewCalendar && eventIDString != null)
                {
                    eventID = Long.parseLong(eventIDString);
                }
                
                if (eventID == -1)
                {
                    // event ID is nill. we are adding a new event
                    Log.v(TAG,"creating new event for assignment " + assignment.title + "(" +dueDate +")");
                            
                    // New events carry the saved calendarID; the update branch below leaves the
                    // event's calendar as it is.
                    ContentValues cvEvent = new ContentValues();
                    cvEvent.put(CalendarContract.Events.CALENDAR_ID, this.calendarID);
                    cvEvent.put(CalendarContract.Events.TITLE, composeEventTitleWithAssignmentTitle(assignment.title, sectionTitle)); 
                    cvEvent.put(CalendarContract.Events.DESCRIPTION, assignment.plainTextDescription);
                    // Start and end are both UTC midnight of the local due date, flagged all-day in UTC.
                    // dateInDueDateTimeZone leaves the instant as it is.
                    long allDayStart = allDayStartInUTC(dueDate);
                    // DTSTART and DTEND are equal, which gives a one-day all-day event with no
                    // extra duration.
                    cvEvent.put(CalendarContract.Events.DTSTART, allDayStart);
                    cvEvent.put(CalendarContract.Events.DTEND, allDayStart);
                    cvEvent.put(CalendarContract.Events.ALL_DAY, true);
                    cvEvent.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                    
                    Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, cvEvent);
                    if (uri == null)
                    {
                        // The calendar took no event; the version stays unsynced so a later run tries again.
                        continue;
                    }
                    // The provider returns the new event's URI, and its last path segment is the
                    // numeric event ID.
                    eventID = Long.parseLong(uri.getLastPathSegment());
                
                    assignment.calendarEventIdentifier = "" + eventID;
                    // Copying the version marks the assignment as synced, so later runs skip it
                    // until versionMeta changes.
                    assignment.versionMetaCalendar = assignment.versionMeta;
                    
                    dbHelper.updateAssignment(assignment);
                    
                    numberOfUpdatedEvent++;
                }
                else
                {
                    // we are updating event
                    ContentValues cvEvent = new ContentValues();
                    if (refreshAlertTime)
                    {
                    }
                    cvEvent.put(CalendarContract.Events.TITLE, composeEventTitleWithAssignmentTitle(assignment.title, sectionTitle)); 
                    cvEvent.put(CalendarContract.Events.DESCRIPTION, assignment.plainTextDescription);
                    // The same title, description and all-day UTC timing as an insert are written,
                    // so an updated event matches one created fresh.
                    long allDayStart = allDayStartInUTC(dueDate);
                    cvEvent.put(CalendarContract.Events.DTSTART, allDayStart);
                    cvEvent.put(CalendarContract.Events.DTEND, allDayStart);
                    cvEvent.put(CalendarContract.Events.ALL_DAY, true);
                    cvEvent.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                    
                    // The ID is appended to the events URI, so the update reaches only that one
                    // row and needs no selection.
                    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
                    int rows = contentResolver.update(uri, cvEvent, null, null);
                    if (rows == 0)
                    {
                        // The event no longer exists; the version stays unsynced so a later run inserts it again.
                        assignment.calendarEventIdentifier = null;
                        // With the ID cleared, the next qualifying run takes the insert path for
                        // this assignment.
                        dbHelper.updateAssignment(assignment);
                        continue;
                    }
                    
                    assignment.versionMetaCalendar = assignment.versionMeta;
                    dbHelper.updateAssignment(assignment);
                    numberOfUpdatedEvent++;
                }
            }
        }
        
        // launch timer
        Handler handler = new Handler(Looper.getMainLooper());
        // The next module runs in its own main-thread message 200 ms later, not in this call.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                processOneModule();
            }
            
        }, 200);
    }
    
    /**
     * Builds a prefix from the first letters of up to four words of the upper-cased section title,
     * skipping empty words and THE, IS, OF, IN and ON. For example, "Introduction to the Theory of
     * Computing" gives I, T, T, C, so the title becomes "ITTC: " plus the assignment title.
     */
    private String composeEventTitleWithAssignmentTitle(String assignmentTitle, String sectionTitle)
    {
        String[] components = sectionTitle.toUpperCase().split(" ");
        
        StringBuffer eventTitle = new StringBuffer();
        for (String word : components)
        {
            if ((word.length() == 0) || word.equals("THE") || word.equals("IS") || word.equals("OF") || word.equals("IN") || word.equals("ON"))
            {
                continue;
            }
            eventTitle.append(word.substring(0, 1));
            // Stops as soon as four letters are collected, so the remaining words are not
            // examined.
            if (eventTitle.length() == 4)
            {
                break;
            }
        }
        
        // If every word was skipped, no prefix or separator is added and only the assignment title
        // is used.
        if (eventTitle.length() > 0)
        {
            eventTitle.append(": ");
        }
        eventTitle.append(assignmentTitle);
        
        return eventTitle.toString();
    }
    
    private void didFinishUpdatingCalendar()
    {
        // The completion is copied to a local and the state is reset before it runs, so the
        // completion can start a new update without being refused or overwritten.
        Runnable completion = this.completion;
        this.modules = null;
        this.completion = null;
        this.updatingCalendar = false;
        this.justCreatedNewCalendar = false;
        if (completion != null)
        {
            completion.run();
        }
        // A restart requested during the run begins here, with a freshly built module list and no
        // completion.
        if (this.updateOnceMore)
        {
            this.updateOnceMore = false;
            _updateCalendarWithCompletion(null);
        }
        
        Log.i(TAG, "calendar has been updated");
    }
    
    /**
     * Only the queue is cleared; the pending tick sees null, finishes the run, runs the completion
     * and resets updatingCalendar.
     */
    private void _cancelOngoingProcessing()
    {
        this.modules = null;
    }
    
    /**
     * During a run, the run is cancelled and marked so that its finish step starts a new one; when
     * idle, a run starts at once.
     */
    private void _startUpdatingNowOrRestartIfOngoing()
    {
        if (this.updatingCalendar == true)
        {
            this.updateOnceMore = true;
            _cancelOngoingProcessing();
        }
        else
        {
            _updateCalendarWithCompletion(null);
        }
    }
    
    /**
     * Walks every assignment of the user's program. For each stored event ID it deletes the row
     * and clears the ID and version whether or not a row was deleted. numberOfCleaned counts the
     * assignments cleared and numberOfRemoved counts the rows actually deleted.
     */
    private void cleanUpEventsInCalendarID(int calID)
    {
        int numberOfCleaned = 0;
        int numberOfRemoved = 0;

        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        EPProgram program = loginUser.getProgramOfStudy();
        List<EPSection> sections = program.getSections();
        ContentResolver contentResolver = EPApplication.getAppContext().getContentResolver();
        for (EPSection section : sections)
        {
            List<EPModule> modules = section.orderedModules();
            for (EPModule module  : modules)
            {
                List<EPAssignment> assignments = module.getOrderedAssignmentsForModule();
                for (EPAssignment assignment : assignments)
                {
                    if (assignment.calendarEventIdentifier != null)
                    {
                        long eventID = Long.parseLong(assignment.calendarEventIdentifier);
                        
                        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
                        int rows = contentResolver.delete(deleteUri, null, null);
                        Log.v(TAG, "deleted " + rows + " event");
                        
                        if (rows > 0)
                        {
                            numberOfRemoved++;
                        }
                        assignment.calendarEventIdentifier = null;
                        // A null version makes each assignment count as unsynced when a calendar
                        // is enabled again.
                        assignment.versionMetaCalendar = null;
                            
                        dbHelper.updateAssignment(assignment);
                        numberOfCleaned++;
                    }
                }
            }
        }
        Log.i(TAG, "Cleaned up calendar events. number of cleaned: " + numberOfCleaned + ", number of removed: " + numberOfRemoved);
    }

    public static int getFavoriteAlertHour()
    {
        int hour = EPUserDefaults.getInteger(CALENDAR_FAVORITE_ALERT_HOUR);
        // Saved values of zero or below are read as 9.
        if (hour <= 0)
        {
            hour = 9;
        }
        return hour;
    }
    
    public static void setFavoriteAlertHour(int hour)
    {
        // 9 is stored as the absence of the key, which getFavoriteAlertHour reads back as 9.
        if (hour == 9)
        {
            EPUserDefaults.removeObjectForKey(CALENDAR_FAVORITE_ALERT_HOUR);
        }
        else
        {
            EPUserDefaults.setInteger(CALENDAR_FAVORITE_ALERT_HOUR, hour);
        }
    }

}
