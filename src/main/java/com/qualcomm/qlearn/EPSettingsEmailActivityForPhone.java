/*
 * Shows the login user's email-notification preferences as a list of checkboxes and stores every
 * toggle as soon as it happens. onCreate loads the login user's settings object from the database
 * helper. setupEmailNotifications then walks the fixed id list, sets each box from
 * valueForSwitchID and attaches a listener that calls setValueForSwitchID. That setter copies the
 * new flag onto the shared settings object, writes the whole object to the local database and
 * marks it for sending to the server through EPProfileManager. The done button only closes the
 * screen, because every change is already saved.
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

public class EPSettingsEmailActivityForPhone extends EPBaseActivity {

    /**
     * The login user's settings, shared by all twelve checkbox listeners; each toggle changes this
     * one object and then persists all of it.
     */
    EPSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_email);

        Button btnDone = (Button)findViewById(R.id.button_done);
        btnDone.setText("Settings");
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                // The transition runs right after finish, so the screen slides back out to the
                // right.
                overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);
        }});

        TextView lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblTitle.setText("");

        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();
        // This must be assigned before setupEmailNotifications runs, because valueForSwitchID and
        // the listeners read this field.
        settings = loginUser.getSettings();
        setupEmailNotifications();
    }

    private void setupEmailNotifications() {
        // switchID is final so each anonymous listener captures its own id. For example, a tap on
        // the grades box calls setValueForSwitchID with checkbox_email_grades and that box's new
        // state.
        for (final int switchID : switchIDs()) {
            CheckBox checkBox = (CheckBox) findViewById(switchID);
            checkBox.setChecked(valueForSwitchID(switchID));
            checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When the click listener runs, the box has already toggled, so isChecked
                    // gives the state the user just chose.
                    boolean value = ((CheckBox) v).isChecked();
                    setValueForSwitchID(switchID, value);
                }
            });
        }
    }

    /**
     * The array order only decides the order in which the boxes are set up. Every id here needs a
     * case in both switches below; otherwise its box starts unchecked and tapping it changes no
     * flag.
     */
    private Integer[] switchIDs() {
        Integer[] theIDs =
                {
                        R.id.checkbox_email_announcements,
                        R.id.checkbox_email_discussions,
                        R.id.checkbox_email_study_group_discussions,
                        R.id.checkbox_email_instructor_messages,
                        R.id.checkbox_email_student_messages,
                        R.id.checkbox_email_grades,
                        R.id.checkbox_email_grade_comments,
                        R.id.checkbox_email_support_cases,
                        R.id.checkbox_email_done,
                        R.id.checkbox_email_course_changes,
                        R.id.checkbox_email_blogs,
                        R.id.checkbox_email_reminders
                };

        return theIDs;
    }

    /**
     * Maps a checkbox id to its email flag in settings. An id that no case matches falls to
     * default and reads as false.
     */
    private boolean valueForSwitchID(int switchID) {
        boolean value = false;

        switch (switchID) {
            case R.id.checkbox_email_announcements:
                value = settings.notifyEmailAnnouncement;
                break;
            case R.id.checkbox_email_discussions:
                value = settings.notifyEmailDiscussion;
                break;
            case R.id.checkbox_email_study_group_discussions:
                value = settings.notifyEmailStudyGroupDiscussion;
                break;
            case R.id.checkbox_email_instructor_messages:
                value = settings.notifyEmailInstructorMessage;
                break;
            case R.id.checkbox_email_student_messages:
                value = settings.notifyEmailStudentMessage;
                break;
            case R.id.checkbox_email_grades:
                value = settings.notifyEmailGrade;
                break;
            case R.id.checkbox_email_grade_comments:
                value = settings.notifyEmailGradeComment;
                break;
            case R.id.checkbox_email_support_cases:
                value = settings.notifyEmailSupport;
                break;
            case R.id.checkbox_email_done:
                value = settings.notifyEmailDone;
                break;
            case R.id.checkbox_email_course_changes:
                value = settings.notifyEmailCourseChange;
                break;
            case R.id.checkbox_email_blogs:
                value = settings.notifyEmailBlogs;
                break;
            case R.id.checkbox_email_reminders:
                value = settings.notifyEmailReminder;
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Sets the matching flag and then saves. The save comes after the switch, so it runs even when
     * no case matched and nothing changed.
     */
    private void setValueForSwitchID(int switchID, boolean value) {
        switch (switchID) {
            case R.id.checkbox_email_announcements:
                settings.notifyEmailAnnouncement = value;
                break;
            case R.id.checkbox_email_discussions:
                settings.notifyEmailDiscussion = value;
                break;
            case R.id.checkbox_email_study_group_discussions:
                settings.notifyEmailStudyGroupDiscussion = value;
                break;
            case R.id.checkbox_email_instructor_messages:
                settings.notifyEmailInstructorMessage = value;
                break;
            case R.id.checkbox_email_student_messages:
                settings.notifyEmailStudentMessage = value;
                break;
            case R.id.checkbox_email_grades:
                settings.notifyEmailGrade = value;
                break;
            case R.id.checkbox_email_grade_comments:
                settings.notifyEmailGradeComment = value;
                break;
            case R.id.checkbox_email_support_cases:
                settings.notifyEmailSupport = value;
                break;
            case R.id.checkbox_email_done:
                settings.notifyEmailDone = value;
                break;
            case R.id.checkbox_email_course_changes:
                settings.notifyEmailCourseChange = value;
                break;
            case R.id.checkbox_email_blogs:
                settings.notifyEmailBlogs = value;
                break;
            case R.id.checkbox_email_reminders:
                settings.notifyEmailReminder = value;
                break;
            default:
                break;
        }

        // The settings are written to the local database before the upload is marked, so the
        // stored copy already holds the new value when the upload is queued.
        EPDBHelper dbHelper = EPApplication.dbHelper();
        dbHelper.updateSettings(settings);
        saveSettingsToServer();
    }

    /**
     * Sends nothing itself; it only marks the login user's settings for saving and leaves the
     * actual upload to EPProfileManager.
     */
    private void saveSettingsToServer() {
        EPProfileManager.markLoginUserSettingsForSaving();
    }

}
