package com.qualcomm.qlearn.helper;

import android.content.Context;

/**
 * App-wide constants, the service URLs, and the static state that screens share with each other
 * (current section, current assignment, list positions, tab selection).
 */
public class AppConstants {

	/**
	 * File name of the prebuilt SQLite database in the assets, and of its copy in the app's
	 * databases directory.
	 */
	public static final String DB_NAME = "empoweredu.sqlite";

	/*
	 * Service paths. The first four are appended directly to getApiBaseUrl(), so they start with
	 * "/"; URL_SECTIONS is joined with "/" by its callers.
	 */
	public static final String URL_AUTH_LOGIN = "/auth/login";
	public static final String URL_AUTH_ACCESSTOKEN = "/auth/accesstoken";
	public static final String URL_CREATE_TOKEN = "/security/createtoken";
	public static final String URL_TENANT = "/tenant";
	public static final String URL_SECTIONS = "sections";

	/*
	 * App credentials sent as app_id / api_key on create-token. Placeholders: the first commit
	 * carries no real values.
	 */
	public static final String APP_ID = "YOUR_APP_ID";
	private static final String APP_KEY = "YOUR_APP_KEY";

	/*
	 * Triple DES key (24 bytes) and IV (8 bytes) of SecurityUtils, used for the school zone login.
	 * Placeholders of the required lengths: the first commit carries no real key.
	 */
	public static final String AP_KEY = "YOUR_SCHOOLZONE_3DES_KEY";
	public static final String AP_IV_KEY = "YOUR_IV_";

	/**
	 * Prefix of the default SharedPreferences key (followed by the person id) that records whether
	 * that person's program has loaded successfully once.
	 */
	public static final String IS_FIRST_TIME_LOGGING_IN = "IsFirstTimeLoggingIn-";

	/**
	 * EPUserDefaults key of the string set of DownloadManager ids still being downloaded.
	 */
	public static final String DownloadManagerDownloadingIDs = "DownloadManagerDownloadingIDs";

	/*
	 * Core data sync periods in milliseconds: frequent while the app is in the foreground, less
	 * frequent in the background.
	 */
	public static final int CORE_DATA_SYNC_INTERVAL = 900000;
	public static final int CORE_DATA_SYNC_INTERVAL_BACKGROUND = 3600000;

	/*
	 * Intent extra keys and the badge broadcast action.
	 */
	public static final String INTENT_EXTRA_TITLE_TEXT = "com.qualcomm.qlearn.TITLE_TEXT";
	public static final String INTENT_EXTRA_BACK_BUTTON_TEXT = "com.qualcomm.qlearn.BACK_BUTTON_TEXT";
	/** Carries an int drawable resource id for the title bar background. */
	public static final String INTENT_EXTRA_BACKGROUND_COLOR = "com.qualcomm.qlearn.BACKGROUND_COLOR";
	public static final String INTENT_EXTRA_NOTIFICATION_ID_GRADE = "com.qualcomm.qlearn.NOTIFICATION_ID_GRADE";
	public static final String INTENT_EXTRA_NOTIFICATION_ID_GRADE_COMMENT = "com.qualcomm.qlearn.NOTIFICATION_ID_GRADE_COMMENT";
	public static final String INTENT_EXTRA_NOTIFICATION_ID_MODULE_UNLOCKED = "com.qualcomm.qlearn.NOTIFICATION_ID_MODULE_UNLOCKED";
	public static final String INTENT_BADGE_UPDATED = "com.qualcomm.qlearn.BADGE_UPDATED";

	/**
	 * Request code of the grade comment screen.
	 */
	public static final int INTENT_GRADE_COMMENT_UPDATED = 1001;

	/*
	 * Assignment text sizes in raw pixels.
	 */
	public static final int FONT_SIZE_SMALL = 20;
	public static final int FONT_SIZE_NORMAL = 28;
	public static final int FONT_SIZE_LARGE = 36;

	/**
	 * Value of currentLocation for a course list reached from What's Next; the screens set
	 * currentLocation to 0 (courses), 1 (write) or 2 (assignment list / notes) only.
	 */
	public static final int fromWhatsNext = 3;

	/**
	 * Application context, set by TabEmpowerActivity; null before the tabs are shown.
	 */
	public static Context context;

	/** Index of the last selected tab. */
	public static int selectedTabId = 0;

	/** Where the user is: 0 courses, 1 write, 2 assignment list or notes. */
	public static int currentLocation = 0;
	public static int tabClickCount = 0;
	public static int listposition = 0;
	public static int listlength = 0;

	/** The section opened from the course list: its id (decimal) and name. */
	public static String IdSection = "";
	public static String SectionTitle = "";

	/** Section of the assignment or discussion being worked on. */
	public static String sectionId = "";

	/** The assignment being opened: type, title, offline flag ("true"/"false") and archive key file. */
	public static String weeklyModuleType = "";
	public static String weeklyModuleTitle = "";
	public static String weeklyOffline = "";
	public static String weeklyArchivekeyFile = "";

	/** Assignment types selected in the What's Next dropdown filter. */
	public static String selectedText = "";

	/**
	 * API key sent as api_key on create-token.
	 */
	public static String getAppKey() {
		return APP_KEY;
	}

	/**
	 * Host of the API for the service environment stored in EPUserDefaults "serviceEnvironment"
	 * (prod: api.service.example). Also the domain of the request cookies.
	 */
	public static String getApiHost() {
		return EPServiceLookup.getApiHostForService(EPUserDefaults.getString("serviceEnvironment"));
	}

	/**
	 * Base URL of the API for the stored service environment, without a trailing "/"
	 * (prod: https://api.service.example/api). EPServiceLookup.getEecUrl() is the scheme plus
	 * the same host as getApiHost() (http only for "local").
	 */
	public static String getApiBaseUrl() {
		return EPServiceLookup.getEecUrl() + "/api";
	}
}
