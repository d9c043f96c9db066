/*
 * A host activity sets the starting hour with setHour() and shows this fragment; onAttach binds
 * the activity as listener, and onCreateDialog builds a single-choice list that preselects that
 * hour. Tapping an item only changes the hour field, and OK or Cancel then hands the whole
 * fragment to the listener. The hour is also written to the saved state, so a recreated dialog
 * restores the last pick.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Lets the user pick the hour of the calendar alerts from R.array.calendar_alert_time_options,
 * where item i is hour i + 1 ("1AM" is 1, "12 PM" is 12, "11PM" is 23). The host activity must
 * implement DialogListener; it reads the choice with getHour() and stores it.
 */
public class EPCalendarAlertTimeDialogFragment extends DialogFragment {

    /**
     * Bundle key for the hour across recreation.
     */
    private static final String HOUR_KEY = "hour";

    public interface DialogListener {
        void onDialogPositiveClick(EPCalendarAlertTimeDialogFragment dialog);
        void onDialogNegativeClick(EPCalendarAlertTimeDialogFragment dialog);
    }

    private DialogListener mListener;
    private int hour;

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without DialogListener fails here at attach time, with a message naming the
            // activity, rather than later on a button click.
            mListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog (rotation) keeps the hour picked so far.
        if (savedInstanceState != null) {
            // The current field value is the default when the key is missing.
            hour = savedInstanceState.getInt(HOUR_KEY, hour);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(HOUR_KEY, hour);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Calendar Alert Time");
        // Item index is hour - 1, so hour 23 checks "11PM"; an hour of 0 (never set) gives -1,
        // which checks no item.
        builder.setSingleChoiceItems(R.array.calendar_alert_time_options, hour - 1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 becomes hour 1; the listener hears nothing until a button is
                        // pressed.
                        hour = which + 1;
                    }
                });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onDialogPositiveClick(EPCalendarAlertTimeDialogFragment.this);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The hour field may already hold a new pick here, so the listener should ignore
                // getHour() on cancel.
                mListener.onDialogNegativeClick(EPCalendarAlertTimeDialogFragment.this);
            }
        });
        return builder.create();
    }
}
