/*
 * Shows the message thread between the logged-in user and one counterpart, grouped into expandable
 * day sections, and lets the user post new messages. onCreate looks up the counterpart in the
 * local database by the id in the intent and builds groups from stored messages. It also requests
 * the counterpart's messages from the server; the reply is passed to EPMessage and the groups are
 * rebuilt from the database. talkingToServer is checked by both the fetch and the post, so only
 * one of them is in flight at a time. PostMessageTask sends a message, saves it locally under the
 * server-assigned id, and puts it at the top of the first group.
 */
package com.qualcomm.qlearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.EPMessageExpandableListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPMessage;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPMessageActivity extends EPTitleBarActivity {
    /**
     * Intent extra carrying the counterpart's person identifier; onCreate reads the looked-up
     * person's fields without a null check.
     */
    public static final String EXTRA_COUNTERPART = "com.qualcomm.qlearn.COUNTERPART";

    EPPerson counterpartPerson;
    EPMessageExpandableListAdapter expandableListAdapter;
    ExpandableListView listView;
    /**
     * True while a message fetch or post is in flight; loadMessages and sendMessage both skip
     * their request while it is set.
     */
    boolean talkingToServer;
    /**
     * Makes loadMessages build the local groups only on its first run.
     */
    boolean hasBeenLoaded;
    EPDBHelper dbHelper;
    /**
     * Parallel to messageGroups: label i heads group i, and label 0 is "TODAY".
     */
    List<String> dateLabels;
    List<List<EPMessage>> messageGroups;
    ProgressBar progressBar;
    EditText messageEditText;
    /**
     * Identifier of a message to reveal when the screen opens from a notification; when present it
     * replaces expanding the first group.
     */
    public static final String EXTRA_NOTIFICATION_REF_ID = "com.qualcomm.qlearn.extra_notification_ref_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button button = (Button) findViewById(R.id.back_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);
            }
        });

        Intent intent = getIntent();
        String personID = intent.getStringExtra(EXTRA_COUNTERPART);
        try {
            dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
        }

        catch (IOException e) {
            e.printStackTrace();
        }
        // Order matters: loadMessages needs dbHelper and counterpartPerson, and it runs before the
        // adapter exists, so the adapter gets the lists through setDataSets just below.
        counterpartPerson = dbHelper.getPersonForIdentifier(personID);
        TextView userNameLabel = (TextView) findViewById(R.id.user_name_label);
        userNameLabel.setText((counterpartPerson.firstName + " " + counterpartPerson.lastName).toUpperCase());

        loadMessages();

        listView = (ExpandableListView) findViewById(R.id.message_list_view);
        expandableListAdapter = new EPMessageExpandableListAdapter(this);
        expandableListAdapter.setDataSets(dateLabels, messageGroups);
        progressBar = (ProgressBar)findViewById(R.id.progressSpinner);

        listView.setAdapter(expandableListAdapter);
        // Group 0 is the TODAY group that updateWithLoginUser always creates first.
        if (!intent.hasExtra(EXTRA_NOTIFICATION_REF_ID)) {
            // Expand the first ones by default
            listView.expandGroup(0);
        }
        else {
            checkAndHandleNotificationTapped(intent);
        }

    }

    private void checkAndHandleNotificationTapped(Intent intent) {
        if (intent.hasExtra(EXTRA_NOTIFICATION_REF_ID)) {
            String refId = intent.getStringExtra(EXTRA_NOTIFICATION_REF_ID);
            // Scans the groups in order for a message whose identifier equals the ref id, expands
            // that group with animation, selects the child and stops at the first match; with no
            // match nothing is expanded.
            for (int i = 0; i < messageGroups.size(); i++) {
                for (int j = 0; j < messageGroups.get(i).size(); j++) {
                    EPMessage message = messageGroups.get(i).get(j);
                    String colByRefID = message.identifier;
                    if (colByRefID.equals(refId)) {
                        listView.expandGroup(i, true);
                        listView.setSelectedChild(i, j, true);
                        return;
                    }
                }
            }
        }

    }

    @Override
    public int getContentView() {
        return R.layout.activity_message;
    }

    @Override
    public int getBackgroundResourceId() {
        return R.drawable.groups_bg_color;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_activity_message);
    }
    @Override
    protected String getBackButtonText() {
        return "";
    }

    /**
     * Only Student, Instructor and TA counterparts are fetched; any other role, or a request
     * already in flight, leaves the lists untouched. Instructors use the instructors path and the
     * other roles the students path, so an instructor with identifier 42 gives a URL ending
     * "/instructors/42/messages".
     */
    private void loadMessages() {
        if (!talkingToServer && (counterpartPerson.role.equals("Student")
                || counterpartPerson.role.equals("Instructor")
                || counterpartPerson.role.equals("TA")) ) {
            if (!hasBeenLoaded) {
                hasBeenLoaded = true;
                updateWithLoginUser();
            }
            talkingToServer = true;
            String messageURL;
            if (counterpartPerson.role.equals("Instructor")) {
                messageURL = AppConstants.getApiBaseUrl() + "/instructors/"
                        + counterpartPerson.identifier + "/messages";
            } else {
                messageURL = AppConstants.getApiBaseUrl() + "/students/"
                        + counterpartPerson.identifier + "/messages";
            }
            EPNetworkUtility networkUtility = new EPNetworkUtility();
            networkUtility.getUrl(messageURL, new EPNetworkUtility.JSONHandler() {
                @Override
                public void handleJson(Object json, HttpResponse httpResponse, String error) {
                    // The flag is cleared before the cast so that later fetches and posts can
                    // proceed; a null array leaves the groups unchanged in
                    // didFinishLoadingMessages.
                    talkingToServer = false;
                    JSONArray jsonArray = (JSONArray) json;
                    didFinishLoadingMessages(jsonArray);
                }
            });
        }
    }

    /**
     * Rebuilds the day groups from the stored messages between the logged-in user and the
     * counterpart. It starts with an empty "TODAY" group dated now. Each message joins the current
     * group if it falls on the same calendar day as that group's date; otherwise it opens a new
     * group labelled "MMM dd". Messages created today, today, Mar 3, Mar 3 and Mar 1 give
     * TODAY(2), "Mar 03"(2) and "Mar 01"(1) in an English locale. A day that returns after another
     * day gets a second group.
     */
    private void updateWithLoginUser() {

        ArrayList<Date> dateGroups = new ArrayList<Date>();
        ArrayList<String> dateLabels = new ArrayList<String>();
        Date currentDate = new Date();
        dateGroups.add(currentDate);
        dateLabels.add("TODAY");

        ArrayList<EPMessage> currentMessages = new ArrayList<EPMessage>();
        ArrayList<List<EPMessage>> messageGroups = new ArrayList<List<EPMessage>>();
        messageGroups.add(currentMessages);

        EPPerson loginUser = dbHelper.getPersonForIdentifier(Utilities.getObjFrmShared("personID"));

        List<EPMessage> messages = dbHelper.messagesBetween(loginUser, counterpartPerson);
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
        for (EPMessage message : messages) {
            Date date = message.created;
            // The comparison uses the current group's date, which moves each time a new group
            // starts.
            if (areDatesOnSameDay(date, currentDate)) {
                currentMessages.add(message);

            }
            else {
                currentDate = date;
                dateGroups.add(currentDate);
                dateLabels.add(formatter.format(currentDate));
                currentMessages = new ArrayList<EPMessage>();
                currentMessages.add(message);
                messageGroups.add(currentMessages);
            }
        }

        this.dateLabels = dateLabels;
        this.messageGroups = messageGroups;
        // Null only on the first call from onCreate; later calls push the new lists into the
        // existing adapter.
        if(expandableListAdapter != null) {
            expandableListAdapter.setDataSets(this.dateLabels, this.messageGroups);
        }
    }

    /**
     * Compares year, month and day of month in the default time zone, so 23:30 and 00:30 the next
     * day count as different days.
     */
    private boolean areDatesOnSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    private void didFinishLoadingMessages(JSONArray messageArray) {
        if (messageArray != null) {
            for (int i = 0; i < messageArray.length(); i++) {
                try {
                    JSONObject messageObject = messageArray.getJSONObject(i);
                    // The groups are rebuilt from the database afterwards, not from these JSON
                    // objects.
                    EPMessage.messageWithJSONObject(messageObject);
                }
                catch (JSONException e) {
                    // Bad message, skip
                }
            }
            updateWithLoginUser();
        }
    }

    /**
     * Observers get an alert instead of a post. A post also needs a non-empty counterpart username
     * and no request in flight; otherwise it is dropped without notice. The edit text is kept so
     * onPreExecute can hide its keyboard.
     */
    public void sendMessage(String message, EditText messageEditText) {
        this.messageEditText = messageEditText;
        EPPerson loginUser = dbHelper.getPersonForIdentifier(Utilities.getObjFrmShared("personID"));
        if (loginUser.role.equals("Observer")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Observer Cannot Post").setMessage("Please behave yourself, Observer").setCancelable(false).setPositiveButton("Yes",null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        else {
            String receiverEmail = counterpartPerson.username;
            if (receiverEmail != null && receiverEmail.length() > 0 && !talkingToServer) {
                talkingToServer = true;
                String url = AppConstants.getApiBaseUrl() + "/messages";
                PostMessageTask task = new PostMessageTask();
                // The argument order of url, message and recipient matches the indices read in
                // doInBackground.
                task.execute(new String[] { url, message, receiverEmail });
            }
        }
    }

    /**
     * Non-static inner task, so it reads the activity's dbHelper, counterpartPerson, lists and
     * views directly.
     */
    private class PostMessageTask extends AsyncTask<String, Void, EPMessage> {
        @Override
        protected void onPreExecute() {
            // View updates must run on the UI thread
            progressBar.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        }

        @Override
        protected EPMessage doInBackground(String... args) {
            String url = args[0];
            String message = args[1];
            String receiverEmail = args[2];

            try {
                // The reply must be JSON containing "messageID"; that id becomes the local
                // message's identifier.
                JSONObject postJson = new JSONObject();
                postJson.put("message", message);
                postJson.put("recipient", receiverEmail);

                EPNetworkUtility newtworkManager = new EPNetworkUtility();
                String responseString = newtworkManager.getHttpConnectionPostMethod(url, postJson);
                JSONObject object2 = new JSONObject(responseString);
                try {
                    String messageID = object2.getString("messageID");
                    EPMessage newMessage = new EPMessage();
                    newMessage.identifier = messageID;
                    newMessage.message = message;
                    // The local record is stamped with the device's current time rather than a
                    // server time, so it falls into the TODAY group.
                    newMessage.created = new Date();
                    EPPerson loginUser = dbHelper.getPersonForIdentifier(Utilities.getObjFrmShared("personID"));
                    newMessage.senderPK = loginUser.primaryKey;
                    newMessage.receiverPK = counterpartPerson.primaryKey;
                    dbHelper.insertMessage(newMessage);
                    // Returns the row read back by identifier after the insert, not the object
                    // built above.
                    return dbHelper.getMessageForIdentifier(messageID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(EPMessage newMessage) {
            talkingToServer = false;
            if (newMessage != null) {
                // The new message goes first in the TODAY group. The cast relies on
                // updateWithLoginUser building each group as an ArrayList.
                ArrayList<EPMessage> messages = (ArrayList<EPMessage>)messageGroups.get(0);
                messages.add(0, newMessage);
                ExpandableListView listView = (ExpandableListView) findViewById(R.id.message_list_view);
                // A fresh adapter is set over the same lists, and group 0 is expanded again so the
                // new message shows.
                expandableListAdapter = new EPMessageExpandableListAdapter(EPMessageActivity.this);
                expandableListAdapter.setDataSets(dateLabels, messageGroups);
                listView.setAdapter(expandableListAdapter);
                listView.expandGroup(0);
            }
            progressBar.setVisibility(View.GONE);
        }
    }


}
