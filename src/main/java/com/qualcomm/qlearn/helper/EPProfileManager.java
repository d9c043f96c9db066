/*
 * Keeps the logged-in user's profile data in step between the local database and the server. Every
 * method reads the login user afresh through EPApplication.dbHelper(). A per-user boolean flag
 * lives in the default SharedPreferences. Google account info and settings are each sent with an
 * asynchronous JSON PUT. Google info reaches the local record only in the success callback.
 * Settings are first saved with modified set to true, so an unsent change is kept until a later
 * successful upload clears it.
 */
package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSettings;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EPProfileManager is used to save updated user information, and send 
 * it to the server
 *
 */
public class EPProfileManager {
    private static final String TAG = "EPProfileManager";
    
    /**
     * Nothing is cached here, so each call reflects the database's current login user.
     */
    public static EPPerson personForLoginUser() {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        
        return dbHelper.getLoginUser();
    }

    public static boolean getHasUserLoadedProgramSuccessfully(String identifier) {
    	// A null or empty identifier reports false without reading preferences.
    	if (identifier == null || identifier.isEmpty()) return false;
    	
    	Context context = EPApplication.getAppContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasUserLoadedProgramSuccessfully = false;

		// The key is the constant with the identifier appended, giving each user a separate flag;
		// a user with no stored entry reads as false.
		if (preferences.contains(AppConstants.IS_FIRST_TIME_LOGGING_IN + identifier)) {
			hasUserLoadedProgramSuccessfully = preferences.getBoolean(AppConstants.IS_FIRST_TIME_LOGGING_IN + identifier, false);
		}
        return hasUserLoadedProgramSuccessfully;
    }

    public static void setHasUserLoadedProgramSuccessfully(String identifier, boolean hasLoggedIn) {	
    	// Without an identifier nothing is written, which matches the getter reporting false in
    	// that case.
    	if (identifier == null || identifier.isEmpty()) return;
    	
		Context context = EPApplication.getAppContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AppConstants.IS_FIRST_TIME_LOGGING_IN + identifier, hasLoggedIn);
		// commit() writes synchronously, so a read right after this call sees the new value.
		editor.commit();
    }

    /**
     * Update the database & server with the Google account info
     */
    public static void saveGoogleAccountInfoToServer(String gmail, boolean gmailVisible, String gdriveFolder) {
        final EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        // Spaces are stripped, and an empty result falls back to "Empowered": "My Notes" becomes
        // "MyNotes", and "  " becomes "Empowered".
        final String theFolder = (gdriveFolder.replace(" ", "").equals("")) ? "Empowered" : gdriveFolder.replace(" ", "");
        JSONObject googleAccountInfo = new JSONObject();
        JSONObject root = new JSONObject();
        
        try {
			// A null address is sent as an empty string, while the success callback stores the
			// gmail argument exactly as passed.
			googleAccountInfo.put("username", gmail == null ? "" : gmail);
			googleAccountInfo.put("drive_folder", theFolder == null ? "" : theFolder);
			googleAccountInfo.put("gmailVisible", gmailVisible);
			root.put("google_account_info", googleAccountInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
        
        // The target is the API base plus /persons/ and the identifier, e.g. identifier 42 gives
        // <base>/persons/42.
        String url = AppConstants.getApiBaseUrl()+"/persons/"+loginUser.identifier;
        EPNetworkUtility networkUtility = new EPNetworkUtility(); 
        
        try {
            networkUtility.putJson(root, url, new EPNetworkUtility.JSONHandler() {
                
                @Override
                public void handleJson(Object json, HttpResponse response, String error) {
                    // Local fields change only after the server accepted the update; on error
                    // nothing local changes and no retry is made here.
                    if (error != null) {
                        Log.w(TAG, "Updating the Google account info failed due to error: " + error);
                    } else {
                    	Log.i(TAG, "Google account info is successfully transferred to the server");
                    	// The user is read again inside the callback, so the fields land on the
                    	// current database row rather than the copy loaded before the request.
                    	EPPerson localLoginUser = dbHelper.getLoginUser();
                    	localLoginUser.gmail = gmail;
                    	localLoginUser.gmailVisible = gmailVisible;
                        localLoginUser.gdriveFolder = theFolder;
                        dbHelper.updatePerson(localLoginUser);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            // If the body cannot be encoded, no request is sent and the local record stays
            // unchanged.
            e.printStackTrace();
        }
    }
    
    /**
     * Save the settings to database & mark them as need to save. Send them 
     * to server if the network is available.
     */
    public static void markLoginUserSettingsForSaving() {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        EPSettings settings = loginUser.getSettings();
        // The flag is stored before any network attempt, so a change made offline is kept and is
        // sent by a later saveLoginUserSettingsToServer call.
        settings.modified = true;
        dbHelper.updateSettings(settings);
        
        // Without network only the local save happens.
        if (EPNetworkUtility.networkAvailable()) {
            saveLoginUserSettingsToServer();
        }
    }
    
    /**
     * Send the updated settings to server if settings have changed. 
     */
    public static void saveLoginUserSettingsToServer() {
        final EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        final EPSettings settings = loginUser.getSettings();
        // Unmodified settings are never sent, so calls after a successful upload do nothing.
        if (settings.modified) {
            // This body is compared in the callback against the stored settings, serialized the
            // same way.
            JSONObject root = settings.serializeToJSONObject();
            // For identifier 42 the target is <base>/students/42/settings.
            String url = AppConstants.getApiBaseUrl()+"/students/"+loginUser.identifier+"/settings";
            EPNetworkUtility networkUtility = new EPNetworkUtility();
            
            try {
                networkUtility.putJson(root, url, new EPNetworkUtility.JSONHandler() {
                    
                    @Override
                    public void handleJson(Object json, HttpResponse response, String error) {
                        if (error != null) {
                            Log.w(TAG, "Updating the settings failed due to error: " + error);
                        } else {
                            Log.i(TAG, "User settings changes are successfully transferred to the server");
                            // the database may hold a newer change by now (sent with its own request): the stored
                            // settings are marked saved only when they are what was sent
                            EPSettings stored = dbHelper.getLoginUser().getSettings();
                            if (stored.serializeToJSONObject().toString().equals(root.toString())) {
                                stored.modified = false;
                                dbHelper.updateSettings(stored);
                            }
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // An encoding failure leaves modified true, so the settings go out on a later
                // call.
                e.printStackTrace();
            }    
        }
    }
}
