package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog for ticking roles from the predefined list plus any custom ones. The host activity must
 * implement DialogListener.
 */
public class EPStudyGroupRoleEditorFragment extends DialogFragment {
    private static final String[] PREDEFINED_ROLES = { "Project Lead", "Secretary", "Editor", "Bibliographer", "Researcher" };

    private String[] possibleRoles;
    private boolean[] checkedStates;

    /* The activity that creates an instance must implement this interface to receive event callbacks */
    public interface DialogListener {
        void onDialogPositiveClick(EPStudyGroupRoleEditorFragment dialog);
        void onDialogNegativeClick(EPStudyGroupRoleEditorFragment dialog);
        void onDialogAddYourOwn(EPStudyGroupRoleEditorFragment dialog);
    }

    DialogListener dialogListener;  // Use this instance of the interface to deliver an event when the user does something

    /**
     * Must be called before the dialog is created, because onCreateDialog reads possibleRoles and
     * checkedStates. Predefined roles come first in fixed order, then custom roles in the given
     * order with duplicates dropped. For example, ["Editor", "Chef"] gives 6 items with Editor and
     * Chef checked.
     */
    public void setCurrentRoles(List<String> currentRoles) {
        ArrayList<String> possibleRoleArray = new ArrayList<String>();

        // prepare roles to display
        possibleRoleArray.addAll(Arrays.asList(PREDEFINED_ROLES));
        if (currentRoles != null) {
            for (String role : currentRoles) {
                if (!possibleRoleArray.contains(role)) {
                    possibleRoleArray.add(role);
                }
            }
        }

        // compute choices and checked states based array content and currentRoles
        possibleRoles = new String[possibleRoleArray.size()];
        possibleRoleArray.toArray(possibleRoles);
        // A fresh array, so a null currentRoles leaves every item unchecked.
        boolean[] checkedStates = new boolean[possibleRoles.length];
        if (currentRoles != null) {
            int k = 0;
            for (String role : possibleRoles) {
                if (currentRoles.contains(role)) {
                    checkedStates[k] = true;
                }
                k++;
            }
        }
        this.checkedStates = checkedStates;
    }

    /**
     * Returns the checked roles in display order, predefined roles first.
     */
    public List<String> getCurrentRoles() {
        ArrayList<String> roles = new ArrayList<String>();
        for (int k = 0; k < possibleRoles.length; ++k) {
            if (checkedStates[k]) {
                roles.add(possibleRoles[k]);
            }
        }
        return roles;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Your Roles")
               .setMultiChoiceItems(possibleRoles, checkedStates, new DialogInterface.OnMultiChoiceClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                   }
               })
               .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialogListener.onDialogPositiveClick(EPStudyGroupRoleEditorFragment.this);
                   }
               })
               .setNeutralButton("Add your own", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialogListener.onDialogAddYourOwn(EPStudyGroupRoleEditorFragment.this);
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialogListener.onDialogNegativeClick(EPStudyGroupRoleEditorFragment.this);
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    // Override the Fragment.onAttach() method to instantiate the DialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogListener so we can send events to the host
            dialogListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement DialogListener");
        }
    }
}
