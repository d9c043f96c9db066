/*
 * Shows one study group: a grid of member avatars, one block per assignment listing each member's
 * roles, a discussions list fetched over the network, and a meeting link. onCreate reads the group
 * id from the intent, loads the group, its canvas group and members through EPDBHelper, and
 * inflates each section into the container in order. Role edits run through callbacks: a Change
 * tap records the target cell and group in fields, the editor dialog fills newRoles, and
 * UpdateRoleTask posts the joined roles, saves them locally and then rebuilds that cell.
 * Discussions are reloaded by LoadDiscussionsTask after the first build and after every
 * CreateDiscussionTask finishes.
 */
package com.qualcomm.qlearn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPDownloadImageTask;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPCanvasGroup;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPMeeting;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;
import com.qualcomm.qlearn.objectmodel.EPStudyGroupRole;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single study group; implementing DialogListener lets
 * EPStudyGroupRoleEditorFragment report OK, Cancel and "add your own" back to this class.
 */
public class EPStudyGroupActivity extends EPTitleBarActivity implements EPStudyGroupRoleEditorFragment.DialogListener {
    public static final String TITLE = "Study Group";
    private static final String TAG = EPStudyGroupActivity.class.getSimpleName();
    /**
     * Opened in onCreate; stays null if the constructor throws IOException.
     */
    EPDBHelper dbHelper;
    EPStudyGroup studyGroup;
    EPCanvasGroup canvasGroup;
    /**
     * Null until the first LoadDiscussionsTask finishes, then replaced on the UI thread by every
     * later load.
     */
    List<EPDiscussion> discussions;
    /**
     * Every study group of the canvas group; each becomes one assignment block with a role row per
     * member.
     */
    List<EPStudyGroup> studyGroups;
    List<EPPerson> groupMembers;
    /**
     * Role row whose Change button was tapped last; set by launchRoleEditorDialog and read by
     * addCustomRole and didUpdateRole, so only one edit can be tracked at a time.
     */
    LinearLayout selectedRoleCell;
    /**
     * Group the pending role edit belongs to; its identifier builds the roles URL and the event
     * reports.
     */
    EPStudyGroup selectedStudyGroup;
    /**
     * Roles picked in the editor dialog, set by onDialogPositiveClick or onDialogAddYourOwn and
     * joined into one comma-separated string by UpdateRoleTask.
     */
    List<String> newRoles;

    /**
     * Builds the whole screen in this order: back button, section title, member grid, separator,
     * assignment blocks, discussions header, remote discussion load, and finally the meeting
     * section.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showBackButton(intent.getStringExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT));
        // The same id is also used as the key for the meeting lookup further down.
        String studyGroupID = intent.getStringExtra("com.qualcomm.qlearn.STUDYGROUP");
        try {
            dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The study group comes from the local database; its canvas group supplies the sibling
        // study groups and the discussions URL.
        studyGroup = dbHelper.getStudyGroupForIdentifier(studyGroupID);
        canvasGroup = studyGroup.getCanvasGroup();
        studyGroups = canvasGroup.getStudyGroups();

        if (studyGroup.sectionTitle != null) {
            TextView courseTitleLabel = (TextView) findViewById(R.id.course_title_label);
            courseTitleLabel.setText(studyGroup.sectionTitle);
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        //group icons
        groupMembers = studyGroup.getMembers();
        // Lays members out three per row: a new horizontal row starts whenever columnIndex is 0,
        // and the index wraps after 3, so 7 members give rows of 3, 3 and 1.
        if (groupMembers != null && groupMembers.size() > 0) {
            LinearLayout membersSection = (LinearLayout) findViewById(R.id.membersSection);
            LinearLayout currentRow = null;
            int columnIndex = 0;
            for (final EPPerson person : groupMembers) {
                if (columnIndex == 0) {
                    currentRow = new LinearLayout(this);
                    currentRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    membersSection.addView(currentRow);
                }
                // Inflating with a root attaches the view and returns the root, so the new avatar
                // is fetched as the row's last child.
                getLayoutInflater().inflate(R.layout.study_group_avatar_view, currentRow);
                View avatarView = currentRow.getChildAt(currentRow.getChildCount() - 1);
                ImageView avatarImage = (ImageView) avatarView.findViewById(R.id.avatar_image);
                person.loadAvatarImageOnImageView(avatarImage);
                ImageView onlineIndicator = (ImageView) avatarView.findViewById(R.id.online_indicator);
                Drawable drawable = null;
                // Picks the open or not-open status icon from the member's online state at build
                // time; it is not refreshed later.
                if (Utilities.isPersonWithIDOnline(person.identifier)) {
                    drawable = EPApplication.getAppContext().getResources().getDrawable(R.drawable.btn_status_app_open);
                } else {
                    drawable = EPApplication.getAppContext().getResources().getDrawable(R.drawable.btn_status_app_not_open);
                }
                onlineIndicator.setImageDrawable(drawable);

                TextView nameLabel = (TextView) avatarView.findViewById(R.id.name_label);
                nameLabel.setText(person.firstName + " " + person.lastName);
                //set up touch handler
                avatarView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The profile-view event is reported before the profile activity starts.
                        new EPNetworkUtility().reportEventNonJSON("studygroup_profile", "viewed", "studentID", person.identifier);
                        Intent intent = new Intent(EPStudyGroupActivity.this, EPUserProfileActivity.class);
                        //send person id
                        intent.putExtra("com.qualcomm.qlearn.PERSON", person.identifier);
                        intent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, TITLE);
                        startActivity(intent);
                    }
                });
                columnIndex++;
                // Resetting to 0 makes the next member open a new row.
                if (columnIndex == 3) {
                    columnIndex = 0;
                }
            }
        }
        // Separates the member grid from the first assignment block.
        getLayoutInflater().inflate(R.layout.study_group_separator, container);
        //assignment
        if (studyGroups != null && studyGroups.size() > 0) {
            // The loop variable shadows the studyGroup field, so inside this loop each block, its
            // roles lookup and its Change handler use the sibling group being drawn.
            for (final EPStudyGroup studyGroup : studyGroups) {
                // As with the avatars, the inflated block is read back as the container's last
                // child.
                getLayoutInflater().inflate(R.layout.study_group_assignment_view, container);
                LinearLayout assignmentView = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
                TextView assignmentTitleLabel = (TextView) assignmentView.findViewById(R.id.assignment_title_label);
                assignmentTitleLabel.setText(studyGroup.assignmentTitle);
                TextView assignmentDescriptionLabel = (TextView) assignmentView.findViewById(R.id.assignment_description_label);
                assignmentDescriptionLabel.setText(Html.fromHtml(studyGroup.assignmentDescription));
                // Id of the signed-in person from shared storage; only that person's row gets a
                // Change button.
                String loginUserID = Utilities.getObjFrmShared("personID");
                for (EPPerson member : groupMembers) {
                    // Inflated with a null root, so the cell itself is returned and added by hand;
                    // its first child is the one didUpdateRole keeps when it rebuilds the row.
                    final LinearLayout roleCell = (LinearLayout) getLayoutInflater().inflate(R.layout.study_group_role_cell, null);
                    assignmentView.addView(roleCell);
                    ImageView avatarImageSmall = (ImageView) roleCell.findViewById(R.id.avatar_image_small);
                    member.loadAvatarImageOnImageView(avatarImageSmall);
                    // Role stored locally for this member in this group; one member can have a
                    // different role per assignment.
                    EPStudyGroupRole role = dbHelper.studyGroupRoleForStudyGroup(studyGroup, member);
                    final String[] roles;
                    if (role != null && role.roleName != null && role.roleName.length() > 0) {
                        // Stored roles are comma-separated, the same format UpdateRoleTask writes,
                        // so "Leader,Scribe" becomes two gray chips.
                        roles = role.roleName.split(",");
                    } else {
                        roles = null;
                    }
                    // A missing or empty role name shows a single black "No role" label instead of
                    // chips.
                    if (roles != null) {
                        for (String roleName : roles) {
                            TextView roleView = new TextView(this);
                            roleView.setText(roleName);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(15, 20, 0, 0);
                            roleView.setLayoutParams(layoutParams);
                            roleView.setPadding(10, 10, 10, 10);
                            roleView.setTextColor(Color.WHITE);
                            roleView.setBackgroundColor(Color.GRAY);
                            roleCell.addView(roleView);
                        }
                    } else {
                        TextView noRole = new TextView(this);
                        noRole.setText("No role");
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(15, 20, 0, 0);
                        noRole.setLayoutParams(layoutParams);
                        noRole.setTextColor(Color.BLACK);
                        roleCell.addView(noRole);
                    }
                    //is member the login user?
                    if (member.identifier.equals(loginUserID)) {
                        TextView changeButton = new TextView(this);
                        changeButton.setText("Change");
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(15, 20, 0, 0);
                        changeButton.setLayoutParams(layoutParams);
                        roleCell.addView(changeButton);
                        changeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // A null array becomes an empty list so the editor always receives
                                // a list; otherwise the array is wrapped as-is.
                                launchRoleEditorDialog(roleCell, studyGroup, roles == null ? new ArrayList<String>() : Arrays.asList(roles));
                            }
                        });
                    }
                }
                getLayoutInflater().inflate(R.layout.study_group_separator, container);
            }
        }
        //discussions
        getLayoutInflater().inflate(R.layout.study_group_discussion_section, container);
        //remote call
        loadDiscussions();
        //meeting
        final EPMeeting meetingInfo = dbHelper.getMeetingForIdentifier(studyGroupID);
        // A meeting whose tool is "zoom" wins; otherwise the group's adobeConnect URL is used, and
        // when neither exists no meeting section is added.
        if (meetingInfo != null && meetingInfo.tool != null && meetingInfo.tool.equals("zoom")) {
            getLayoutInflater().inflate(R.layout.study_group_meeting_section, container);
            LinearLayout meetingSection = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
            //icon
            ImageView meetingIcon = (ImageView) meetingSection.findViewById(R.id.meeting_icon);
            //download icon
            EPDownloadImageTask downloadImageTask = new EPDownloadImageTask(meetingIcon);
            // The icon is fetched in the background and appears once the download finishes.
            downloadImageTask.execute(meetingInfo.iconURL);
            //url
            TextView meetingUrl = (TextView) meetingSection.findViewById(R.id.meeting_url);
            meetingUrl.setText(meetingInfo.joinURL);
            //button
            Button gotoMeetingButton = (Button) meetingSection.findViewById(R.id.goto_meeting_button);
            gotoMeetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The meeting-view event is reported here, before the link opens.
                    new EPNetworkUtility().reportEventNonJSON("studygroup_meeting", "viewed", "groupID", meetingInfo.studygroupID);
                    openMeetingWithUrlString(meetingInfo.joinURL);
                    // Called after opening the link, but the method body is empty because the
                    // event was already reported above.
                    fireMeetingJoinedEventForStudyGroup(meetingInfo.studygroupID);
                }
            });
        } else if (studyGroup.adobeConnect != null) {
            //adobe connect
            getLayoutInflater().inflate(R.layout.study_group_meeting_section, container);
            LinearLayout meetingSection = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
            // This branch never sets the icon, so it shows whatever the layout provides.
            ImageView meetingIcon = (ImageView) meetingSection.findViewById(R.id.meeting_icon);
            TextView meetingUrl = (TextView) meetingSection.findViewById(R.id.meeting_url);
            meetingUrl.setText(studyGroup.adobeConnect);
            Button gotoMeetingButton = (Button) meetingSection.findViewById(R.id.goto_meeting_button);
            gotoMeetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAdobeConnectWithUrlString(studyGroup.adobeConnect);
                }
            });
        }
    }


    /**
     * Layout resource the title bar base activity uses as the content view.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_study_group;
    }

    @Override
    protected int getBackgroundResourceId() {
        return R.drawable.groups_bg_color;
    }

    @Override
    protected String getTitleText() {
        return TITLE;
    }

    /**
     * Empty because the back button text comes from the intent extra through showBackButton.
     */
    @Override
    protected String getBackButtonText() {
        return "";
    }

    ////////////////////
    //Utility functions
    ////////////////////
    private void openMeetingWithUrlString(String url) {
        // Opens the URL with an ACTION_VIEW intent; startActivity throws ActivityNotFoundException
        // if no installed app handles it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Kept empty because the join is already reported in the zoom button's click handler.
     */
    private void fireMeetingJoinedEventForStudyGroup(final String studygroupID) {
        //already done.  nothing else to do here.

    }

    private void openAdobeConnectWithUrlString(String url) {
        // Same ACTION_VIEW launch as the zoom link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    //role editor
    private void launchRoleEditorDialog(LinearLayout roleCell, final EPStudyGroup studyGroup, List<String> roles) {
        // The cell and group are stored in fields because the dialog callbacks return only the
        // fragment, not what is being edited.
        selectedRoleCell = roleCell;
        selectedStudyGroup = studyGroup;
        EPStudyGroupRoleEditorFragment dialog = new EPStudyGroupRoleEditorFragment();
        dialog.setCurrentRoles(roles);
        dialog.show(getFragmentManager(), "EPStudyGroupRoleEditorFragment");
    }

    /**
     * On OK, keeps the chosen roles, reports the update and posts them to
     * /studygroups/{identifier}/roles; the screen is not changed until the server answers.
     */
    @Override
    public void onDialogPositiveClick(EPStudyGroupRoleEditorFragment dialog) {
        newRoles = dialog.getCurrentRoles();
        new EPNetworkUtility().reportEventNonJSON("studygroup_roles", "updated", "groupID", selectedStudyGroup.identifier);
        String url = AppConstants.getApiBaseUrl() + "/studygroups/" + selectedStudyGroup.identifier + "/roles";
        new UpdateRoleTask().execute(url);
    }

    /**
     * Rebuilds the edited row from newRoles after a successful save; the row keeps its first child
     * and gets new chips and a new Change button.
     */
    private void didUpdateRole() {
        int count = selectedRoleCell.getChildCount();
        // Removing index 1 count-1 times clears everything after the first child; with 4 children
        // (first, two chips, Change) this removes 3.
        for (int i = 1; i < count; i++) {
            selectedRoleCell.removeViewAt(1);
        }
        // Same chip and "No role" styling as onCreate, so a rebuilt row looks like a freshly drawn
        // one.
        if (newRoles != null && newRoles.size() > 0) {
            for (String role : newRoles) {
                TextView roleView = new TextView(this);
                roleView.setText(role);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(15, 20, 0, 0);
                roleView.setLayoutParams(layoutParams);
                roleView.setPadding(10, 10, 10, 10);
                roleView.setTextColor(Color.WHITE);
                roleView.setBackgroundColor(Color.GRAY);
                selectedRoleCell.addView(roleView);
            }
        } else {
            TextView noRole = new TextView(this);
            noRole.setText("No role");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(15, 20, 0, 0);
            noRole.setLayoutParams(layoutParams);
            noRole.setTextColor(Color.BLACK);
            selectedRoleCell.addView(noRole);
        }
        TextView changeButton = new TextView(this);
        changeButton.setText("Change");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, 20, 0, 0);
        changeButton.setLayoutParams(layoutParams);
        selectedRoleCell.addView(changeButton);
        // The cell, group and roles are captured locally because the fields change when another
        // row is edited; the copied list keeps later changes to newRoles from reaching this
        // button.
        final LinearLayout updatedCell = selectedRoleCell;
        final EPStudyGroup updatedGroup = selectedStudyGroup;
        final List<String> savedRoles = new ArrayList<String>(newRoles);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                launchRoleEditorDialog(updatedCell, updatedGroup, savedRoles);
            }
        });
    }

    /**
     * Saves the roles already ticked before the custom-role dialog opens, so addCustomRole can
     * append to them.
     */
    @Override
    public void onDialogAddYourOwn(EPStudyGroupRoleEditorFragment dialog) {
        newRoles = dialog.getCurrentRoles();
        AddYourOwnRoleDialogFragment roleDialog = new AddYourOwnRoleDialogFragment();
        roleDialog.show(getFragmentManager(), "AddYourOwnRoleDialogFrament");
    }

    /**
     * Static, as the framework requires of a fragment; the OK handler calls addCustomRole on the
     * activity it is attached to.
     */
    public static class AddYourOwnRoleDialogFragment extends DialogFragment {
        /**
         * Kept in a field so the OK handler can find the text field after the dialog has been
         * built.
         */
        LinearLayout customView;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            customView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.study_group_custom_role_dialog, null);
            builder.setView(customView)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            EditText roleField = (EditText) customView.findViewById(R.id.role_field);
                            String role = roleField.getText().toString();
                            // An empty entry is ignored and the role editor is not reopened.
                            if (role != null && role.length() > 0) {
                                ((EPStudyGroupActivity) getActivity()).addCustomRole(role);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }

    }

    /**
     * Appends the typed role to the saved selection and reopens the editor with it; for example
     * [Leader] plus "Timekeeper" gives [Leader, Timekeeper]. Nothing is saved until OK is pressed
     * in that editor.
     */
    public void addCustomRole(String role) {
        ArrayList<String> roles = new ArrayList<String>();
        roles.addAll(newRoles);
        roles.add(role);
        // The "created" event is reported as soon as the role is typed, even if the editor is then
        // cancelled.
        new EPNetworkUtility().reportEventNonJSON("studygroup_roles", "created", "groupID", selectedStudyGroup.identifier);
        launchRoleEditorDialog(selectedRoleCell, selectedStudyGroup, roles);
    }

    /**
     * Cancel leaves the row and the stored role unchanged.
     */
    @Override
    public void onDialogNegativeClick(EPStudyGroupRoleEditorFragment dialog) {
    }

    //discussion section

    private void loadDiscussions() {
        //call remote rest api
        String url = AppConstants.getApiBaseUrl() + "/studygroups/" + canvasGroup.identifier + "/discussions";
        // Discussions are keyed by the canvas group's identifier, not the study group's, so every
        // study group in one canvas group shows the same list.
        new LoadDiscussionsTask().execute(url);
    }

    /**
     * Runs the GET in the background and builds the list; entries for which
     * discussionWithJSONObject returns null are skipped.
     */
    private class LoadDiscussionsTask extends AsyncTask<String, Void, List<EPDiscussion>> {
        @Override
        protected List<EPDiscussion> doInBackground(String... args) {
            String url = args[0];
            String responseBody;
            try {
                EPNetworkUtility newtworkManager = new EPNetworkUtility();
                responseBody = newtworkManager.getHttpConnectionGetMethod(url);
                if (responseBody != null) {
                    JSONArray discussionArray = new JSONArray(responseBody);
                    ArrayList<EPDiscussion> list = new ArrayList<EPDiscussion>();
                    for (int i = 0; i < discussionArray.length(); i++) {
                        JSONObject discussionObject = discussionArray.getJSONObject(i);
                        EPDiscussion discussion = EPDiscussion.discussionWithJSONObject(discussionObject, null, canvasGroup.primaryKey);
                        if (discussion != null) {
                            list.add(discussion);
                        }
                    }
                    // A null body or any exception falls through to an empty list, so
                    // onPostExecute always receives a non-null list.
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<EPDiscussion>();
        }

        @Override
        protected void onPostExecute(List<EPDiscussion> discussions) {
            // Runs on the UI thread, so the field and the views are updated together.
            EPStudyGroupActivity.this.discussions = discussions;
            updateDiscussionSection();
        }
    }

    /**
     * Clears everything after the section's first child before adding cells, so repeated loads
     * replace the list instead of appending to it.
     */
    private void updateDiscussionSection() {
        LinearLayout discussionsSection = (LinearLayout) findViewById(R.id.discussions_section);
        int count = discussionsSection.getChildCount();
        for (int i = 1; i < count; i++) {
            discussionsSection.removeViewAt(1);
        }
        // Each discussion becomes a tappable cell showing its title, followed by one New
        // Discussion button at the end.
        for (final EPDiscussion discussion : discussions) {
            getLayoutInflater().inflate(R.layout.study_group_discussion_cell, discussionsSection);
            LinearLayout discussionCell = (LinearLayout) discussionsSection.getChildAt(discussionsSection.getChildCount() - 1);
            final EPDiscussion discussionFinal = discussion;
            discussionCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EPLog.v(TAG, "discussion clicked: " + discussionFinal.title);
                    drillDownToDiscussion(discussionFinal);
                }
            });
            TextView titleLabel = (TextView) discussionCell.findViewById(R.id.title_label);
            titleLabel.setText(discussion.title);
        }
        Button addDiscussionButton = new Button(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(40, 10, 0, 0);
        addDiscussionButton.setLayoutParams(layoutParams);
        addDiscussionButton.setText("New Discussion");
        discussionsSection.addView(addDiscussionButton);
        addDiscussionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNewDiscussionDialog();
            }
        });
    }

    /**
     * Reports the view with both group and discussion ids; a JSONException only drops the report,
     * and the navigation still happens.
     */
    private void drillDownToDiscussion(EPDiscussion discussion) {
        try {
            JSONObject data = new JSONObject();
            data.put("groupID", studyGroup.identifier);
            data.put("discussionID", discussion.identifier);
            new EPNetworkUtility().reportEvent("studygroup_discussion", "viewed", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built with AppConstants.context rather than this activity; the discussion id goes in the
        // extra.
        Intent discussIntent = new Intent(AppConstants.context, EPDiscussionActivity.class);
        discussIntent.putExtra("discussionId", discussion.identifier);
        // The section id is stored in the static AppConstants.sectionId before launch, not passed
        // as an extra.
        AppConstants.sectionId = discussion.sectionID.toString();
        startActivity(discussIntent);
    }

    private void launchNewDiscussionDialog() {
        NewDiscussionDialogFragment dialog = new NewDiscussionDialogFragment();
        dialog.show(getFragmentManager(), "NewDiscussionDialogFrament");
    }

    private void createDiscussion(String subject, String body) {
        //call remote rest api
        String url = AppConstants.getApiBaseUrl() + "/studygroups/" + canvasGroup.identifier + "/discussions";
        // Arguments are passed in the order url, subject, body to match the indexes read in
        // doInBackground.
        new CreateDiscussionTask().execute(url, subject, body);
    }

    /**
     * Posts a JSON body with "title" and "message" keys; it returns "success" for any non-null
     * response and null on failure.
     */
    private class CreateDiscussionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            String subject = args[1];
            String body = args[2];
            HashMap<String, String> payload = new HashMap<String, String>();
            payload.put("title", subject);
            payload.put("message", body);
            JSONObject jsonPayload = new JSONObject(payload);
            String responseBody;
            try {
                EPNetworkUtility newtworkManager = new EPNetworkUtility();
                responseBody = newtworkManager.getHttpConnectionPostMethod(url, jsonPayload);
                if (responseBody != null) {
                    return "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Reloads whatever the result is, so a failed post just shows the unchanged list.
            loadDiscussions();
        }
    }

    /**
     * Collects a subject and body, fills in defaults for blank fields, and calls createDiscussion
     * on the host activity.
     */
    public static class NewDiscussionDialogFragment extends DialogFragment {
        LinearLayout customView;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            customView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.study_group_new_discussion_dialog, null);
            builder.setView(customView)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            EditText subjectField = (EditText) customView.findViewById(R.id.subject_field);
                            String subject = subjectField.getText().toString();
                            EditText bodyMessage = (EditText) customView.findViewById(R.id.body_message);
                            String body = bodyMessage.getText().toString();
                            // Blank fields get placeholder text, so a post is always sent with
                            // both keys.
                            if (subject == null || subject.length() == 0) {
                                subject = "No subject";
                            }
                            if (body == null || body.length() == 0) {
                                body = "No message body";
                            }
                            // Cast to the host; the dialog must be shown from
                            // EPStudyGroupActivity, as launchNewDiscussionDialog does.
                            EPStudyGroupActivity activity = (EPStudyGroupActivity) getActivity();
                            new EPNetworkUtility().reportEventNonJSON("studygroup_discussion", "created", "groupID", activity.studyGroup.identifier);
                            activity.createDiscussion(subject, body);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }

    }

    /**
     * Joins newRoles with commas, posts them, and on a non-null response saves the same string
     * locally for the signed-in user.
     */
    private class UpdateRoleTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            String roleName = null;
            //make role string
            for (int i = 0; i < newRoles.size(); i++) {
                String role = newRoles.get(i);
                if (i == 0) {
                    roleName = role;
                } else {
                    roleName = roleName + "," + role;
                }
            }
            JSONObject payload;
            String responseBody;
            try {
                payload = new JSONObject();
                payload.put("role", roleName);
                EPNetworkUtility newtworkManager = new EPNetworkUtility();
                responseBody = newtworkManager.getHttpConnectionPostMethod(url, payload);
                if (responseBody != null) {
                    // The local save is for the signed-in user, which matches the rule that only
                    // that user's row has a Change button.
                    dbHelper.assignStudyGroupRoleToPerson(roleName, selectedStudyGroup, dbHelper.getLoginUser());
                    return "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The row is rebuilt only after a successful post; on failure it keeps showing the old
            // roles.
            if (result != null) {
                didUpdateRole();
            }
        }
    }


    /*
     * For Header with back button
     */
    private void showBackButton(String backButtonText) {
        // The back button is shown only when the launching intent supplies its text; tapping it
        // finishes this activity.
        if (backButtonText != null) {
            Button backButton = (Button) this.findViewById(R.id.back_button);
            backButton.setVisibility(View.VISIBLE);
            backButton.setText(backButtonText);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    EPStudyGroupActivity.this.finish();
                }
            });
        }
    }
}
