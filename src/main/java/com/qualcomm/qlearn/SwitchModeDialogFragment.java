package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.service.ResponseCode;
import com.qualcomm.qlearn.service.SchoolZoneManagementService;
import com.qualcomm.qlearn.service.ServiceCallback;

import java.util.ArrayList;

/**
 * Lets a teacher keep students in school mode (lock true) or allow them play mode (lock false)
 * for a duration. The command goes to the given students when EXTRA_STUDENT_IDS is set,
 * otherwise to the section EXTRA_SECTION_ID; with neither (the schedule screen's manual switch)
 * it names no section. After a successful post the host activity is told through
 * OnSwitchListner, when it implements it.
 */
public class SwitchModeDialogFragment extends DialogFragment {

    private static final String TAG = SwitchModeDialogFragment.class.getSimpleName();

    private static final String EXTRA_SECTION_ID = "SwitchModeDialogFragment.EXTRA_SECTION_ID";
    private static final String EXTRA_STUDENT_IDS = "SwitchModeDialogFragment.EXTRA_STUDENT_IDS";
    private static final String EXTRA_SCHOOL_MODE_LOCK = "SwitchModeDialogFragment.EXTRA_SCHOOL_MODE_LOCK";

    /** Position of "Hours" in R.array.schoolmode_alert_time_options; "Minutes" is 0. */
    private static final int UNIT_HOURS = 1;

    public interface OnSwitchListner {
        void onRemoteCommandPosted();
    }

    private int sectionId;
    private ArrayList<String> studentIds;
    private boolean schoolModeLock;

    private EditText durationEditText;
    private Spinner unitSpinner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        sectionId = args.getInt(EXTRA_SECTION_ID);
        studentIds = args.getStringArrayList(EXTRA_STUDENT_IDS);
        schoolModeLock = args.getBoolean(EXTRA_SCHOOL_MODE_LOCK);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.force_school_mode_layout, null);

        TextView instruction = (TextView) view.findViewById(R.id.textView_instruction);
        instruction.setText(schoolModeLock ? R.string.force_school_mode_message : R.string.unlock_school_mode_message);

        durationEditText = (EditText) view.findViewById(R.id.editText_duration);

        unitSpinner = (Spinner) view.findViewById(R.id.spinner_unit);
        ArrayAdapter<CharSequence> unitAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.schoolmode_alert_time_options, android.R.layout.simple_spinner_item);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(schoolModeLock ? R.string.switch_to_school_mode : R.string.unlock_school_mode)
                .setView(view)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .create();

        // The positive button's own listener is set once the dialog shows, so that an invalid
        // duration keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int minutes = durationInMinutes();
                        if (minutes <= 0) {
                            Toast.makeText(getActivity(), R.string.invalid_switch_mode_duration, Toast.LENGTH_SHORT).show();
                        } else {
                            postSwitch(minutes);
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * The entered number in minutes, e.g. 2 with "Hours" gives 120. Empty or unreadable text
     * gives 0.
     */
    private int durationInMinutes() {
        int duration;
        try {
            duration = Integer.parseInt(durationEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        if (unitSpinner.getSelectedItemPosition() == UNIT_HOURS) {
            duration *= 60;
        }
        return duration;
    }

    /**
     * The dialog is gone when the reply arrives, so the reply is reported through the activity
     * that showed it.
     */
    private void postSwitch(int minutes) {
        final Activity host = getActivity();
        final Context appContext = host.getApplicationContext();
        EPLog.d(TAG, "switch lock=" + schoolModeLock + " for " + minutes + " minutes");

        new SchoolZoneManagementService().switchToSchoolMode(sectionId, studentIds, minutes, schoolModeLock,
                new ServiceCallback<Void>() {
                    @Override
                    public void success(Void object) {
                        Toast.makeText(appContext, R.string.remote_command_success, Toast.LENGTH_SHORT).show();
                        if (host instanceof OnSwitchListner) {
                            ((OnSwitchListner) host).onRemoteCommandPosted();
                        }
                    }

                    @Override
                    public void failure(ResponseCode responseCode) {
                        EPLog.w(TAG, "remote command failed: " + responseCode);
                        Toast.makeText(appContext, R.string.remote_command_failure, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
