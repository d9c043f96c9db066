/*
 * Shows a small toolbar of up to three buttons for one assignment: read/unread, text size and
 * notes count. Bits in the config passed to newInstance decide which buttons appear. onAttach
 * takes the notes controller from the host activity and requires the activity to implement
 * AssignmentHelperFragmentListener, which receives button choices as string resource IDs.
 * onCreateView wires the buttons and registers a Handler with the controller so that handleMessage
 * can refresh the notes count; onDetach unregisters it. The privacy value read in onActivityResult
 * is passed to the next notes dialog that showNotes opens.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.qualcomm.qlearn.controller.EPAssignmentNotesController;
import com.qualcomm.qlearn.helper.Utilities;

import java.util.ArrayList;

public class EPAssignmentHelperFragment extends Fragment implements Handler.Callback{

    /**
     * Kept as a field because handleMessage rewrites its label with the current notes count.
     */
    private Button notesBtn;

    private AssignmentHelperFragmentListener mListener;
    /**
     * Read from the arguments in onCreateView; it goes into the read-status key and into the notes
     * dialog's arguments.
     */
    private int assignmentID;
    /**
     * Holds a filter button view ID. It starts at R.id.allFilterBtn, is replaced by the privacy
     * extra read in onActivityResult, and is passed to the notes dialog by showNotes.
     */
    private int privacySetting;
    /**
     * Per-user, per-assignment preference key; for example, user "12" and assignment 34 give
     * "12-assignment-34-readstatus".
     */
    private String key;
    private SharedPreferences prefs;
    private String loginUserId;
    private ImageView _ivReadStatus;
    /**
     * Created in onCreateView and registered with the controller; the same instance is handed to
     * removeOutHandler in onDetach.
     */
    private Handler handler;

    private EPAssignmentNotesController assignmentNotesController;

    /**
     * The argument keys are string resources resolved through the application context, so this
     * works before the fragment is attached, and onCreateView reads them back with the same
     * resource IDs. fragmentConfig is a bit mask: 0x1 is the unread button, 0x2 the text-size
     * button and 0x4 the notes button.
     */
    public static final EPAssignmentHelperFragment newInstance(int fragmentConfig, int assignmentID){
        EPAssignmentHelperFragment fragment = new EPAssignmentHelperFragment();
        Bundle extras = new Bundle();
        Context appContext = EPApplication.getAppContext();
        extras.putInt(appContext.getString(R.string.config), fragmentConfig);
        extras.putInt(appContext.getString(R.string.assignmentID), assignmentID);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_epassignment_helper, container, false);

        Button unreadBtn = (Button)v.findViewById(R.id.unreadBtn);
        Button toggleTxtBtn = (Button)v.findViewById(R.id.toggleTxtBtn);
        notesBtn = (Button)v.findViewById(R.id.notesBtn);
        _ivReadStatus = (ImageView) v.findViewById(R.id.imageView_readStatus);

        Bundle args = getArguments();
        assignmentID = args.getInt(getString(R.string.assignmentID));
        loginUserId = Utilities.getObjFrmShared("personID");
        key = loginUserId + "-assignment-" + assignmentID + "-readstatus";

        // Read status is stored in the preference file named after EPAssignmentBaseActivity,
        // opened with mode 0.
        prefs = getActivity().getSharedPreferences(
                EPAssignmentBaseActivity.class.getSimpleName(), 0);

        privacySetting = R.id.allFilterBtn;//default private setting to all

        int fragmentConfig = args.getInt(getString(R.string.config));

        // Each flag is masked out separately; for example, config 5 (0x1|0x4) shows the unread and
        // notes buttons and hides the text-size button.
        int showUnreadBtn  =  fragmentConfig & 0x1;
        int showFontBtn    =  fragmentConfig & 0x2;
        int showNotesBtn   =  fragmentConfig & 0x4;

        if(showUnreadBtn!=0){
            unreadBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showUnreadConfirmation();
                }
            });

        }else{
            // INVISIBLE rather than GONE keeps the button's space, so the other buttons do not
            // shift.
            unreadBtn.setVisibility(View.INVISIBLE);
        }

        if(showFontBtn!=0){
            toggleTxtBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showTextSizes();
                }
            });

        }else{
            toggleTxtBtn.setVisibility(View.INVISIBLE);
        }

        if(showNotesBtn !=0){
            // Relies on onAttach having set assignmentNotesController from the host; the count is
            // shown now, and later changes arrive through handleMessage.
            final int numNotes = assignmentNotesController.getNumNotes();
            notesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNotes();
                }
            });
            notesBtn.setText(Integer.toString(numNotes));

        }else{
            notesBtn.setVisibility(View.INVISIBLE);
        }

        // The Handler uses this fragment as its callback; registering it with the controller is
        // what routes count updates into handleMessage.
        handler = new Handler(this);
        assignmentNotesController.addOutHandler(handler);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean handleMessage(Message message) {
        // Returns true only for the one message code below; any other message is reported as
        // unhandled.
        boolean handled = false;
        final int i;
        switch (message.what){
            // update from the notes controller: refresh the notes count
            case 4106:
                // A list payload means the controller's count is read; any other payload sets the
                // label to 0.
                if(message.obj instanceof ArrayList){
                    i = assignmentNotesController.getNumNotes();
                } else{
                    i = 0;
                }
                // The label change goes through runOnUiThread so that the view is touched on the
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notesBtn.setText(Integer.toString(i));
                    }
                });
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host implementing EPAssignmentNotesControllerHost supplies the controller that
        // onCreateView and onDetach call into.
        if (activity instanceof EPAssignmentNotesController.EPAssignmentNotesControllerHost) {
            EPAssignmentNotesController.EPAssignmentNotesControllerHost controllerHost = (EPAssignmentNotesController.EPAssignmentNotesControllerHost)activity;
            assignmentNotesController = controllerHost.getAssignmentNotesController();
        }
        // The listener cast is mandatory; a host that does not implement the interface fails here
        // with a ClassCastException naming the activity.
        try {
            mListener = (AssignmentHelperFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AssignmentHelperFragmentListener");
        }
    }

    public void onDetach(){
        super.onDetach();
        mListener = null;
        // Removes the handler added in onCreateView so the controller stops messaging this
        // fragment once it is detached.
        assignmentNotesController.removeOutHandler(handler);
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data){

        // The request and result codes are ignored; only the privacy extra is read, falling back
        // to R.id.allFilterBtn when it is absent.
        privacySetting  =  data.getIntExtra(getString(R.string.privacy),
                R.id.allFilterBtn);

    }

    private void showUnreadConfirmation(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String[] items = new String[2];

        // A stored 0 counts as read, and a missing key defaults to 1 (not read), so with no entry
        // the first item shows the mark_assignment_unread text.
        boolean isAssignmentRead = prefs.getInt(key, 1)==0?true:false;
        items[0] =  getString(isAssignmentRead?
                R.string.mark_assignment_read:
                R.string.mark_assignment_unread);
        items[1] =  getString(R.string.alert_dialog_cancel);

        /**
         * Use a simple list view to inflate the choices
         * for the dialog
         */
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch(which){
                    case 0:
                        // The preference is read again at click time rather than reusing the value
                        // from when the dialog was built.
                        boolean isAssignmentRead = prefs.getInt(key, 1)==0?true:false;
                        if(isAssignmentRead) {
                            /**
                             * pass in R.string.mark_assignment_read,
                             * hide the IV
                             */
                            mListener.
                                    assignmentHelperBtnPress(R.string.mark_assignment_read);
                            // The mark-read choice hides the read-status icon and the other branch
                            // shows it. This fragment never writes the preference; the listener
                            // only receives the matching string ID.
                            _ivReadStatus.setVisibility(View.INVISIBLE);
                        } else {
                            /**
                             * pass in R.string.mark_assignment_unread,
                             * show the IV
                             */
                            mListener.
                                    assignmentHelperBtnPress(R.string.mark_assignment_unread);
                            _ivReadStatus.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        /**
                         * Cancel is clicked
                         */
                        break;

                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showTextSizes(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The indexes here match the switch below: 0 is small, 1 normal, 2 large and 3 cancel.
        String[] items = new String[4];
        items[0] =  getString(R.string.small);
        items[1] =  getString(R.string.normal);
        items[2] =  getString(R.string.large);
        items[3] =  getString(R.string.alert_dialog_cancel);

        /**
         * Use a simple list view to inflate the choices
         * for the dialog
         */
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The 'which' argument contains the index position
                // of the selected item
                int pressedBtn = R.string.alert_dialog_cancel;
                switch(which){
                    case 0:
                        pressedBtn = R.string.small;
                        break;
                    case 1:
                        pressedBtn = R.string.normal;
                        break;
                    case 2:
                        pressedBtn = R.string.large;
                        break;
                }
                mListener.assignmentHelperBtnPress(pressedBtn);

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showNotes(){

        FragmentManager fm = getFragmentManager();
        // The dialog's arguments carry the assignment ID and the current privacySetting.
        DialogFragment notesDialog = new EPNotesDialogFragment();

        Bundle extras = new Bundle();
        extras.putInt(getString(R.string.assignmentID), assignmentID);
        extras.putInt(getString(R.string.privacy), privacySetting);

        FragmentTransaction ft = fm.beginTransaction();
        notesDialog.setArguments(extras);
        // Registers this fragment as the dialog's target with request code 0; onActivityResult
        // here does not check that code.
        notesDialog.setTargetFragment(this, 0);
        notesDialog.show(ft, getString(R.string.notes));
    }

    /**
     * Activities hosting this fragment must implement this. whichBtn is a string resource ID such
     * as R.string.small or R.string.mark_assignment_read.
     */
    public interface AssignmentHelperFragmentListener
    {
        public void assignmentHelperBtnPress(int whichBtn);
    }

}
