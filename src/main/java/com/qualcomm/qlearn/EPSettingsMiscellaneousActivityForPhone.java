/*
 * Edits the login user's Google Drive folder, Gmail address and Gmail visibility, plus the
 * calendar sync switch and alert hour; the tenant's app config can hide some of these. onCreate
 * first calls setupConfiguration to set the two disable flags, fills the text fields from the
 * login user, and then either removes the hidden rows or wires up their controls. Calendar changes
 * go straight to EPCalendarManager. The Google account fields are only compared and sent in
 * saveGmailSettings when the done button is pressed. The alert hour is picked in
 * EPCalendarAlertTimeDialogFragment, and its positive-click callback stores the hour and refreshes
 * the button label.
 */
package com.qualcomm.qlearn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.EPCalendarManager;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSettings;
import com.qualcomm.qlearn.objectmodel.EPTenant;

public class EPSettingsMiscellaneousActivityForPhone extends EPBaseActivity
  implements EPCalendarAlertTimeDialogFragment.DialogListener {

    EPSettings settings;

    /**
     * True when the tenant's settings config turns the calendar off; onCreate then removes the
     * calendar title and both calendar rows.
     */
    private boolean calendarDisabled;
    /**
     * True when the tenant config turns off Gmail visibility. It hides that row in onCreate and
     * tells saveGmailSettings to pass the stored visibility unchanged.
     */
    private boolean gmailVisibleDisabled;

    /**
     * Both flags are reset to false first, so a missing app config or settings section leaves
     * every row shown. Only an explicit false from getCalendar or getGmailVisible hides a section.
     */
    private void setupConfiguration() {

        EPTenant tenant = new PermissionsHelper().getEPTenant();
        EPTenant.AppConfig appConfig = tenant.getAppConfig();
        EPTenant.AppConfig.Settings settingsConfig = null;
        if (appConfig != null) {
            settingsConfig = appConfig.getSettings();
        }
        calendarDisabled = false;
        gmailVisibleDisabled = false;
        if (settingsConfig != null) {
            if (!settingsConfig.getCalendar())
                calendarDisabled = true;
            if (!settingsConfig.getGmailVisible())
                gmailVisibleDisabled = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_miscellaneous);

        // This has to run before the view setup below, which branches on both flags.
        setupConfiguration();

        Button btnDone = (Button)findViewById(R.id.button_done);
        btnDone.setText("Settings");
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The Google account fields are sent only from this button. saveGmailSettings runs
                // before finish while its views can still be read.
                saveGmailSettings();
                finish();
                overridePendingTransition(R.anim.animation_enter_fromleft, R.anim.animation_leave_toright);
        }});

        TextView lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblTitle.setText("");

        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();

        final EditText edittextGdriveFolder = (EditText)findViewById(R.id.edittext_gdrive_folder);
        edittextGdriveFolder.setText(loginUser.gdriveFolder);

        final EditText edittextGmail = (EditText)findViewById(R.id.edittext_gmail_address);
        edittextGmail.setText(loginUser.gmail);

        if (gmailVisibleDisabled) {
            final View rowGmailVisible = findViewById(R.id.row_gmail_visible);
            ViewGroup parent = (ViewGroup) rowGmailVisible.getParent();
            // Once the row is removed, its checkbox is never read; saveGmailSettings tests the
            // same flag instead of looking the box up.
            parent.removeView(rowGmailVisible);
        } else {
            final CheckBox checkBoxGmailVisible = (CheckBox)findViewById(R.id.checkbox_gmail_visible);
            checkBoxGmailVisible.setChecked(loginUser.gmailVisible);
        }

        if (calendarDisabled) {
            final View calendarTitle = findViewById(R.id.calendar_title);
            ViewGroup parent = (ViewGroup) calendarTitle.getParent();
            // The parent found from the title is also used to remove the other two rows, so all
            // three must sit directly in the same ViewGroup.
            parent.removeView(calendarTitle);

            final View rowCalendarEvents = findViewById(R.id.row_calendar_events);
            parent.removeView(rowCalendarEvents);

            final View rowCalendarAlertTime = findViewById(R.id.row_calendar_alert_time);
            parent.removeView(rowCalendarAlertTime);
        } else {
            final CheckBox calendarEventsCheckBox = (CheckBox)findViewById(R.id.checkbox_calendar_events);
            // The checkbox state comes from EPCalendarManager, not from settings.
            calendarEventsCheckBox.setChecked(EPCalendarManager.calendarEnabled());
            calendarEventsCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final boolean value = ((CheckBox) v).isChecked();
                    // The completion reads calendarEnabled again instead of trusting value, so the
                    // box shows the state the manager actually reached. If the calendar is on, the
                    // update is also started or restarted. In both cases the alert button's
                    // enabled state is refreshed.
                    Runnable completion = new Runnable() {
                        public void run () {
                            if (EPCalendarManager.calendarEnabled()) {
                                calendarEventsCheckBox.setChecked(true);
                                EPCalendarManager.startUpdatingNowOrRestartIfOngoing();
                            } else {
                                calendarEventsCheckBox.setChecked(false);
                            }
                            updateAlertTimeButtonText();
                        }
                    };
                    EPCalendarManager.setCalendarEnabled(value, calendarEventsCheckBox, completion);
                }
            });

            // Sets the initial label and enabled state; later refreshes come from the completion
            // above and from onDialogPositiveClick.
            updateAlertTimeButtonText();

            final Button calendarAlertTimeButton = (Button)findViewById(R.id.button_calendar_alert_time);
            calendarAlertTimeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showAlertTimeChooser();
                }
            });
        }
    }

    /**
     * Turns the favorite hour into 12-hour text: 9 gives "9AM", 12 gives "12 PM" and 15 gives
     * 15-12, so "3PM". The button is enabled only while the calendar is enabled.
     */
    private void updateAlertTimeButtonText() {

        final Button calendarAlertTimeButton = (Button)findViewById(R.id.button_calendar_alert_time);
        int alertHour = EPCalendarManager.getFavoriteAlertHour();
        String alertHourText = "unknown";
        if (alertHour < 12) {
            alertHourText = alertHour + "AM";
        } else if (alertHour == 12) {
            alertHourText = "12 PM";
        } else if (alertHour > 12) {
            alertHourText = (alertHour-12) + "PM";
        }
        calendarAlertTimeButton.setText(alertHourText);
        if (EPCalendarManager.calendarEnabled()) {
            calendarAlertTimeButton.setEnabled(true);
        } else {
            calendarAlertTimeButton.setEnabled(false);
        }
    }

    private void showAlertTimeChooser() {
        EPCalendarAlertTimeDialogFragment dialog = new EPCalendarAlertTimeDialogFragment();
        // The dialog opens on the current favorite hour; the tag names the fragment in the
        // fragment manager.
        dialog.setHour(EPCalendarManager.getFavoriteAlertHour());
        dialog.show(getFragmentManager(), "EPCalendarAlertTimeDialogFragment");
    }

    @Override
    public void onDialogPositiveClick(EPCalendarAlertTimeDialogFragment dialog) {
        int alertTimeHour = dialog.getHour();
        EPCalendarManager.setFavoriteAlertHour(alertTimeHour);
        updateAlertTimeButtonText();
    }

    @Override
    public void onDialogNegativeClick(EPCalendarAlertTimeDialogFragment dialog) {
        // do nothing
    }

    /**
     * Reloads the login user and calls saveGoogleAccountInfoToServer only when the edited values
     * differ from the stored ones, so an untouched form sends nothing.
     */
    private void saveGmailSettings() {

        boolean gmailVisible;

        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPPerson loginUser = dbHelper.getLoginUser();

        EditText edittextGdriveFolder = (EditText)findViewById(R.id.edittext_gdrive_folder);
        String gdriveFolder = edittextGdriveFolder.getText().toString();
        if (gdriveFolder == null) {
            gdriveFolder = "";
        }

        EditText edittextGmail = (EditText)findViewById(R.id.edittext_gmail_address);
        String gmail = edittextGmail.getText().toString();
        if (gmail == null) {
            gmail = "";
        }

        // With the visibility row removed, the stored gmailVisible is passed on and only a folder
        // or address change triggers the save. For example, changing only the folder sends the new
        // folder, the same address and the stored visibility.
        if (gmailVisibleDisabled) {
            if (!gdriveFolder.equals(loginUser.gdriveFolder) || !gmail.equals(loginUser.gmail))
                EPProfileManager.saveGoogleAccountInfoToServer(gmail, loginUser.gmailVisible, gdriveFolder);
        } else {
            final CheckBox checkBoxGmailVisible = (CheckBox) findViewById(R.id.checkbox_gmail_visible);
            gmailVisible = checkBoxGmailVisible.isChecked();

            // A difference in any one of the three values sends all three current values in a
            // single call.
            if (!gdriveFolder.equals(loginUser.gdriveFolder) ||
                    !gmail.equals(loginUser.gmail) || gmailVisible != loginUser.gmailVisible)
                EPProfileManager.saveGoogleAccountInfoToServer(gmail, gmailVisible, gdriveFolder);
        }
    }
}
