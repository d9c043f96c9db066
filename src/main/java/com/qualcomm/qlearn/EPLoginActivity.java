/*
 * Runs the sign-in screen: the user picks a recently signed-in person or types an email, enters a
 * password, and a background task asks the authentication service to check them. On success the
 * screen either starts the data sync service and opens the main tab screen or, when the person's
 * program has not loaded successfully, opens the load progress screen, and it finishes itself in
 * both cases. The switchClick flag tracks the switch-user list, so any field focus or button tap
 * can close the list through hideSwitchUserList. onCreate must call initSchoolZone before onResume
 * runs, because onResume uses the device management factory to enable device admin or accept the
 * license, and acceptingLicense stops it from sending repeat requests. Password focus and IME back
 * work as a pair to lift and restore the form on large landscape screens.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrirel.edu.managementagent.EduServiceFactory;
import com.fenrirel.edu.managementagent.LicenseListner;
import com.qualcomm.qlearn.adapter.EPLoginUserListAdapter;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPDataSync;
import com.qualcomm.qlearn.helper.EPEditText;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.EPUserDefaults;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.service.AuthenticationService;
import com.qualcomm.qlearn.service.ResponseCode;
import com.qualcomm.qlearn.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements LicenseListner so that acceptLicense can pass this activity as the callback whose
 * accepted method ends the license flow. It also implements the IME back listener so the password
 * field can restore the layout when the soft keyboard is dismissed.
 */
public class EPLoginActivity extends Activity implements LicenseListner, EPEditText.EditTextImeBackListener {
    private static final String TAG = "EPLoginActivity";

    /**
     * Key in EPUserDefaults whose value is a JSON array of person identifier strings, read by
     * getRecentlyLoggedInUserList.
     */
    private static final String RECENTLY_LOGGED_IN_USERS = "recentlyLoggedInUsers";

    /**
     * Request code passed with the enable-admin intent in onResume.
     */
    private static final int ENABLE_ADMIN = 1;

    ImageView ivLogo;
    ImageView userImage;
    RelativeLayout userListLayout;
    EPEditText password;
    Button switchButton;
    TextView environmentText;
    Button transparentButton;

    TextView userNameText;
    EditText userName;
    InputMethodManager imm;
    /**
     * True while the switch-user list is hidden. The switch button shows the list when this is
     * true and then flips it, so false means the list is showing; hideSwitchUserList depends on
     * this meaning.
     */
    boolean switchClick = true;
    ProgressDialog dialogBox;
    /**
     * False means the next tap on the show button switches the field to plain text; true means it
     * switches back to masked text.
     */
    boolean showPassword = false;
    int listPosition;
    /**
     * Counts taps on the hidden button and is reset on the seventh tap, so every seventh tap shows
     * the environment label again.
     */
    int clickCount = 0;
    /**
     * Person identifier read from shared storage in onCreate; the empty string and the text "null"
     * both mean no earlier sign-in.
     */
    String personIdentifier = "";

    /**
     * Persons built from the stored identifier list. The same list backs the adapter and the item
     * clicks, so list positions map one-to-one onto this list.
     */
    List<EPPerson> recentlyLoggedInUsers;

    /**
     * Amount in pixels taken off the form's top margin while the password field has focus on large
     * landscape screens.
     */
    private static final int MARGIN_TOP = 160;
    /**
     * True while the margin is reduced, so the subtraction and the addition are never applied
     * twice in a row.
     */
    private boolean formLifted = false;
    RelativeLayout relativeOuterLayout;
    LinearLayout linearContaionerLayout;

    AuthenticationService authService;
    EduServiceFactory eduServiceFactory;
    /**
     * Set while a license acceptance request is pending so that onResume does not start another
     * one; cleared in accepted.
     */
    boolean acceptingLicense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Keeps the soft keyboard hidden when the screen opens; it appears only when a field is
        // focused or the new-user button asks for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        userImage = (ImageView) findViewById(R.id.user_imageView);
        userListLayout = (RelativeLayout) findViewById(R.id.relative_Layout_userList);
        transparentButton = (Button) findViewById(R.id.transparentButton);
        environmentText = (TextView)findViewById(R.id.environment_textView);
        userName = (EditText) findViewById(R.id.username_edit);
        userNameText = (TextView) findViewById(R.id.username_text);
        password = (EPEditText) findViewById(R.id.password_edit);
        ivLogo = (ImageView)findViewById(R.id.logo);
        linearContaionerLayout = (LinearLayout)findViewById(R.id.linear_containerLayout);
        relativeOuterLayout = (RelativeLayout)findViewById(R.id.relative_outer);

        switchButton = (Button) findViewById(R.id.switch_button); // Switch user button

        // The environment label starts hidden; the hidden-tap counter below reveals it.
        environmentText.setVisibility(View.INVISIBLE);

        // Seven taps on the hidden button reveal the service environment selector
        transparentButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // Taps 1 to 6 only count. On tap 7 the label shows and the count restarts, so tap
                // 14 shows it again after a menu selection has hidden it.
                if (clickCount == 7) {
                    environmentText.setVisibility(View.VISIBLE);
                    clickCount = 0;
                }
            }
        });

        environmentText.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEnvironmentPopUp();
            }
        });

        // Press Username Edit text, Switch User button should load Off
        userName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    hideSwitchUserList();
            }
        });

        // Registers this activity so that onImeBack can undo the layout change made when the
        // password field gains focus.
        password.setOnEditTextImeBackListener(this);

        password.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    hideSwitchUserList();

                // In landscape on large screens this lifts the form by MARGIN_TOP; on xlarge
                // screens it pins the outer layout to the top. onImeBack undoes both, so the two
                // must stay paired. For example, a top margin of 200 becomes 40 here and goes back
                // to 200 on IME back. A second focus without an IME back in between leaves it at
                // 40.
                if (hasFocus) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (EPHelper.screenSize() == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) linearContaionerLayout.getLayoutParams();
                            if (!formLifted) {
                                lp.topMargin = lp.topMargin - MARGIN_TOP;
                                formLifted = true;
                            }
                        } else if (EPHelper.screenSize() == Configuration.SCREENLAYOUT_SIZE_XLARGE){
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relativeOuterLayout.getLayoutParams();
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            relativeOuterLayout.setLayoutParams(params);
                        }
                    }
                }
            }
        });

        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press of Enter or the D-pad center starts one
                // login. Returning true consumes the key so it is not also typed into the field;
                // other keys return false and reach the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            loginActionEvent();
                            return true;

                        default:
                            break;
                    }
                }

                return false;
            }
        });

        ListView userListView = (ListView) findViewById(R.id.user_list);

        // Loaded once at creation; nothing in this screen reloads the list while it is open.
        recentlyLoggedInUsers = getRecentlyLoggedInUserList();
        EPLoginUserListAdapter listAdapter = new EPLoginUserListAdapter(this, recentlyLoggedInUsers);
        userListView.setAdapter(listAdapter);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                // Closes the list first, which also flips switchClick back to true.
                hideSwitchUserList();

                EPPerson person = recentlyLoggedInUsers.get(position);
                // Shows the name as a read-only label and puts the email into the hidden text
                // field, because loginActionEvent reads the username from that field.
                userNameText.setText(person.getFullName());
                userName.setVisibility(View.GONE);
                userNameText.setVisibility(View.VISIBLE);
                userName.setText(person.email);

                person.loadAvatarImageOnImageView(userImage);
                listPosition = position;
            }
        });

        // Forget Password? Functionality

        TextView forgotTextView = (TextView) findViewById(R.id.forgotPass_textView);
        forgotTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password reset page in whichever app handles web links.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri
                        .parse("https://portal.example/forgot-password"));
                startActivity(i);
            }
        });

        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // Restores full opacity after the touch listener dimmed the button to 100 of 255.
                switchButton.getBackground().setAlpha(255);
                // When switchClick is true the list is shown, otherwise it is hidden; flipping the
                // flag afterwards makes each tap alternate.
                userListLayout.setVisibility(switchClick ? View.VISIBLE : View.INVISIBLE);
                switchClick = !switchClick;
            }
        });

        switchButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the button on any touch event and returns false, so the click listener
                // still runs.
                switchButton.getBackground().setAlpha(100);
                return false;
            }
        });

        final Button passwordButton = (Button) findViewById(R.id.show_button);
        passwordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSwitchUserList();

                passwordButton.getBackground().setAlpha(255);
                // Toggling between the password and hide-returns transformations masks or reveals
                // the text, and the label names the next action.
                if (showPassword) {
                    showPassword = false;
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordButton.setText("SHOW PASSWORD");

                } else {
                    showPassword = true;
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordButton.setText("HIDE PASSWORD");
                }
            }
        });

        passwordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordButton.getBackground().setAlpha(100);
                return false;
            }
        });

        final Button loginButton = (Button) findViewById(R.id.start_button);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSwitchUserList();
                loginButton.getBackground().setAlpha(255);
                loginActionEvent();
            }
        });

        loginButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                loginButton.getBackground().setAlpha(100);
                return false;
            }
        });

        final Button newUserButton = (Button) findViewById(R.id.newUser_button);
        newUserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSwitchUserList();

                // Clears the chosen person so a new email can be typed into the visible field,
                // resets the avatar and password, and opens the keyboard on the email field. Flag
                // value 1 is InputMethodManager.SHOW_IMPLICIT.
                userName.setVisibility(View.VISIBLE);
                userName.setText("");
                userNameText.setVisibility(View.GONE);
                userImage.setImageResource(R.drawable.default_avatar);
                password.setText("");

                userName.requestFocus();
                imm.showSoftInput(userName, 1);
            }
        });

        // Prefills the form with the person stored as the last login, but only when the stored
        // identifier is neither empty nor the text "null" and the database still returns a login
        // user.
        personIdentifier = Utilities.getObjFrmShared("personID");
        if (!personIdentifier.equals("") && !personIdentifier.equals("null") && !personIdentifier.equals(null)) {
            EPDBHelper dbHelper = EPApplication.dbHelper();
            EPPerson loginUser = dbHelper.getLoginUser();

            if (loginUser != null) {
                userNameText.setText(loginUser.getFullName());
                userName.setVisibility(View.GONE);
                userNameText.setVisibility(View.VISIBLE);
                userName.setText(loginUser.email);

                loginUser.loadAvatarImageOnImageView(userImage);
            }
        }

        // Must run here, because onResume and the login task both use the two fields it sets, and
        // onResume always follows onCreate.
        initSchoolZone();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On managed devices this checks the license state on every resume. When the license is
        // neither accepted nor being accepted, it waits one second, then asks to enable device
        // admin if admin is off, and otherwise starts license acceptance. After admin becomes
        // active, a later resume reaches acceptLicense.
        if (eduServiceFactory.isSchoolZoneDevice()) {
            boolean isKnoxLicenseAccepted = eduServiceFactory.getUserManager().isKnoxLicenseAccepted();
            if (!isKnoxLicenseAccepted && !acceptingLicense) {
                SystemClock.sleep(1000);
                if (!eduServiceFactory.getAdminManager().isAdminActive()) {
                    startActivityForResult(eduServiceFactory.getAdminManager().enableAdminIntent(), ENABLE_ADMIN);
                } else if (!isKnoxLicenseAccepted) {
                    acceptLicense();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the back key without calling super, so back does not close the sign-in screen.
        EPLog.v(TAG, "Back button is clicked and No action Should perform");
    }

    /**
     * Maps the stored JSON array of identifiers to persons in stored order. A missing key gives an
     * empty list, identifiers with no database row are skipped, and malformed JSON prints the
     * trace and also gives an empty list. For example, ["a","b","c"] where b has no row gives
     * persons a and c at adapter positions 0 and 1.
     */
    private List<EPPerson> getRecentlyLoggedInUserList() {
        String personIDListString = EPUserDefaults.getString(RECENTLY_LOGGED_IN_USERS);
        Log.i(TAG, "recently logged in users: " + personIDListString);

        List<EPPerson> personList;
        if (personIDListString == null) {
            personList = new ArrayList<>();
        } else {
            try {
                JSONArray personIDArray = new JSONArray(personIDListString);

                EPDBHelper dbHelper = EPApplication.dbHelper();
                personList = new ArrayList<>();
                for (int i = 0; i < personIDArray.length(); i++) {
                    String personID = personIDArray.getString(i);
                    EPPerson person = dbHelper.getPersonForIdentifier(personID);
                    if (person != null) {
                        personList.add(person);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                personList = new ArrayList<>();
            }
        }

        return personList;
    }


    /**
     * Shows the environment menu anchored to the environment label.
     */
    protected void createEnvironmentPopUp() {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(EPLoginActivity.this, environmentText);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.environment_menu, popup.getMenu());
        popup.show();

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Each of the three environment items stores its menu title under
                // serviceEnvironment, resets the network context so later requests pick up the new
                // environment, and hides the label. The ip item only hides the label.
                switch (item.getItemId()) {
                    case R.id.dev:
                    case R.id.stage:
                    case R.id.prod:
                        environmentText.setText("Service Env:  " + item.getTitle());
                        EPUserDefaults.setString("serviceEnvironment", item.getTitle().toString());
                        EPNetworkUtility.resetLocalContext();
                        environmentText.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.ip:
                        environmentText.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
    }

    /**
     * Starts a login only when both fields are non-empty and the network check passes; otherwise
     * it shows a non-cancelable dialog naming the failed condition. A new task is created on each
     * call because an AsyncTask instance can execute only once.
     */
    protected void loginActionEvent() {

        String userNameValue = userName.getText().toString();
        String passwordValue = password.getText().toString();

        if (userNameValue.length() > 0 && passwordValue.length() > 0) {
            if (Utilities.getNetworkStatus(this)) {
                AsyncTaskRunner runner = new AsyncTaskRunner();
                // The username and password become params[0] and params[1] in doInBackground.
                runner.execute(userNameValue, passwordValue);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EPLoginActivity.this);
                alertDialogBuilder.setTitle("You are not connected to internet");
                alertDialogBuilder
                        .setMessage("Please connect to the internet over Wifi or 4G to ensure you get full functionality in app")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EPLoginActivity.this);
            alertDialogBuilder.setTitle("Unable to Login");
            alertDialogBuilder
                    .setMessage("Please enter both user name and password")
                    .setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void handleUserHasAuthenticated() {
        /**
         * We should check if the logged in user has a successful load. If they do not, send them to the progress screen
         * so the load can be retried. If they do, then continue as normal.
         */
        boolean isUsersProgramLoaded = EPProfileManager.getHasUserLoadedProgramSuccessfully(Utilities.getObjFrmShared("personID"));
        // Reads the same personID key that onCreate reads. Both branches finish this activity.
        if (isUsersProgramLoaded) {
            // The sync service is started only when the program has loaded; in the other case the
            // progress screen takes over.
            startEPServices();

            // Continue to the main tab screen
            showTabEmpowerIntent();
        } else {
            launchLoginProgressActivity();
        }
    }

    private void showTabEmpowerIntent() {
        Intent TabEmpowerIntent = new Intent(EPLoginActivity.this, TabEmpowerActivity.class);
        TabEmpowerIntent.putExtra("index", 0);
        startActivity(TabEmpowerIntent);//TabEmpower Activity
        // finish removes the sign-in screen from the back stack, so pressing back on the next
        // screen does not return here.
        finish();
    }

    private void launchLoginProgressActivity() {
        Intent ProgressActivityIntent = new Intent(EPLoginActivity.this, EPLoginProgressActivity.class);
        startActivity(ProgressActivityIntent);//Progress Activity
        finish();
    }

    public void startEPServices() {

        EPLog.v(TAG, "startEPServices");
        startService(new Intent(this, EPDataSync.class));
    }

    /**
     * Shown for every response code other than OK and NETWORK_FAILURE.
     */
    public void callAlertMessage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EPLoginActivity.this);
        alertDialogBuilder.setTitle("Unable to Login");
        alertDialogBuilder
                .setMessage("Login failed due to incorrect username or password")
                .setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs authenticate off the UI thread while a non-cancelable progress dialog is shown, then
     * routes the stored response code to the next step.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, Void> {

        /**
         * String resource id of a message to show after a successful login; null means continue
         * without a dialog.
         */
        Integer loginMessage;
        ResponseCode authResponseCode;

        @Override
        protected Void doInBackground(String... params) {

            // The callback writes its outcome into loginMessage and authResponseCode, and
            // onPostExecute reads them on the UI thread after doInBackground returns.
            authService.authenticate(params[0], params[1], new ServiceCallback<Integer>() {
                @Override
                public void success(Integer messageId) {
                    loginMessage = messageId;
                    setResonseCode(ResponseCode.OK);
                }

                @Override
                public void failure(ResponseCode responseCode) {
                    setResonseCode(responseCode);
                }
            });

            return null;
        }

        private void setResonseCode(ResponseCode responseCode) {

            authResponseCode = responseCode;
        }

        @Override
        protected void onPreExecute() {
            // Kept in the activity field so onPostExecute can dismiss it. It cannot be cancelled,
            // which blocks taps while the request runs.
            dialogBox = new ProgressDialog(EPLoginActivity.this);
            dialogBox.setMessage("Signing in...");
            dialogBox.setCancelable(false);
            dialogBox.show();
            hideKeyboard();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed first, so any result dialog appears over the form rather than over the
            // progress dialog.
            if (dialogBox != null && dialogBox.isShowing()) {
                dialogBox.dismiss();
            }

            // OK goes on to handleUserHasAuthenticated, either directly or after the user taps OK
            // on the server message. NETWORK_FAILURE shows the same offline text as
            // loginActionEvent, and any other code shows the wrong-credentials dialog.
            switch (authResponseCode) {
                case OK:
                    hideKeyboard();
                    if (loginMessage != null) {
                        String message = EPLoginActivity.this.getResources().getString(loginMessage);
                        EPHelper.showDialogWithOneButton(EPLoginActivity.this, null, message, "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handleUserHasAuthenticated();
                                    }
                                });
                    } else {
                        handleUserHasAuthenticated();
                    }
                    break;
                case NETWORK_FAILURE:
                    String message = "Please connect to the internet over Wifi or 4G to ensure you get full functionality in app";
                    String title = "You are not connected to internet";
                    EPHelper.showDialogWithOneButton(EPLoginActivity.this, title, message, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    break;
                default:
                    callAlertMessage();
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }
    }

    /**
     * Fetches the shared device management factory and the authentication service from the
     * application.
     */
    private void initSchoolZone() {
        eduServiceFactory = EPApplication.eduServiceFactory();
        authService = EPApplication.authService();
    }

    private void acceptLicense() {
        // Sets the flag before sending the request, so a resume during the request does not start
        // a second one. The progress dialog stays up until accepted runs.
        acceptingLicense = true;
        EPHelper.showProgressDialog(this, "Loading...");
        eduServiceFactory.getUserManager().acceptLicense(this);
    }

    /**
     * Callback from the license request. It clears the pending flag and the dialog in either
     * outcome, and only acceptance adds a home screen shortcut for this package. A refusal leaves
     * the license unaccepted, so the next onResume asks again.
     */
    @Override
    public void accepted(boolean accepted) {
        acceptingLicense = false;
        EPHelper.dismissProgressDialog();
        if (accepted) {
            eduServiceFactory.getUserManager().createHomeScreenShortcut(this.getPackageName());
        }
    }

    @Override
    public void onImeBack(EPEditText ctrl, String text) {
        // Any non-portrait orientation counts here, which covers the landscape case that the focus
        // handler changed.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (EPHelper.screenSize() == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) linearContaionerLayout.getLayoutParams();
                // MARGIN_TOP is added back only if it was taken off, so a repeated IME back leaves
                // the margin unchanged. For example, 40 returns to 200 once, and a second back
                // keeps 200.
                if (formLifted) {
                    lp.topMargin = lp.topMargin + MARGIN_TOP;
                    formLifted = false;
                }

                // Clearing focus on large screens means the next tap on the field fires focus gain
                // again and lifts the form once more.
                password.clearFocus();
            } else if (EPHelper.screenSize() == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relativeOuterLayout.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeOuterLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Hides the keyboard from whichever view has focus; when no view has focus there is nothing to
     * hide.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Closes the list only when it is open (switchClick is false) by reusing the switch button's
     * click, which also hides the keyboard and flips switchClick. Calling it while the list is
     * closed does nothing.
     */
    private void hideSwitchUserList() {
        if (!switchClick)
            switchButton.performClick();
    }
}
