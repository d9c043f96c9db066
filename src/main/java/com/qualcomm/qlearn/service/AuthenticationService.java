/*
 * Signs a user in and out against the server. authenticate runs login, then on success stores the
 * person ID, e-mail and login flag, records the user in a recent list, exchanges the request token
 * for an access token and loads the tenant, then runs the policy and post-sign-in hooks that
 * subclasses override. Network calls go through doHttpConnection, which posts form fields and
 * returns null on any failure, and getResponseStringFromResponse, which turns a null or unreadable
 * reply into an empty or partial string. logout chains completion callbacks: stopping data sync,
 * then the offline cache, then optionally wiping data, before reporting success.
 */
package com.qualcomm.qlearn.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenrirel.edu.managementagent.EduServiceFactory;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.contracts.AuthorizationTokenResponse;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPDataSync;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPNotificationManager;
import com.qualcomm.qlearn.helper.EPOfflineCacheManager;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.EPUserDefaults;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.helper.SocketIOFacade;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPTenant;
import com.qualcomm.qlearn.request.LoginRequest;
import com.qualcomm.qlearn.request.LoginResponse;
import com.qualcomm.qlearn.request.RequestTokenRequest;
import com.qualcomm.qlearn.request.RequestTokenResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class AuthenticationService
{

	private static final String TAG = "AuthenticationService";
	private final GsonBuilder gsonBuilder = new GsonBuilder();
	private final Gson gson = gsonBuilder.create();
	/**
	 * Receives the tenant loaded by fetchTenant.
	 */
	private PermissionsHelper permissionsHelper = new PermissionsHelper();

	EduServiceFactory eduServiceFactory = EPApplication.eduServiceFactory();
	EPNetworkUtility networkUtility = new EPNetworkUtility();
	/**
	 * Read when the instance is created, before the constructor body; the constructor replaces a
	 * null or empty value with a random UUID and saves it, so later instances reuse the same ID.
	 */
	String deviceId = Utilities.getObjFrmShared("deviceId");

	public AuthenticationService()
	{
		if (deviceId == null || deviceId.isEmpty())
		{
			deviceId = UUID.randomUUID().toString();
			Utilities.saveObject("deviceId", deviceId);
		}
		EPLog.d(TAG, "device id " + deviceId);
	}

	/**
	 * Hook run during logout once data sync and the offline cache have stopped; empty here and
	 * overridden by EduAuthenticationService.
	 */
	protected void notifyServer()
	{

	}

	/**
	 * Notifications and the socket are shut first; each later stage starts only from the previous
	 * stage's completion runnable, so the wipe waits until sync and caching report they have
	 * stopped.
	 */
	public void logout(final boolean resetData,
			final ServiceCallback<Void> callback) {
		EPNotificationManager.getInstance().logout();
		SocketIOFacade.getInstance().disconnect();

		Runnable onCompleteRunnable = new Runnable() {

			@Override
			public void run() {
				dataSyncDidStop(resetData, callback);
			}
		};
		EPDataSync.stopDataSyncService(onCompleteRunnable);

	}

	/**
	 * Second stage: once the offline cache reports it has stopped, notifyServer runs, then the
	 * final stage.
	 */
	private void dataSyncDidStop(final boolean resetData,
			final ServiceCallback<Void> callback) {
		Runnable onCompleteRunnable = new Runnable() {

			@Override
			public void run() {
				notifyServer();
				offlineCacheManagerDidStop(resetData, callback);
			}
		};
		EPOfflineCacheManager.stopOngoingProcessing(onCompleteRunnable);
	}

	/**
	 * Final stage. With resetData the login flag is cleared and the database and offline caches
	 * are wiped, success arriving only after cache removal completes; without it only the flag is
	 * cleared and success is reported at once.
	 */
	private void offlineCacheManagerDidStop(boolean resetData,
			final ServiceCallback<Void> callback) {
		if (resetData) {
			EPDBHelper dbHelper = EPApplication.dbHelper();
			dbHelper.resetDatabase();
			Utilities.saveObject("loginStatus", "false");
			// The reset empties the database for every user: each one's next sign-in loads the program again.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EPApplication.getAppContext());
			// Each matching key is the IS_FIRST_TIME_LOGGING_IN prefix plus a suffix; substring
			// removes the prefix, so a key of that prefix followed by "42" passes "42" to
			// EPProfileManager.
			for (String key : preferences.getAll().keySet()) {
				if (key.startsWith(AppConstants.IS_FIRST_TIME_LOGGING_IN)) {
					EPProfileManager.setHasUserLoadedProgramSuccessfully(
							key.substring(AppConstants.IS_FIRST_TIME_LOGGING_IN.length()), false);
				}
			}

			Runnable onCompleteRunnable = new Runnable() {
				@Override
				public void run() {
					callback.success(null);
				}
			};
			EPHelper.removeAllOfflineCachesWithCompletion(onCompleteRunnable);
		} else {
			Utilities.saveObject("loginStatus", "false");
			callback.success(null);
		}
	}

	/**
	 * Every step runs on the caller's thread, including the blocking network calls of login,
	 * fetchNewToken and fetchTenant.
	 */
	public void authenticate(String userName, String password,
			ServiceCallback<Integer> callback)
	{
		LoginResponse szResponse = login(userName, password);
		// A null error code means the login reply parsed; any non-null code stops here before
		// anything is saved.
		if (szResponse.getErrorCode() != null)
		{
			EPLog.d(TAG, "Login Error Code " + szResponse.getErrorCode());
			callback.failure(szResponse.getErrorCode());
		} else
		{			
			// Stored before the token exchange; the failure path below returns without changing
			// them.
			Utilities.saveObject("personID", szResponse.getPersonId());
			Utilities.saveObject("userEmail", userName);
			Utilities.saveObject("loginStatus", "true");
			addRecentlyLoggedInUser(szResponse.getPersonId());
			try {
				// If either call throws TokenErrorException, its code goes to the callback and the
				// policy and post-sign-in hooks are skipped.
				fetchNewToken(szResponse.getPersonId(),szResponse.getRequestToken());
				fetchTenant();
			} catch (TokenErrorException e) {
				callback.failure(e.getResponseCode());
				return;
			}	
			// Null unless a subclass returns a string resource ID; passed to success as is.
			Integer messageId = enforcePolicyIfNecessary(password, userName);
			postAuthentication();
			callback.success(messageId);
		}
	}

	/**
	 * A null reply gives status 0 and an empty body, which RequestTokenResponse turns into an
	 * internal failure because empty text is not valid JSON.
	 */
	public void fetchNewToken(String personId, String requestToken)throws TokenErrorException {
		RequestTokenRequest requestTokenRequest = new RequestTokenRequest(personId,deviceId,requestToken);
		
		HttpResponse response = doHttpConnection(
				AppConstants.getApiBaseUrl() + AppConstants.URL_AUTH_ACCESSTOKEN,
				requestTokenRequest.getPayload());
		String strResponse = getResponseStringFromResponse(response);
		int status = response == null ? 0 : response.getStatusLine().getStatusCode();
		strResponse = processTokenAndPermissions(status,strResponse);
		
		RequestTokenResponse szResponse = new RequestTokenResponse(strResponse);
		if (szResponse.getErrorCode() != null)
		{
			EPLog.d(TAG, "Request Token Error Code " + szResponse.getErrorCode());
			throw new TokenErrorException(szResponse.getErrorCode());	
		} 
			return;
				
	}
	
	/**
	 * Only a 201 status is read for an access token; when one is present it becomes the security
	 * token and fetchAndUpdateTokens runs, an IOException there being printed and passed over. The
	 * body is returned unchanged either way.
	 */
	protected String processTokenAndPermissions(int status,String response) {
		if (status == HttpURLConnection.HTTP_CREATED) {
			AuthorizationTokenResponse authorizationTokenRespObj = gson.fromJson(response,
					AuthorizationTokenResponse.class);
			if (authorizationTokenRespObj != null
					&& authorizationTokenRespObj.accessToken != null) {
				EPNetworkUtility.setSecurityToken(authorizationTokenRespObj.accessToken);
				try {
					new EPNetworkUtility().fetchAndUpdateTokens();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	/**
	 * Joins the body's lines without separators, so line breaks are dropped; a null reply or
	 * entity gives an empty string, and a read error gives whatever was read before it.
	 */
	protected String getResponseStringFromResponse(HttpResponse response)
	{

		StringBuilder responseStrBuilder = new StringBuilder();
		InputStream inputStream = null;
		try{
			if (response != null && response.getEntity() != null)
			{	inputStream = response.getEntity().getContent();		
				BufferedReader streamReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				String inputStr;
				while ((inputStr = streamReader.readLine()) != null)
					responseStrBuilder.append(inputStr);
				streamReader.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally{
			Utilities.closeInputStream(inputStream);
		}		return responseStrBuilder.toString();
	}

	/**
	 * Plain login: posts the request's payload and headers and wraps the body; a null payload ends
	 * as an internal failure without a network call.
	 */
	protected LoginResponse login(String userName, String password)
	{
		EPLog.d(TAG, "None school zone login");
		LoginRequest loginRequestObj = new LoginRequest(userName, password,deviceId);
		Map<String, String> payload = loginRequestObj.getPayload();
		if (payload == null)
			return new LoginResponse(ResponseCode.INTERNAL_FAILURE);

		HttpResponse loginResponse = doHttpConnection(
				AppConstants.getApiBaseUrl()
				+ AppConstants.URL_AUTH_LOGIN, loginRequestObj.getPayload(), loginRequestObj.getHttpHeaders());
		String strResponse =  getResponseStringFromResponse(loginResponse);
		return new LoginResponse(strResponse);
	}
	
	/**
	 * When Utilities.parseJson yields null, the tenant step fails with a plain failure code
	 * through the same exception as token errors.
	 */
	public void fetchTenant() throws TokenErrorException {
		String getUrl = AppConstants.getApiBaseUrl()
				+ AppConstants.URL_TENANT;
		String response = networkUtility.getHttpConnectionGetMethod(getUrl);
		EPTenant tenant = Utilities.parseJson(response, EPTenant.class);
		if (tenant == null) {
			throw new TokenErrorException(ResponseCode.FAILURE);
		}
		permissionsHelper.setTenant(tenant);
	}

	protected HttpResponse doHttpConnection(String URL, Map<String, String> paramameterkey){
		return doHttpConnection(URL, paramameterkey, new HashMap<String,String>());
	}

	
	
	/**
	 * Builds a form-encoded POST with each map entry as a field, sets Accept to JSON, then applies
	 * the extra headers, and setHeader replaces a header of the same name. Any exception or error
	 * is logged and null is returned, so callers must treat null as no reply.
	 */
	protected HttpResponse doHttpConnection(String URL,
			Map<String, String> paramameterkey, Map<String, String> headers) {
		HttpResponse loginResponse = null;
		HttpClient httpclient = new EPNetworkUtility().getHttpClient();

		HttpPost httppost = new HttpPost(URL);
		try
		{

			// The capacity of 3 is only a starting size; the list grows for larger maps.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			Iterator<String> keys = paramameterkey.keySet().iterator();

			while (keys.hasNext())
			{
				String key = keys.next();
				String value = paramameterkey.get(key);

				nameValuePairs.add(new BasicNameValuePair(key, value));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Accept", "application/json");
			
			for (String header : headers.keySet()) {
				httppost.setHeader(header, headers.get(header));
			}

			loginResponse = httpclient.execute(httppost);

		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Throwable t) {
			EPLog.e(TAG, t.getMessage());
		}

		return loginResponse;

	}
	
	/**
	 * Keeps a JSON array of person IDs in user defaults; null or empty IDs are ignored, and an
	 * unreadable stored value is replaced by a new array, so the list restarts with this ID.
	 */
	private static void addRecentlyLoggedInUser(String personID) {
		EPLog.i("AuthenticationService", "adding personID to the recently logged in user list: " + personID);
		if (personID == null || personID.length() == 0)	return;
		
		String jsonArrayString = EPUserDefaults.getString("recentlyLoggedInUsers");
		JSONArray personIDArray = null;
	
		if (jsonArrayString == null) {
			personIDArray = new JSONArray();
		} else {
			try {
				personIDArray = new JSONArray(jsonArrayString);
			} catch (JSONException e) {
				e.printStackTrace();
				personIDArray = new JSONArray();
			}
		}
		
		// The test compares each stored entry with the ID, so only an equal entry counts as
		// already present.
		boolean found = false;
		for (int i = 0; i < personIDArray.length(); i++) {
			if (personID.equals(personIDArray.optString(i))) {
				found = true;
				break;
			}
		}
		// Written back only when the ID was added, so repeat logins leave storage unchanged.
		if (!found) {
			personIDArray.put(personID);
			EPUserDefaults.setString("recentlyLoggedInUsers", personIDArray.toString());
		}
	}
	
	/**
	 * Hook returning a string resource ID to report after sign-in, or null; the base version
	 * enforces no policy.
	 */
	protected Integer enforcePolicyIfNecessary(String password,
			String userName) {
		return null;
	}

	
	/**
	 * Hook run after the token and tenant steps succeed, just before success is reported.
	 */
	protected void postAuthentication()
	{
	}
	
	/**
	 * Carries a ResponseCode out of fetchNewToken and fetchTenant so authenticate can pass it to
	 * the callback.
	 */
	private class TokenErrorException extends Exception{

		private ResponseCode responseCode;
		public TokenErrorException(ResponseCode errorCode) {
			responseCode = errorCode;
		}
		
		public ResponseCode getResponseCode(){
			return responseCode;
		}
		
	}

}
