/*
 * Runs a recurring background sync for the logged-in student. A start intent arms two static
 * timers: one pulls program sections, modules, assignments, notes, people, grades and settings
 * from the REST API into the local database, and the other polls once a minute for who is online.
 * Each timer tick starts a low-priority thread, and a core pass runs loadObjectGraph, which calls
 * the loaders in a fixed order and ends in wrapUpDataSync, which clears the in-progress flag and
 * broadcasts LOAD_PROGRAM_COMPLETED. All scheduling state is static and shared by every instance,
 * and it is changed mostly under the EPDataSync class lock. A stop request cancels both timers; if
 * a pass is running, the state becomes STOPPING, the loaders that check isStopping return early,
 * and the completion handler is posted to the main thread once the pass wraps up.
 */
package com.qualcomm.qlearn.helper;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.EPQuizActivity;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPGradeComment;
import com.qualcomm.qlearn.objectmodel.EPMeeting;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPModuleProgress;
import com.qualcomm.qlearn.objectmodel.EPNote;
import com.qualcomm.qlearn.objectmodel.EPPeerReviewSubmission;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPQuiz;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPSectionProgress;
import com.qualcomm.qlearn.objectmodel.EPSettings;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;
import com.qualcomm.qlearn.objectmodel.EPSubmission;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An IntentService whose onHandleIntent only arms timers and then returns. The real work runs on
 * threads that the timer tasks start, not on the service's own worker thread.
 */
public class EPDataSync extends IntentService {
    private static final String TAG = EPDataSync.class.getSimpleName();

    /**
     * Broadcast action sent by wrapUpDataSync at the end of every pass, including passes that end
     * early because there is no network, no program of study, or a pending stop request.
     */
    public static final String LOAD_PROGRAM_COMPLETED = "LOAD_PROGRAM_COMPLETED";

    /**
     * Progress tracker that receives the section and module counts while the program is processed.
     * loadProgram resets it at the start of each pass.
     */
    private DataSyncProgress progress = new DataSyncProgress(EPApplication.getAppContext());

    /**
     * Static so the timer outlives any one instance. Start, interval reset and restart cancel it
     * and replace it, and stop cancels it and sets it to null.
     */
    private static Timer dataSyncTimer;
    /**
     * Fires OnlineStatusTimerTask every 60,000 ms once the service has started.
     * stopDataSyncService cancels it and sets it to null.
     */
    private static Timer onlineStatusTimer;

    // Whether the module structure has to be built from scratch instead of
    // using the manifest api.
    private static boolean _buildModuleStructure;

    // Set while a main data sync is running.
    private static boolean dataSyncInProgress = false;
    /**
     * Keeps pingServerForAvailability from running two pings at once. It is set on entry and
     * cleared in that method's finally block on every exit path.
     */
    private static boolean onlineStatusCheckingInProgress;

    /**
     * Runnable handed to stopDataSyncService while a pass is running. wrapUpDataSync posts it to
     * the main looper and clears it once that pass ends.
     */
    private static Runnable stopCompletionHandler;

    private static final int STATE_STOPPED = 0; // at this state, data sync is
												// ready to be started
    private static final int STATE_STARTED = 1; // at this state, data sync has
												// started some work.
    private static final int STATE_STOPPING = 2; // at this state, data sync has
												 // received
												 // stopDataSyncService()
												 // request and it's in
												 // processing of shutting down
												 // (e.g. the sync work is still
												 // on going and will get
												 // stopped when the current
												 // task is done)
	
	private static int currentState = STATE_STOPPED;

	/**
	 * Repeat period of the core timer in milliseconds, as passed to Timer.scheduleAtFixedRate. It
	 * stays 0 until onHandleIntent starts the service, and resetIntervalForCoreDataSyncTimer does
	 * nothing while it is 0.
	 */
	private static int currentCoreDataSyncInterval = 0;
	
	/**
	 * Network helper for every request this instance makes: the synchronous GET and POST wrappers
	 * and the callback-based note calls.
	 */
	EPNetworkUtility _networkUtility = new EPNetworkUtility();
	
	/**
	 * Thrown when a GET returns null. The surrounding catch blocks log it, so it cuts short the
	 * current step or section rather than the whole pass.
	 */
	class DataSyncException extends Exception
	{
	}
	
	/**
	 * Besides the instance the system creates for the service, resetIntervalForCoreDataSyncTimer
	 * and restartCoreDataSyncTimer create plain instances only to get a DataSyncTimerTask. Such an
	 * instance shares the static flags but has its own network utility and progress tracker. The
	 * string passed to super names the IntentService worker thread.
	 */
	public EPDataSync() {
	    super("EP Data Sync");
	    EPLog.v(TAG, "EPDataSync");
	}
	
	/**
	 * True only after stopDataSyncService ran while a pass was in progress. The sync steps check
	 * it between requests so they can return early.
	 */
	private boolean isStopping()
	{
		return (currentState == STATE_STOPPING);
	}
	
	/**
	 * Runs one full pass on the thread started by DataSyncTimerTask, which has already set
	 * dataSyncInProgress. Every exit goes through wrapUpDataSync, so the flag is cleared and a
	 * later tick can start a new pass. loadProgram runs before loadGrades and loadDroppedStudents
	 * because those two look up sections and assignments in the local database that loadProgram
	 * has just stored.
	 */
	private void loadObjectGraph()
	{
		// Clears the flag so later timer ticks are not blocked. wrapUpDataSync also finishes the
		// pending stop and sends the completion broadcast.
		if (isStopping())
		{
	    	dataSyncInProgress = false;
	    	wrapUpDataSync();
			return;
		}
		
	    // With no network the pass ends at once and no sync time is recorded, so timeToNextSync
	    // still measures from the last completed pass.
	    if (!EPNetworkUtility.networkAvailable()) {
	    	wrapUpDataSync();
	    	return;
	    }
	    
	    // A program of study is required, because loadProgram builds its URL from the user's
	    // program. Without one, the pass ends here and lastSyncTime keeps its old value.
	    EPPerson person = EPProfileManager.personForLoginUser();
	    if (person == null || person.getProgramOfStudy() == null)
	    {
			EPLog.v(TAG, "ERROR program of study is not available");
			wrapUpDataSync();
			return;
	    }
	    EPLog.i(TAG, "main data sync is started");
	    
	    Date startTime = new Date();

		// loadBadgeCount and loadNotifications hand off to the notification manager and do not
		// check isStopping themselves. Every other loader below returns early when a stop is
		// pending.
		loadBadgeCount();
		loadProgram();
		loadNotifications();
		loadSettings();
		loadClassmates();
		loadInstructors();
		loadCustomerService();
		loadCareerCounselors();
		loadStudyGroups();
		loadCareerCircle();
		loadGrades();
		loadDroppedStudents();
		checkAndSyncNotes();
		getAllLoginUserSubmission();
	    // The offline cache manager is started last, after this pass has stored its module and
	    // assignment data.
	    startOfflineCacheManager();

	    Date endTime = new Date();
	    long duration=endTime.getTime() - startTime.getTime();
	    // Truncated to whole seconds for the log only. For example, 12,870 ms is logged as 12.
	    int seconds = (int)((double)duration / 1000.0);
	    EPLog.d(TAG, "main data sync is stopped. It took about " + seconds + " seconds.");
	    
	    // Recorded even when a stop request made the loaders return early, because the loaders
	    // never abort this method. timeToNextSync reads this value to place the first run after an
	    // interval change.
	    storeSyncTime(endTime.getTime());
    	wrapUpDataSync();
	}

    /**
     * Persists the end time in epoch milliseconds under the key lastSyncTime. timeToNextSync reads
     * it back through getObjFrmSharedLong.
     */
    private void storeSyncTime(long time) {
	Utilities.saveObject(EPApplication.getAppContext(), "lastSyncTime", time);
    	EPLog.d(TAG, "Save data sync time : " + Long.toString(time));
    }

    /**
     * Ends a pass under the class lock. If a stop is pending, it finishes the stop: the state
     * returns to STOPPED so onHandleIntent may start again, and the waiting handler is posted. In
     * every case it then broadcasts LOAD_PROGRAM_COMPLETED, so listeners hear about stopped and
     * skipped passes too.
     */
    private static synchronized void wrapUpDataSync() {
    	dataSyncInProgress = false;

    	// if we are stopping then stop everything 
    	if (currentState == STATE_STOPPING) {
	    EPLog.d(TAG, "Data sync has been stopped.");
    		currentState = STATE_STOPPED;
    		dataSyncInProgress = false;
    		
    		if (stopCompletionHandler != null) {
    			// A Handler bound to the main looper, so the completion handler runs on the UI
    			// thread rather than on this sync thread.
    			Handler handler = new Handler(Looper.getMainLooper());
            	handler.post(stopCompletionHandler);
    			// Cleared after posting, so the same runnable is never posted twice.
    			stopCompletionHandler = null;
    		}
    	}

    	Intent intent = new Intent(LOAD_PROGRAM_COMPLETED);
    	EPApplication.getAppContext().sendBroadcast(intent);
    }

	/**
	 * Posts to the availability endpoint and stores each returned person's online flag. The reply
	 * must be a JSON array of objects with personID and online; a missing field or a parse error
	 * stops the remaining entries, and the finally block clears the busy flag either way.
	 */
	private void pingServerForAvailability()
	{
		if (onlineStatusCheckingInProgress)
			return;
		
		try {
			onlineStatusCheckingInProgress = true;
	        String URL = AppConstants.getApiBaseUrl() + "/persons/availability";
	        EPLog.v(TAG, URL);
	        HashMap<String, String> params = new HashMap<String, String>();
	        params.put("include_classmates", "true");
	        // The body is built from a String map, so include_classmates is sent as the string
	        // true rather than as a JSON boolean.
	        JSONObject jsonObj = new JSONObject(params);
	        String responseBody = doHttpPost(URL, jsonObj);
	        if (responseBody != null)
	        {
	        	EPLog.v(TAG, responseBody);
	        	JSONArray jsonArray = new JSONArray(responseBody);
		        for (int i=0; i<jsonArray.length(); i++) {
		        	JSONObject item = jsonArray.getJSONObject(i);
		        	String personID = item.getString("personID");
		        	Boolean online = item.getBoolean("online");
		        	
		        	Utilities.setOnlineForPersonWithID(personID, online);
		        }
		        onlineStatusCheckingInProgress = false;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			onlineStatusCheckingInProgress = false;
		}
	}
	
	/**
	 * A start is accepted only in the STOPPED state, checked under the class lock, so start
	 * intents that arrive while the service runs are ignored. The core timer starts with delay 0,
	 * so the first pass begins at once and repeats every CORE_DATA_SYNC_INTERVAL. That interval is
	 * recorded so later interval resets can tell the service is running.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		synchronized (EPDataSync.class) {
			if (currentState != STATE_STOPPED) {
				EPLog.w(TAG, "EPDataSync can start service only when it's in STOPPED state. Currently, it's not in stopped state, so will ignore this start request");
			} else {
				currentState = STATE_STARTED;
				EPLog.v(TAG, "Current state: " + currentState);
				
				EPLog.v(TAG, "inside onHandleIntent: " + (Looper.myLooper() == Looper.getMainLooper() ? "on main UI thread" : "NOT on main UI thread"));
				
				if (dataSyncTimer != null)
				{
					dataSyncTimer.cancel();
				}
				
				dataSyncTimer = new Timer();
				// Decided per login user. It stays true, which means modules are fetched in full,
				// until a loadProgram completes and stores the loaded-successfully flag for that
				// user.
				_buildModuleStructure = !EPProfileManager.getHasUserLoadedProgramSuccessfully(Utilities.getObjFrmShared("personID"));
		        dataSyncTimer.scheduleAtFixedRate(new DataSyncTimerTask(), 0, AppConstants.CORE_DATA_SYNC_INTERVAL);
				currentCoreDataSyncInterval = AppConstants.CORE_DATA_SYNC_INTERVAL;
				
				if (onlineStatusTimer != null)
				{
					onlineStatusTimer.cancel();
				}
				else
				{
					onlineStatusTimer = new Timer();
				}
				
		        onlineStatusTimer.scheduleAtFixedRate(new OnlineStatusTimerTask(), 0, 60000L);
			}
		}
	}
	
	/**
	 * Moves the core timer to a new period in milliseconds without forcing an immediate pass: the
	 * first run is timed by timeToNextSync relative to the last stored sync. It does nothing
	 * before the service starts (interval 0) or when the period is unchanged. Example: with
	 * interval 600,000 and the last sync 200,000 ms ago, the next run comes in 400,000 ms.
	 */
	public static void resetIntervalForCoreDataSyncTimer(int interval) {
		EPLog.d(TAG, "Reset interval to: " + interval + "; Current interval: " + currentCoreDataSyncInterval);
		
		if (currentCoreDataSyncInterval == 0 || currentCoreDataSyncInterval == interval) {
			return; 
		}
		
		if (dataSyncTimer != null) {
			dataSyncTimer.cancel();
			dataSyncTimer = null;
		}
		dataSyncTimer = new Timer();
		
		// A plain instance, used only to build the timer task. loadObjectGraph then runs on it
		// with its own network utility and progress tracker, while reading and writing the same
		// static flags as the service.
		EPDataSync dataSync = new EPDataSync();
		
		long timeToNextSync = timeToNextSync(interval);
		dataSyncTimer.scheduleAtFixedRate(dataSync.getCoreDataSyncTimerTask(), timeToNextSync(interval), interval);
		currentCoreDataSyncInterval = interval;
		
		long currentDate = new Date().getTime();
		Date nextSyncDate = new Date(currentDate + timeToNextSync);
		SimpleDateFormat logDateFormat = new SimpleDateFormat("M/d/yyyy h:m:sa");
		EPLog.d(TAG, "Next data sync scheduled for: " + logDateFormat.format(nextSyncDate) + " (in " + (timeToNextSync/1000) + "s)");
	}

	/**
	 * Returns the wait until the next pass, clamped to the range 0..interval. Example with
	 * interval 600,000: a last sync 700,000 ms ago gives -100,000, which becomes 0. A stored time
	 * ahead of the current clock gives more than the interval and is cut back to 600,000.
	 */
	private static long timeToNextSync(long interval) {
		long currentTime = new Date().getTime();
		long lastSyncTime = Utilities.getObjFrmSharedLong(EPApplication.getAppContext(), "lastSyncTime");
		long timeSinceLastSync = currentTime - lastSyncTime;
		
		long timeToNextSync = interval - timeSinceLastSync;

		// Check to see if the next sync is due NOW or JUST TOO LONG AGO 
		if (timeToNextSync < 0) {
			timeToNextSync = 0;
		}
		// Check to see if the next sync should be scheduled for MORE TIME FROM NOW than the interval
		else if (timeToNextSync > interval) {
			timeToNextSync = interval;
		}
			
		return timeToNextSync;
	}
	
	/**
	 * Forces an immediate pass and restarts the period from now, keeping the current interval. It
	 * returns early while a pass is running, because the timer task would refuse to start a second
	 * pass anyway.
	 */
	public static synchronized void restartCoreDataSyncTimer() {
		if (dataSyncInProgress) {
			EPLog.d(TAG, "Data sync already has sync in progress, returning");
			return; 
		}
		
		// Reset timer
		if (dataSyncTimer != null) {
			dataSyncTimer.cancel();
			dataSyncTimer = null;
		}
		dataSyncTimer = new Timer();
		
		EPLog.d(TAG, "Restarting data sync right now with repeate interval: " + currentCoreDataSyncInterval);
		dataSyncTimer.scheduleAtFixedRate(new EPDataSync().getCoreDataSyncTimerTask(), 0, currentCoreDataSyncInterval);
	}
	
	/**
	 * Exists for the static methods, which need an instance because DataSyncTimerTask is an inner,
	 * non-static class.
	 */
	public TimerTask getCoreDataSyncTimerTask() {
		TimerTask coreDataSyncTask = new DataSyncTimerTask();
		return coreDataSyncTask;
	}
	
	/**
	 * Cancels both timers, then either finishes at once or defers. With no pass running, the state
	 * goes straight to STOPPED and the handler is posted to the main thread now. With a pass
	 * running, the state becomes STOPPING and the handler waits for wrapUpDataSync. Calendar
	 * processing is cancelled in both cases.
	 */
	public static synchronized void stopDataSyncService(Runnable completionHandler)
	{
		if (dataSyncTimer != null)
		{
			// Cancels the timer, any pending tasks are not effected.
			dataSyncTimer.cancel();
			dataSyncTimer = null;
		}
		
		if (onlineStatusTimer != null)
		{
			// Cancels the timer, any pending tasks are not effected.
			onlineStatusTimer.cancel();
			onlineStatusTimer = null;
		}
		
		// This static method and DataSyncTimerTask both hold the class lock, so no pass can start
		// between this check and the state change below.
		if (dataSyncInProgress)
		{
			currentState = STATE_STOPPING;
			EPLog.e(TAG, "Current state: " + currentState);
    		stopCompletionHandler = completionHandler;
		} else {
			currentState = STATE_STOPPED;
			EPLog.e(TAG, "Current state: " + currentState);
			dataSyncInProgress = false;
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(completionHandler);
		}
		
	    EPCalendarManager.cancelOngoingProcessing();
	}
	
	private void loadBadgeCount()
	{
		EPNotificationManager.getInstance().updateBadgeCount();
	}
    
	/**
	 * Fetches the program with its sections and per-section stats, then hands the response to
	 * processProgramJSON. Only when that returns normally does it clear _buildModuleStructure and
	 * store the per-user loaded flag, so later passes use the manifest path. On any failure,
	 * including a null response raised as DataSyncException, the error is logged and the flags
	 * stay as they were, so the full module build is tried again next pass.
	 */
	private void loadProgram()
	{
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadProgram!");
    	
    	// Resets the section and module counters for this pass before processProgramJSON sets the
    	// new totals.
    	this.progress.reset();
  	
    	
    	EPLog.v(TAG, "loadProgram: " + (Looper.myLooper() == Looper.getMainLooper() ? "on main UI thread" : "NOT on main UI thread"));
    	JSONObject programJSONObject;
    	try {
    		EPDBHelper _dbHelper =  EPApplication.dbHelper();
        	// The login user is looked up by the personID saved in shared preferences.
        	String loginuserID = Utilities.getObjFrmShared("personID");
    		EPPerson loginuser = _dbHelper.getPersonForIdentifier(loginuserID);
        	EPProgram program = _dbHelper.getProgramForPerson(loginuser);
        	
        	if (program == null)
    	    {
    	    	EPLog.v(TAG, "Can't find Program for login user!");
    	    }
        	
            // includestats=true asks for the progress data that processProgramJSON reads from each
            // section, such as moduleProgress.
            String URL = AppConstants.getApiBaseUrl() + "/programs/" + program.identifier + "/sections?includestats=true";
    		String responseBody = doHttpGet(URL);
            if (responseBody == null)
            {
            	throw new DataSyncException();
            }
        	programJSONObject = new JSONObject(responseBody);
            processProgramJSON(programJSONObject);
            _buildModuleStructure = false;
            EPProfileManager.setHasUserLoadedProgramSuccessfully(Utilities.getObjFrmShared("personID"), true);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
	
    /**
     * Builds the program, then for each section in the response stores the section, its section
     * progress, its module progress and an instructor name. Sections held locally but missing from
     * the response are then deleted. Each kept section next fetches its modules, either in full or
     * through the manifest, as _buildModuleStructure decides. A parse error in the sections loop
     * is rethrown as DataSyncException, so neither the deletion nor the module fetch runs for that
     * pass.
     */
    private void processProgramJSON(JSONObject programJSONObject) throws DataSyncException
    {
   		EPPerson loginuser = EPProfileManager.personForLoginUser();
   		EPProgram program = EPProgram.programWithJSONObject(programJSONObject);
   		EPLog.v(TAG, "loaded program: " + program.name + "(" + program.identifier.toString() + ")");
   		EPDBHelper _dbHelper =  EPApplication.dbHelper();
   		ArrayList<EPSection> sections = new ArrayList<EPSection>();

   		try
   		{
       		if (programJSONObject.has("sections") && !programJSONObject.isNull("sections"))
       		{
   	        	JSONArray jsonArray = programJSONObject.getJSONArray("sections");
   	        	
   	        	// Counts every entry in the response, including any entry that
   	        	// sectionWithJSONObjectAndProgram rejects and so never reaches nextSection.
   	        	this.progress.setNumSections(jsonArray.length());

   	        	for (int i = 0; i < jsonArray.length(); i++) {
   	        		JSONObject item = jsonArray.getJSONObject(i);
   	        		EPSection section = EPSection.sectionWithJSONObjectAndProgram(item, program);
   	        		if (section != null)
   	        		{
   	        			sections.add(section);
   	        	   		EPLog.v(TAG, "loaded section: " + section.name + "(" + section.identifier.toString() + ")");
   	        	   		// Section progress is built from the same section item, so its
   	        	   		// moduleProgress entries below are attached to the progress object for
   	        	   		// this section.
   	        	   		EPSectionProgress sectionprogress = EPSectionProgress.sectionProgressWithJSONObjectAndPerson(item, loginuser);
   	        			if (item.has("moduleProgress") && !item.isNull("moduleProgress"))
   	        			{
   	        				JSONArray moduleProgresses = item.getJSONArray("moduleProgress");
   	        				for (int j = 0; j < moduleProgresses.length(); j++)
   	        				{
   	        					JSONObject moduleprogressitem = moduleProgresses.getJSONObject(j);
   	        					// An entry without totalAssignments keeps the default 0, because
   	        					// the JSONException is swallowed. Entries with 0 are skipped
   	        					// entirely.
   	        					Integer totalAssignmentsCount = 0;
   	        					try {
   	        						totalAssignmentsCount = moduleprogressitem.getInt("totalAssignments");
   	        					} catch (JSONException ex) {
   	        						
   	        					}

   	        					if (!totalAssignmentsCount.equals(0))
   	        					{
   	        		   				EPModuleProgress.moduleProgressWithJSONObjectAndSectionProgress(moduleprogressitem, sectionprogress);
   	        					}
   	        				}
   	        			}
   	        			
   	        			// load sections and insert into db
   	        			section.personID = loginuser.identifier;
   	        			String instructorFullName = "";
   		        			
   	        			// isNull is also true when the key is missing, so sections with no
   	        			// instructors entry keep their current instructorName.
   	        			if(item.isNull("instructors")==false)
   	        			{
   		        			if(item.getJSONArray("instructors").length() != 0)
   		        			{
   		        				JSONArray instructor = item.getJSONArray("instructors");
   		        				for(int k=0; k < instructor.length(); k++){
   		        					JSONObject instructorobject = instructor.getJSONObject(k);
   		        					// Each pass through the loop overwrites the name, so with
   		        					// several instructors the last one in the array is stored.
   		        					instructorFullName = instructorobject.optString("name");
   		        				}
   	        					
   	        					section.instructorName = instructorFullName;
   		        			}
   	        			}
   	   				    
   	        			// Written only after personID and instructorName are set, so the stored
   	        			// row carries both.
   	        			_dbHelper.updateSection(section);
   	        			
   	        		}
   	   			}
       		}
   		} 
   		catch (Exception ex)
   		{
   			ex.printStackTrace();
   			throw new DataSyncException();
   		}
   		
   		ArrayList<EPSection> droppedSections = new ArrayList<EPSection>();
   		List<EPSection> loginuserSections = program.getSections();
		for (Iterator<EPSection> iterator = loginuserSections.iterator(); iterator.hasNext();) {
			EPSection currenctSection = iterator.next();
			// Uses contains, so the match depends on how EPSection defines equals between the
			// newly parsed objects and those loaded from the database.
			if (!sections.contains(currenctSection)) {
				droppedSections.add(currenctSection);
			}
		}
		for (Iterator<EPSection> iterator = droppedSections.iterator(); iterator.hasNext();) {
			EPSection section = iterator.next();
			_dbHelper.deleteSection(section);
		}
				
		if (sections.size() > 0)
		{
	        for (int i = 0; i < sections.size(); i++) {
				EPSection item = sections.get(i);

	        	this.progress.nextSection();
				// The full build compares module IDs only. The manifest path also compares version
				// numbers, so modules that have not changed are not fetched again.
				if (_buildModuleStructure)
				{
	        		EPLog.v(TAG, "first time build modules structure!");
					try {
						// A stop request returns from processProgramJSON, leaving the remaining
						// sections for a later pass.
						if (isStopping())
							return;
						
				        String URL = AppConstants.getApiBaseUrl() + "/" + AppConstants.URL_SECTIONS + "/" + item.identifier.toString() + "/modules/";
						String responseBody = doHttpGet(URL);
				        if (responseBody == null)
				        {
				        	throw new DataSyncException();
				        }
					    // An empty body counts as nothing to process, while a null body is raised
					    // as DataSyncException.
					    if (!responseBody.equalsIgnoreCase("")) {
						    JSONObject moduleJSONObject = new JSONObject(responseBody);
						    processModulesJSONForSection(moduleJSONObject, item);
					    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        } else {
	        		EPLog.v(TAG, "using manifest api for versioning!");
					try {
						if (isStopping())
							return;
						
	    				// apiversion=2 selects the manifest shape that processManifestForSection
	    				// reads: a vM per module and an assignments array carrying vM, vC and vN.
	    				String URL = AppConstants.getApiBaseUrl() + "/" + AppConstants.URL_SECTIONS + "/" + item.identifier.toString() + "/manifest?apiversion=2";
	    				String responseBody = doHttpGet(URL);
	    				if (!responseBody.equalsIgnoreCase("")) {
	    					JSONObject jsonObject = new JSONObject(responseBody);
	    					processManifestForSection(jsonObject, item);
	    				}
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
	        }
    	
		}
	}
    
    /**
     * Compares the server's module list with the section's stored modules by moduleID. A stored
     * match goes to modifiedModules, an unknown ID goes to newModules, and both groups then have
     * their assignments fetched and stored. Stored modules missing from the response are left as
     * they are. The method returns early only when the response lists no usable module and the
     * section has none stored.
     */
    private void processModulesJSONForSection(JSONObject jsonObject, EPSection section) throws DataSyncException
    {
    	EPLog.v(TAG, "loaded section modules");
    	
    	try 
		{   	
    		ArrayList<EPModule> existingModules = section.orderedModules(); // loaded from local sqlitedb
    		ArrayList<EPModule> modifiedModules = new ArrayList<EPModule>();
    		ArrayList<JSONObject> newModules = new ArrayList<JSONObject>(); // in json and not in local db
    		if (jsonObject.has("modules") && !jsonObject.isNull("modules"))
    		{
				JSONArray modulesjsonArray = jsonObject.getJSONArray("modules");

				// Progress total for this section, later advanced once per fetched module.
				this.progress.setNumModules(modulesjsonArray.length());
    			
				for (int i=0; i<modulesjsonArray.length(); i++)
				{
					JSONObject item = modulesjsonArray.getJSONObject(i);
					// stop at the first module without a valid ID or version
					Integer moduleID = -1;
					try {
					    moduleID = item.getInt("moduleID");
				    } catch (JSONException ex) {
				    }
    		        if (moduleID.equals(-1)) {
    		        	break;
    		        }
    		        Integer vM = -1;
    		        try {
    			        vM = item.getInt("_versionMeta");
    		        } catch (JSONException ex) {
			   		}
    				if (vM.equals(-1))
    				{
    		        	break;
    				}
					EPModule existmodule = null;
					if (existingModules != null)
					{
						for (Iterator<EPModule> iterator = existingModules.iterator(); iterator.hasNext();) {
							EPModule tmpModule = iterator.next();
							if (tmpModule.identifier.equals(moduleID)) {
								existmodule = tmpModule;
								break;
							}
						}
					}
					
					if (existmodule != null)
					{
						modifiedModules.add(existmodule);
						// Removing the match means existingModules ends up holding only stored
						// modules that the response did not list.
						existingModules.remove(existmodule);
					} else {
						newModules.add(item);
					}
				}
				
				// All three lists are empty only when no usable module was listed and the section
				// had no stored modules to begin with.
				if (existingModules != null && existingModules.size() == 0 && modifiedModules.size() == 0 && newModules.size() == 0)
				{
					EPLog.v(TAG, "nothing has changed for section " + section.identifier.toString() + ": " + section.name);
					return;
				}
				
				for (Iterator<EPModule> iterator = modifiedModules.iterator(); iterator.hasNext();) {
					EPModule module = iterator.next();
						
					this.progress.nextModule();
	        		EPLog.v(TAG, "going to update module " + module.identifier.toString());
	        		
					try {
						if (isStopping())
							return;
						
						// The assignments endpoint returns the module together with its
						// assignments; processAssignmentsJSONForSection turns that into the module
						// and its assignment rows.
						String URL = AppConstants.getApiBaseUrl() + "/" + AppConstants.URL_SECTIONS + "/" + section.identifier.toString() + "/modules/" + module.identifier.toString() + "/assignments/";
						String responseBody = doHttpGet(URL);
				        if (responseBody == null)
				        {
				        	throw new DataSyncException();
				        }
			        	if (!responseBody.equalsIgnoreCase("")) {
							JSONObject assignmentsJSONObject = new JSONObject(responseBody);
							processAssignmentsJSONForSection(assignmentsJSONObject, section);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					
				for (Iterator<JSONObject> iterator = newModules.iterator(); iterator.hasNext();) {
					JSONObject item = iterator.next();
					this.progress.nextModule();
	        		
					// The ID is read again because newModules holds raw JSON. Entries only reached
					// this list after passing the moduleID and version checks above.
					Integer moduleID = -1;
					try {
			        	moduleID = item.getInt("moduleID");
			        } catch (JSONException ex) {			        	
			        }
					if (!moduleID.equals(-1))
					{
		        		EPLog.v(TAG, "going to add new module " + moduleID.toString());
			        	
			        	try {
			        		if (isStopping())
			        			return;
			    			
			    			String URL = AppConstants.getApiBaseUrl() + "/" + AppConstants.URL_SECTIONS + "/" + section.identifier.toString() + "/modules/" + moduleID.toString() + "/assignments/";
			    			String responseBody = doHttpGet(URL);
					        if (responseBody == null)
					        {
					        	throw new DataSyncException();
					        }
					        if (!responseBody.equalsIgnoreCase("")) {
								JSONObject assignmentsJSONObject = new JSONObject(responseBody);
								processAssignmentsJSONForSection(assignmentsJSONObject, section);
					        }
			    		} catch (JSONException e) {
			    			e.printStackTrace();
			    		}
					}
				}
		 	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Manifest version of the module comparison. Each listed module must carry moduleID, vM and an
     * assignments array, and the scan stops at the first one that lacks any of them. A stored
     * module whose vM matches and whose assignments are unchanged is left alone; any other stored
     * match is fetched again, and unknown modules are fetched as new. Stored modules the manifest
     * no longer lists have the submissions of their peer-review assignments refreshed.
     */
    private void processManifestForSection(JSONObject jsonObject, EPSection section)
    {
    	EPLog.v(TAG, "loaded section manifest");
    	
   		try 
		{
   			// Compares against orderedModulesIncludingLocked, which is a different stored list
   			// from the orderedModules used by processModulesJSONForSection.
   			final ArrayList<EPModule> existingModules = section.orderedModulesIncludingLocked(); // loaded from local sqlitedb
    		final ArrayList<EPModule> modifiedModules = new ArrayList<EPModule>();
    		final ArrayList<EPModule> unmodifiedModules = new ArrayList<EPModule>();
    		final ArrayList<JSONObject> newManifestModules = new ArrayList<JSONObject>(); // in json and not in local db
    		
			if (jsonObject.has("modules") && !jsonObject.isNull("modules"))
    		{
				EPModule existmodule = null;
				
				JSONArray modulesjsonArray = jsonObject.getJSONArray("modules");
				for (int i=0; i<modulesjsonArray.length(); i++)
		        {
					final JSONObject manifestmodule = modulesjsonArray.getJSONObject(i);
					Integer moduleID = -1;
			        try {
    			        moduleID = manifestmodule.getInt("moduleID");
    				} catch (JSONException ex) {
    				}
    		        if (moduleID.equals(-1)) {
    		        	break;
    		        }
    				Integer vM = -1;
    				try {
    			   		vM = manifestmodule.getInt("vM");
    			   	} catch (JSONException ex) {
    			   		
    			   	}
    				if (vM.equals(-1)) {
    					break;
    		        }

    	        	JSONArray assignmentmanifests = null;
    	        	
    	        	if (manifestmodule.has("assignments") && !manifestmodule.isNull("assignments"))
    	        	{
    	        		assignmentmanifests = manifestmodule.getJSONArray("assignments");
    	        	}

		        	// A module without an assignments array ends the scan just as a missing ID or
		        	// version does, so modules listed after it are not examined.
		        	if (assignmentmanifests == null)
		        	{
		        		break;
		        	}
		        	
				    existmodule = null;
    						
			        if (existingModules != null)
			        {
			        	for (Iterator<EPModule> iterator = existingModules.iterator(); iterator.hasNext();) {
			        		EPModule tmpModule = iterator.next();
			        		if (tmpModule.identifier.equals(moduleID))
			        		{
			        			existmodule = tmpModule;
			        			break;
			        		}
			        	}
			        }
					
		        	if (existmodule != null)
		        	{
		        		// The && short-circuits, so the per-assignment check runs only when the
		        		// module's vM matches. That check has side effects: it refetches changed
		        		// discussions and quizzes and reloads submissions.
		        		if(existmodule.versionMeta.equals(vM) && !moduleHasModifiedAssignmentByManifest(existmodule, assignmentmanifests))
		        		{
		        			unmodifiedModules.add(existmodule);
		        		}
		        		else
		        		{
		        			modifiedModules.add(existmodule);
		        		}
						existingModules.remove(existmodule);
					} else {
						newManifestModules.add(manifestmodule);
		            }
		        }
			}
				
			// Unchanged modules do not count. Example: stored modules 10 and 11, and a manifest
			// listing both with equal versions and unchanged assignments, leaves all three lists
			// empty, so the section is skipped.
			boolean unchanged = existingModules != null && existingModules.size() == 0 && modifiedModules.size() == 0 && newManifestModules.size() == 0;
			
			if (unchanged)
			{
				EPLog.v(TAG, "nothing has changed for section " + section.identifier.toString() + ": " + section.name);
				return;
            }
			
	       
		 	// Built from the stored modules left in existingModules, which the manifest did not
		 	// list.
		 	ArrayList<EPAssignment> needToCheckPeerReviewAssignments = new ArrayList<EPAssignment>();		         	
		 	if (existingModules != null)
		 	{
    		for (Iterator<EPModule> iterator = existingModules.iterator(); iterator.hasNext();) {
    			EPModule tmpModule = iterator.next();
    			List<EPAssignment> tmpModuleAssignments = tmpModule.getOrderedAssignmentsForModule();
    			if (tmpModuleAssignments != null)
    			{
    				for (Iterator<EPAssignment> iteratorAssignment = tmpModuleAssignments.iterator(); iteratorAssignment.hasNext();) {
    					EPAssignment tmpAssignment = iteratorAssignment.next();
    					if (tmpAssignment.requirePeerReview())
    	    			{
    						needToCheckPeerReviewAssignments.add(tmpAssignment);
    	    			}
    				}
    			
    			}	
    		}
		 	}
    		
    		//refresh the need to review assignment		    
    		for (Iterator<EPAssignment> iterator = needToCheckPeerReviewAssignments.iterator(); iterator.hasNext();) {
    			EPAssignment needReviewAssignment = iterator.next();
    			getAllNeedTobeReviewedSubmissionsForAssignment(needReviewAssignment);
    		}	
    		
			// Each changed module is fetched again through its assignments endpoint and reparsed
			// with all of its assignments.
			for (Iterator<EPModule> iterator = modifiedModules.iterator(); iterator.hasNext();) {
				EPModule module = iterator.next();
				
	    		EPLog.v(TAG, "going to update module " + module.identifier.toString());
	    		
				try {
					if (isStopping())
						return;
					
					String URL = AppConstants.getApiBaseUrl() + "/" + AppConstants.URL_SECTIONS + "/" + section.identifier.toString() + "/modules/" + module.identifier.toString() + "/assignments/";
					String responseBody = doHttpGet(URL);
			        if (!responseBody.equalsIgnoreCase("")) {
						JSONObject assignmentsJSONObject = new JSONObject(responseBody);
						processAssignmentsJSONForSection(assignmentsJSONObject, section);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
			JSONObject item;
			// New modules get the same assignments fetch as changed ones, which creates the module
			// locally for the first time.
			for (Iterator<JSONObject> iterator = newManifestModules.iterator(); iterator.hasNext();) {
				item = iterator.next();
        		
				Integer moduleID = -1;
				try {
		        	moduleID = item.getInt("moduleID");
		        } catch (JSONException ex) {			        	
		        }
				if (!moduleID.equals(-1))
				{
	        		EPLog.v(TAG, "going to add new module " + moduleID.toString());
		        	
	        		try {
		        		if (isStopping())
		        			return;
		    			
		    			String URL = AppConstants.getApiBaseUrl() + "/" + AppConstants.URL_SECTIONS + "/" + section.identifier.toString() + "/modules/" + moduleID.toString() + "/assignments/";
		    			String responseBody = doHttpGet(URL);
				        if (!responseBody.equalsIgnoreCase("")) {
							JSONObject assignmentsJSONObject = new JSONObject(responseBody);
							processAssignmentsJSONForSection(assignmentsJSONObject, section);
						} 
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Reports whether any assignment of a stored module differs from the manifest. An assignment
     * has changed when its vM or vC differs; its note has changed when vN is set and nonzero and
     * the stored versionNote is 0 or different. New manifest entries, stored assignments the
     * manifest no longer lists, a missing stored list, and any exception all mark the module as
     * modified. As a side effect, each changed assignment is refreshed here.
     */
    private boolean moduleHasModifiedAssignmentByManifest(final EPModule module, final JSONArray assignmentmanifestList)
    {
    	boolean isModuleModified;
    	EPLog.v(TAG,"check modified assignment in module");
    	try 
		{
    		final List<EPAssignment> existingAssignments = module.getOrderedAssignmentsForModule(); // loaded from local sqlitedb
    		final ArrayList<EPAssignment> modifiedAssignments = new ArrayList<EPAssignment>();
    		final ArrayList<JSONObject> newAssignments = new ArrayList<JSONObject>(); // in json and not in local db
    		final ArrayList<EPAssignment> modifiedNotes = new ArrayList<EPAssignment>(); 
    		final ArrayList<JSONObject> newNotes = new ArrayList<JSONObject>();
        	
			for (int i=0; i<assignmentmanifestList.length(); i++)
	        {
				final JSONObject assignmentmanifest = assignmentmanifestList.getJSONObject(i);
				if (assignmentmanifest instanceof JSONObject) {
		        	Integer assignmentID = -1;
		        	try {
		        		assignmentID = assignmentmanifest.getInt("assignmentID");
		        	} catch (JSONException ex) {	
		        	}
		        	
					Integer vM = -1;
					try {
			   		    vM = assignmentmanifest.getInt("vM");
			   	    } catch (JSONException ex) {
			   		
			   	    }
					
					Integer vC = -1;
			   	    try {
			   		    vC = assignmentmanifest.getInt("vC");
			   	    } catch (JSONException ex) {
			   		
			   	    }
			   	    
			   	    Integer vN = -1;
			   	    try {
			   	    	vN = assignmentmanifest.getInt("vN");
			   	    } catch (JSONException ex) {
			   		
			   	    }
			   	    
			   	    EPAssignment existassignment = null;

			        if (existingAssignments != null)
			        {
			        	for (Iterator<EPAssignment> iterator = existingAssignments.iterator(); iterator.hasNext();) {
			        		EPAssignment tmpAssignment = iterator.next();
			        		
	    				  	// An entry missing assignmentID, vM or vC ends the search at once, so
	    				  	// it is never matched and is counted as a new assignment.
	    				  	if (assignmentID.equals(-1) || vM.equals(-1) || vC.equals(-1))
	    				  	{
	    					  break;
	    				  	}
	    				  
			        		if (tmpAssignment.identifier.equals(assignmentID))
			        		{
			        			existassignment = tmpAssignment;
			        			break;
			        		}
			        	}
			        }
					
		        	if (existassignment != null)
		        	{
		        		//existassignment vM and vC
		        		if(!existassignment.versionMeta.equals(vM) || !existassignment.versionContent.equals(vC))
		        		{  
		        		    modifiedAssignments.add(existassignment);
		        		    
		        		    // Refreshes the changed assignment's own content right away, before
		        		    // the module as a whole is reported modified.
		        		    if (existassignment.type.equalsIgnoreCase("discussion"))
		        			{
		        				saveDiscussionAssignmentToDB(existassignment);
		        			}
		        			if (existassignment.type.equalsIgnoreCase("quiz"))
		        			{
		        				saveQuizAssignmentToDB(existassignment);
		        			}
		        			
		        			if (existassignment.requirePeerReview())
			    			{
		        				getAllNeedTobeReviewedSubmissionsForAssignment(existassignment);
			    			}
		        			
		        			if (existassignment.type.equalsIgnoreCase("group"))
							{
		        				getAllSubmissionsForAssignment(existassignment); 
							}
		        		}
		        		
		        		// Example: a manifest vN of 3 with a stored versionNote of 0 or 2 marks
		        		// the note as changed, while a vN of 0 or a missing vN never does.
		        		if (!vN.equals(-1) && !vN.equals(0) && (existassignment.versionNote.equals(0) || !existassignment.versionNote.equals(vN)))
		        		{
		        			EPLog.v(TAG, "Module: " + module.identifier + " AssignmentId: " + assignmentID + " has changed.");
		        			modifiedNotes.add(existassignment);
		        		}
		        		
		        		// What remains in existingAssignments after the loop is the set of stored
		        		// assignments the manifest no longer lists, and any such leftover marks
		        		// the module modified.
		        		existingAssignments.remove(existassignment);
		        	} else {
		        		newAssignments.add(assignmentmanifest);
		        		if (!vN.equals(-1) && !vN.equals(0))
		        		{
		        			newNotes.add(assignmentmanifest);
		        		}
		            }
				}
	        }
					
			if (existingAssignments != null && existingAssignments.size() == 0 && modifiedAssignments.size() == 0 && newAssignments.size() == 0 
					&& modifiedNotes.size() == 0 && newNotes.size() == 0)
			{
				EPLog.v(TAG, "Module:" + module.identifier + " has not been modified.");
				isModuleModified = false;
            } else {
            	EPLog.v(TAG, "Module:" + module.identifier + " has been modified.");
            	isModuleModified = true;
            }

		 	  		  		
		} catch (Exception e) {
			e.printStackTrace();
			isModuleModified = true;
		}
    	
    	return isModuleModified;
    }
    
    /**
     * Parses a module-with-assignments response into the module and its assignments, then fetches
     * extra data per assignment. Discussions are fetched only when the module falls within the
     * offline cache range, quizzes always, peer-review and group submissions when the assignment
     * needs them, and notes for every assignment. The try wraps the whole loop, so one failing
     * assignment skips the rest of the module.
     */
    private void processAssignmentsJSONForSection(JSONObject assignmentsJSONObject, EPSection section)
    {
		EPLog.v(TAG, "loaded module assignments");
		
    	try 
		{
			if ((assignmentsJSONObject != null) && (assignmentsJSONObject instanceof JSONObject))
			{
				EPModule module = EPModule.moduleWithJSONObjectAndSection(assignmentsJSONObject, section);
				if (module != null)
				{
					// Computed once per module before the loop, because it depends only on the
					// section and the module.
					ArrayList<EPModule> cachedModules = EPOfflineCacheManager.modulesWithinCacheRangeForSection(section);
					boolean moduleIsCached = cachedModules.contains(module);
					
					if (assignmentsJSONObject.has("assignments") && !assignmentsJSONObject.isNull("assignments"))
					{
						JSONArray assignmentsJsonArray = assignmentsJSONObject.getJSONArray("assignments");
						for (int k=0; k<assignmentsJsonArray.length(); k++) {
							JSONObject item = assignmentsJsonArray.getJSONObject(k);
							// The true argument and the module are passed through to the model
							// factory, which links each assignment to this module.
							EPAssignment assignment = EPAssignment.assignmentWithJSONObject(item, true, module);
							
							if (assignment.type.equalsIgnoreCase("discussion"))
							{
								if (moduleIsCached) {
									saveDiscussionAssignmentToDB(assignment);
								}
							}
							else if (assignment.type.equalsIgnoreCase("quiz"))
							{
								saveQuizAssignmentToDB(assignment);
							} 
		        			if (assignment.requirePeerReview())
			    			{
		        				getAllNeedTobeReviewedSubmissionsForAssignment(assignment);
			    			}
		        			if (assignment.type.equalsIgnoreCase("group"))
							{
		        				getAllSubmissionsForAssignment(assignment);
							}
		        			
		    	        	getAllNotesForAssignment(assignment);
		        		}
					}
				}	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
    }
    
    /**
     * Loads the journal notes for one assignment and stores each through noteWithJSONObject. The
     * tokenizer only inspects the first value to check that the body is an array, and the body is
     * then parsed a second time as a JSONArray.
     */
    private void getAllNotesForAssignment(EPAssignment assignment)
    {
    	String URL = AppConstants.getApiBaseUrl() + "/" + "journal/documents?filter=false&assetID=" + assignment.identifier.toString();
    	String responseBody = doHttpGet(URL);
    	try {
    		Object json = new JSONTokener(responseBody).nextValue();
			if (json instanceof JSONArray) {
    			JSONArray jsonArray = new JSONArray(responseBody);
    			for (int i=0; i<jsonArray.length(); i++) {
    				JSONObject jobj = jsonArray.getJSONObject(i);
    				EPNote.noteWithJSONObject(jobj);
    			}
			} 
		} catch (Exception ex) {
            ex.printStackTrace();
		}
    }
    
    /**
     * Loads every submission for a group assignment. didFinishLoadingSubmissions links each entry
     * to the assignment named by the entry's own assignmentID.
     */
    private void getAllSubmissionsForAssignment(EPAssignment assignment) 
	{
		if (isStopping())
			return;
			
    	EPLog.v(TAG, "getAllSubmissionsForAssignment:" + Integer.toString(assignment.identifier));
        
    	String URL =  AppConstants.getApiBaseUrl() + "/" + "assignments" + "/" + assignment.identifier.toString() + "/submissions/all";
		String responseBody = doHttpGet(URL);
		try {
			Object json = new JSONTokener(responseBody).nextValue();
			if (json instanceof JSONArray) {
				JSONArray jsonArray = new JSONArray(responseBody);
				didFinishLoadingSubmissions(jsonArray);
			}
		} catch (Exception ex) {
            ex.printStackTrace();
		}
    }

	/**
	 * Entries without an assignmentID are skipped. The rest are attached to whatever the local
	 * lookup by that ID returns, and a JSONException on one entry stops the entries after it.
	 */
	private void didFinishLoadingSubmissions(JSONArray jsonArray)
	{
		if (jsonArray != null && jsonArray.length() > 0) {
			EPDBHelper dbHelper = EPApplication.dbHelper();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
			        JSONObject jsonObj = jsonArray.getJSONObject(i);
			        if (!jsonObj.has("assignmentID") || jsonObj.isNull("assignmentID"))
			        {
			        	continue;
			        }

			        String identifier = jsonObj.getString("assignmentID");
			        if(identifier != null){
    					EPAssignment assignment = dbHelper.getAssignmentForIdentifier(identifier);
    					EPSubmission.submissionWithJSONObject(jsonObj, assignment);
			        }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Loads the login user's own submissions. This path puts the person's ID where the other
	 * assignment URLs put an assignment ID.
	 */
	private void getAllLoginUserSubmission()
	{
		if (isStopping())
			return;
		
		EPLog.v(TAG, "getAllLoginUserSubmission");
		EPPerson loginuser = EPProfileManager.personForLoginUser();
		
		try {
	        // loginuser comes from EPProfileManager, which loadObjectGraph has already checked for
	        // this pass.
	        String URL = AppConstants.getApiBaseUrl() + "/assignments/" + loginuser.identifier + "/submissions";
	        EPLog.v(TAG, URL);
	        String responseBody = doHttpGet(URL);
	        if (responseBody != null)
	        {
	        	Object json = new JSONTokener(responseBody).nextValue();
				if (json instanceof JSONArray) {
					JSONArray jsonArray = new JSONArray(responseBody);
					didFinishLoadingSubmissions(jsonArray);
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Uses the same endpoint as getAllSubmissionsForAssignment. Here, though, each entry is stored
     * as a peer-review submission tied to the assignment passed in; the entry's assignmentID only
     * has to be present, not match.
     */
    private void getAllNeedTobeReviewedSubmissionsForAssignment(EPAssignment assignment) 
	{
		if (isStopping())
			return;
			
    	EPLog.v(TAG, "getAllNeedTobeReviewedSubmissionsForAssignment:" + Integer.toString(assignment.identifier));
        
    	String URL =  AppConstants.getApiBaseUrl() + "/" + "assignments" + "/" + assignment.identifier.toString() + "/submissions/all";
		String responseBody = doHttpGet(URL);
		try {
			Object json = new JSONTokener(responseBody).nextValue();
			if (json instanceof JSONArray) {
				JSONArray jsonArray = new JSONArray(responseBody);
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
				        JSONObject jsonObj = jsonArray.getJSONObject(i);
				        if (!jsonObj.has("assignmentID") || jsonObj.isNull("assignmentID"))
				        {
				        	continue;
				        }

				        EPPeerReviewSubmission.peerReviewSubmissionWithJSONObject(jsonObj, assignment);
					}
				}
			}
		} catch (Exception ex) {
            ex.printStackTrace();
		}
    }

    /**
     * Uploads each note created offline. When the reply carries a documentID, the note takes that
     * ID and its local status goes to 0, so it is not posted again. On an error reply the note
     * keeps its status and is sent again on the next pass.
     */
    private void postNewNotes()
    {
    	String baseNoteURL = AppConstants.getApiBaseUrl() + "/journal/documents";
    	
    	// local status 2: note created locally
    	ArrayList<EPNote> notes = EPApplication.dbHelper().getNotesByLocalStatusFlag(2);
    	for (final EPNote note : notes)
    	{
    		JSONObject payload = new JSONObject();
    		try {
    			payload.put("assetID", note.assignment);
    			payload.put("content", note.content);
    			payload.put("privacy", note.privacy);
    			// The title is always the literal word title; only the asset, content and privacy
    			// vary from note to note.
    			payload.put("title", "title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
			try {
				_networkUtility.postJson(payload, baseNoteURL, new EPNetworkUtility.JSONHandler() {
					@Override
					public void handleJson(Object json, HttpResponse response, String errorMessage) {
						if (errorMessage != null) {
							EPLog.e(TAG, errorMessage);
							return;
						}
						
						JSONObject jsonObj = (JSONObject) json;
						String docID = null;
						try {
							docID = jsonObj.getString("documentID");
						} catch (JSONException e) {
							e.printStackTrace();
							EPLog.e(TAG, "Unrecognized API response for note create");
						}
			    		// The server's document ID replaces the local identifier, so later updates
			    		// and deletes for this note address the server document.
			    		note.identifier = docID;
			    		note.localstatus = 0;
			    		EPApplication.dbHelper().updateNote(note);
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Sends each locally edited note by PUT to its own document URL. The payload repeats the
     * documentID that the URL already contains.
     */
    private void putModifiedNotes()
    {
    	String baseNoteURL = AppConstants.getApiBaseUrl() + "/journal/documents/";
    	
    	// local status 1: note changed locally
    	ArrayList<EPNote> notes = EPApplication.dbHelper().getNotesByLocalStatusFlag(1);
    	for (final EPNote note : notes)
		{
    		JSONObject payload = new JSONObject();
    		try {
				payload.put("documentID", note.identifier);
	    		payload.put("content", note.content);
	    		payload.put("privacy", note.privacy);
	    		payload.put("title", "title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		try {
				// Cleared only once the server accepts the update, so a failed update is sent
				// again on the next pass.
				_networkUtility.putJson(payload, baseNoteURL + note.identifier, new EPNetworkUtility.JSONHandler() {
					@Override
					public void handleJson(Object json, HttpResponse response, String errorMessage) {
						if (errorMessage != null) {
							EPLog.e(TAG, errorMessage);
							return;
						}
						note.localstatus = 0;
						EPApplication.dbHelper().updateNote(note);
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Shared callback for note deletes. It only logs errors, because deleteNotes removes the local
     * row without waiting for this reply.
     */
    private EPNetworkUtility.JSONHandler notePostHandler = new EPNetworkUtility.JSONHandler() {
		@Override
		public void handleJson(Object json, HttpResponse response, String errorMessage) {
			if (errorMessage != null) {
				EPLog.e(TAG, errorMessage);
			}
		}
	};
	
	/**
	 * Queues a delete request for each note marked as deleted locally. The local row is removed
	 * right after the request is handed to the network utility, not inside its callback.
	 */
	private void deleteNotes()
	{
		String baseNoteURL = AppConstants.getApiBaseUrl() + "/journal/documents/";

		// local status 3: note deleted locally
		ArrayList<EPNote> notes = EPApplication.dbHelper().getNotesByLocalStatusFlag(3);
		for (EPNote note : notes)
		{
			try {
				_networkUtility.deleteUrl(baseNoteURL + note.identifier, notePostHandler);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			EPApplication.dbHelper().deleteNote(note);
		}
	}
	
    /**
     * Pushes local note changes in a fixed order, create then update then delete, and then reloads
     * the user's full note list from the server, storing each note.
     */
    private void checkAndSyncNotes()
	{
    	if (isStopping())
			return;
    	
    	EPLog.v(TAG, "sync notes");

    	postNewNotes();
		putModifiedNotes();
    	deleteNotes();
    	
    	String URL = AppConstants.getApiBaseUrl() + "/" + "journal/documents/self";
    	// Queued behind the uploads above on the same network utility, so the list is read once the
    	// server has taken them and their replies are stored.
    	_networkUtility.getUrl(URL, new EPNetworkUtility.JSONHandler() {
			@Override
			public void handleJson(Object json, HttpResponse response, String errorMessage) {
		try {
			// The cast expects the list endpoint to return an array. Any other value, or a null
			// value after an error reply, is caught and logged, so no notes are stored for that
			// pass.
			JSONArray jsonArray = (JSONArray) json;
			for (int i=0; i<jsonArray.length(); i++) {
				JSONObject jobj = jsonArray.getJSONObject(i);
				EPNote.noteWithJSONObject(jobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			}
		});
	}
	
    /**
     * Fetches the discussion named by the assignment's contentID and stores it under that ID. A
     * contentID of 0 is logged as invalid and nothing is fetched.
     */
    private void saveDiscussionAssignmentToDB(EPAssignment assignment)
	{
    	if (isStopping())
			return;
    	
    	EPLog.v(TAG, "saveDiscussionAssignmentToDB:" + Integer.toString(assignment.contentID));
    	
    	if (assignment.contentID.equals(0)) {
    		EPLog.v(TAG, "saveDiscussionAssignmentToDB: invalid contentID!");
    	} else {
		    String URL = AppConstants.getApiBaseUrl() + "/discussions/" + assignment.contentID;
		    String responseBody = doHttpGet(URL);
		    JSONObject discussionJSONObject;
			try {
				discussionJSONObject = new JSONObject(responseBody);
				EPDiscussion.discussionWithJSONObject(discussionJSONObject, assignment.contentID);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	/**
	 * Fetches the quiz in API version 2. When the reply has no error field, it stores the quiz and
	 * caches the raw answers of each past attempt in the quiz activity's private preferences.
	 * Example: a last_attempt_number of 2 requests attempts 1 and 2 and writes two keys of the
	 * form uid-person-quiz-id-attempt-n-answer.
	 */
	private void saveQuizAssignmentToDB(EPAssignment assignment)
	{
		if (isStopping())
			return;
		
    	EPLog.v(TAG, "saveQuizAssignmentToDB:" + Integer.toString(assignment.contentID));
    	
    	if (assignment.contentID.equals(0)) {
    		EPLog.v(TAG, "saveQuizAssignmentToDB: invalid contentID!");
    	} else {
		    String URL = AppConstants.getApiBaseUrl() + "/quiz/" + assignment.contentID + "?apiversion=2";
		    EPLog.v(TAG, "quiz URL=" + URL);
		    
		    String responseBody = doHttpGet(URL);
		    JSONObject quizJSONObject;
			try {
				quizJSONObject = new JSONObject(responseBody);
			    // isNull is also true when the error key is absent, so a normal quiz reply takes
			    // this branch.
			    if (quizJSONObject.isNull("error"))
			    {
			    	EPQuiz quiz = EPQuiz.quizWithJSONObject(quizJSONObject);
			    	for (int i = 1; i <= quiz.last_attempt_number; i++)
			    	{
		    			String URLANSWER =  AppConstants.getApiBaseUrl()+ "/" + "quiz" + "/" + quiz.identifier + "/answers?attempt=" + i;
		    			EPLog.v(TAG, ">>>quiz answer url=" + URLANSWER);
		    			responseBody = doHttpGet(URLANSWER);
		    			SharedPreferences prefs = EPApplication.getAppContext().getSharedPreferences(EPQuizActivity.class.getSimpleName(), EPQuizActivity.MODE_PRIVATE);
		    			SharedPreferences.Editor editor = prefs.edit();
		    			String loginuserID = Utilities.getObjFrmShared("personID");
		    			String quizanswerkey = "uid-" + loginuserID + "-quiz-" + quiz.identifier + "-attempt-" + i + "-answer"; 
		    			editor.putString(quizanswerkey, responseBody);
		    			// commit writes synchronously on this sync thread, once for each attempt.
		    			editor.commit();
			    	}
			    } else {
			    	EPLog.v(TAG, "URL " + URL + " returns " + responseBody);
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	/**
	 * Fetches the login user's profile by the userEmail saved in shared preferences and stores it
	 * through personWithJSONObject.
	 */
	private void loadProfile()
	{
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadProfile");		 
		try {
	        String URL = AppConstants.getApiBaseUrl() + "/students/" + Utilities.getObjFrmShared("userEmail")+"/profile";
	        EPLog.v(TAG, URL);
	        String responseBody = doHttpGet(URL);
	        if (responseBody != null)
	        {
	        	EPLog.v(TAG, responseBody);
	        	JSONObject jsonObj = new JSONObject(responseBody);
	        	
	        	EPPerson.personWithJSONObject(jsonObj);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	/**
	 * Loads the login user's settings from the settings endpoint into EPSettings, after first
	 * sending any locally modified settings to the server.
	 */
	private void loadSettings()
	{
		if (isStopping())
			return;
		
		EPLog.v(TAG, "loadSettings");

		// push locally modified settings to the server before loading them
		EPDBHelper _dbHelper =  EPApplication.dbHelper();
		String loginuserID = Utilities.getObjFrmShared("personID");
		String URL = AppConstants.getApiBaseUrl() + "/" + "students" + "/" + loginuserID + "/settings";
		EPLog.v(TAG, URL);
		EPPerson loginuser = _dbHelper.getPersonForIdentifier(loginuserID);
		EPSettings settings = loginuser.getSettings();
		if (settings.modified) {
			EPProfileManager.saveLoginUserSettingsToServer();
		}

	   	try {
			String responseBody = doHttpGet(URL);
			
	        if (responseBody != null)
	        {
	        	EPLog.v(TAG, responseBody);
	        	JSONObject jsonObj = new JSONObject(responseBody);
	        	EPSettings.updateSettingsWithJSONObject(jsonObj);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Stores the classmates list and links it to the login user, but only when at least one
	 * classmate parsed. It then fetches each classmate's full profile one request at a time,
	 * checking for a stop before each one.
	 */
	private void loadClassmates()
	{
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadClassmates");
	   	
	    try {
	        String URL = AppConstants.getApiBaseUrl() + "/" + "community/classmates";
	        EPLog.v(TAG, URL);
	        String responseBody = doHttpGet(URL);
	        if (responseBody != null)
	        {
	        	EPLog.v(TAG, responseBody);
	        	JSONArray jsonArray = new JSONArray(responseBody);
	        	final ArrayList<EPPerson> classmates = new ArrayList<EPPerson>();
	        	for (int i = 0; i < jsonArray.length(); i++) 
	        	{
	        		JSONObject personobj = jsonArray.getJSONObject(i);
	        		EPPerson classmate =  EPPerson.personWithJSONObject(personobj);	
	        		if (classmate != null)
	        		{
	        			classmates.add(classmate);
	        		}	
	        	}
	        	
	        	if (classmates.size() > 0)
	    		{
					EPDBHelper _dbHelper =  EPApplication.dbHelper();
					String loginuserID = Utilities.getObjFrmShared("personID");
					EPPerson loginuser = _dbHelper.getPersonForIdentifier(loginuserID);
					_dbHelper.addStudentsToPerson(classmates, loginuser);
					
					for (EPPerson student : classmates)
					{
						if (isStopping())
							return;
						
						// Reuses URL and responseBody for the per-classmate profile requests.
						URL = AppConstants.getApiBaseUrl() + "/students/" + student.identifier + "/profile";
						responseBody = doHttpGet(URL);
						if (responseBody != null)
						{
							JSONObject jsonObj = new JSONObject(responseBody);
				        	EPPerson.personWithJSONObject(jsonObj);
				        	
						}
					}
		        }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * For each locally stored section of the login user's program, asks the server for users with
	 * status dropped and collects person-and-section pairs. Each section's set goes to
	 * didFinishLoadingDroppedStudents on its own, so a person dropped from two sections is handled
	 * twice.
	 */
	private void loadDroppedStudents() {
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadDroppedStudents");
	   	
	    try {
	    	EPPerson loginuser = EPProfileManager.personForLoginUser();
    		EPProgram loginuserProgram = EPApplication.dbHelper().getProgramForPerson(loginuser);
    		ArrayList<EPSection> sections = EPApplication.dbHelper().getAllSectionsForProgram(loginuserProgram);
    		String URL = null;
    		
    		for (int i = 0; i < sections.size(); i++) {
	    		EPSection item = sections.get(i);
	    		URL = AppConstants.getApiBaseUrl() + "/sections/" + item.identifier.toString() + "/users?status=dropped";
	    		
	    		String responseBody = doHttpGet(URL);
		        if (responseBody != null)
		        {
		    		JSONObject jsonObj = new JSONObject(responseBody);
		    		if(jsonObj.has("users")){
		    			JSONArray droppedUsers = jsonObj.getJSONArray("users");
		    			if(droppedUsers != null && droppedUsers.length() > 0){
		    				
		    				HashSet<String> droppedSet = new HashSet<String>();
		    				
		    				for(int j = 0; j < droppedUsers.length(); j++){
		    					JSONObject userItem = (JSONObject) droppedUsers.get(j);
		    					if(userItem.has("status")){
		    						String status = userItem.getString("status");
		    						if(status.equals("dropped")){
		    							EPPerson droppedPerson = EPPerson.personWithJSONObject(userItem);
		    							if(droppedPerson != null){
		    								// Person and section are joined with :: so that one
		    								// string key holds both, and the HashSet drops
		    								// duplicate pairs. Example: person p1 in section 42
		    								// gives p1::42, which didFinishLoadingDroppedStudents
		    								// splits back apart.
		    								droppedSet.add(droppedPerson.identifier+"::"+item.identifier.toString());
		    							}
		    						}
		    					}
		    				}
		    				
		    				didFinishLoadingDroppedStudents(droppedSet);
		    			}
		    		}
		        }
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
	}
	
	/**
	 * For each pair, re-associates the person with all sections of their program except the
	 * dropped one, and deletes the person when no sections remain. Example: program sections 1 and
	 * 2 with a drop from 2 leaves the person in section 1, while a drop from the program's only
	 * section deletes them. A key that does not split into exactly two parts is skipped, and a
	 * section ID that fails to parse falls back to 0.
	 */
	private void didFinishLoadingDroppedStudents(HashSet<String> droppedSet) {
		if(droppedSet.size() > 0){
			for (Iterator<String> iter = droppedSet.iterator(); iter.hasNext();) {
				String s = iter.next();
				String[] separated = s.split("::");
				if(separated.length == 2){
					String droppedPersonID = separated[0];
					String droppedPersonSectionID = separated[1];
				    int droppedPersonSectionIDInteger = 0;
		    		try
		    		{
		    			droppedPersonSectionIDInteger = Integer.parseInt(droppedPersonSectionID);
		    		}
		    		catch (NumberFormatException nfe)
		    		{
		    			System.out.println("Could not parse " + nfe);
		    		}
		    		
		    		EPPerson droppedPerson = EPApplication.dbHelper().getPersonForIdentifier(droppedPersonID);
		    		EPSection droppedPersonSection = EPApplication.dbHelper().getSectionForIdentifier(droppedPersonSectionIDInteger);
		    		if(droppedPerson != null && droppedPersonSection != null){
		    			EPProgram droppedPersonProgram = EPApplication.dbHelper().getProgramForPerson(droppedPerson);
		    			ArrayList<EPSection> droppedPersonAllSections = EPApplication.dbHelper().getAllSectionsForProgram(droppedPersonProgram);
		    			// remove depends on EPSection equality to find the dropped section in the
		    			// newly loaded list.
		    			droppedPersonAllSections.remove(droppedPersonSection);
		    			EPApplication.dbHelper().associateSectionsToStudent(droppedPersonAllSections, droppedPerson);
		    			// A person with no remaining section in their program is deleted from the
		    			// local database.
		    			if(droppedPersonAllSections.size() == 0){
			    			EPApplication.dbHelper().deletePerson(droppedPerson);
		    			}
		    		}
				}
			}
		}
	}
	
	/**
	 * Stores the instructor list and links it to the login user. Unlike loadClassmates, it fetches
	 * no per-person profiles.
	 */
	private void loadInstructors()
	{
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadInstructors");
	   	
	    try {
	        String URL = AppConstants.getApiBaseUrl() + "/community/instructors";
	        EPLog.v(TAG, URL);
	        String responseBody = doHttpGet(URL);
	        if (responseBody != null)
	        {
	        	EPLog.v(TAG, responseBody);
	        	
	        	JSONArray jsonArray = new JSONArray(responseBody);
	        	final ArrayList<EPPerson> instructors = new ArrayList<EPPerson>();
	        	for (int i = 0; i < jsonArray.length(); i++) 
	        	{
	        		JSONObject personobj = jsonArray.getJSONObject(i);
	        		EPPerson instructor =  EPPerson.personWithJSONObject(personobj);	
	        		if (instructor != null)
	        		{
	        			instructors.add(instructor);
	        		}	
	        	}
	        	
	        	if (instructors.size() > 0)
	    		{
					EPDBHelper _dbHelper =  EPApplication.dbHelper();
					String loginuserID = Utilities.getObjFrmShared("personID");
					EPPerson loginuser = _dbHelper.getPersonForIdentifier(loginuserID);
					_dbHelper.addInstructorsToPerson(instructors, loginuser);
	    		}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Same pattern as loadInstructors, for the customer service contacts of the login user.
     */
    private void loadCustomerService()
	{
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadCustomerService");
	   	
	    try {
	        String URL = AppConstants.getApiBaseUrl() + "/" + "community/customerservice";
	        EPLog.v(TAG, URL);
	        String responseBody = doHttpGet(URL);
	        if (responseBody != null)
	        {
	        	EPLog.v(TAG, responseBody);
	        	
	        	JSONArray jsonArray = new JSONArray(responseBody);
	        	final ArrayList<EPPerson> customerserviceList = new ArrayList<EPPerson>();
	        	for (int i = 0; i < jsonArray.length(); i++) 
	        	{
	        		JSONObject personobj = jsonArray.getJSONObject(i);
	        		EPPerson customerservice =  EPPerson.personWithJSONObject(personobj);	
	        		if (customerservice != null)
	        		{
	        			customerserviceList.add(customerservice);
	        		}
	        	}
	        	
	        	if (customerserviceList.size() > 0)
	        	{
	        		EPDBHelper dbHelper =  EPApplication.dbHelper();
	        		String loginuserID = Utilities.getObjFrmShared("personID");
	        		EPPerson loginuser = dbHelper.getPersonForIdentifier(loginuserID);
	        		dbHelper.addCustomerServicesToPerson(customerserviceList, loginuser);
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as loadInstructors, for the career counselors of the login user.
	 */
	private void loadCareerCounselors()
	{
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadCareerCounselors");
	   	
	    try {
	        String URL = AppConstants.getApiBaseUrl() + "/" + "community/careercounselors";
	        EPLog.v(TAG, URL);
	        String responseBody = doHttpGet(URL);
	        if (responseBody != null)
	        {
	        	EPLog.v(TAG, responseBody);
	        	
	        	JSONArray jsonArray = new JSONArray(responseBody);
	        	final ArrayList<EPPerson> careerCounselorList = new ArrayList<EPPerson>();
	        	for (int i = 0; i < jsonArray.length(); i++) 
	        	{
	        		JSONObject personobj = jsonArray.getJSONObject(i);
	        		EPPerson careerCounselor =  EPPerson.personWithJSONObject(personobj);	
	        		if (careerCounselor != null)
	        		{
	        			careerCounselorList.add(careerCounselor);
	        		}	
	        	}
	        	
	        	if (careerCounselorList.size() > 0)
	        	{
	        		EPDBHelper dbHelper =  EPApplication.dbHelper();
	        		String loginuserID = Utilities.getObjFrmShared("personID");
	        		EPPerson loginuser = dbHelper.getPersonForIdentifier(loginuserID);
	        		dbHelper.addCareerCounselorsToPerson(careerCounselorList, loginuser);
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores each study group. When a group has a videoConference object, that object is first
	 * tagged with the group's ID, under both identifier and studygroupID, and stored as a meeting.
	 */
	private void loadStudyGroups()
	{
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadStudyGroups");
	   	
	   	try {
	        String URL = AppConstants.getApiBaseUrl() + "/" + "community/studygroups";
	        EPLog.v(TAG, URL);
	        String responseBody = doHttpGet(URL);
	        if (responseBody != null)
	        {
	        	EPLog.v(TAG, responseBody);
	        	JSONArray jsonArray = new JSONArray(responseBody);
	        	for (int i = 0; i < jsonArray.length(); i++) 
	        	{
	        		JSONObject item = jsonArray.getJSONObject(i);
	        		if(item.has("videoConference")){
	        			JSONObject meetingInfo = item.getJSONObject("videoConference");
	        			String identifier = item.getString("studygroupID");
	        			meetingInfo.put("identifier", identifier);
	        			meetingInfo.put("studygroupID", identifier);
	        			EPMeeting.meetingWithJSONObject(meetingInfo);
	        		}
	        		
	        		EPStudyGroup.studyGroupWithJSONObject(item);	
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as loadInstructors, for the career circle contacts of the login user.
	 */
	private void loadCareerCircle()
	{
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadCareerCircle");
	   	
	    try {
	        String URL = AppConstants.getApiBaseUrl() + "/" + "community/careercircle";
	        EPLog.v(TAG, URL);
	        String responseBody = doHttpGet(URL);
	        if (responseBody != null)
	        {
	        	EPLog.v(TAG, responseBody);
	        	
	        	JSONArray jsonArray = new JSONArray(responseBody);
	        	final ArrayList<EPPerson> careerCircleList = new ArrayList<EPPerson>();
	        	for (int i = 0; i < jsonArray.length(); i++) 
	        	{
	        		JSONObject personobj = jsonArray.getJSONObject(i);
	        		EPPerson careerCircle =  EPPerson.personWithJSONObject(personobj);	
	        		if (careerCircle != null)
	        		{
	        			careerCircleList.add(careerCircle);
	        		}	
	        	}
	        	
	        	if (careerCircleList.size() > 0)
	        	{
	        		EPDBHelper dbHelper =  EPApplication.dbHelper();
	        		String loginuserID = Utilities.getObjFrmShared("personID");
	        		EPPerson loginuser = dbHelper.getPersonForIdentifier(loginuserID);
	        		dbHelper.addCareerCirclesToPerson(careerCircleList, loginuser);
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Update all grades.
	 */
	private void loadGrades()
	{
		if (isStopping())
			return;
		
	   	EPLog.v(TAG, "loadGrades!");
	   	
    	// Each grades entry updates its section's final letter grade and current cumulative grade,
    	// and then each listed assignment's score and grade comments. The section row is written
    	// only when at least one of the two grades is present.
    	try {
    		String URL = AppConstants.getApiBaseUrl() + "/grades";
    		EPLog.v(TAG, URL);
    		EPDBHelper _dbHelper =  EPApplication.dbHelper();
    		
    		String responseBody = doHttpGet(URL);
    		if (responseBody != null)
    		{
    			JSONArray jsonArray = new JSONArray(responseBody);
    			for (int i = 0; i < jsonArray.length(); i++)
    			{
    				JSONObject jsonObj = jsonArray.getJSONObject(i);

            		// update section grades
    				EPSection section = _dbHelper.getSectionForIdentifier(jsonObj.getInt("sectionID"));
    				if (section != null)
    				{
	    				JSONObject finalGrade = null;
	    				// The instanceof check makes a null or non-object final_grade count as
	    				// having no final grade.
	    				if (jsonObj.has("final_grade") && jsonObj.get("final_grade") instanceof JSONObject)
	    				{
	    					finalGrade = jsonObj.getJSONObject("final_grade");
	    				}
	
	    				boolean needUpdate = false;
	    				if (finalGrade != null)
	    				{
	    	        		section.finalGrade = finalGrade.getString("letter");
	    	        		needUpdate = true;
	    				}
	    				     		
	    				if (jsonObj.has("current_grade") && !jsonObj.isNull("current_grade"))
	    				{
	    	        		section.cumulativeGrade = jsonObj.getInt("current_grade");
	    	        		needUpdate = true;
	    				}
	    						
	            		if (needUpdate)
	            		{
	                		_dbHelper.updateSection(section);
	            		}
    				}
            		        		
            		// update assignment grades
    				if (jsonObj.has("grades") && jsonObj.get("grades") instanceof JSONArray)
    				{
	            		JSONArray gradesJsonArray = jsonObj.getJSONArray("grades");
	            		for (int j = 0; j < gradesJsonArray.length(); j++)
	            		{
	                		JSONObject assignmentJsonObj = gradesJsonArray.getJSONObject(j);
	                		// Assignments are looked up by the string form of the integer ID.
	                		// Grades for assignments not stored locally are logged and skipped,
	                		// and their comments are not saved.
	                		EPAssignment assignment = _dbHelper.getAssignmentForIdentifier(Integer.toString(assignmentJsonObj.getInt("assignmentID")));
	                		if (assignment == null)
	                		{
	    	            		EPLog.v(TAG, "can't find assignment for ID: " + assignmentJsonObj.getInt("assignmentID"));
	                			continue;
	                		}
	
	                		boolean needUpdateToDB = false;
	                		
	                		// getString renders a JSON null as the word null, which is skipped
	                		// here. A missing score key throws, which ends the whole grades loop
	                		// through the outer catch.
	                		if (assignmentJsonObj.getString("score") != null && !assignmentJsonObj.getString("score").equalsIgnoreCase("null"))
	                		{
	                    		float newscore = (float) assignmentJsonObj.getDouble("score");
	                    		float savedscore = assignment.score;
	            				// The stored score only ever rises: it is replaced when nothing is
	            				// stored (0) or when the new score is higher. Example: stored 7.5
	            				// with new 6.0 keeps 7.5, while stored 0 with new 6.0 stores 6.0.
	            				if (savedscore == 0 || newscore > savedscore)
	                    		{
	                        		assignment.score = newscore;              		
	                        		EPLog.v(TAG, "loadGrades: updatescore " + Integer.toString(assignment.identifier) + " " + Float.toString(assignment.score));
	                        		needUpdateToDB = true;
	                    		}
	                		}
	                		
	                		if (needUpdateToDB)
	                		{
	                    		_dbHelper.updateAssignment(assignment);
	                		}
	                		
	                		// update grade comments
            				if (assignmentJsonObj.has("comments") && !assignmentJsonObj.isNull("comments"))
            				{
	                			JSONArray gradeCommentJsonArray = assignmentJsonObj.getJSONArray("comments");
	                    		// Comments are stored even when the score was left unchanged.
	                    		for (int k = 0; k < gradeCommentJsonArray.length(); k++)
	                    		{
	                    			JSONObject gradeCommentJsonObj = gradeCommentJsonArray.getJSONObject(k);
	                        		EPGradeComment.gradeCommentWithJSONObjectAndEPAssignemnt(gradeCommentJsonObj, assignment);
	                    		}
            				}
	            		}
    				}
    			}
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
	
    private void loadNotifications()
    {
    	EPNotificationManager.getInstance().syncNotifications(true);
    }
   
    /**
     * Resets the cache manager's shared state to idle before starting its service, then refreshes
     * the calendar with no completion callback.
     */
    private void startOfflineCacheManager()
    {
    	EPOfflineCacheManager.offlineCacheManagerState = EPOfflineCacheManager.EPOfflineCacheManagerState.STATE_IDLE;
    	EPApplication.getAppContext().startService(new Intent(EPApplication.getAppContext(), EPOfflineCacheManager.class));
    	EPCalendarManager.updateCalendarWithCompletion(null);
    }
    
    /**
     * A synchronous GET on the calling sync thread. Most callers treat a null result as failure
     * and an empty body as nothing to process.
     */
    private String doHttpGet(String url)
    {
    	return _networkUtility.getHttpConnectionGetMethod(url);
    }
    private String doHttpPost(String url, Object jsonObject)
    {
    	return _networkUtility.getHttpConnectionPostMethod(url, jsonObject);
    }

    /**
     * Starts at most one pass at a time: under the class lock it checks and sets
     * dataSyncInProgress, then runs loadObjectGraph on a new thread so the Timer thread is free
     * for later ticks. A tick that finds a pass already running only logs and skips.
     */
    class DataSyncTimerTask extends TimerTask {
		@Override
		public void run() {
			synchronized (EPDataSync.class) {
				if (!dataSyncInProgress) {
					dataSyncInProgress = true;
					
					Thread timerTask = new Thread(new Runnable() {
				        @Override
				        public void run() {
				            // Lowers the Linux-level thread priority through the platform call,
				            // alongside the Java-level priority set before start.
				            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							loadObjectGraph();
				        }
				    });
					
					// run the sync at the lowest thread priority
					timerTask.setPriority(Thread.MIN_PRIORITY);
					timerTask.start();
				} else {
					EPLog.i(TAG, "main data sync won't start because the previous sync is still going on.");
				}
			}
		}
    }
    
    /**
     * Starts a new background thread on every tick without checking whether a ping is still
     * running; pingServerForAvailability uses its busy flag to skip overlapping pings.
     */
    class OnlineStatusTimerTask extends TimerTask {
		@Override
		public void run() {
			Thread timerTask = new Thread(new Runnable() {
		        @Override
		        public void run() {
		            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		            EPLog.d(TAG, "ping server for availability is started");
					pingServerForAvailability();
					EPLog.d(TAG, "ping server for availability is stopped");
		        }
		    });
			
			// run the ping at the lowest thread priority
			timerTask.setPriority(Thread.MIN_PRIORITY);
			timerTask.start();
		}
    }
}
