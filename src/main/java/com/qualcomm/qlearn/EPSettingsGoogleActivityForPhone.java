/*
 * Lets the login user turn each category of GCM notification on or off, with every change saved at
 * once. onCreate reads the settings object of the database's login user.
 * setupGoogleCloudNotifications then sets each checkbox in the fixed id list from valueForSwitchID
 * and hooks it to setValueForSwitchID. Each tap updates one notifyGCM flag on that shared object,
 * writes it to the local database through updateSettings and marks it for sending to the server.
 * Leaving through the done button saves nothing more.
 */
package com.qualcomm.qlearn;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSettings;

public class EPSettingsGoogleActivityForPhone extends EPBaseActivity {

    /**
     * Holds the login user's settings for the whole screen. All checkbox listeners change this
     * same instance, and each change saves it in full.
     */
    EPSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_google);

        Button btnDone = (Button)findViewById(R.id.button_done);
        btnDone.setText("Settings");
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);
        }});

        TextView lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblTitle.setText("");

        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        // This must be set before setupGoogleCloudNotifications, whose reads and listeners all go
        // through this field.
        settings = loginUser.getSettings();
        setupGoogleCloudNotifications();
    }

    private void setupGoogleCloudNotifications() {
        // Capturing the final switchID gives each listener its own id. A tap on
        // checkbox_gcm_reminders, for instance, reaches setValueForSwitchID with that id and the
        // box's checked state.
        for (final int switchID : switchIDs()) {
            CheckBox checkBox = (CheckBox) findViewById(switchID);
            // Each box starts from its stored flag, so the screen reflects the settings as loaded
            // in onCreate.
            checkBox.setChecked(valueForSwitchID(switchID));
            checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The box toggles before onClick runs, so this is the value the user now
                    // wants.
                    boolean value = ((CheckBox) v).isChecked();
                    setValueForSwitchID(switchID, value);
                }
            });
        }
    }

    /**
     * Lists the twelve GCM checkboxes to wire up. Any id added here must also get a case in
     * valueForSwitchID and setValueForSwitchID; without one, the box shows false and its taps
     * change no flag.
     */
    private Integer[] switchIDs() {
        Integer[] theIDs =
                {
                        R.id.checkbox_gcm_announcements,
                        R.id.checkbox_gcm_discussions,
                        R.id.checkbox_gcm_study_group_discussions,
                        R.id.checkbox_gcm_instructor_messages,
                        R.id.checkbox_gcm_student_messages,
                        R.id.checkbox_gcm_grades,
                        R.id.checkbox_gcm_grade_comments,
                        R.id.checkbox_gcm_support_cases,
                        R.id.checkbox_gcm_done,
                        R.id.checkbox_gcm_course_changes,
                        R.id.checkbox_gcm_blogs,
                        R.id.checkbox_gcm_reminders
                };

        return theIDs;
    }

    /**
     * Looks up the GCM flag for a checkbox id. Ids with no case take the default branch and return
     * false.
     */
    private boolean valueForSwitchID(int switchID) {
        boolean value = false;

        switch (switchID) {
            case R.id.checkbox_gcm_announcements:
                value = settings.notifyGCMAnnouncement;
                break;
            case R.id.checkbox_gcm_discussions:
                value = settings.notifyGCMDiscussion;
                break;
            case R.id.checkbox_gcm_study_group_discussions:
                value = settings.notifyGCMStudyGroupDiscussion;
                break;
            case R.id.checkbox_gcm_instructor_messages:
                value = settings.notifyGCMInstructorMessage;
                break;
            case R.id.checkbox_gcm_student_messages:
                value = settings.notifyGCMStudentMessage;
                break;
            case R.id.checkbox_gcm_grades:
                value = settings.notifyGCMGrade;
                break;
            case R.id.checkbox_gcm_grade_comments:
                value = settings.notifyGCMGradeComment;
                break;
            case R.id.checkbox_gcm_support_cases:
                value = settings.notifyGCMSupport;
                break;
            case R.id.checkbox_gcm_done:
                value = settings.notifyGCMDone;
                break;
            case R.id.checkbox_gcm_course_changes:
                value = settings.notifyGCMCourseChange;
                break;
            case R.id.checkbox_gcm_blogs:
                value = settings.notifyGCMBlogs;
                break;
            case R.id.checkbox_gcm_reminders:
                value = settings.notifyGCMReminder;
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Stores value in the flag that matches the id, then persists. The persist step sits after the
     * switch, so an unmatched id still triggers a save of the settings as they are.
     */
    private void setValueForSwitchID(int switchID, boolean value) {
        switch (switchID) {
            case R.id.checkbox_gcm_announcements:
                settings.notifyGCMAnnouncement= value;
                break;
            case R.id.checkbox_gcm_discussions:
                settings.notifyGCMDiscussion = value;
                break;
            case R.id.checkbox_gcm_study_group_discussions:
                settings.notifyGCMStudyGroupDiscussion = value;
                break;
            case R.id.checkbox_gcm_instructor_messages:
                settings.notifyGCMInstructorMessage = value;
                break;
            case R.id.checkbox_gcm_student_messages:
                settings.notifyGCMStudentMessage = value;
                break;
            case R.id.checkbox_gcm_grades:
                settings.notifyGCMGrade = value;
                break;
            case R.id.checkbox_gcm_grade_comments:
                settings.notifyGCMGradeComment = value;
                break;
            case R.id.checkbox_gcm_support_cases:
                settings.notifyGCMSupport = value;
                break;
            case R.id.checkbox_gcm_done:
                settings.notifyGCMDone = value;
                break;
            case R.id.checkbox_gcm_course_changes:
                settings.notifyGCMCourseChange = value;
                break;
            case R.id.checkbox_gcm_blogs:
                settings.notifyGCMBlogs = value;
                break;
            case R.id.checkbox_gcm_reminders:
                settings.notifyGCMReminder = value;
                break;
            default:
                break;
        }

        // The local database is updated first, then the settings are marked for the server, so
        // both hold the same state.
        EPDBHelper dbHelper = EPApplication.dbHelper();
        dbHelper.updateSettings(settings);
        saveSettingsToServer();
    }

    /**
     * Only marks the login user's settings as needing a save; EPProfileManager performs the
     * upload.
     */
    private void saveSettingsToServer() {
        EPProfileManager.markLoginUserSettingsForSaving();
    }

}
