/*
 * Hosts the app's main tab bar and registers the device for push messages on startup. onCreate
 * sets up shared helpers, checks Play Services, then either reuses a stored GCM registration id or
 * registers in the background, and finally builds the tabs through loadTabView. Tabs are built
 * from tabConfigs, whose order must match the TabHost indices, because styling and event reporting
 * look up a config by the current tab index. The selected index is kept in
 * AppConstants.selectedTabId across rebuilds, and lifecycle callbacks switch the data sync timer
 * between foreground and background intervals when EPBaseActivity.sessionDepth is zero.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPCalendarManager;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPDataSync;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.EPUserDefaults;
import com.qualcomm.qlearn.helper.ParserHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabEmpowerActivity extends TabActivity {
	private static final String LOG_TAG = "TabEmpowerActivity";

	private static final String TAG = TabEmpowerActivity.class.getSimpleName();

	/**
	 * Sender id to recieve the message
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	GoogleCloudMessaging gcm;
	Context context;

	String regid;

	public static final String PROPERTY_REG_ID = "registration_id";

	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	private static final String SHOWED_HELP_LAYER_EVER = "ShowedHelpLayerEver";

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Set to the most recently created instance in onCreate and handed out by getTabActivity; it
	 * stays null until the first onCreate.
	 */
	static Activity activity = null;

	EPDBHelper courseDbHelper = null;

	ParserHelper parserHelper;
	
	/**
	 * Represent the tab configuration for this activity
	 */
	private class TabConfig {
		/**
		 * The activity class becomes the tab's content, and its name becomes the tab tag.
		 */
		Class<?> clazz;
		/**
		 * Event name sent to the back end when this tab becomes current.
		 */
		String eventString;
		/**
		 * A color resource id, not a color value; configureTabHostStyling resolves it through
		 * getResources().getColor.
		 */
		int color;
		int drawable;

		TabConfig(Class<?> clazz, String eventString, int color, int drawable) {
			this.clazz = clazz;
			this.eventString = eventString;
			this.color = color;
			this.drawable = drawable;
		}
	};

	/**
	 * Config for all tabs used
	 */
	ArrayList<TabConfig> tabConfigs = new ArrayList<TabConfig>();

	/**
	 * Network manager
	 */
	EPNetworkUtility networkManager;

	public static Activity getTabActivity() {
		return activity;
	}

	/**
	 * True between onResume and onStop of this activity.
	 */
	public static boolean isVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		context = getApplicationContext();
		// The static reference and AppConstants.context are set before the helpers below are
		// created.
		activity = this;
		AppConstants.context = context;
		networkManager = new EPNetworkUtility();
		parserHelper = new ParserHelper(this);
		courseDbHelper = EPApplication.dbHelper();
		this.getTabHost().setCurrentTab(AppConstants.selectedTabId);
		EPCalendarManager.initializeManager();

		// When Play Services is unavailable, checkPlayServices has already shown a dialog or
		// finished the activity, and only a toast is shown here.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);

			// An empty id means nothing is stored yet or the stored id belongs to another app
			// version, so a new registration is made; otherwise the stored id is sent again.
			if (regid.isEmpty()) {
				registerInBackground();
			}
			// On server side, send the Registration ID to my application server.
			else
				sendRegistrationIdToBackend();	
		}
		else{
			Toast.makeText(context, "No valid Google Play Services APK found.", Toast.LENGTH_LONG).show();
		}


		loadTabView();	
	}

	protected void onStart() {
		super.onStart();
		EPLog.v(TAG, "TabEmpowerActivity: onStart");
	}
	
    
    @Override
    public void onResume() {
       
        EPLog.v(TAG, "TabEmpowerActivity: onResume");
        isVisible=true;
        // With no EP activity started, the app comes back from the background.
        if(EPBaseActivity.sessionDepth == 0) {    
	        EPLog.v(TAG, "EPApplication: enter foreground!");
	        EPDataSync.resetIntervalForCoreDataSyncTimer(AppConstants.CORE_DATA_SYNC_INTERVAL);
        }
        super.onResume();
        
        // The flag is set before the help activity starts, so the help layer is shown at most once
        // per install.
        if (!EPUserDefaults.getBoolean(SHOWED_HELP_LAYER_EVER)) {
            
            EPUserDefaults.setBoolean(SHOWED_HELP_LAYER_EVER, true);
            Intent intent = new Intent(this, EPHelpLayerActivity.class);
            this.startActivity(intent);
            
        }
    }
    
    @Override
    public void onPause() {
        
        EPLog.v(TAG, "TabEmpowerActivity: onPause");
        
        EPListenActivity.stopMediaPlayer();
        
        super.onPause();
        
    }
    
	/**
	 * When no EP activity remains, the sync timer is switched to the background interval.
	 */
	public void onStop() {
        
        EPLog.v(TAG, "TabEmpowerActivity: onStop");
        isVisible=false;
        if(!isVisible && EPBaseActivity.sessionDepth == 0) {
	        EPLog.v(TAG, "EPApplication: enter background!");
	        EPDataSync.resetIntervalForCoreDataSyncTimer(AppConstants.CORE_DATA_SYNC_INTERVAL_BACKGROUND);
        }
        
        super.onStop();
    }

	@Override
	public void onBackPressed() {
		// Only stops playback; because the default handling is not called, Back does not close
		// this activity.
		EPListenActivity.stopMediaPlayer();
	}
	
	public void loadTabView() {

		// Runs on the UI thread because it rebuilds the TabHost, and it can be called again to
		// refresh the tab list.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				TabHost tabHost = TabEmpowerActivity.this.getTabHost();

				generateTabConfigs();

				// Clearing before re-adding keeps a repeated call from duplicating tabs.
				tabHost.clearAllTabs();

				for (TabConfig tabConfig : tabConfigs) {
					tabHost.addTab(generateTabSpec(tabConfig));
				}

				// Restores the index saved by the listener below, so a rebuild or a new instance
				// reopens the last tab.
				tabHost.setCurrentTab(AppConstants.selectedTabId);

				tabHost.getTabWidget().setDividerDrawable(
						android.R.color.transparent);

				// setup selection changed listener
				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					public void onTabChanged(String tabId) {
						Log.i("Selected Tab:", tabId);

						AppConstants.selectedTabId = TabEmpowerActivity.this
								.getTabHost().getCurrentTab();

						EPListenActivity.stopMediaPlayer();

						// report tab change event to the back-end
						triggerTabChangeEvent();

						configureTabHostStyling();

					}
				});

				// config the styling
				configureTabHostStyling();
			}
		});

	}

	/**
	 * Generate Tab configs
	 */
	private void generateTabConfigs() {
		// Replaced with a fresh list on each call, and the add order here fixes the tab indices
		// used everywhere else.
		tabConfigs = new ArrayList<TabConfig>();

		tabConfigs.add(new TabConfig(EPWhatsNextActivity.class, "whatsnext",
				R.color.theme_dark_purple, R.drawable.next_tab));

		tabConfigs.add(new TabConfig(EPNotesActivity.class, "notes",
				R.color.theme_dark_brown, R.drawable.notes_tab));

		
		EPPerson loginUser=EPProfileManager.personForLoginUser();
		
		EPProgram loginUserProgram = courseDbHelper.getProgramForPerson(loginUser);
		List<EPSection> loginUserSections = courseDbHelper.getAllSectionsForProgram(loginUserProgram);
		
		int drawableId = R.drawable.grades_tab;
		
		// The grades tab is optional, so the indices of later tabs shift: with it, courses is
		// index 3; without it, courses is index 2.
		if (isGradesSectionEnabled(loginUserSections)) {
			
			if(showGradesTabTitleAsFeedback(loginUserSections)){
			}
			
			tabConfigs.add(new TabConfig(EPGradesActivity.class, "grades",
					R.color.theme_dark_skyblue, drawableId));
		}

		tabConfigs.add(new TabConfig(EPCourseListActivity.class, "courses",
				R.color.theme_dark_blue, R.drawable.course_tab));

		tabConfigs.add(new TabConfig(EPGroupsActivity.class, "groups",
				R.color.theme_dark_yellow, R.drawable.group_tab));
	}
	
	
	/**
	 * Returns true as soon as any section's grading type equals "feedback", ignoring case, and
	 * false for an empty list.
	 */
	private boolean showGradesTabTitleAsFeedback(List<EPSection> sections){
		
		boolean showTitleAsFeedback=false;
		
		for(EPSection section:sections){
			if(section.gradingType.equalsIgnoreCase("feedback")){
				showTitleAsFeedback=true;
				break;
			}
		}
		
		
		return showTitleAsFeedback;
		
	}
	

	/**
	 * Generate the tab spec based on the tab config
	 */
	private TabHost.TabSpec generateTabSpec(TabConfig tabConfig) {
		TabHost tabHost = this.getTabHost();
		// The tab tag is the content class's full name, which is also the tabId passed to
		// onTabChanged.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabConfig.clazz.getName());
		// The indicator has an empty label and only the icon, which configureTabHostStyling
		// expects as the first child of each tab view.
		tabSpec.setIndicator("", getResources().getDrawable(
				tabConfig.drawable));

		Intent intent = new Intent(TabEmpowerActivity.this, tabConfig.clazz);
		tabSpec.setContent(intent);

		return tabSpec;
	}

	/**
	 * Config the tab host styling
	 */
	private void configureTabHostStyling() {
		// config the styling
		TabHost tabHost = this.getTabHost();

		// Used as an index into tabConfigs, so the two lists must hold the same tabs in the same
		// order.
		int selectedTabId = tabHost.getCurrentTab();

		// get the selection background color
		int selectedBackgroundColor = this.getResources().getColor(
				tabConfigs.get(selectedTabId).color);

		// (255, 255, 255)
		int selectedImageColorFilter = Color.argb(255, 255, 255, 255);

		// 80 represent 30% transparent(255 * 0.3)
		int unselectedImageColorFilter = Color.argb(80, 255, 255, 255);

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			ImageView iconView = (ImageView) ((ViewGroup) tabHost
					.getTabWidget().getChildAt(i)).getChildAt(0);

			if (selectedTabId == i) {
				iconView.setColorFilter(selectedImageColorFilter);
			} else {
				iconView.setColorFilter(unselectedImageColorFilter);
			}

			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(selectedBackgroundColor);
		}

	}

	/**
	 * Report tab change event
	 */
	private void triggerTabChangeEvent() {
		try {
			int tabId = this.getTabHost().getCurrentTab();

			// The bounds check stops a stale or negative index from reaching tabConfigs.get.
			if (tabId >= 0 && tabId < tabConfigs.size()) {
				JSONObject data = new JSONObject();
				// The event payload is a fixed one-entry JSON object; a JSONException is only
				// printed.
				data.put("key", "val");

				networkManager.reportEvent(tabConfigs.get(tabId).eventString,
						"viewed", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * True only for a user who is not an instructor and has at least one section whose grading
	 * type is not "ungraded", ignoring case. For example, a student with sections "ungraded" and
	 * "letter" gets true. A null or empty list gives false.
	 */
	private boolean isGradesSectionEnabled(List<EPSection> sections ){
		
		EPPerson loginUser=EPProfileManager.personForLoginUser();
		boolean loginUserIsNotInstructor=(loginUser.getPersonType()!=EPPerson.EPPersonType.EPPersonTypeInstructor?true:false);
		
		boolean needsToPresentGradesSection=false;
		if(sections!=null){
			for(EPSection section:sections){
				if(!section.gradingType.equalsIgnoreCase("ungraded")){
					needsToPresentGradesSection=true;
					break;
				}
			}
		}
			
			if(loginUserIsNotInstructor && needsToPresentGradesSection)
				return true;
			else
				return false;
	}
	
	 /**
	  * Returns true only on SUCCESS. A recoverable error shows the Play Services dialog, and any
	  * other error finishes this activity.
	  */
	 private boolean checkPlayServices() {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					GooglePlayServicesUtil.getErrorDialog(resultCode, this,
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} else {
					Log.i(TAG, "This device is not supported.");
					finish();
				}
				return false;
			}
			return true;
		}
	 
	 /**
	  * Stores the id together with the current version code so that getRegistrationId can detect
	  * an app update later.
	  */
	 private void storeRegistrationId(Context context, String regId) {
			final SharedPreferences prefs = getGcmPreferences(context);
			int appVersion = getAppVersion(context);
			Log.i(TAG, "Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, regId);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);
			editor.commit();
		}
	 
	 private String getRegistrationId(Context context) {
			final SharedPreferences prefs = getGcmPreferences(context);
			String registrationId = prefs.getString(PROPERTY_REG_ID, "");
			if (registrationId.isEmpty()) {
				Log.i(TAG, "Registration not found.");
				return "";
			}
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				Log.i(TAG, "App version changed.");
				return "";
			}
			return registrationId;
		}
	 
	 /**
	  * Registration blocks, so it runs in doInBackground. After it succeeds, the id is sent to the
	  * back end and then stored; an IOException skips both, so the next launch tries again.
	  */
	 private void registerInBackground() {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String msg = "";
					try {
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						regid = gcm.register(SENDER_ID);
						
						msg = "Device registered, registration ID=" + regid;
						sendRegistrationIdToBackend();
						storeRegistrationId(context, regid);
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					
					}
					return msg;
				}

				@Override
				protected void onPostExecute(String msg) {
				}
			}.execute(null, null, null);
		}
	 
	 /**
	  * Returns the package versionCode. A missing package is rethrown as an unchecked
	  * RuntimeException.
	  */
	 private static int getAppVersion(Context context) {
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				return packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// should never happen
				throw new RuntimeException("Could not get package name: " + e);
			}
		}
	 
	 /**
	  * A private preferences file named after this class's simple name holds both the id and its
	  * version.
	  */
	 private SharedPreferences getGcmPreferences(Context context) {
			// The registration ID is persisted in shared preferences.
			return getSharedPreferences(TabEmpowerActivity.class.getSimpleName(),
					Context.MODE_PRIVATE);
		}

	 
	 /**
	  * Reads the regid field when the task runs and sends it with the stored device id; only the
	  * result string is logged.
	  */
	 private void sendRegistrationIdToBackend() {
		 new AsyncTask<Void, Void, String>() {
				
				@Override
				protected String doInBackground(Void... regs) {
					String msg = networkManager.registerDeviceForPush(regid, Utilities.getObjFrmShared("deviceId"));
					return msg;
				}

				@Override
				protected void onPostExecute(String msg) {
					Log.i(LOG_TAG, "push registration result: " + msg);
				}
			}.execute(null, null, null);
		}
}
