/*
 * Shows one read or visit assignment, either from a downloaded cache copy or from its resource
 * URL. The choice depends on network availability, whether the cache file exists, and whether the
 * cached content version matches the current one. Online loads first check the stored security
 * token with the server and, if that fails, fetch a new token in the background before loading.
 * Content whose archive name marks it as a PDF goes to a PDF viewer; anything else goes to the web
 * view, whose client reports page start, page finish and link taps back to this activity. After
 * each page finishes, its HTML is copied through a JavaScript bridge so the share button can pass
 * it on.
 */
package com.qualcomm.qlearn;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrirel.edu.managementagent.EduServiceFactory;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPWebViewClient;
import com.qualcomm.qlearn.helper.PdfHandler;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.helper.WebViewClientObserver;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class EPReadVisitActivity extends EPAssignmentBaseActivity implements
		PdfHandler.pdfOpenFailListener, WebViewClientObserver {
	private final static String TAG = EPReadVisitActivity.class.getSimpleName();

	WebView _webView;
	/**
	 * Also used by the token refresh task for its HTTP call.
	 */
	EPNetworkUtility _newtworkManager;
	EPPerson _loginUser;
	private EPWebViewClient epWebClient;
	ProgressBar _progressbar;
	/**
	 * Filled from the JavaScript bridge after a page finishes loading; it stays null until then,
	 * and the share button passes whatever it holds.
	 */
	String _webViewHtml;
	GetNewTokenAsyncTask _getNewToken;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);

		_newtworkManager = new EPNetworkUtility();

		String loginUserId = Utilities.getObjFrmShared("personID");
		_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
		
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				EPReadVisitActivity.this.finish();
				EPReadVisitActivity.this.overridePendingTransition(
						R.anim.animation_enter_fromleft,
						R.anim.animation_leave_toright);
				
			}
		});
		
		
		final ImageView btn_Sharing = (ImageView) findViewById(R.id.button_share);
		
		btn_Sharing.setVisibility(View.VISIBLE);
		btn_Sharing.setOnClickListener(new View.OnClickListener() {
			

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Visit assignments get extra share actions that take the raw resource URL, in
				// addition to the rendered HTML and the web view.
				if(!_assignment.type.equalsIgnoreCase("visit")){
					titleUtils.shareWithEmailAndPrint(EPReadVisitActivity.this, btn_Sharing, _webViewHtml, _webView);}
				else{
					titleUtils.shareWithEmailAndPrintAndCopyAndOpenInBrowser(EPReadVisitActivity.this, btn_Sharing, _webViewHtml, _webView, _assignment.resourceURL );
					
				}
				
			}
		});

		if (_assignment != null) {
			// bitmask of helper fragments to show
			int fragConfig = 5;

			if (!_assignment.type.equalsIgnoreCase("visit")) {
				fragConfig |= 2;
			}

			TextView assignmentTitle = (TextView) findViewById(R.id.assignment_title);
			assignmentTitle.setText(_assignment.title);

			// The course title comes from the section that owns the assignment's module; it is
			// left unchanged if either the module or the section is not found.
			EPModule module = _dbHelper.getModuleForPK(_assignment.modulePK);
			if (module != null) {
				EPSection section = _dbHelper
						.getSectionForPK(module.sectionPK);
				if (section != null) {
					TextView courseTitle = (TextView) findViewById(R.id.course_title);
					courseTitle.setText(section.name);
				}
			}
			
			// Both views must be looked up before loadContentView, because every loading path uses
			// them.
			_webView = (WebView) findViewById(R.id.readvisit_webView);
			_progressbar = (ProgressBar) findViewById(R.id.progressBar);
			
			loadContentView();

			super.addHelperFragment(R.id.assignmentHelperContainer, fragConfig);
		}
	}
	

	@Override
	public void onBackPressed() {
		this.finish();

		this.overridePendingTransition(R.anim.animation_enter_fromleft,
				R.anim.animation_leave_toright);
	}
		

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_readvisit;
	}
	
	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.courses_bg_color;
	}
	
	@Override
	protected String getTitleText() {
		// The type is compared ignoring case: "visit" gives Visit, "write" gives Create, and any
		// other type gives Read.
		return _assignment.type.equalsIgnoreCase("visit") ? "Visit" : (_assignment.type.equalsIgnoreCase("write") ? "Create" : "Read");
	}
	
	@Override
	protected String getBackButtonText() {
		return "Assignments";
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void loadContentView() {
		// The cache path is dataDir/Downloads/assignments<id>-dir/<archiveKeyFile>; for example,
		// identifier 42 with file.pdf gives .../Downloads/assignments42-dir/file.pdf.
		String assignmentID = Integer.toString( _assignment.identifier.intValue());
		File cacheDir = new File(getApplicationInfo().dataDir + "/Downloads/" + "assignments" + assignmentID + "-dir");
		File cacheFile = new File(cacheDir, _assignment.archiveKeyFile);
		EPLog.v(TAG, "cacheFile=" + cacheFile);

		// When online, the cache is used only if the file exists and its version matches. When
		// offline, a version mismatch shows a dialog and loads nothing, even if an older copy is
		// on disk.
		if (EPNetworkUtility.networkAvailable()) {
			if(cacheFile == null || !cacheFile.exists()
					|| !_assignment.versionContent.equals(_assignment.versionContentCached)) {
				String tokenValidationUrl = AppConstants.getApiBaseUrl()
						+ "/security/validatetoken";
				EPNetworkUtility networkUtility = new EPNetworkUtility();
				networkUtility.getUrl(tokenValidationUrl,
						new EPNetworkUtility.JSONHandler() {

							@Override
							public void handleJson(Object json,
									HttpResponse response, String errorMessage) {
								JSONObject validTokenObject = (JSONObject) json;
								// A null result fails this test and, like a response that carries
								// an "error" key, starts a token refresh; only a valid token leads
								// straight to loadWebView.
								if (validTokenObject instanceof JSONObject) {
									if (validTokenObject.has("error")) {
										_getNewToken = new GetNewTokenAsyncTask();
										_getNewToken.execute();
									} else {
										loadWebView();
									}
								} else {
									_getNewToken = new GetNewTokenAsyncTask();
									_getNewToken.execute();
								}
							}
						});

			} else {
				serveCached(cacheFile);
			}
		} else { // network not available
			if (!_assignment.versionContent.equals(_assignment.versionContentCached)) {
				EPHelper.showDialogWithOneButton(this,
						getString(R.string.empty),
						getString(R.string.newer_ver_available),
						getString(R.string.alert_dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
			} else {
				if (cacheFile != null && cacheFile.exists()) {
					serveCached(cacheFile);
				} else {
					// No load will start on this path, so the spinner is hidden here.
					_progressbar.setVisibility(View.INVISIBLE);
					EPHelper.showDialogWithOneButton(this,
							getString(R.string.empty),
							getString(R.string.assignment_not_cached),
							getString(R.string.alert_dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
				}
			}
		}
	}

	private void loadWebView() {
		epWebClient = new EPWebViewClient();
		epWebClient.addObserver(this);
		_webView.setVisibility(View.VISIBLE);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setLoadsImagesAutomatically(true);
		_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		_webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		
		// The branch is chosen by the global weeklyModuleType, not by this assignment's own type.
		if (AppConstants.weeklyModuleType
				.equalsIgnoreCase("visit")) {
			String _resourceUrl = _assignment.resourceURL;
			// Spaces are removed from visit URLs, and these URLs are loaded without the security
			// token.
			_resourceUrl = _resourceUrl.replace(" ", "");
			_webView.setWebViewClient(epWebClient);
			_webView.loadUrl(_resourceUrl);
		} else {
			String url = _assignment.resourceURL;
			// Read content is fetched with the current security token added as a token query
			// parameter.
			url = url + "?token="
					+ EPNetworkUtility.getSecurityToken();
			EPLog.v(TAG, "read url is" + _assignment.resourceURL);
			// Archive names file.pdf, binary.pdf and "binary." (compared ignoring case) mark PDF
			// content; the PDF handler downloads it from the plain resource URL, keyed by the
			// assignment identifier.
			if (_assignment.archiveKeyFile
					.equalsIgnoreCase("file.pdf")
					|| _assignment.archiveKeyFile
							.equalsIgnoreCase("binary.pdf")
					|| _assignment.archiveKeyFile.equalsIgnoreCase("binary.")) {
				PdfHandler pdfHandler = new PdfHandler();
				pdfHandler.downloadAndViewPdf(_assignment.resourceURL,
						findViewById(R.id.pdfContainer), this, Integer.toString(_assignment.identifier.intValue()));
			} else {
				_webView.setWebViewClient(epWebClient);
				_webView.loadUrl(url);
			}
		}
	}

	private void serveCached(File cacheFile) {
		epWebClient = new EPWebViewClient();
		epWebClient.addObserver(this);
		if (_assignment.archiveKeyFile.equalsIgnoreCase("file.pdf")
				|| _assignment.archiveKeyFile.equalsIgnoreCase("binary.pdf")
				|| _assignment.archiveKeyFile.equalsIgnoreCase("binary.")) {
			// A cached PDF is opened from its local absolute path instead of through the web view.
			EPHelper.viewPdf(cacheFile.getAbsolutePath(), "", this,
					findViewById(R.id.pdfContainer));
		} else {
			_progressbar.setVisibility(View.INVISIBLE);
			_webView.setVisibility(View.VISIBLE);
			_webView.getSettings().setJavaScriptEnabled(true);
			_webView.addJavascriptInterface(new MyJavaScriptInterface(),
					"HTMLOUT");
			_webView.getSettings().setLoadsImagesAutomatically(true);
			_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			_webView.setWebViewClient(epWebClient);
			// Non-PDF cached content is loaded as a local file URL, with the same web view
			// settings and bridge as a network load.
			_webView.loadUrl("file://" + cacheFile.getPath());
		}
	}

	@Override
	public void handlePdfOpenFail(String url) {
		EPLog.e(TAG, "Couldnt open pdf " + url);
	}

	@Override
	public void onOverrideUrlLoaded(String url) {
		// The resource URL comparison only changes the log message; the link is opened either way.
		if (url != null) {
			String comparison;
			if (url.equalsIgnoreCase(_assignment.resourceURL)) {
				comparison = "the same as";
				EPLog.v(TAG, String.format(
						"onOverrideUrlLoaded url %s is %s %s", url, comparison,
						_assignment.resourceURL));
			} else {
				comparison = "differs from";
				EPLog.v(TAG, String.format(
						"onOverrideUrlLoaded url %s %s %s", url, comparison,
						_assignment.resourceURL));
			}
		}
		launchModalWebActivity(url);
	}

	private void launchModalWebActivity(String url) {
		// On a school-zone device the link goes to the system's ACTION_VIEW handler; otherwise it
		// opens in the in-app modal web activity, with the address in the "URL" extra.
		if (EduServiceFactory.getInstance(this).isSchoolZoneDevice()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} else {
			Intent i = new Intent(this, EPWebViewModalActivity.class);
			i.putExtra("URL", url);
			startActivity(i);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url) {
		if (_progressbar != null) {
			_progressbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (_progressbar != null) {
			_progressbar.setVisibility(View.INVISIBLE);
		}
		// Injects script that wraps the document root's inner HTML in html tags and hands it to
		// the HTMLOUT bridge, which stores it in _webViewHtml.
		_webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
	}

	@Override
	protected void onDestroy() {
		// The client exists only if a load was started, so offline paths that only show a dialog
		// leave it null.
		if (epWebClient != null) {
			epWebClient.removeObserver(this);
		}
		super.onDestroy();
	}
	
	/**
	 * Registered on the web view as "HTMLOUT"; the WebView calls processHTML on its own background
	 * thread, not the UI thread.
	 */
	class MyJavaScriptInterface {
		@JavascriptInterface
		public void processHTML(String html) {
			_webViewHtml = html;

		}
	}
	
	private class GetNewTokenAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... parms) {
			// The token request sends the stored user email as username, along with the app key
			// and app ID; the call returns the response body, or null, to onPostExecute.
			HashMap<String, String> tokenParameter = new HashMap<String, String>();
			tokenParameter.put("username",
					Utilities.getObjFrmShared("userEmail"));
			tokenParameter.put("api_key", AppConstants.getAppKey());
			tokenParameter.put("app_id", AppConstants.APP_ID);

			String rString = _newtworkManager.getHttpConnection(
					AppConstants.getApiBaseUrl()
							+ AppConstants.URL_CREATE_TOKEN, tokenParameter);

			return rString;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result skips parsing, and optString returns an empty string when "token"
				// is missing, so either case falls through to the failure dialog instead of
				// loading.
				JSONObject newTokenObject = result == null ? null : new JSONObject(result);
				if (newTokenObject != null) {
					String token = newTokenObject.optString("token");
					if (!token.equals("")) {
						EPNetworkUtility.setSecurityToken(token);
						loadWebView();
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Without a token nothing loads, so the user is told; a dialog needs a live window.
			_progressbar.setVisibility(View.INVISIBLE);
			if (!isFinishing()) {
				EPHelper.showDialogWithOneButton(EPReadVisitActivity.this, getString(R.string.empty),
						getString(R.string.internet_connection_check), getString(R.string.alert_dialog_ok), null);
			}
		}

	}

}
