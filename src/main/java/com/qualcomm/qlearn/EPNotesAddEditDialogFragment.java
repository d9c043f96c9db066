/*
 * Shows a dialog for writing a new note on an assignment, or for viewing or editing a stored one.
 * onCreate reads the assignment, the edit flag and the note key from the arguments, and
 * onCreateView uses them. That order is required, because transformDialogForEdit depends on
 * setupAsEdit and notePK. In add mode, Post inserts the note into the local database, reports a
 * "created" event and asks the host's notes controller to reload with message 4096. In edit mode,
 * the note is loaded by key and either locked read-only or given a Post handler that updates it.
 * onStop tells any target fragment that the dialog has closed.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualcomm.qlearn.controller.EPAssignmentNotesController;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.objectmodel.EPNote;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import org.json.JSONException;
import org.json.JSONObject;

public class EPNotesAddEditDialogFragment extends EPBaseDialogFragment {

	private int assignmentID;
	private EPDBHelper dbHelper;
	private EPPerson loginUser;
	private boolean setupAsEdit = false;
	/**
	 * Stays at -1 when the arguments carry no note key; it is read only in edit mode.
	 */
	private int notePK;
	
	/**
	 * Set only by transformDialogForEdit in edit mode; the delete and edit-Post handlers work on
	 * this object.
	 */
	private EPNote noteObj;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_notes_add_dialog, container, false);

		dbHelper = EPApplication.dbHelper();
		loginUser = dbHelper.getLoginUser();

		initButtons(v);
		transformDialogForEdit(v);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();

		assignmentID = extras.getInt(getString(R.string.assignmentID));
		setupAsEdit = extras.getBoolean(getString(R.string.config_edit_dialog), false);
		notePK = extras.getInt(getString(R.string.noteID), -1);
		super.configureDimensionsByID(R.dimen.note_dialog_height, R.dimen.note_dialog_width);
		// Add mode sits at the bottom right; transformDialogForEdit later moves edit and view mode
		// to the bottom left.
		super.configureGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.configuredDPOriginOffsetToPx(40, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		EditText notes = (EditText)getView().findViewById(R.id.noteTxt);
		// The keyboard-height layout is applied only when the note can be typed in, not in
		// read-only view.
		if(notes.isEnabled()){
			resizeDialogForKeyBoard();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The list dialog sets a target only in edit mode. It answers any result by asking its
		// controller to reload with 4096.
		if(getTargetFragment() != null){
			getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
		}
	}

	private View.OnClickListener dismissListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private void initButtons(View v) {		
		
		Button postBtn = (Button)v.findViewById(R.id.postBtn);
		Button cancelBtn = (Button)v.findViewById(R.id.cancelBtn);
		Button deleteBtn = (Button)v.findViewById(R.id.deleteBtn);
		final Button visibilityBtn = (Button)v.findViewById(R.id.visibilityBtn);
		final EditText notes = (EditText)v.findViewById(R.id.noteTxt);
		
		cancelBtn.setOnClickListener(dismissListener);

		postBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String noteText = notes.getText().toString();
				// Empty text inserts nothing, but the controller is still notified and the dialog
				// still closes.
				if(noteText.equals("") == false){

					// Privacy is stored as the lowercased button label, for example "Public"
					// becomes "public".
					String privacy = visibilityBtn.getText().toString().toLowerCase();
					EPNote noteObj = new EPNote(assignmentID, noteText, privacy, loginUser.primaryKey);

					dbHelper.insertNote(noteObj);
					try {
						JSONObject data = new JSONObject();
						data.put("assignmentID", assignmentID);
						EPNetworkUtility net = new EPNetworkUtility();
						net.reportEvent("note", "created", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				notifyNoteController();
				dismiss();
			}
		});

		visibilityBtn.setOnClickListener(new View.OnClickListener() {
			// These values match the item positions in the list below. Index 3 (cancel) hits no
			// case, so the label is left unchanged.
			private final static int PUBLIC = 0;
			private final static int PRIVATE = 1;
			private final static int GROUP = 2;
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder privacyDialog = new AlertDialog.Builder(getActivity());

				String[] items = new String[]{
						getString(R.string.publicDesc),
						getString(R.string.privateDesc),
						getString(R.string.groupDesc),
						getString(R.string.alert_dialog_cancel)
				};
				privacyDialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String btnText = visibilityBtn.getText().toString();

						switch(which){
						case PRIVATE:
							btnText = getString(R.string.privateStr);
							break;
						case PUBLIC:
							btnText = getString(R.string.publicStr);
							break;
						case GROUP:
							btnText = getString(R.string.groupStr);
							break;
						}

						visibilityBtn.setText(btnText);
					}
				});
				AlertDialog d = privacyDialog.create();
				d.show();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder confirmDialog =
						new AlertDialog.Builder(getActivity());

				// Kept because, inside the listener classes, this refers to the listener rather
				// than the dialog.
				final EPBaseDialogFragment fragment = EPNotesAddEditDialogFragment.this;            
				confirmDialog.setMessage(R.string.delete_note_conf)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// User clicked OK button
						noteObj.markForDelete();
						// Dismissing leads to onStop, which tells the target fragment so that its
						// list reloads.
						fragment.dismiss();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, null);

				AlertDialog d = confirmDialog.create();
				d.show();
			}
		});

	}

	private void transformDialogForEdit(View v){
		
		// Add mode cannot be cancelled by Back or an outside touch, so only Post or Cancel closes
		// it.
		if (setupAsEdit == false){
			setCancelable(false);
			return; 
		}
		
		Button deleteBtn = (Button)v.findViewById(R.id.deleteBtn);
		Button postBtn = (Button)v.findViewById(R.id.postBtn);
		Button cancelBtn = (Button)v.findViewById(R.id.cancelBtn);
		TextView title = (TextView)v.findViewById(R.id.titleTxt);
		final Button visibilityBtn = (Button)v.findViewById(R.id.visibilityBtn);
		final EditText notes = (EditText)v.findViewById(R.id.noteTxt);
		
		noteObj = dbHelper.getNote(notePK);
		String publicStr = getString(R.string.publicStr);
		// An edit dialog begins from the stored text.
		notes.setText(noteObj.content);
		// Stored privacy is lower case, so it is compared with the lowered label. Public and group
		// change the label; a private note keeps the layout's Private label.
		if(noteObj.privacy.equals(publicStr.toLowerCase())){
			visibilityBtn.setText(publicStr);
		} else if (noteObj.privacy.equals(getString(R.string.groupStr).toLowerCase())) {
			visibilityBtn.setText(R.string.groupStr);
		}
		
		// Only the note's creator may edit; anyone else gets a read-only view with a Done button.
		if(loginUser.primaryKey != noteObj.personcreatedby){
			//Disable the note view
			postBtn.setVisibility(View.INVISIBLE);
			visibilityBtn.setEnabled(false);
			deleteBtn.setVisibility(View.INVISIBLE);
			//enable the person to exit
			cancelBtn.setText(R.string.done);
			title.setText(R.string.view);
			notes.setEnabled(false);

		}else{
			//Allow edit, mark for update
			postBtn.setText(R.string.done);
			deleteBtn.setVisibility(View.VISIBLE);
			title.setText(R.string.edit);
			
			postBtn.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {

					String noteText = notes.getText().toString();
					String privacy = visibilityBtn.getText().toString().toLowerCase();
					noteObj.content = noteText;
					noteObj.privacy = privacy;
					
					// A local status of 2 is kept as is; any other value becomes 1 before
					// updateNote saves the note.
					if(noteObj.localstatus != 2){
						noteObj.localstatus = 1;
					}
					try {
						JSONObject data = new JSONObject();
						data.put("noteID", noteObj.identifier);
						EPNetworkUtility net = new EPNetworkUtility();
						net.reportEvent("note", "updated", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dbHelper.updateNote(noteObj);
					dismiss();
				}
			});
		}
		
		// Edit and view mode switch to bottom-left placement.
		super.configureGravity(Gravity.BOTTOM | Gravity.LEFT);
	}
	
	void resizeDialogForKeyBoard(){
		// Only large screens are resized, to the configured width and the keyboard-on height.
		if(EPHelper.deviceHasLargeScreen() == true){
			int width = EPHelper.getPxFromDimen(R.dimen.note_dialog_width);
			int height = EPHelper.getPxFromDimen(R.dimen.note_dialog_height_kb_on);
			Window win = getDialog().getWindow();
			win.setLayout(width, height);
			
		}		
	}
	
	private void notifyNoteController(){
		// The cast throws if the host activity does not implement EPAssignmentNotesControllerHost.
		Activity parent = getActivity();
		((EPAssignmentNotesController.EPAssignmentNotesControllerHost)parent).getAssignmentNotesController().handleMessage(4096);
	}
}
