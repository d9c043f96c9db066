/*
 * Activity that signs in to Google Drive with OAuth in an embedded WebView and then uploads one
 * local text file or prints a listing of Drive files. The flow, authorization code, access token
 * and Drive service are static, so they outlive one Activity instance. InitializeGDriveAsyncTask
 * builds the flow and consent URL off the main thread and loads it, and the WebView client waits
 * for the redirect carrying a code. GetAccessTokenAsyncTask trades the code for a token, builds
 * the service and finishes the Activity with a result. Once a service exists, uploadFile and
 * viewFiles run Drive tasks, and an HTTP 401 clears the static state so the next call signs in
 * again.
 */
package com.qualcomm.qlearn.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.qualcomm.qlearn.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EPGoogleDriveHelper extends Activity {
	
	private static String CLIENT_ID="YOUR_CLIENT_ID";
	private static String CLIENT_SECRET="YOUR_CLIENT_SECRET";
	private static String REDIRECT_URI="http://localhost";
	
	private WebView webView;
	
	/**
	 * Written by the WebView client and read by GetAccessTokenAsyncTask, which is started only
	 * after this has been set.
	 */
	private static String authorizationCode;
	JsonFactory jsonFactory;
	HttpTransport httpTransport;
	/**
	 * Static, so a service built in one instance is seen by later instances; a null service sends
	 * uploadFile and viewFiles to authorization.
	 */
	static GoogleAuthorizationCodeFlow flow;
	static Drive service;
	static String accessToken;
	
	/**
	 * Builds the transport, JSON factory and flow with the full Drive scope and online access. It
	 * keeps the consent URL in a field for onPostExecute and always returns "ok".
	 */
	private class InitializeGDriveAsyncTask extends AsyncTask<String,String,String>{

		String url;
		
		@Override
		protected String doInBackground(String... str) {
			String response="ok";
		    // set up authorization code flow
		    httpTransport = new NetHttpTransport();
		    jsonFactory = new JacksonFactory();
		    flow = new GoogleAuthorizationCodeFlow.Builder(
		        httpTransport, jsonFactory, CLIENT_ID, CLIENT_SECRET,
		        Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"})).setAccessType("online")
		        .setApprovalPrompt("auto").build();

		    // authorize
		    url=flow.newAuthorizationUrl().setRedirectUri(REDIRECT_URI).build();
		    System.out.println(
		          "Please open the following URL in your browser then type"
		          + " the authorization code:");
		    System.out.println("  " + url);
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result){
	         // JavaScript is turned on for the consent page, and the client is set before loadUrl
	         // so the first page load is already seen.
	         webView.getSettings().setJavaScriptEnabled(true);
	         webView.setVisibility(View.VISIBLE);
	         webView.setWebViewClient(new EPWebViewClient() {
	         	public void onPageFinished(WebView webview, String url){
	         		System.out.println("url="+url);
	         		System.out.println("webview:"+webview.getUrl());
	         		// Consent ends with a redirect to REDIRECT_URI. The code runs from "?code=" up to
	         		// the next query parameter, if any.
	         		if(url.startsWith("http://localhost/?code=")){
	         			authorizationCode=url.substring(new String("http://localhost/?code=").length());
	         			if(authorizationCode.indexOf('&')>=0){
	         				authorizationCode=authorizationCode.substring(0,authorizationCode.indexOf('&'));
	         			}
	         			webView.setVisibility(View.INVISIBLE);
	         			Toast.makeText(EPGoogleDriveHelper.this, "Authentication succeeded. Pleast wait...", Toast.LENGTH_LONG).show();
	         			// The code exchange needs network access, so it runs in a task instead of
	         			// inside the WebView callback.
	         			new GetAccessTokenAsyncTask().execute(new String[]{null,null});
	         		}
	         		else if(url.startsWith("http://localhost/?error=access_denied")){
	         			// A page that matches neither prefix leaves the WebView visible so consent
	         			// can go on.
	         			webView.setVisibility(View.INVISIBLE);
	         			// Clearing flow lets the checks in onCreate, uploadFile and
	         			// viewFiles start authorization again.
	         			flow=null;
	         			Toast.makeText(EPGoogleDriveHelper.this, "Access denied.", Toast.LENGTH_LONG).show();
	         		}
	         	}
	         });

	         webView.loadUrl(url);
	         
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_googledrive);
	     // Set up the webview.
	     webView = (WebView)findViewById(R.id.webView);
	     // Initializes only when no service exists, that is before a token was obtained or after
	     // it was found expired.
	     if(service==null){
            new InitializeGDriveAsyncTask().execute(new String[]{null,null});
	     }
	}
	
	/**
	 * A service being set sends the call to the Drive task instead of authorization.
	 */
	public void uploadFile(View v) {
		if(service==null){
			new InitializeGDriveAsyncTask().execute(new String[]{null,null});
		}
		else{
			new UploadToGDriveAsyncTask().execute(new String[]{null,null});
		}
	}
	
	/**
	 * Same choice as uploadFile: with no service it signs in, otherwise it lists files.
	 */
	public void viewFiles(View v) {
		if(service==null){
			new InitializeGDriveAsyncTask().execute(new String[]{null,null});
		}
		else{
			new ViewGDriveFilesAsyncTask().execute(new String[]{null,null});
		}
	}
	
	/**
	 * Only an HTTP 401 clears the token, flow and service; other failures keep the service for the
	 * next call.
	 */
	static void clearIfUnauthorized(Exception ex) {
		if(ex instanceof HttpResponseException&&((HttpResponseException)ex).getStatusCode()==401){
			accessToken=null;
			flow=null;
			service=null;
		}
	}
	
	private class GetAccessTokenAsyncTask extends AsyncTask<String, String,String>{

		@Override
		protected String doInBackground(String... params) {
		    // Get access token
		    try {
				// Uses the static flow and code set by the WebView client; an IOException clears
				// the flow so the next call builds it again.
				GoogleTokenResponse response = flow.newTokenRequest(
				      authorizationCode).setRedirectUri(REDIRECT_URI).execute();
				GoogleCredential credential = new GoogleCredential()
				            .setFromTokenResponse(response);
				accessToken=credential.getAccessToken();
				service = new Drive.Builder(httpTransport, jsonFactory,
			          credential).build();
			} catch (IOException e) {
				e.printStackTrace();
				flow=null;
				return "ERROR";
			}
		    return "OK";
		}
		
		/**
		 * Reports RESULT_OK or RESULT_CANCELED to the parent Activity when embedded, otherwise to
		 * this one, then finishes. Upload and listing therefore come from a later instance that
		 * finds the static service.
		 */
		@Override
		protected void onPostExecute(String result){
	         Intent intent = new Intent();
	         intent.putExtra("name", "value");
	         int code="OK".equals(result)?RESULT_OK:RESULT_CANCELED;
	         if (getParent() == null) {
	                 setResult(code, intent);
	         } else {
	                 getParent().setResult(code, intent);
	         }
			 finish();
		}
		
	}
	
	private class UploadToGDriveAsyncTask extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			String strResult="ok";
			try{
			//insert file
			  java.io.File mediaFile=new java.io.File("/sdcard/document.txt");
			  // Uploads the file at a fixed external storage path as plain text with a fixed title
			  // and description. Any exception sets "error", which onPostExecute shows as a toast.
			  File body = new File();
			  body.setTitle("Java Drive SDK document 3");
			  body.setDescription("A test document");
			  body.setMimeType("text/plain");

			  FileContent mediaContent = new FileContent("text/plain", mediaFile);

			  File file = service.files().insert(body, mediaContent).execute();
			  System.out.println("File ID: " + file.getId());
			}catch(Exception ex){
				ex.printStackTrace();
				strResult="error";
				clearIfUnauthorized(ex);
			}

			
			return strResult;
		}
		
		@Override
		protected void onPostExecute(String result){
			if(!"ok".equals(result)){
				Toast.makeText(EPGoogleDriveHelper.this, "Upload failed.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Sends one list request and prints the title and MIME type of each file in the response. It
	 * returns "ok" even on failure and has no onPostExecute, so errors reach only the log and the
	 * 401 check.
	 */
	private class ViewGDriveFilesAsyncTask extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			String strResult="ok";
			try{
			  List<File> result = new ArrayList<File>();
		      Drive.Files.List request = service.files().list();

		      FileList files = request.execute();
		      for(File file:files.getItems()){
		    	  System.out.println("File: "+file.getTitle()+","+file.getMimeType());
		      }
			}catch(Exception ex){
				ex.printStackTrace();
				clearIfUnauthorized(ex);
			}

			
			return strResult;
		}
	}
}
