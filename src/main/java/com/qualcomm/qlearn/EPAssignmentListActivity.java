/*
 * Shows one course section as a spinner menu and a content area: position 0 loads announcements
 * into a WebView, position 1 loads the stored syllabus HTML, and positions 2 and up list the
 * assignments of one module. onCreate builds the menu with prepareMenuItems and restores the last
 * selection, and the spinner listener then sends each choice to the WebView or to loadListData.
 * Announcements go through ValidateAsyncTask, then GetNewTokenAsyncTask if the token is rejected,
 * then LoadWebPageASYNC, which fills the announcements.html template. onStart pulls read flags
 * from the server and redraws the list, and the connectivity receiver is registered in onResume
 * and removed in onPause. The static startAssignmentActivityOnAssignment picks a screen by
 * assignment type, and its quiz popup reads static fields set just before it is shown.
 */
package com.qualcomm.qlearn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qlearn.adapter.AssignmentListAdapter;
import com.qualcomm.qlearn.adapter.ModulesMenuAdapter;
import com.qualcomm.qlearn.handlers.EPIntentExtrasBuilder;
import com.qualcomm.qlearn.handlers.EPOnClickHandler;
import com.qualcomm.qlearn.handlers.EPOnClickHandlerBuilder;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EECUtility;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPOfflineCacheManager;
import com.qualcomm.qlearn.helper.EPUserDefaults;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EECDetail;
import com.qualcomm.qlearn.objectmodel.EECReadState;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogComment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPQuiz;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the setJavaScriptEnabled call in onCreate; the announcements template
 * needs script so that the generated addAnnouncement calls can run.
 */
@SuppressLint("SetJavaScriptEnabled")
public class EPAssignmentListActivity extends EPTitleBarActivity {

    //local variables....
    Context context;
    AppConstants _constants;
    /**
     * Only set on large screens; onSaveInstanceState uses it to record whether the popup was
     * visible and then closes it and clears the reference.
     */
    private PopupWindow _showMyClassPopupWindow;
    /**
     * Created on first use by onResume or showMyClassButtonTapped and bound to _currentSection, so
     * it can report unread notifications before the popup is ever opened.
     */
    private EPShowMyClass showMyClass;
    /**
     * Bundle key that stores whether the popup was showing when state was saved; onCreate reads it
     * back into _showMyClassIsShown.
     */
    private static final String SHOWMYCLASSKEY = "ShowMyClassIsShownKey";
    /**
     * EPUserDefaults key set to true the first time the popup opens by itself, so the "never shown
     * before" rule in onResume fires for only one visit.
     */
    private static final String HAS_SHOWN_SHOW_MY_CLASS = "hasShownShowMyClass";
    /**
     * True when the activity is rebuilt while the popup was open; onResume then reopens the popup
     * on first appearance.
     */
    boolean _showMyClassIsShown;
    /**
     * These four statics are filled by the quiz branch of startAssignmentActivityOnAssignment and
     * read later by the popup menu listener, so the last quiz tapped decides what that listener
     * opens.
     */
    private static String _quizAnswer;
    private static EPQuiz _quiz;
    private static EPAssignment _assignment;
    private static Activity _activity;
    /**
     * Raw HTML of the announcements.html asset; LoadWebPageASYNC replaces its "placeHolder();"
     * text with the generated calls before loading it.
     */
    String _strAnnouncementImage;
    /**
     * Identifier of the module EPHelper reports as current for the section; -1 makes onCreate fall
     * back to the spinner position last saved in preferences.
     */
    int _selectedModuleID = -1;

    //funtional variables...
    String _sectionId;
    /**
     * Shown while announcements download and around the syllabus load, hidden again in
     * LoadWebPageASYNC.onPostExecute.
     */
    ProgressBar _progressbar;
    EPNetworkUtility _newtworkManager;
    /**
     * Opened in onCreate on AppConstants.DB_NAME and used for section, module, assignment and
     * syllabus data; the static paths use EPApplication.dbHelper() instead.
     */
    EPDBHelper _dbHelper;
    EPSection _currentSection;
    /**
     * Assignments of the selected module in row order; the item click handler and
     * refreshCourseListRow index into it with list positions.
     */
    List<EPAssignment> _currentAssignments;
    AssignmentListAdapter _assignmentListAdapter;
    ListView _assignmentListView;
    WebView _assignmentListWebview;
    Spinner _menuListSpinner;
    /**
     * Modules shown after the two fixed entries, so spinner position p maps to
     * _currentModules.get(p - 2).
     */
    ArrayList<EPModule> _currentModules;
    /**
     * Kept in step with _menuIconList: both start with the Announcements and Syllabus entries and
     * then get one entry per module, so they are the same length.
     */
    ArrayList<String> _menuTitleList;
    /**
     * Per-entry icon code given to ModulesMenuAdapter: "LOCK" for locked modules seen by faculty,
     * "YES" for fully cached modules seen by others, "NO" otherwise.
     */
    ArrayList<String> _menuIconList;
    EPModule _currentModule;
    EPPerson _loginUser;
    private static final String TAG = EPAssignmentListActivity.class.getSimpleName();
    /**
     * Created once by prepareMenuItems; later rebuilds, such as after a module unlock, refresh it
     * through updateListView.
     */
    ModulesMenuAdapter _menuAdapter;
    /**
     * _URL holds the validate-token endpoint; it is set when Announcements is selected and read by
     * ValidateAsyncTask on its background thread.
     */
    String _URL, _tokenValue, _responceBody = "", _validToken = "", _url;
    ValidateAsyncTask _validateRunner;
    GetNewTokenAsyncTask _getNewToken;

    /**
     * Registered in onResume and unregistered in onPause, so connectivity changes are handled only
     * while the screen is in the foreground.
     */
    private BroadcastReceiver _connectivityReceiver;
    private IntentFilter _connectivityFilter;
    /**
     * Network availability last seen by refreshListViewIfNetworkStateChanged; the list is redrawn
     * only when the current value differs from it.
     */
    private boolean _previousNetworkState;
    /**
     * Set at the end of the first onResume, so the automatic Show My Class popup is considered
     * only once per activity instance.
     */
    boolean _viewHasAppearedOnce;

    /**
     * Lock banner above the list; setModuleUnlockView hides it by setting its layout height to 0.
     */
    RelativeLayout _moduleUnlockViewLayout;
    TextView _unlockDateTV;

    //util....
    EECUtility eecUtility = new EECUtility();
    PermissionsHelper permissionsHelper = new PermissionsHelper();

    //----------------------------------------------------------------------------------------------
    // Activity Overrides
    //----------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for the menu adapter, the offline toast and the data
        // directory path in checkAssignmentExist.
        context = getApplication().getApplicationContext();

        // If opening fails, the exception is only printed and _dbHelper stays null.
        try {
            _dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The login user comes from the "personID" shared value; it feeds the faculty check and
        // the last-visited-module preference key.
        String loginUserId = Utilities.getObjFrmShared("personID");
        _loginUser = _dbHelper.getPersonForIdentifier(loginUserId);

        // Global marker for the screen in front; this screen writes 2 here and on each row click,
        // and the back button writes 0.
        AppConstants.currentLocation = 2;

        _constants = new AppConstants();

        _progressbar = (ProgressBar) findViewById(R.id.progressBar1);
        _progressbar.setVisibility(View.INVISIBLE);

        _newtworkManager = new EPNetworkUtility();

        // The section id extra is required: Integer.parseInt below throws NumberFormatException
        // when it is missing or not a number.
        Intent intent = getIntent();
        _sectionId = intent.getStringExtra("sectionId");

        EPNetworkUtility networkUtility = new EPNetworkUtility();
        // Reports a "viewed" event for this course's assignments screen with the section id.
        networkUtility.reportEventNonJSON("course_assignments", "viewed", "courseID", _sectionId);

        _currentSection = _dbHelper.getSectionForIdentifier(Integer.parseInt(_sectionId));
        TextView courseTitle = (TextView) findViewById(R.id.selectiontext_textView);
        courseTitle.setText(_currentSection.name);

        _assignmentListView = (ListView) findViewById(R.id.assignment_listView);
        _menuListSpinner = (Spinner) findViewById(R.id.menulist_spinner);
        _assignmentListWebview = (WebView) findViewById(R.id.content_webview);

        // Announcement from Assets
        InputStream is;
        byte[] buffer = null;
        // The whole asset is read in one call, with available() as the buffer size, and kept as a
        // template for LoadWebPageASYNC.
        try {
            is = getAssets().open("announcements.html");
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        _strAnnouncementImage = new String(buffer);

        // Must come before the selection logic below, because it fills _currentModules and
        // _menuTitleList and attaches the spinner adapter that setSelection needs.
        prepareMenuItems();

        ArrayList<String> menuTitleListFinal = _menuTitleList;
        _selectedModuleID = EPHelper.currentModuleOfSection(_currentSection).identifier;

        // The module is found by identifier and its title is then looked up in the menu
        // case-insensitively, since menu titles are uppercased; for example, the second module
        // "Week 2" appears as "WEEK 2" at index 3. indexOf returns the first match, so duplicate
        // titles select the earlier entry.
        if (_selectedModuleID != -1) {
            outerloop:
            for (int i = 0; i < _currentModules.size(); i++) {
                EPModule item = _currentModules.get(i);
                if (item.identifier == _selectedModuleID) {
                    for (String title : menuTitleListFinal) {
                        if (title.equalsIgnoreCase(item.title)) {
                            _menuListSpinner.setSelection(menuTitleListFinal.indexOf(title));
                            continue outerloop;
                        }
                    }
                }
            }
        } else if (_selectedModuleID == -1) {
            // Preference key has the form "last-visited-module-<IdSection>-<user id>"; the saved
            // position is used only when it is below the spinner count, so a position from a
            // longer menu is ignored.
            int currentSeletion = Utilities.getObjFrmSharedInt(this,
                    "last-visited-module-"
                            + AppConstants.IdSection
                            + "-"
                            + _loginUser.identifier);

            if (currentSeletion < _menuListSpinner.getCount()) {
                _menuListSpinner.setSelection(currentSeletion);
            }
        }

        // Fewer than three entries means the section has no modules, only Announcements and
        // Syllabus, so Announcements is selected.
        if (menuTitleListFinal.size() < 3) {
            _menuListSpinner.setSelection(0);
        }

        _assignmentListView.setVisibility(View.VISIBLE);

        // The WebView starts hidden; each spinner choice decides whether it or the assignment list
        // is visible.
        _assignmentListWebview.getSettings().setJavaScriptEnabled(true);
        _assignmentListWebview.setVisibility(View.INVISIBLE);

        _menuListSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, final int position, long id) {

                        // The share button is hidden on every selection and shown again only by
                        // the Syllabus branch.
                        ImageView btn_Sharing = (ImageView) findViewById(R.id.button_share);
                        if (btn_Sharing != null) {
                            btn_Sharing.setVisibility(View.INVISIBLE);
                        }

                        // Only module positions are saved, so reopening the section restores a
                        // module but never Announcements or Syllabus.
                        if (position > 1) {
                            Utilities.saveObject(
                                    EPAssignmentListActivity.this,
                                    "last-visited-module-"
                                            + AppConstants.IdSection
                                            + "-"
                                            + _loginUser.identifier, position);
                        }

                        // Announcements: the WebView is blanked first, then the token check starts
                        // a chain that ends in LoadWebPageASYNC filling the template.
                        if (position == 0) {
                            _assignmentListView.setVisibility(View.INVISIBLE);
                            _assignmentListWebview.setVisibility(View.VISIBLE);
                            _assignmentListWebview.loadUrl("about:blank");

                            _URL = AppConstants.getApiBaseUrl()
                                    + "/security/validatetoken";

                            // When offline, a dialog is shown if AppConstants.context is set and a
                            // toast otherwise; no request is made in either case.
                            boolean ti = Utilities.getNetworkStatus(context);
                            if (ti) {
                                _validateRunner = new ValidateAsyncTask();
                                _validateRunner.execute(_URL);
                            } else {
                                if (AppConstants.context != null) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Utilities.getDialogContext(EPAssignmentListActivity.this));
                                    alertDialogBuilder.setTitle("You are not connected to internet");
                                    alertDialogBuilder.setMessage("Please connect to the internet over Wifi or 4G to ensure you get full functionality in app")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    final AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                } else {
                                    Toast.makeText(context,
                                            "Please Check your network connection",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (position == 1) {
                            // Syllabus: HTML stored in the database is loaded straight into the
                            // WebView, so the progress bar is shown and hidden within this one
                            // call.
                            _assignmentListView.setVisibility(View.INVISIBLE);
                            _progressbar.setVisibility(View.VISIBLE);
                            _assignmentListWebview.setVisibility(View.VISIBLE);
                            String syllabusText = _dbHelper
                                    .getSyllabusData(_sectionId);

                            _assignmentListWebview.loadUrl("about:blank");
                            _assignmentListWebview.loadData(syllabusText,
                                    "text/html;charset=utf-8", "utf-8");
                            _progressbar.setVisibility(View.INVISIBLE);

                            // Margins are given in dp and converted with the system display
                            // metrics: 20 left, 5 top, and 50 on large screens or 5 otherwise on
                            // the right. At density 2.0 that is 40, 10 and 100 or 10 pixels.
                            btn_Sharing.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_Sharing
                                    .getLayoutParams();
                            int left = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 20, Resources
                                            .getSystem().getDisplayMetrics());
                            int top = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 5, Resources
                                            .getSystem().getDisplayMetrics());
                            int i = 0;
                            if (EPHelper.deviceHasLargeScreen()) {
                                i = 50;
                            } else {
                                i = 5;
                            }
                            int right = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, i, Resources
                                            .getSystem().getDisplayMetrics());
                            params.setMargins(left, top, right, 0);
                            btn_Sharing.setLayoutParams(params);

                            btn_Sharing
                                    .setOnClickListener(new View.OnClickListener() {

                                        @SuppressLint("NewApi")
                                        @Override
                                        public void onClick(View v) {

                                            // Shares or prints what the syllabus WebView shows,
                                            // with the share button as the anchor.
                                            titleUtils.shareWithPrint(
                                                    EPAssignmentListActivity.this,
                                                    btn_Sharing,
                                                    _assignmentListWebview);
                                        }
                                    });
                        } else {
                            // Any other position is a module; getSelectedItemPosition equals
                            // position here, and loadListData subtracts 2 to find the module.
                            _assignmentListWebview.setVisibility(View.INVISIBLE);
                            _assignmentListView.setVisibility(View.VISIBLE);
                            loadListData(_menuListSpinner
                                    .getSelectedItemPosition());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Empty until loadListData or the read-status sync fills it for a module.
        _currentAssignments = new ArrayList<>();

        _assignmentListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, final int position, long id) {

                        // The clicked row is kept in AppConstants.listposition so that
                        // loadListData can scroll back to it when the list is rebuilt.
                        AppConstants.listposition = position;
                        AppConstants.currentLocation = 2;

                        // Rows and _currentAssignments share order, so the click position indexes
                        // the assignment directly.
                        final EPAssignment assignment = _currentAssignments.get(position);

                        try {
                            JSONObject data = new JSONObject();
                            data.put("assignmentID", assignment.identifier);

                            _newtworkManager.reportEvent("assignment", "viewed", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The handler is chosen by assignment type and starts the matching screen
                        // itself; this activity only reports the event and sets the transition.
                        EPIntentExtrasBuilder intentExtrasBuilder = EPIntentExtrasBuilder.getDefaultBuilder();
                        EPOnClickHandler handler = EPOnClickHandlerBuilder.build(getApplicationContext(),
                                assignment.type, intentExtrasBuilder,
                                EPApplication.dbHelper());

                        handler.startAssignmentActivityOnActivity(EPAssignmentListActivity.this, view, assignment, _sectionId);

                        overridePendingTransition(
                                R.anim.animation_enter_fromright,
                                R.anim.animation_leave_toleft);
                    }
                });

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back button counts taps in a global counter: on the fourth tap the counter
                // is reset and TabEmpowerActivity opens at index 3, for example 3 becomes 4 and
                // then 0. Other taps just close this screen.
                AppConstants.tabClickCount++;
                if (AppConstants.tabClickCount == 4) {
                    AppConstants.tabClickCount = 0;
                    AppConstants.currentLocation = 0;
                    Intent intent = new Intent(AppConstants.context, TabEmpowerActivity.class);

                    intent.putExtra("index", 3);
                    startActivity(intent);
                    finish();

                } else {
                    Intent homeIntent = new Intent(AppConstants.context, EPCourseListActivity.class);
                    homeIntent.putExtra("index", 3);

                    AppConstants.currentLocation = 0;
                    // Closing returns to the previous screen with the slide-from-left transition
                    // used by onBackPressed.
                    finish();
                    overridePendingTransition(
                            R.anim.animation_enter_fromleft,
                            R.anim.animation_leave_toright);
                }
            }
        });

        // Setup the Show My Class button
        ImageView showMyClassButton;

        // Large screens and phones use different button ids; the shared tap handler checks screen
        // size again to pick a popup or a separate activity.
        if (EPHelper.deviceHasLargeScreen()) {
            showMyClassButton = (ImageView) findViewById(R.id.button_showMyClass);
        } else {
            showMyClassButton = (ImageView) findViewById(R.id.button_showMyClass_phone);
        }

        showMyClassButton.setVisibility(View.VISIBLE);
        showMyClassButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMyClassButtonTapped();
            }

        });

        _moduleUnlockViewLayout = (RelativeLayout)findViewById(R.id.module_unlock_view);
        _unlockDateTV = (TextView)findViewById(R.id.unlock_date);

        Button unlockButton = (Button)findViewById(R.id.unlock_button);
        // The button does nothing until a module is selected; otherwise it asks for confirmation
        // before unlockModule posts to the server.
        unlockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_currentModule != null) {
                    confirmModuleUnlock();
                }
            }

        });

        // At this point no module has been loaded and _currentModule is null, so the banner
        // collapses to height 0; loadListData calls this again once a module is chosen.
        setModuleUnlockView();

        _showMyClassIsShown = false;

        // Restores whether the Show My Class popup was open when the previous instance saved its
        // state.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(SHOWMYCLASSKEY)) {
                _showMyClassIsShown = true;
            }
        }

        _connectivityReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                refreshListViewIfNetworkStateChanged();
            }
        };

        // The baseline network state is taken now, so the first refresh happens only after a real
        // change.
        _connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        _previousNetworkState = EPNetworkUtility.networkAvailable();
    }

    public void onPause() {
        super.onPause();

        // Matches the registration in onResume; the receiver is not left registered while the
        // activity is paused.
        unregisterReceiver(_connectivityReceiver);
    }

    public void onResume() {
        super.onResume();

        // On first appearance, show the Show My Class popup if
        // 1. it was showing before the activity was recreated, or
        // 2. it has never been shown before, or
        // 3. the class has unread notifications.
        boolean hasShownShowMyClass = EPUserDefaults.getBoolean(HAS_SHOWN_SHOW_MY_CLASS);

        // Created here so that classHasUnreadNotifications can be asked before the user opens the
        // popup.
        if (showMyClass == null) {
            showMyClass = new EPShowMyClass(this);
            showMyClass.specifySection(_currentSection);
        }

        if (!_viewHasAppearedOnce) {
            if (_showMyClassIsShown || (hasShownShowMyClass == false) || showMyClass.classHasUnreadNotifications()) {
                // The popup opens 500 ms later on the main thread's looper instead of during
                // onResume.
                Handler h = new Handler();
                h.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        showMyClassButtonTapped();
                    }

                }, 500);

                // Persisting the flag makes the "never shown" condition true on one visit only,
                // across launches.
                if (hasShownShowMyClass == false) {
                    EPUserDefaults.setBoolean(HAS_SHOWN_SHOW_MY_CLASS, true);
                }
            }
        }

        // Later resumes, for example returning from an assignment, skip the automatic popup.
        _viewHasAppearedOnce = true;

        // Registers and then checks at once, so a change made while paused still refreshes the
        // list.
        registerReceiver(_connectivityReceiver, _connectivityFilter);
        refreshListViewIfNetworkStateChanged();
    }

    private void refreshListViewIfNetworkStateChanged() {
        // Rows are redrawn only on a change in availability; the new state is then stored as the
        // next baseline.
        if (_previousNetworkState != EPNetworkUtility.networkAvailable()) {
            if (_assignmentListAdapter != null) {
                _assignmentListAdapter.notifyDataSetChanged();
            }

            _previousNetworkState = EPNetworkUtility.networkAvailable();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including return from an assignment screen, so read flags changed
        // elsewhere show up in the list.
        syncAllAssignmentsReadStatusFromServerForSection(_currentSection);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The popup belongs to this instance's window, so it is closed here; the saved flag lets
        // onCreate and onResume reopen it after the activity is rebuilt.
        if (_showMyClassPopupWindow != null) {
            if (_showMyClassPopupWindow.isShowing()) {
                savedInstanceState.putBoolean(SHOWMYCLASSKEY, true);

                _showMyClassPopupWindow.dismiss();
                _showMyClassPopupWindow = null;
            }
            else {
                savedInstanceState.putBoolean(SHOWMYCLASSKEY, false);
            }
        }
        else {
            savedInstanceState.putBoolean(SHOWMYCLASSKEY, false);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    //----------------------------------------------------------------------------------------------
    // EPTitleBarActivity overrides
    //----------------------------------------------------------------------------------------------

    @Override
    protected int getContentView() {
        // Layout for this screen; onCreate finds its views right after super.onCreate.
        return R.layout.activity_assignments;
    }

    @Override
    protected int getBackgroundResourceId() {
        return R.drawable.courses_bg_color;
    }

    @Override
    protected String getTitleText() {
        return "Assignments";
    }

    @Override
    protected String getBackButtonText() {
        return "Courses";
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen with the reverse slide; unlike the on-screen back button, it does not
        // touch tabClickCount.
        finish();

        overridePendingTransition(R.anim.animation_enter_fromleft,
                R.anim.animation_leave_toright);
    }

    //----------------------------------------------------------------------------------------------
    // Helper Methods
    //----------------------------------------------------------------------------------------------

    private void showMyClassButtonTapped() {
        // Large screens get a popup anchored under the button; phones open
        // EPShowMyClassClassmatesPhone with the section id as a string extra.
        if (EPHelper.deviceHasLargeScreen()) {
            if (showMyClass == null) {
                showMyClass = new EPShowMyClass(this);

                showMyClass.specifySection(_currentSection);
            }

            // get the display metrics
            DisplayMetrics metrics = getDisplayMetrics();

            // configure the view
            LinearLayout showMyClassView = (LinearLayout)((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.show_my_class, null, false);
            showMyClass.configureShowMyClassView(showMyClassView);

            // determine popup width, at most 640dp
            int width = _assignmentListView.getWidth();
            // Width follows the assignment list but is capped at 640dp; at density 2.0 a 1500 px
            // list gives 1280 px, while a 1000 px list stays 1000 px. Height is 400dp, so 800 px
            // at that density.
            if (width >= (int)(metrics.density * 640.0F)) {
                width = (int)(metrics.density * 640.0F);
            }

            // instrumentation
            EPNetworkUtility networkUtility = new EPNetworkUtility();
            networkUtility.reportEvent("myclass", "viewed", null);

            // create popup window with calculated width and 400dp height
            PopupWindow popupWindow = new PopupWindow(showMyClassView, width, (int)(400.0F * metrics.density), true);

            // Closes the popup window when touch outside
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);

            // Always anchored to the large-screen button id, which matches the only branch that
            // builds the popup.
            popupWindow.showAsDropDown(findViewById(R.id.button_showMyClass));

            // Kept so that onSaveInstanceState can tell whether the popup is showing and close it.
            _showMyClassPopupWindow = popupWindow;
        } else {
            Intent intent = new Intent(AppConstants.context, EPShowMyClassClassmatesPhone.class);
            intent.putExtra("sectionId", Integer.toString(_currentSection.identifier));
            startActivity(intent);
        }
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        return metrics;
    }

    private void refreshCourseListRow(EPAssignment assignment) {
        // Only visible rows are rebound: the child index is the list position minus the first
        // visible one, so with rows 10 to 15 on screen, a match at position 12 rebinds child 2.
        // Rows off screen pick up the new data when they next bind.
        int start = _assignmentListView.getFirstVisiblePosition();
        int end = _assignmentListView.getLastVisiblePosition();

        for (int i = start; i <= end; i++) {
            if (assignment.identifier.equals(_currentAssignments.get(i).identifier)) {
                View view = _assignmentListView.getChildAt(i - start);
                // Calling getView with the existing child view makes the adapter refill that row
                // in place instead of redrawing the whole list.
                _assignmentListAdapter.getView(i, view, _assignmentListView);
                break;
            }
        }
    }

    /**
     * Opens the screen for one assignment by its type, after marking it read on the server and
     * publishing its type, title, offline flag and archive key file in AppConstants. Matching is
     * case-insensitive, and unknown types open EPReadVisitActivity.
     */
    private static void startAssignmentActivityOnAssignment(EPAssignment assignment,
                                                            Activity activity,
                                                            View anchor,
                                                            String sectionId) {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        Integer assignmentID = assignment.identifier;
        Intent assignmentDetail = new Intent(AppConstants.context, EPWriteActivity.class);
        assignmentDetail.putExtra("assignmentid", assignmentID);

        // The weekly fields are cleared and then overwritten; weeklyOffline becomes the text
        // "true" or "false".
        AppConstants.weeklyModuleType = "";
        AppConstants.weeklyModuleTitle = "";
        AppConstants.weeklyOffline = "";
        AppConstants.weeklyArchivekeyFile = "";
        AppConstants.weeklyModuleType = assignment.type;
        AppConstants.weeklyModuleTitle = assignment.title;
        AppConstants.weeklyOffline = "" + assignment.offline;
        AppConstants.weeklyArchivekeyFile = assignment.archiveKeyFile;

        // The section id is published globally alongside the assignment fields.
        AppConstants.sectionId = sectionId;

        assignment.saveReadStatusToServer(true);

        if (AppConstants.weeklyModuleType.equalsIgnoreCase("watch")) {
            Intent video = new Intent(AppConstants.context, EPWatchActivity.class);
            video.putExtra("assignmentid", assignmentID);
            activity.startActivity(video);
        } else if (AppConstants.weeklyModuleType.equalsIgnoreCase("listen")) {
            Intent audio = new Intent(AppConstants.context, EPListenActivity.class);
            audio.putExtra("assignmentid", assignmentID);
            activity.startActivity(audio);
        } else if (AppConstants.weeklyModuleType.equalsIgnoreCase("discussion")) {
            Intent discussion = new Intent(AppConstants.context, EPDiscussionActivity.class);
            discussion.putExtra("assignmentid", assignmentID);
            activity.startActivity(discussion);
        } else if (AppConstants.weeklyModuleType.equalsIgnoreCase("blog")) {
            Intent blogList = new Intent(AppConstants.context, EPBlogListActivity.class);
            blogList.putExtra("assignmentid", assignmentID);
            activity.startActivity(blogList);
        } else if (AppConstants.weeklyModuleType.equalsIgnoreCase("quiz")) {
            if (assignment != null) {
                // The quiz is found through the assignment's contentID; if it is not yet in the
                // database, a toast asks the user to wait for the sync.
                EPQuiz quiz = dbHelper.getQuizForIdentifier(String.valueOf(assignment.contentID));

                if (quiz != null) {
                    String loginUserId = Utilities.getObjFrmShared("personID");
                    // Answers are stored in the preference file named after EPQuizActivity under
                    // "uid-<person id>-quiz-<quiz id>-attempt-<n>-answer"; no saved first-attempt
                    // answer means the quiz has not been taken, so it opens for answering.
                    String key = "uid-" + loginUserId + "-quiz-" + quiz.identifier + "-attempt-1-answer";
                    SharedPreferences sharedPref = activity.getSharedPreferences(EPQuizActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                    String quizAnswer = sharedPref.getString(key, null);
                    // Static copies let the popup listener reach the quiz, assignment and activity
                    // after this method returns.
                    _quizAnswer = quizAnswer;
                    _quiz = quiz;
                    _assignment = assignment;
                    _activity = activity;

                    if (quizAnswer == null || quizAnswer.trim().length() == 0) {
                        Intent quizIntent = new Intent(AppConstants.context, EPQuizActivity.class);
                        quizIntent.putExtra("assignmentid", assignmentID);
                        activity.startActivity(quizIntent);
                    } else if (quiz.allowed_attempts > 1 && quiz.last_attempt_number > 0) {
                        PopupMenu popup = new PopupMenu(activity, anchor);
                        int MENU_GROUP_ID = 1;
                        int itemID = 1;

                        popup.getMenu().add(MENU_GROUP_ID, itemID - 1, 0, "Retake the Quiz");

                        for (int i = 0; i < quiz.last_attempt_number; i++) {
                            popup.getMenu().add(MENU_GROUP_ID, itemID++, 0, "View Quiz Result #" + (i + 1));
                        }

                        popup.getMenu().add(MENU_GROUP_ID, itemID, 0, "Cancel");

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Items are told apart by title; for result items the id is the
                                // attempt number used in the answer key.
                                if (item.getTitle().equals("Retake the Quiz")) {
                                    Intent quizIntent = new Intent(AppConstants.context, EPQuizActivity.class);
                                    quizIntent.putExtra("assignmentid", _assignment.identifier);
                                    _activity.startActivity(quizIntent);
                                } else if (!item.getTitle().equals("Cancel")) {
                                    Intent quizIntent = new Intent(AppConstants.context, EPQuizResultActivity.class);
                                    String loginUserId = Utilities.getObjFrmShared("personID");
                                    // The attempt number comes from the item id, so "View Quiz
                                    // Result #2" reads the attempt-2 answer.
                                    String key = "uid-" + loginUserId + "-quiz-" + _quiz.identifier + "-attempt-" + item.getItemId() + "-answer";
                                    SharedPreferences sharedPref = _activity.getSharedPreferences(EPQuizActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                                    String quizAnswer = sharedPref.getString(key, null);
                                    _quizAnswer = quizAnswer;
                                    quizIntent.putExtra("quizAnswer", _quizAnswer);
                                    quizIntent.putExtra("quizTitle", _quiz.title);
                                    quizIntent.putExtra("assignmentid", String.valueOf(_assignment.identifier));
                                    _activity.startActivity(quizIntent);
                                }

                                return true;
                            }
                        });

                        popup.show();
                    } else {
                        // A single allowed attempt, or none recorded, goes straight to the result
                        // of the first attempt, using the answer read above.
                        Intent quizIntent = new Intent(AppConstants.context, EPQuizResultActivity.class);
                        quizIntent.putExtra("quizAnswer", _quizAnswer);
                        quizIntent.putExtra("quizTitle", quiz.title);
                        quizIntent.putExtra("assignmentid", String.valueOf(assignment.identifier));
                        activity.startActivity(quizIntent);
                    }
                }
                else {
                    Toast toast = Toast.makeText(activity, "Please wait for the data sync to complete.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else if (AppConstants.weeklyModuleType.equalsIgnoreCase("write")) {
            if (assignment != null) {
                // With peer review, a student goes to peer review once their submission is in and
                // to the writing screen before that. An instructor whose section role is "student"
                // follows the same rule; other instructors and observers go straight to peer
                // review. A user matching none of these cases opens no screen.
                if (assignment.requirePeerReview()) {
                    String loginUserId = Utilities.getObjFrmShared("personID");
                    EPPerson loginUser = dbHelper.getPersonForIdentifier(loginUserId);

                    if (loginUser.getPersonType() == EPPerson.EPPersonType.EPPersonTypeStudent) {
                        if (assignment.peerReviewAssignmentSubmitted()) {
                            Intent peerReviewIntent = new Intent(AppConstants.context,
                                    EPPeerReviewActivity.class);
                            peerReviewIntent.putExtra("assignmentid",
                                    assignmentID);
                            activity.startActivity(peerReviewIntent);
                        } else {
                            activity.startActivity(assignmentDetail);
                        }
                    }
                    else if (loginUser.getPersonType() == EPPerson.EPPersonType.EPPersonTypeInstructor) {
                        // The section role comes from the section row, so an instructor can still
                        // act as a student in one section.
                        String loginUserRole = dbHelper.getSectionForIdentifier(Integer.parseInt(sectionId)).sectionRole;

                        if (loginUserRole.equalsIgnoreCase("student")) {
                            if (assignment.peerReviewAssignmentSubmitted()) {
                                Intent peerReviewIntent = new Intent(AppConstants.context,
                                        EPPeerReviewActivity.class);
                                peerReviewIntent.putExtra("assignmentid",
                                        assignmentID);
                                activity.startActivity(peerReviewIntent);
                            } else {
                                activity.startActivity(assignmentDetail);
                            }

                        } else {
                            Intent peerReviewIntent = new Intent(AppConstants.context,
                                    EPPeerReviewActivity.class);
                            peerReviewIntent.putExtra("assignmentid",
                                    assignmentID);
                            activity.startActivity(peerReviewIntent);
                        }
                    }
                    else if (loginUser.role.equalsIgnoreCase("Observer")) {
                        Intent peerReviewIntent = new Intent(AppConstants.context,
                                EPPeerReviewActivity.class);
                        peerReviewIntent.putExtra("assignmentid",
                                assignmentID);
                        activity.startActivity(peerReviewIntent);
                    }
                }
                else if (!assignment.allowsTextEntry){
                    Intent intent = new Intent(AppConstants.context, EPReadVisitActivity.class);
                    intent.putExtra("assignmentid", assignmentID);
                    activity.startActivity(intent);
                }
                else {
                    activity.startActivity(assignmentDetail);
                }
            }
        } else if (AppConstants.weeklyModuleType.equalsIgnoreCase("group")) {
            // Group assignments share the writing screen.
            Intent group = new Intent(AppConstants.context, EPWriteActivity.class);
            group.putExtra("assignmentid", assignmentID);
            activity.startActivity(group);
        } else {
            Intent attachment = new Intent(AppConstants.context, EPReadVisitActivity.class);
            attachment.putExtra("assignmentid", assignmentID);
            activity.startActivity(attachment);
        }
    }

    protected void setModuleUnlockView(){
        // Only a locked current module shows the banner; the label and height depend on screen
        // size, 30dp on large screens and 50dp on phones, converted with the system display
        // metrics.
        if (_currentModule != null && _currentModule.isLocked()){
            String unlockString = "";

            int heightInDP;
            if (EPHelper.deviceHasLargeScreen()) {
                unlockString = "THIS MODULE IS LOCKED UNTIL: ";
                heightInDP = 30;
            }
            else {
                unlockString = "LOCKED UNTIL: ";
                heightInDP = 50;
            }

            int moduleUnlockViewHeightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    heightInDP, Resources.getSystem().getDisplayMetrics());

            _moduleUnlockViewLayout.getLayoutParams().height = moduleUnlockViewHeightpx;

            // The unlock time is shown as hour, minutes, AM or PM, then month/day/year, after the
            // label.
            String dateFormartString = "h:mm a M/d/yyyy";
            String duedateToString = DateFormat.format(dateFormartString, _currentModule.unlockAt).toString();
            _unlockDateTV.setText(unlockString + duedateToString);
        }
        else {
            // Height 0 hides the banner when there is no module or it is unlocked.
            _moduleUnlockViewLayout.getLayoutParams().height = 0;
        }
    }

    protected void prepareMenuItems() {
        // Instructors and TAs also see locked modules, each marked "LOCK"; other users see only
        // the modules orderedModules returns, with cache state as the icon.
        if (isLoginUserFacultyForThisSection()) {
            _currentModules = _currentSection.orderedModulesIncludingLocked();
        }
        else {
            _currentModules = _currentSection.orderedModules();
        }

        _menuTitleList = new ArrayList<String>();
        _menuIconList = new ArrayList<String>();
        _menuTitleList.add("Announcements");
        _menuIconList.add("NO");
        _menuTitleList.add("Syllabus");
        _menuIconList.add("NO");

        // Modules outside the offline cache range are never marked as cached.
        ArrayList<EPModule> modulesInCacheRange = EPOfflineCacheManager.modulesWithinCacheRangeForSection(_currentSection);

        boolean allIsCached;
        for (EPModule module : _currentModules) {

            if (isLoginUserFacultyForThisSection()) {
                if (module.isLocked()) {
                    _menuIconList.add("LOCK");
                }
                else {
                    _menuIconList.add("NO");
                }
            }
            else {
                // A module counts as cached only if every blog assignment has all post and comment
                // media cached, every offline assignment passes checkAssignmentExist, and at least
                // one non-blog assignment supports offline use.
                allIsCached = true;

                if (!modulesInCacheRange.contains(module)) {
                    allIsCached = false;
                }
                else {
                    Integer theNumberOfNotSupportOfflineAssignments = 0;
                    Integer theNumberOfBlogAssignments = 0;

                    List<EPAssignment> assignments = _dbHelper.getAssignmentsForModuleID(module.identifier, _currentSection);

                    for (EPAssignment assignment: assignments) {
                        if (assignment.type.equalsIgnoreCase("blog")){
                            theNumberOfBlogAssignments ++;

                            if (!checkMediaFileExistForBlogAssignment(assignment)) {
                                allIsCached = false;
                                break;
                            }
                        }else {
                            if (assignment.offline) {
                                if (!checkAssignmentExist(assignment)) {
                                    allIsCached = false;
                                    break;
                                }
                            } else {
                                theNumberOfNotSupportOfflineAssignments++;
                            }
                        }
                    }

                    // If the count of non-offline assignments equals the count of non-blog ones,
                    // nothing here works offline. For 1 blog and 2 non-offline assignments, 2
                    // equals 3 minus 1, so the icon is "NO"; an empty module gives 0 equal to 0,
                    // which is also "NO".
                    if (theNumberOfNotSupportOfflineAssignments == (assignments.size() - theNumberOfBlogAssignments)){
                        allIsCached = false;
                    }
                }

                if (allIsCached) {
                    _menuIconList.add("YES");
                }
                else {
                    _menuIconList.add("NO");
                }
            }

            // Titles are uppercased for the menu, which is why onCreate matches them with
            // equalsIgnoreCase.
            _menuTitleList.add(module.title.toUpperCase());
        }

        if (_menuAdapter == null) {
            _menuAdapter = new ModulesMenuAdapter(context, _menuTitleList,
                    _menuIconList);
            _menuListSpinner.setAdapter(_menuAdapter);
        } else {
            _menuAdapter.updateListView(_menuTitleList, _menuIconList);
        }
    }

    protected void loadListData(int selectedPosition) {
        // Expects a module position, 2 or more; for example, position 3 selects the second module.
        EPModule selectedModule = _currentModules.get(selectedPosition - 2);
        _currentModule = selectedModule;

        _currentAssignments = _dbHelper.getAssignmentsForModuleID(selectedModule.identifier, _currentSection);
        // The analytics flag given to the adapter comes from the same permission check that
        // decides whether the subscriptions below are opened.
        _assignmentListAdapter = new AssignmentListAdapter(this, _currentAssignments, permissionsHelper.canAccessSectionAnalytics(_currentSection.identifier));
        _assignmentListView.setVisibility(View.VISIBLE);

        AppConstants.listlength = _assignmentListView.getCount();
        _assignmentListView.setAdapter(_assignmentListAdapter);
        // Scrolls to the row last clicked, which AppConstants.listposition holds from the item
        // click handler.
        _assignmentListView.setSelection(AppConstants.listposition);

        setModuleUnlockView();

        // For each assignment, four analytics feeds are opened. Time and read-state totals update
        // the adapter and rebind the row on screen, while the detail lists are only stored in the
        // adapter for later use.
        if (permissionsHelper.canAccessSectionAnalytics(_currentSection.identifier)) {
            for (final EPAssignment assignment : _currentAssignments) {
                eecUtility.subscribeToAssignmentAverageTime(_currentSection.identifier, assignment.identifier, new EECUtility.TimeHandler() {
                    @Override
                    public void execute(double time) {
                        _assignmentListAdapter.setAverageTimeSpent(assignment.identifier, time);
                        refreshCourseListRow(assignment);
                    }
                });

                eecUtility.subscribeToAssignmentReadStateTotal(_currentSection.identifier, assignment.identifier, new EECUtility.ReadStateHandler() {
                    @Override
                    public void execute(EECReadState readState) {
                        _assignmentListAdapter.setReadStateTotal(assignment.identifier, readState);
                        refreshCourseListRow(assignment);
                    }
                });

                eecUtility.subscribeToAssignmentReadStateDetail(_currentSection.identifier, assignment.identifier, new EECUtility.DetailHandler() {
                    @Override
                    public void execute(List<EECDetail> details) {
                        _assignmentListAdapter.setReadStateDetails(assignment.identifier, details);
                    }
                });

                eecUtility.subscribeToAssignmentTimeSpentDetail(_currentSection.identifier, assignment.identifier, new EECUtility.DetailHandler() {
                    @Override
                    public void execute(List<EECDetail> details) {
                        _assignmentListAdapter.setTimeSpentDetails(assignment.identifier, details);
                    }
                });
            }
        }
    }

    /**
     * Reloads the data without touching the views; for Announcements or Syllabus (position 0 or 1)
     * nothing changes.
     */
    private void loadAssignmentsForModule(int selectedPosition) {
        if (selectedPosition >= 2) {
            EPModule selectedModule = _currentModules.get(selectedPosition - 2);
            _currentModule = selectedModule;

            _currentAssignments = _dbHelper.getAssignmentsForModuleID(selectedModule.identifier, _currentSection);
        }
    }

    private void refreshListView() {
        setModuleUnlockView();

        // The adapter may not exist yet when the read-status sync finishes before any module is
        // loaded; it is created then and updated in place afterwards.
        if (_assignmentListAdapter == null) {
            _assignmentListAdapter = new AssignmentListAdapter(this, _currentAssignments, permissionsHelper.canAccessSectionAnalytics(_currentSection.identifier));
            _assignmentListView.setAdapter(_assignmentListAdapter);
        } else {
            _assignmentListAdapter.updateListView(_currentAssignments);
        }
    }

    private boolean isLoginUserFacultyForThisSection() {
        // Faculty means listed as an instructor or a TA of the section, with ids compared
        // case-insensitively.
        List<EPPerson> instructors = _currentSection.getInstructors();
        for (EPPerson instructor : instructors) {
            if (instructor.identifier.equalsIgnoreCase(_loginUser.identifier)) {
                return true;
            }
        }

        List<EPPerson> tas = _currentSection.getTas();
        for (EPPerson ta : tas) {
            if (ta.identifier.equalsIgnoreCase(_loginUser.identifier)) {
                return true;
            }
        }

        return false;
    }

    public void syncAllAssignmentsReadStatusFromServerForSection(EPSection section) {
        // Expects a JSON object mapping assignment ids to booleans; error replies or non-object
        // replies are ignored.
        String url = AppConstants.getApiBaseUrl() + "/sections/" + section.identifier.toString() + "/assignments/readstatus";
        EPNetworkUtility networkUtility = new EPNetworkUtility();
        networkUtility.getUrl(url, new EPNetworkUtility.JSONHandler() {
            @Override
            public void handleJson(Object json, HttpResponse response, String error) {
                if ((error == null) && (json instanceof JSONObject)) {
                    JSONObject jsonObject = (JSONObject) json;

                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();

                        boolean isRead = false;
                        try {
                            // A value getBoolean cannot read stays false. For {"101": true, "102":
                            // "x"}, assignment 101 is marked read and 102 unread, and only rows
                            // whose flag changes are written.
                            isRead = jsonObject.getBoolean(key);
                        } catch (JSONException e) {
                        }

                        EPAssignment assignment = _dbHelper.getAssignmentForIdentifier(key);
                        if (assignment != null) {
                            if (assignment.read != isRead) {
                                assignment.read = isRead;

                                _dbHelper.updateAssignment(assignment);
                            }
                        }
                    }

                    // Uses the spinner position of the moment, so while Announcements or Syllabus
                    // is selected the current list is simply rebound.
                    loadAssignmentsForModule(_menuListSpinner.getSelectedItemPosition());
                    refreshListView();
                }
            }
        });
    }

    private void confirmModuleUnlock() {
        // Only the "OK" button, placed in the negative slot, calls unlockModule; "Cancel" in the
        // positive slot just dismisses.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Unlock Module");
        alertDialogBuilder.setMessage("Unlocking this module will make it visible to students. If you are not currently connected to the internet, the change will not take effect until you are connected.").setCancelable(false);

        alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
                unlockModule();
            }
        });

        alertDialogBuilder.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    private void unlockModule() {
        // The unlock is posted only when the network is available; otherwise the method returns
        // without changes.
        if (EPNetworkUtility.networkAvailable()) {
            try {
                String url = AppConstants.getApiBaseUrl() + "/sections/" + _currentSection.identifier.toString() + "/modules/" + _currentModule.identifier.toString() + "/unlock";
                EPNetworkUtility networkUtility = new EPNetworkUtility();
                networkUtility.postJson(null, url, new EPNetworkUtility.JSONHandler() {
                    @Override
                    public void handleJson(Object json, HttpResponse response, String error) {
                        if (error == null) {
                            // On success the unlock time is cleared and saved, then the menu icons
                            // and the banner are worked out again from the updated module.
                            _currentModule.unlockAt = null;
                            _dbHelper.updateModule(_currentModule);

                            prepareMenuItems();
                            setModuleUnlockView();
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // URL Fetching
    //----------------------------------------------------------------------------------------------

    public String getAnnouncements() {
        // Runs a blocking GET, so it must be called off the main thread, as
        // LoadWebPageASYNC.doInBackground does.
        String annouValue = null;

        String url = AppConstants.getApiBaseUrl() + "/sections/" + _sectionId + "/notices/";

        try {
            String responseBody = _newtworkManager
                    .getHttpConnectionGetMethod(url);

            JSONObject jObj = new JSONObject(responseBody);
            // getJSONArray throws when "announcements" is not an array, which makes the method
            // return null; otherwise getString returns the array as JSON text, for example
            // "[{\"a\":1}]".
            jObj.getJSONArray("announcements");
            annouValue = jObj.getString("announcements");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return annouValue;
    }

    /**
     * Asks for a new security token with the stored user email, the app key and the app id; a
     * non-empty token is stored globally and the announcements load starts again.
     */
    private class GetNewTokenAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String strResponse = null;
            final HashMap<String, String> tokenParameter = new HashMap<String, String>();
            tokenParameter.put("username",
                    Utilities.getObjFrmShared("userEmail"));
            tokenParameter.put("api_key",
                    AppConstants.getAppKey());
            tokenParameter.put("app_id", AppConstants.APP_ID);

            strResponse = _newtworkManager.getHttpConnection(
                    AppConstants.getApiBaseUrl() + AppConstants.URL_CREATE_TOKEN, tokenParameter);


            return strResponse;
        }

        @Override
        protected void onPostExecute(final String result) {

            try {

                JSONObject newTokenObject = new JSONObject(result);

                if (newTokenObject != null) {

                    String token = newTokenObject.optString("token");

                    // optString returns an empty string when "token" is absent, so a reply without
                    // a token ends the chain with nothing loaded.
                    if (!token.equals("")) {

                        EPNetworkUtility.setSecurityToken(token);

                        LoadWebPageASYNC task = new LoadWebPageASYNC();
                        task.execute();

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Handles link taps in the announcements WebView: links under this section's notices path stay
     * in the view, and other URLs open in an external app through ACTION_VIEW.
     */
    private class AnnouncementBrowser extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A substring match, so any URL that contains the notices path counts as internal,
            // wherever that path appears.
            if (url
                    .contains(AppConstants.getApiBaseUrl() + "/sections/" + _sectionId
                            + "/notices/")) {

                view.loadUrl(url);
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * Returns true only for an offline assignment whose content is stored locally: a discussion
     * row, a quiz row found by contentID, or otherwise the archive file. For id 42 that file is
     * "<dataDir>/Downloads/assignments42-dir/<archiveKeyFile>". A null or online-only assignment
     * gives false.
     */
    public boolean checkAssignmentExist(EPAssignment assignment){
        boolean retValue = false;

        if (assignment != null) {
            if (assignment.offline) {
                if (assignment.type.equalsIgnoreCase("discussion")) {
                    EPDBHelper dbHelper = EPApplication.dbHelper();
                    EPDiscussion discussion = dbHelper.getDiscussionForAssignment(assignment);
                    if (discussion != null) {
                        retValue = true;
                    }
                } else if (assignment.type.equalsIgnoreCase("quiz")) {
                    EPDBHelper dbHelper = EPApplication.dbHelper();
                    EPQuiz quiz = dbHelper.getQuizForIdentifier(String.valueOf(assignment.contentID));
                    if (quiz != null) {
                        retValue = true;
                    }
                } else {
                    String assignmentId = Integer.toString(assignment.identifier);
                    File cacheDir = new File(context.getApplicationInfo().dataDir + "/Downloads/assignments" + assignmentId + "-dir");
                    File cacheFile = new File(cacheDir, assignment.archiveKeyFile);
                    if (cacheFile != null && cacheFile.exists()) {
                        retValue = true;
                    }
                }
            }  else {
                retValue = false;
            }
        }

        return retValue;
    }

    public boolean checkMediaFileExistForBlogAssignment(EPAssignment assignment){
        // Starts true, so an assignment with no posts, or posts with no media, counts as cached.
        boolean retValue = true;

        ArrayList<EPBlogPost> blogPosts = assignment.getOrderedBlogPosts();

        if (blogPosts != null && blogPosts.size() > 0) {
            for (EPBlogPost post: blogPosts){
                ArrayList<EPMediaFile> mediaFiles = post.getOrderedMediaFiles();
                if (mediaFiles != null && mediaFiles.size() > 0) {
                    for (EPMediaFile mediaFile : mediaFiles) {
                        // Both the media file and its thumbnail must be cached; the first missing
                        // one ends the search through this post and its comments.
                        if (!mediaFile.cacheExists() || !mediaFile.cacheExistsForThumbnail()) {
                            retValue = false;
                            break;
                        }
                    }
                }

                if (retValue){
                    ArrayList<EPBlogComment> comments = post.getBlogCommentsWithOrder(true);
                    if (comments != null && comments.size() > 0){
                        for (EPBlogComment comment : comments){
                            ArrayList<EPMediaFile> commentMediaFiles = comment.getOrderedMediaFiles();
                            if (commentMediaFiles != null && commentMediaFiles.size() > 0) {
                                for (EPMediaFile mediaFile : commentMediaFiles) {
                                    if (!mediaFile.cacheExists() || !mediaFile.cacheExistsForThumbnail()) {
                                        retValue = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (!retValue){
                    break;
                }
            }
        }

        return retValue;
    }

    /**
     * Downloads the announcements and writes each one into the template as an addAnnouncement
     * call, with the progress bar showing while it works.
     */
    private class LoadWebPageASYNC extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            _progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            String announcementData = getAnnouncements();

            return announcementData;
        }

        @Override
        protected void onPostExecute(String result) {
            _progressbar.setVisibility(View.INVISIBLE);
            String finalUpdatedString = "";

            if (result != null) {

                try {
                    // For ["Hi", {"t":1}] the script becomes
                    // addAnnouncement("Hi");addAnnouncement({"t":1}); a parse failure returns
                    // early, leaving the blank page loaded before.
                    JSONArray announcements = new JSONArray(result);
                    for (int i = 0; i < announcements.length(); i++) {
                        String s  = toScriptLiteral(announcements.get(i));
                        finalUpdatedString += "addAnnouncement(" + s + ");";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The template must contain the exact text "placeHolder();". The generated calls
                // take its place, so they run where the template's script would have called it.
                // The asset base URL lets relative references in announcements.html resolve
                // against the app's assets.
                _assignmentListWebview.loadDataWithBaseURL("file:///android_asset/",
                        _strAnnouncementImage.replace("placeHolder();", finalUpdatedString), "text/html", "UTF-8", "");
                // The client is set after loading, so it handles links the user taps in the page.
                _assignmentListWebview.setWebViewClient(new AnnouncementBrowser());
            }
        }

        private String toScriptLiteral(Object value) {
            // Strings are quoted as JSON strings and other values use their JSON text, so each
            // item becomes a JavaScript literal. U+2028 and U+2029 are legal in JSON strings but
            // end lines in older JavaScript, so they are escaped.
            String literal = (value instanceof String)
                    ? JSONObject.quote((String) value)
                    : String.valueOf(value);
            return literal.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        }
    }

    //----------------------------------------------------------------------------------------------
    // ValidateAsyncTask
    //----------------------------------------------------------------------------------------------

    private class ValidateAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Checks the current token against the validate URL; a reply with an "error" key starts
         * the new-token task, any other parsed reply loads the announcements, and an unparsable
         * reply stops the chain.
         */
        String responceBody = "";

        @Override
        protected String doInBackground(String... params) {

            responceBody = _newtworkManager.getHttpConnectionGetMethod(_URL);

            return responceBody;
        }

        @Override
        protected void onPostExecute(final String result) {

            try {

                JSONObject object = new JSONObject(result);
                boolean hasError = object.has("error");

                if (hasError) {

                    _getNewToken = new GetNewTokenAsyncTask();
                    _getNewToken.execute(_URL);

                } else {

                    LoadWebPageASYNC task = new LoadWebPageASYNC();
                    task.execute();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
