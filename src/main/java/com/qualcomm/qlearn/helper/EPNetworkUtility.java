/*
 * Provides the app's HTTP layer: it builds one shared, lazily created Apache HttpClient and a
 * shared cookie context that carries device details and the security token, and runs GET, POST,
 * PUT, DELETE, form and multipart uploads against the API. Asynchronous calls are wrapped in
 * AsyncTask subclasses that an instance queues and runs one at a time, handing results to
 * callbacks on the main thread. Synchronous helpers block the caller and return the body string,
 * or null on failure. When most requests get a 401 or 403 response, the code fetches fresh tokens,
 * which rebuilds the cookie context, and then retries the request once. Media uploads first ask
 * the API for an upload endpoint, send the file as multipart form data, then report the result
 * back to the API.
 */
package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.contracts.SecurityTokenResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * EPNetworkUtility maintains the cookies sent with every HTTP service
 * call. This utility also provides a set of common functions to call a specific
 * HTTP service.
 * 
 * This has the responsibility to update the live security token if the token
 * expires
 * 
 */
public class EPNetworkUtility {

	private static final String TAG = "EPNetworkUtility";
	/**
	 * Static, so every instance shares it. It is sent as the "token" cookie when the context is
	 * built, and appended as a query parameter for uploads to API hosts. While it is null, no
	 * token cookie is sent.
	 */
	private static String _securityToken = null;
	/**
	 * Set from the token response. updateTokenInRequestURL reads it to replace a "token" query
	 * parameter before an async retry.
	 */
	private static String _authorizationToken = null;
	/**
	 * Cached parent context holding the cookie store. Null means the next getLocalContext call
	 * rebuilds it. Guarded by the class lock.
	 */
	private static HttpContext _localContext = null;
	/**
	 * The task this instance is running now, or null when idle. Only executeTask and
	 * currentTaskDidEnd change it, and both are synchronized on the instance.
	 */
	private BaseAsyncTask currentTask;
	/**
	 * Receives the permission list that comes with the authorization token in
	 * fetchAndUpdateTokens.
	 */
	private PermissionsHelper permissionsHelper = new PermissionsHelper();
	/**
	 * FIFO queue of tasks waiting for currentTask to finish. It belongs to the instance, so two
	 * instances run their queues concurrently.
	 */
	private ArrayList<BaseAsyncTask> backlogTasks;

	public EPNetworkUtility() {
		backlogTasks = new ArrayList<BaseAsyncTask>();
	}

	public static void setSecurityToken(String securityToken) {

		Log.i(TAG, "setting new security token");
		_securityToken = securityToken;
		// Dropping the cached context makes the next getLocalContext call rebuild the cookie store
		// with the new token. Without this step, requests would keep sending the old token cookie.
		resetLocalContext();
	}

	public static void setAuthorizationToken(String authorizationToken) {

		Log.i(TAG, "setting new authorization token");
		_authorizationToken = authorizationToken;
	}

	public static String getSecurityToken() {

		return _securityToken;
	}
	
	public static String getAuthorizationToken() {

	    return _authorizationToken;
	}

	public static void resetLocalContext() {

		// This is the same monitor that the static synchronized getLocalContext holds, so a reset
		// cannot land midway through a rebuild.
		synchronized (EPNetworkUtility.class) {
			_localContext = null;
		}
		Environments.getInstance().reset();
	}

	/**
	 * Builds the shared cookie context lazily. Cookie values, including the token, are fixed when
	 * it is built, so a new security token only reaches requests after the context has been set
	 * back to null and rebuilt here. Each request gets a context of its own on top of the shared one,
	 * because HttpClient keeps the request's connection in it.
	 */
	private static synchronized HttpContext getLocalContext() {

		if (_localContext == null) {
			CookieStore cookieStore = new BasicCookieStore();

			// device info
			DeviceInfoUtility deviceInfoUtility = new DeviceInfoUtility(
					EPApplication.getAppContext());

			// Every cookie goes through buildCookie, so all of them are scoped to the API host and
			// are sent only with requests to it.
			cookieStore.addCookie(buildCookie("app_version",
			        deviceInfoUtility.getApplicationVersion()));
			cookieStore.addCookie(buildCookie("device_id",
			        deviceInfoUtility.getDeviceId()));
			cookieStore.addCookie(buildCookie("model",
			        deviceInfoUtility.getDeviceModel()));
			cookieStore.addCookie(buildCookie("os_version",
			        Build.VERSION.RELEASE));
			cookieStore.addCookie(buildCookie("device", "android"));

			// Before the first token fetch no token cookie exists. fetchAndUpdateTokens itself
			// runs with this token-less context.
			if (_securityToken != null) {
				cookieStore.addCookie(buildCookie("token", _securityToken));
			}

			_localContext = new BasicHttpContext();
			_localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}

		return new BasicHttpContext(_localContext);
	}

	/**
	 * Path "/" together with the API host as domain makes the cookie match every path on that host
	 * and no other host.
	 */
	private static BasicClientCookie buildCookie(String name, String value) {

		BasicClientCookie cookie = new BasicClientCookie(name, value);
		cookie.setPath("/");
		cookie.setDomain(AppConstants.getApiHost());
		return cookie;
	}
	
	/**
	 * Static, so all instances share one client and its connection pool. getHttpClient creates it
	 * lazily under the class lock.
	 */
	private static HttpClient client;

	/**
	 * This functions helps in checking Network connection is available or not
	 */
	public static boolean networkAvailable() {
		boolean status = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) EPApplication
		        .getAppContext().getSystemService(
		                Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which yields false, as does
		// an active network that is not yet connected.
		NetworkInfo networkInfo = connectivityManager
		        .getActiveNetworkInfo();

		/*
		 * if network is enable and it is connected we want the status to be
		 * true
		 */
		if (networkInfo != null && networkInfo.isConnected()) {
			status = true;
		}
		return status;
	}

	/**
	 * Reads the whole entity as one string and releases the entity afterwards. Every caller that
	 * executes through the pooled client depends on this release to return its connection.
	 */
	private String responseStringFromResponse(HttpResponse httpResponse)
	        throws IOException {
		InputStream is = null;
		try {
			is = httpResponse.getEntity().getContent();
			InputStreamReader inputStreamReader = new InputStreamReader(is,
			        "UTF-8");

			BufferedReader streamReader = new BufferedReader(inputStreamReader);
			StringBuilder responseStrBuilder = new StringBuilder();

			String inputStr;
			// readLine drops line terminators and the lines are joined with nothing between them.
			// For example, "{\n\"a\":1\n}" comes back as "{\"a\":1}", which does not change how
			// JSON parses.
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr);

			streamReader.close();
			inputStreamReader.close();

			// Consuming the entity hands the connection back to the pool. That pool allows only 4
			// connections per route, so requests would eventually stall waiting for a slot without
			// this step.
			httpResponse.getEntity().consumeContent();
			return responseStrBuilder.toString();
		} finally {
			// Runs even when reading throws, so the stream is closed on every path.
			Utilities.closeInputStream(is);
		}
	}

	/**
	 * Posts a form with username, api_key and app_id to the token endpoint, stores the returned
	 * security and authorization tokens, and updates permissions. On any failure it throws
	 * IOException, which the request paths that call it pass on to their own catch blocks.
	 */
	public void fetchAndUpdateTokens() throws IOException {
		HttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(AppConstants.getApiBaseUrl()
		        + AppConstants.URL_CREATE_TOKEN);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The username comes from the shared-preference value stored under "personID".
		params.add(new BasicNameValuePair("username", Utilities
		        .getObjFrmShared("personID")));
		params.add(new BasicNameValuePair("api_key", AppConstants.getAppKey()));
		params.add(new BasicNameValuePair("app_id", AppConstants.APP_ID));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse = httpClient.execute(httpPost,
			        getLocalContext());
			// Only 201 counts as success. Any other status, including 200, ends in the IOException
			// below.
			if (httpResponse.getStatusLine().getStatusCode() == 201) {
				JSONObject jsonObject = new JSONObject(
				        responseStringFromResponse(httpResponse));
				String securityToken = jsonObject.getString("token");
				// The security token is stored, and the cookie context reset, before the
				// authorization part is parsed. If that parse throws a JSONException, the new
				// security token stays in place.
				setSecurityToken(securityToken);
				SecurityTokenResponse.AuthorizationToken authToken = Utilities
				        .parseJson(
				                jsonObject.getJSONObject("authorization_token")
				                        .toString(),
				                SecurityTokenResponse.AuthorizationToken.class);
				// When parseJson returns null, the authorization token and permissions are left as
				// they were.
				if (authToken != null) {
					setAuthorizationToken(authToken.token);
					permissionsHelper.setPermissions(authToken.permissions);
				}
			} else {
				// The body is released before throwing, so the pooled connection is freed.
				httpResponse.getEntity().consumeContent();
				throw new IOException("Failed to fetch security token");
			}
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			unsupportedEncodingException.printStackTrace();
			// Checked encoding and JSON errors are turned into IOException, so callers handle a
			// single failure type.
			throw new IOException("Unexpected error while getting security token");
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
			throw new IOException(
			        "Failed to parse JSON object to get the security token");
		}
	}

	/**
	 * Returns true only after a 401 or 403 response has been drained and new tokens were fetched.
	 * Callers use this to retry exactly once, so a second 401 goes back to the caller unretried.
	 */
	private boolean fetchSecurityTokenIfNeeded(HttpResponse response)
	        throws IOException {
		boolean needToTryRequestAgain = false;

		if (response.getStatusLine().getStatusCode() == 403
		        || response.getStatusLine().getStatusCode() == 401) {
			// The token request borrows a connection from the same pool, so the rejected response
			// is drained first to free its slot.
			response.getEntity().consumeContent();
			Log.i(TAG, "invalid security token detected");
			fetchAndUpdateTokens();
			needToTryRequestAgain = true;
		}

		return needToTryRequestAgain;
	}

/** --------------------------  Multithreaded  Implementation ---------------------- **/

	public interface ResponseHandler<T> {
		/**
		 * Called on the main thread from onPostExecute. On failure, object is null and
		 * errorMessage holds the exception text. response is null if the first execute threw.
		 */
		void handleResponse(T object, HttpResponse response,
				String errorMessage);
	}

	public interface JSONHandler {
		/**
		 * json is whatever JSONTokener.nextValue produced, such as a JSONObject, a JSONArray, a
		 * String or a Number. It is null when errorMessage is set.
		 */
		void handleJson(Object json, HttpResponse response, String errorMessage);
	}

	/**
	 * Runs one raw-JSON request on a background thread. The public request and handler fields must
	 * be set before the task is passed to executeTask.
	 */
	public class NetworkAsyncTask extends BaseAsyncTask {
		public HttpRequestBase request;
		public JSONHandler handler;
		private Object json;
		private HttpResponse response;
		private String errorMessage;

		@Override
		protected Void doInBackground(Void... arg0) {
			HttpClient httpClient = getHttpClient();
			try {
				this.response = httpClient
						.execute(request, EPNetworkUtility.getLocalContext());
				if (fetchSecurityTokenIfNeeded(response)) {
					// Rewrites the "token" query parameter on a copy of the request before the
					// retry.
					request = updateTokenInRequestURL(request);
					// getLocalContext is called again here, so the retry sees the rebuilt cookie
					// store that holds the new security token.
					response = httpClient.execute(request,
							EPNetworkUtility.getLocalContext());
				}
				String jsonString = responseStringFromResponse(response);
				EPLog.v(TAG, "jsonString:" + jsonString);
				// nextValue parses only the first JSON value. For example, "[1,2]" yields a
				// JSONArray and "42" yields an Integer.
				this.json = new JSONTokener(jsonString).nextValue();
			} catch (IOException e) {
				EPLog.d(TAG, e.getMessage());
				this.errorMessage = e.toString();
			} catch (JSONException e) {
				EPLog.d(TAG, e.getMessage());
				this.errorMessage = e.toString();
			} catch (Throwable t) {
				EPLog.e(TAG, t.getMessage());
				this.errorMessage = t.toString();
			}
			return null;
		}

		/**
		 * Advancing the queue before calling the handler starts the next backlog task even if the
		 * handler throws. It also lets the handler enqueue new work without blocking on itself.
		 */
		protected void onPostExecute(Void param) {
			currentTaskDidEnd();
			if (handler != null) {
				handler.handleJson(this.json, this.response, this.errorMessage);
			}
		}
	}

	/**
	 * Same flow as NetworkAsyncTask, but the body is mapped by Gson into objectType and the result
	 * is passed to a ResponseHandler.
	 */
	public class ObjectNetworkAsyncTask<T> extends BaseAsyncTask {
		private HttpRequestBase request;
		private HttpResponse response;
		private ResponseHandler<T> responseHandler;
		private T responseObject;
		private String errorMessage;
		private Class<T> objectType;

		public ObjectNetworkAsyncTask(HttpRequestBase httpRequest,
				ResponseHandler<T> httpResponseHandler, Class<T> type) {
			super();
			this.objectType = type;
			this.request = httpRequest;
			this.responseHandler = httpResponseHandler;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			HttpClient httpClient = getHttpClient();
			try {
				this.response = httpClient
						.execute(request, EPNetworkUtility.getLocalContext());
				if (fetchSecurityTokenIfNeeded(response)) {
					request = updateTokenInRequestURL(request);
					response = httpClient.execute(request,
							EPNetworkUtility.getLocalContext());
				}
				String jsonString = responseStringFromResponse(response);
				EPLog.v(TAG, "jsonString:" + jsonString);
				// Gson reports malformed JSON with runtime exceptions, which land in the Throwable
				// branch below rather than the IOException one.
				this.responseObject = Utilities.gsonInstance().fromJson(
						jsonString, objectType);
			} catch (IOException e) {
				e.printStackTrace();
				errorMessage = e.toString();
			} catch (Throwable t) {
				EPLog.e(TAG, t.getMessage());
				this.errorMessage = t.toString();
			}
			return null;
		}

		protected void onPostExecute(Void param) {
			currentTaskDidEnd();
			if (responseHandler != null) {
				responseHandler.handleResponse(this.responseObject,
						this.response, this.errorMessage);
			}
		}
	}

	public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Void> {

		public void execute() {
			EPLog.v(TAG, "THREAD_POOL_EXECUTOR");
			// Runs on the shared thread-pool executor instead of AsyncTask's serial default. The
			// ordering of this utility's own requests comes from the executeTask queue instead.
			super.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Queues an asynchronous GET whose body is parsed as raw JSON.
	 */
	public void getUrl(String urlString, JSONHandler handler) {
		HttpGet request = new HttpGet(urlString);
		request.setHeader("Accept", "application/json");
		NetworkAsyncTask theTask = new NetworkAsyncTask();
		theTask.request = request;
		theTask.handler = handler;
		executeTask(theTask);
	}

	/**
	 * Raw types mean the compiler does not check that handler expects objects of the given type.
	 */
	public void getUrlAsType(String urlString, Class<?> type,
			ResponseHandler handler) {
		HttpGet request = new HttpGet(urlString);
		request.setHeader("Accept", "application/json");
		ObjectNetworkAsyncTask theTask = new ObjectNetworkAsyncTask(request,
				handler, type);
		executeTask(theTask);
	}

	/**
	 * The body is payload.toString(). A null payload sends no body but still sets the JSON
	 * headers. The work is queued, so the call returns before the request runs.
	 */
	public void postJson(Object payload, String urlString, JSONHandler handler)
			throws UnsupportedEncodingException {
		HttpPost request = new HttpPost(urlString);
		if (payload != null) {
			StringEntity requestEntity = new StringEntity(payload.toString());
			request.setEntity(requestEntity);
		}
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Accept", "application/json");
		NetworkAsyncTask theTask = new NetworkAsyncTask();
		theTask.request = request;
		theTask.handler = handler;
		executeTask(theTask);
	}

	/**
	 * Same as postJson, but sends a PUT.
	 */
	public void putJson(Object payload, String urlString, JSONHandler handler)
			throws UnsupportedEncodingException {
		HttpPut request = new HttpPut(urlString);
		if (payload != null) {
			StringEntity requestEntity = new StringEntity(payload.toString());
			request.setEntity(requestEntity);
		}
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Accept", "application/json");
		NetworkAsyncTask theTask = new NetworkAsyncTask();
		theTask.request = request;
		theTask.handler = handler;
		executeTask(theTask);
	}

	public void deleteUrl(String urlString, JSONHandler handler)
			throws UnsupportedEncodingException {
		// Queues a DELETE. The handler receives the parsed body the same way as for the other
		// async calls.
		HttpDelete request = new HttpDelete(urlString);
		request.setHeader("Accept", "application/json");
		NetworkAsyncTask theTask = new NetworkAsyncTask();
		theTask.request = request;
		theTask.handler = handler;
		executeTask(theTask);
	}

	/**
	 * Starts the task at once if this instance is idle, otherwise appends it. For example, for
	 * calls A, B and C made back to back, A runs, B and C wait, and B starts when A's
	 * onPostExecute runs.
	 */
	private synchronized void executeTask(
			EPNetworkUtility.BaseAsyncTask baseAsyncTask) {
		if (currentTask == null) {
			currentTask = baseAsyncTask;
			currentTask.execute();
		} else {
			backlogTasks.add(baseAsyncTask);
		}
	}

	/**
	 * Called on the main thread from onPostExecute. It clears the current task and starts the
	 * oldest waiting task, so an instance never runs two tasks at once.
	 */
	private synchronized void currentTaskDidEnd() {
		currentTask = null;
		if (!backlogTasks.isEmpty()) {
			// Removing index 0 makes the backlog first-in, first-out.
			currentTask = backlogTasks.remove(0);
			currentTask.execute();
		}
	}

	/**
	 * Returns a request whose URI has its first "token" query parameter replaced by the
	 * authorization token, moved to the end of the query. For example, "?a=1&token=x" becomes
	 * "a=1&token=<auth token>". A URI without a token parameter keeps its parameters as they were.
	 */
	public HttpRequestBase updateTokenInRequestURL(HttpRequestBase request) {
		HttpRequestBase result = request;
		try {
			// Cloning leaves the caller's request unchanged. If cloning fails, result is the same
			// object, and setURI below changes it in place.
			result = (HttpRequestBase) request.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		URI originalURI = request.getURI();
		List<NameValuePair> params = URLEncodedUtils.parse(originalURI, "UTF-8");
		Iterator<NameValuePair> i = params.iterator();
		boolean doAdd = false;
		while (i.hasNext()) {
			NameValuePair param = i.next();
			// Only the first parameter named "token", matched case-insensitively, is considered.
			// The break leaves any later duplicates untouched.
			if (param.getName().equalsIgnoreCase("token")) {
				if (param.getValue() != EPNetworkUtility.getAuthorizationToken()) {
					i.remove();
					doAdd = true;
				}
				break;
			}
		}
		if (doAdd) {
			params.add(new BasicNameValuePair("token", EPNetworkUtility.getAuthorizationToken()));
		}
		String newParams = URLEncodedUtils.format(params, "UTF-8");

		URI newUri = null;
		try {
			// Scheme, user info, host, port, path and fragment are carried over, so only the query
			// changes.
			newUri = new URI(originalURI.getScheme(), originalURI.getUserInfo(),
					originalURI.getHost(), originalURI.getPort(),
					originalURI.getPath(), newParams,
					originalURI.getFragment());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// If the new URI cannot be built, the original URI is kept and the retry goes out
			// unchanged.
			newUri = originalURI;
		}
		result.setURI(newUri);
		return result;
	}

	/**
	 * Blocks the calling thread. Returns the body for any status code, including error bodies, and
	 * returns null only when an exception was thrown.
	 */
	public String getHttpConnectionPostMethod(String URL, Object payload) {
		String responseString = null;
		HttpClient httpClient = this.getHttpClient();
		HttpPost httpPost = new HttpPost(URL);
		EPLog.v(TAG, "Token URL: " + URL);
		try {
			if (payload != null) {
				StringEntity postingString = new StringEntity(
						payload.toString());
				httpPost.setEntity(postingString);
				EPLog.v(TAG, "request: " + postingString.toString());
			}
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("Accept", "application/json");

			HttpResponse response = httpClient.execute(httpPost,
			        getLocalContext());
			// The retry resends the same request object. Only the cookie token is refreshed
			// through the new context; the query string is not rewritten, unlike in the async
			// tasks.
			if (fetchSecurityTokenIfNeeded(response)) {
				// We successfully got a security token, so try again.
				response = httpClient.execute(httpPost, getLocalContext());
			}
			responseString = this.responseStringFromResponse(response);

			EPLog.v(TAG, "Responce is: " + responseString);
			EPLog.v(TAG, "response.getStatusLine().getStatusCode(): "
			        + response.getStatusLine().getStatusCode());

		} catch (ClientProtocolException cpException) {

			cpException.printStackTrace();
		} catch (IOException ioException) {

			ioException.printStackTrace();
		} catch (Throwable t) {
			EPLog.e(TAG, t.getMessage());
		}
		return responseString;
	}

	/**
	 * Synchronous GET with the same single token retry. It returns the body whatever the status,
	 * or null after any exception.
	 */
	public String getHttpConnectionGetMethod(String URL) {

		String responseString = null;
		HttpClient httpClient = this.getHttpClient();
		HttpGet httpGet = new HttpGet(URL);
		try {
			httpGet.setHeader("Accept", "application/json");
			HttpResponse response = httpClient.execute(httpGet,
			        getLocalContext());
			if (fetchSecurityTokenIfNeeded(response)) {
				// We successfully got a security token, so try again.
				response = httpClient.execute(httpGet, getLocalContext());
			}
			responseString = this.responseStringFromResponse(response);

		} catch (ClientProtocolException cpException) {

			cpException.printStackTrace();
		} catch (IllegalStateException illegalStateException) {

			illegalStateException.printStackTrace();
		} catch (UnsupportedEncodingException unsupportedEncodingException) {

			unsupportedEncodingException.printStackTrace();
		} catch (IOException ioException) {

			ioException.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return responseString;
	}

	/**
	 * Use the new method that use async task instead
	 */
	@Deprecated
	public String getHttpConnectionPutMethod(String URL, JSONObject payload) {
		String responseString = null;
		HttpClient httpClient = this.getHttpClient();
		HttpPut httpPut = new HttpPut(URL);
		EPLog.v(TAG, "Token URL: " + URL);

		try {
			if (payload != null) {
				StringEntity postingString = new StringEntity(
				        payload.toString());
				httpPut.setEntity(postingString);
				EPLog.v(TAG, "request: " + postingString.toString());
			}
			httpPut.setHeader("Content-Type", "application/json");
			httpPut.setHeader("Accept", "application/json");
			// Same execute, check and retry pattern as the POST helper, on the calling thread.
			HttpResponse response = httpClient.execute(httpPut,
			        getLocalContext());
			if (fetchSecurityTokenIfNeeded(response)) {
				// We successfully got a security token, so try again.
				response = httpClient.execute(httpPut, getLocalContext());
			}
			responseString = this.responseStringFromResponse(response);

			EPLog.v(TAG, "Responce is: " + responseString);
			EPLog.v(TAG, "response.getStatusLine().getStatusCode(): "
			        + response.getStatusLine().getStatusCode());

		} catch (ClientProtocolException cpException) {

			cpException.printStackTrace();
		} catch (IOException ioException) {

			ioException.printStackTrace();
		} catch (Throwable t) {
			EPLog.e(TAG, t.getMessage());
		}
		return responseString;
	}

	/**
	 * Use the new method that use async task instead
	 */
	@Deprecated
	public String getHttpConnectionDeleteMethod(String URL) {
		String responseString = null;
		HttpClient httpClient = this.getHttpClient();
		HttpDelete httpdelete = new HttpDelete(URL);

		try {
			httpdelete.setHeader("Accept", "application/json");
			// Returns the body, or null if anything throws, including a failed token fetch.
			HttpResponse response = httpClient.execute(httpdelete,
			        getLocalContext());
			if (fetchSecurityTokenIfNeeded(response)) {
				// We successfully got a security token, so try again.
				response = httpClient.execute(httpdelete, getLocalContext());
			}
			responseString = this.responseStringFromResponse(response);
		} catch (ClientProtocolException cpException) {

			cpException.printStackTrace();
		} catch (IllegalStateException illegalStateException) {

			illegalStateException.printStackTrace();
		} catch (UnsupportedEncodingException unsupportedEncodingException) {

			unsupportedEncodingException.printStackTrace();
		} catch (IOException ioException) {

			ioException.printStackTrace();
		} catch (Throwable t) {
			EPLog.e(TAG, t.getMessage());
		}

		return responseString;
	}

	/**
	 * Posts form parameters to the given URL
	 * 
	 * @param URL
	 *            URL to post to
	 * @param paramameterkey
	 *            form parameters that are to be posted on server
	 * @return the response body, or null if the request failed
	 */
	public String getHttpConnection(String URL,
			HashMap<String, String> paramameterkey) {
		// Unlike the other synchronous helpers, this one does no token refresh or retry on 401 or
		// 403. A null map throws inside the try and gives null.
		HttpClient httpClient = this.getHttpClient();

		HttpPost httpPost = new HttpPost(URL);
		String responseString = null;
		try {

			// The capacity of 3 is only a starting size. Every map entry is copied.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			for (Map.Entry<String, String> entry : paramameterkey.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry
				        .getValue()));
			}

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpPost.setHeader("Accept", "application/json");
			EPLog.v(TAG, "request: " + nameValuePairs.toString());
			HttpResponse response = httpClient.execute(httpPost,
			        getLocalContext());

			response.getStatusLine().equals(201);

			// The body is returned whatever the status code.
			responseString = this.responseStringFromResponse(response);
			EPLog.v(TAG, "Responce is: " + responseString);
			EPLog.v(TAG, "response.getStatusLine().getStatusCode(): "
			        + response.getStatusLine().getStatusCode());
			response.getStatusLine().getStatusCode();

		} catch (ClientProtocolException cpException) {

			cpException.printStackTrace();
		} catch (IOException ioException) {

			ioException.printStackTrace();
		} catch (Throwable t) {
			EPLog.e(TAG, t.getMessage());
		}

		return responseString;
	}

	/**
	 * In-place implementation, don't rely on the network util code
	 * 
	 * @param fileData
	 *            : byte array for media data
	 * @param parameterName
	 *            : not used
	 * @param fileName
	 *            : file name sent with the uploaded data
	 * @param parameters
	 *            : not used
	 * @param theUrl
	 *            : URL to post the multipart data
	 * @return the response body, or null if the upload failed
	 */
	public String postMultipartFormData(byte[] fileData, String parameterName,
			String fileName, JSONObject parameters, String theUrl) {
		String resultJsonString = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// The same fixed boundary is used by both multipart methods, and the file bytes must not
		// contain it.
		String boundary = "---------------------------14737809831466499882746641449";
		int bufferSize;
		int bytesRead, bytesAvailable;
		int maxBufferSize = 1024 * 1024;
		InputStream sourceStream = new ByteArrayInputStream(fileData);
		HttpURLConnection connection = null;
		DataOutputStream dataStream = null;
		BufferedReader streamReader = null;
		try {
			URL url = new URL(theUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type",
			        "multipart/form-data;boundary=" + boundary);

			dataStream = new DataOutputStream(
			        connection.getOutputStream());
			dataStream.writeBytes(twoHyphens + boundary + lineEnd);
			// The part name is always "uploadedfile". parameterName and parameters play no part in
			// the request.
			dataStream
			        .writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
			                + fileName + "\"" + lineEnd);
			dataStream.writeBytes(lineEnd);
			bytesAvailable = sourceStream.available();
			// For a ByteArrayInputStream, available() is the count of unread bytes. So 2.5 MB goes
			// out as chunks of 1 MB, 1 MB and 0.5 MB, and the next read of 0 bytes ends the loop.
			// An empty array reads 0 bytes at once and writes no data.
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			bytesRead = sourceStream.read(buffer, 0, bufferSize);
			while (bytesRead > 0) { // read file data
				dataStream.write(buffer, 0, bufferSize);
				bytesAvailable = sourceStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = sourceStream.read(buffer, 0, bufferSize);
			}
			dataStream.writeBytes(lineEnd); // end of file data
			// The closing delimiter is the boundary with "--" added on both sides.
			dataStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			sourceStream.close();
			dataStream.flush();
			// The request body must be complete before getInputStream sends the request and waits
			// for the response.
			dataStream.close();

			// HttpURLConnection throws IOException from getInputStream for error statuses. The
			// catch below then leaves the result null.
			InputStream is = connection.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(is,
			        "UTF-8");
			streamReader = new BufferedReader(inputStreamReader);
			StringBuilder responseStrBuilder = new StringBuilder();

			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr);

			resultJsonString = responseStrBuilder.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(streamReader);
			IOUtils.closeQuietly(dataStream);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return resultJsonString;
	}

	/**
	 * Registers the device by posting a form with fixed version and environment fields plus the
	 * given ids. It checks no status and does no token retry. It returns "" rather than null on
	 * any failure.
	 */
	public String registerDeviceForPush(String registationId, String deviceId) {
		String myJSON = "";
		HttpClient httpclient = getHttpClient();
		InputStream is = null;
		try {
			HttpPost httpost = new HttpPost(AppConstants.getApiBaseUrl()
			        + "/pushnotifications/register");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("app_version_identifier",
			        "Beta"));
			nameValuePairs
			        .add(new BasicNameValuePair("app_environment", "Production"));

			nameValuePairs.add(new BasicNameValuePair("registration_id",
			        registationId));
			nameValuePairs
			        .add(new BasicNameValuePair("device_id", deviceId));

			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httpost,
			        getLocalContext());
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			InputStreamReader inputStreamReader = new InputStreamReader(is,
			        "UTF-8");

			BufferedReader streamReader = new BufferedReader(inputStreamReader);
			String inputStr;
			// Lines are concatenated with no separators between them.
			while ((inputStr = streamReader.readLine()) != null)
				myJSON += inputStr;
			streamReader.close();

		} catch (Throwable e) {
			e.printStackTrace();
			myJSON = "";
		} finally {
			Utilities.closeInputStream(is);
		}
		return myJSON;
	}

	/**
	 * Works in two steps: it asks the API where and how to upload, then hands the file and form
	 * fields to uploadMediaData. It returns the media id or error text from the server, or null if
	 * any step throws, including a missing file or a null descriptor response.
	 */
	public String uploadMediaAtURL(String fileLocation, String mediaType,
			String sectionID) {
		String result = null;
		try {
			String url = AppConstants.getApiBaseUrl()
			        + "/media/uploadendpoint" + "?type=" + mediaType;

			String getResponse = getHttpConnectionGetMethod(url);
			if (getResponse != null) {
				EPLog.v(TAG, getResponse);

				JSONObject uploadEndPointObject = new JSONObject(getResponse);
				String fileFieldName = uploadEndPointObject
				        .getString("upload_fieldname");
				String fileNameFieldName = uploadEndPointObject
				        .getString("upload_name");
				String uploadUrl = uploadEndPointObject
				        .getString("url");
				HashMap<String, String> postParameters = new HashMap<String, String>();

				// Each payload entry becomes a form field that is sent before the file part.
				Iterator<?> iterator = uploadEndPointObject.getJSONObject(
				        "payload").keys();
				String currentKey;
				while (iterator.hasNext()) {
					currentKey = (String) iterator.next();
					postParameters.put(currentKey, uploadEndPointObject
					        .getJSONObject("payload")
					        .getString(currentKey));
					iterator.remove();
				}
				// Add file name
				postParameters.put(fileNameFieldName, "User Media");
				// The file field is removed from the text fields, because uploadMediaData sends
				// the file itself under this name.
				postParameters.remove(fileFieldName);

				// The whole file is read into memory first. A missing or unreadable file throws
				// and ends in the catch below.
				byte[] fileData = FileUtils.readFileToByteArray(new File(
				        fileLocation));
				result = uploadMediaData(fileLocation, fileData, mediaType,
				        fileFieldName, postParameters, uploadUrl, sectionID);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Streams the file at filePath as multipart form data. Its return has three forms: "" for a
	 * status other than 200 or 201, null if the response JSON cannot be parsed, and otherwise a
	 * submission URL, error details or the reported media result.
	 */
	public String uploadMediaData(String filePath, byte[] fileData,
			String type, String fieldName, HashMap postParameters,
			String theUrl, String sectionID) throws IOException {
		String resultJsonString = "";
		String mediaKind;
		String mediaFileName = "";
		int serverResponseCode = 0;
		// The type is matched case-insensitively. For example, "Video" gives the file name
		// "UserMedia.mp4", while an unknown type gives "UserMedia." with no extension.
		if (type.equalsIgnoreCase("video")) {
			mediaKind = "mp4";
		} else if (type.equalsIgnoreCase("audio")) {
			mediaKind = "m4a";
		} else if (type.equalsIgnoreCase("image")) {
			mediaKind = "jpg";
		} else {
			mediaKind = "";
		}
		if (type.equalsIgnoreCase("pdf")) {
			// This read must happen before the parts loop below, which empties postParameters.
			mediaFileName = (String) postParameters.get("name");
		} else {
			mediaFileName = "UserMedia." + mediaKind;
		}

		// Uploads to the own API host carry the security token
		if (isApiUploadHost(theUrl)) {
			theUrl = theUrl + "?token=" + _securityToken;
		}

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "---------------------------14737809831466499882746641449";
		int bufferSize;
		final int maxBufferSize = 1024 * 1024;

		/*
		 * Code to read through an input stream and send it in the http multipart
		 * post
		 */
		URL url = new URL(theUrl);
		// Opened outside the try, so if openConnection throws there is nothing for the finally
		// block to disconnect.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		DataOutputStream dataOutputStream = null;
		FileInputStream fileInputStream = null;
		try {
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		// A chunk length of 0 selects the default chunk size. The body is then streamed without
		// first being buffered to compute a Content-Length.
		connection.setChunkedStreamingMode(0);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type",
		        "multipart/form-data; boundary=" + boundary);
		connection.setRequestProperty("Accept", "application/json");

		dataOutputStream = new DataOutputStream(
		        connection.getOutputStream());

		// One text part is written per entry. Each entry is removed as it is written, so the
		// caller's map is empty afterwards.
		Iterator iterator = postParameters.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry pairs = (Map.Entry) iterator.next();
			dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\""
			        + pairs.getKey() + "\"" + lineEnd + lineEnd);
			dataOutputStream.writeBytes(pairs.getValue() + lineEnd);
			iterator.remove();
		}

		dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
		dataOutputStream
		        .writeBytes("Content-Disposition: form-data; name=\""
		                + fieldName + "\"; filename=\"" + mediaFileName + "\""
		                + lineEnd);
		// Only PDFs get their own content type. Every other type, even one named .jpg, is sent as
		// application/octet-stream.
		if (type.equalsIgnoreCase("pdf")) {
			dataOutputStream.writeBytes("Content-Type: application/pdf"
			        + lineEnd + lineEnd);
		} else {
			dataOutputStream
			        .writeBytes("Content-Type: application/octet-stream"
			                + lineEnd + lineEnd);
		}

		File file = new File(filePath);
		fileInputStream = new FileInputStream(file);

		int bytesAvailable = fileInputStream.available();
		bufferSize = Math.min(bytesAvailable, maxBufferSize);
		byte[] buffer = new byte[bufferSize];

		/* Copy the InputStream to OutputStream using buffers */
		int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		while (bytesRead > 0) {
			dataOutputStream.write(buffer, 0, bufferSize);
			bytesAvailable = fileInputStream.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		}

		dataOutputStream.writeBytes(lineEnd);
		dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens
		        + lineEnd);
		// The body must be closed before getResponseCode, which completes the request and reads
		// the status.
		dataOutputStream.close();

		// Responses from the server (code and message)
		serverResponseCode = connection.getResponseCode();
		Log.i(TAG, "HTTP Response is : : " + serverResponseCode);

		// Only 200 and 201 are read. Any other code, such as 500, returns the initial "".
		if (serverResponseCode == 200 || serverResponseCode == 201) {
			InputStream is = connection.getInputStream();
			StringBuffer response = new StringBuffer();
			int read;
			// Each byte is appended as a single char.
			while ((read = is.read()) != -1) {
				response.append((char) read);
			}
			is.close();

			try {
				JSONObject resultobj = new JSONObject(response.toString());
				if (type.equalsIgnoreCase("pdf")) {
					resultJsonString = resultobj
					        .getString("submissionUrl");
				} else {
					if (resultobj.has("error")) {
						resultJsonString = resultobj.getJSONObject(
						        "error").getString(
						        "details");
					} else {
						resultJsonString = reportMediaUploadResultToESC(
						        resultobj, type, sectionID);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultJsonString = null;
			}
		}
		} finally {
			// Runs on every path after the connection opened, including when writing the body
			// throws.
			IOUtils.closeQuietly(fileInputStream);
			IOUtils.closeQuietly(dataOutputStream);
			connection.disconnect();
		}
		return resultJsonString;
	}

	/**
	 * Matches the API host, or the upload host exactly or as a subdomain. The leading dot in the suffix means a host such
	 * as "xlearning.example" does not match. Locale.US keeps lower-casing independent of the
	 * device locale. An unparseable URL throws MalformedURLException, which propagates out of
	 * uploadMediaData() as an IOException.
	 */
	private static boolean isApiUploadHost(String urlString)
			throws MalformedURLException {
		String host = new URL(urlString).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals(AppConstants.getApiHost()) || host.equals("learning.example")
				|| host.endsWith(".learning.example");
	}

	/**
	 * Posts the upload result, together with the section and type, back to the API. It returns
	 * either the mediaID or the server's error details, both as plain strings, or null when the
	 * request or parse fails.
	 */
	public String reportMediaUploadResultToESC(JSONObject resultJson,
			String type, String sectionID) {
		String result = null;
		try {
			String url = AppConstants.getApiBaseUrl()
			        + "/media/uploadresult";
			JSONObject postjson = new JSONObject();
			postjson.put("sectionID", sectionID);
			postjson.put("type", type);
			postjson.put("result", resultJson);
			// Goes through the synchronous POST helper, so it blocks and gets the single token
			// retry.
			String getResponse = getHttpConnectionPostMethod(url, postjson);
			if (getResponse != null) {
				JSONObject responseObject = new JSONObject(getResponse);
				if (responseObject.has("error")) {
					result = responseObject.getJSONObject("error")
					        .getString("details");
				} else {
					result = responseObject.getString("mediaID");
					EPLog
					        .v(TAG,
					                "source_streamUrl:"
					                        + responseObject
					                                .getString("source_streamUrl"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	public String submitContentPhase2(String assignmentID, String psedoMessage,
			String mediaID) {
		String result = null;
		try {
			String url = AppConstants.getApiBaseUrl() + "/assignments/"
			        + assignmentID + "/submissions";

			JSONObject postjson = new JSONObject();
			postjson.put("content", psedoMessage);
			// An empty mediaID is left out of the body. A null mediaID throws here, the catch
			// below handles it, and the method returns null.
			if (!mediaID.equals("")) {
				postjson.put("mediaID", mediaID);
			}

			String getResponse = getHttpConnectionPostMethod(url, postjson);
			if (getResponse != null) {
				JSONObject responseObject = new JSONObject(getResponse);
				if (responseObject.has("error")) {
					result = responseObject.getJSONObject("error")
					        .getString("details");
				} else {
					// A successful response is identified by its "assignmentID" value. The error
					// branch above returns details text instead, which a caller cannot tell apart
					// by type.
					result = responseObject.getString("assignmentID");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Creates the shared client on first use and returns the same instance after that.
	 */
	public synchronized HttpClient getHttpClient() {
		// client is static, so the instance lock alone would not stop two instances from creating
		// it twice. The class lock does.
		synchronized (EPNetworkUtility.class) {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			// Connection and socket timeout of 60 seconds
			HttpConnectionParams.setConnectionTimeout(params, 1000 * 60);
			HttpConnectionParams.setSoTimeout(params, 1000 * 60);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
			        .getSocketFactory(), 80));
			final SSLSocketFactory sslSocketFactory = SSLSocketFactory
			        .getSocketFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			// At most 20 pooled connections in total, and 4 per host route.
			ConnManagerParams.setMaxTotalConnections(params, 20);
			// This is how long a request waits for a free pooled connection before failing.
			ConnManagerParams.setTimeout(params, 1000 * 60);
			ConnPerRoute connPerRoute = new ConnPerRouteBean(4);
			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
			final ClientConnectionManager manager = new ThreadSafeClientConnManager(
			        params, schemeRegistry);
			client = new DefaultHttpClient(manager, params);
		}
		return client;
		}
	}

	/**
	 * Wraps a single key/value pair in a JSONObject and reports it through reportEvent.
	 */
	public void reportEventNonJSON(String category, String action, String key,
	        String val) {
		try {
			JSONObject data = new JSONObject();
			data.put(key, val);
			reportEvent(category, action, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The event is queued through postJson and the method returns at once. The outcome is only
	 * logged.
	 */
	public void reportEvent(String category, String action, JSONObject data) {
		EPLog.v(TAG, "reportEvent: " + category + ", " + action);
		String eventUrl = AppConstants.getApiBaseUrl()
		        + "/events/mobile";
		try {
			JSONObject postjson = new JSONObject();
			// The event is posted even if building the payload failed
			try {
				postjson.put("category", category);
				postjson.put("action", action);
				// A null data is replaced by an object with one fixed entry, so the "data" field
				// is always present.
				if (data == null) {
					data = new JSONObject();
					data.put("key", "val");
				}
				postjson.put("data", data);
				postjson.put("eventdate", new Date());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.postJson(postjson, eventUrl, new JSONHandler() {

				@Override
				public void handleJson(Object result, HttpResponse response,
				        String errorMessage) {
					// errorMessage is null only when parsing succeeded, so result is non-null in
					// the else branch.
					if (errorMessage != null) {
						EPLog.e(TAG, errorMessage);
					} else {
						EPLog.v(TAG,
						        "reportEvent response: " + result.toString());
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void recordEvent(String category, String action, JSONObject data) {
		// Intentionally left blank

	}
}
