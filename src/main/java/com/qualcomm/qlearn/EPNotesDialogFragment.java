/*
 * Lists an assignment's notes with visibility filter buttons, an assignment-only switch and a
 * search field. All of these are driven by the host activity's EPAssignmentNotesController.
 * onAttach fetches the controller and its filter model before onCreateView builds the views, since
 * initSearchView and the filter setters read notesFilter. A Handler registered as the controller's
 * out handler receives 4106 (notes changed) and 4107 (filter changed); both are applied on the UI
 * thread. User actions send codes 4113–4118 to the controller, and 4096 asks it to reload. Tapping
 * a note opens EPNotesAddEditDialogFragment in edit mode with this fragment as its target, so
 * closing it triggers a reload.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.NotesDialogAdapter;
import com.qualcomm.qlearn.controller.EPAssignmentNotesController;
import com.qualcomm.qlearn.controller.filter.EPNotesFilterSettings;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.objectmodel.EPNote;

import java.util.ArrayList;

public class EPNotesDialogFragment extends EPBaseDialogFragment implements Handler.Callback{

	private int assignmentID;
	/**
	 * Backing list of the adapter; it holds a copy of the controller's list rather than the list
	 * itself.
	 */
	private ArrayList<Object> inViewNotes = new ArrayList<Object>();
	private NotesDialogAdapter noteAdapter;
	private ListView notesListView;

	Button allFilterBtn;
	Button privateFilterBtn;
	Button publicFilterBtn;
	Button groupFilterBtn;
	private Switch assignmentOnlySwitch;
	private SearchView srchView;
	
	private EPAssignmentNotesController notesListController;
	private EPNotesFilterSettings notesFilter;
	
	private Handler handler;
	
	/**
	 * Passed as the horizontal origin offset to configuredDPOriginOffsetToPx.
	 */
	public static final int PX_MARGIN_FOR_LARGE_SCREEN = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();

		assignmentID = extras.getInt(getString(R.string.assignmentID));

		super.configureDimensionsByID(R.dimen.note_dialog_height, R.dimen.note_dialog_width);
		super.configureGravity(Gravity.BOTTOM | Gravity.LEFT);
		super.configuredDPOriginOffsetToPx(PX_MARGIN_FOR_LARGE_SCREEN, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_notes_dialog, container, false);

		initNotesView(v);
		initButtons(v);
		initSearchView(v);
		initAssignmentOnlySwitch(v);

		// Created in onCreateView, so it runs on the thread that builds the views.
		handler = new Handler(this);
		
		notesListController.addOutHandler(handler);
		// the first copy of the notes, which the worker may have listed before the handler was added
		handler.sendEmptyMessage(4106);
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(activity instanceof EPAssignmentNotesController.EPAssignmentNotesControllerHost){
			
			notesListController = ((EPAssignmentNotesController.EPAssignmentNotesControllerHost)activity).getAssignmentNotesController();
			notesFilter = notesListController.getFilterModel();
			
			// Dated list entries are turned on while the dialog is shown; onStop turns them off.
			notesListController.setAddDates(true);
			notesListController.handleMessage(4096);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, requestCode, data);
	    // Any result reloads the notes, including the one the edit dialog sends from its onStop.
	    notesListController.handleMessage(4096);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered again after a stop; removed first so the first start keeps a single entry.
		notesListController.removeOutHandler(handler);
		notesListController.addOutHandler(handler);
		notesListController.setAddDates(true);
		notesListController.handleMessage(4096);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistering stops the controller from posting to a stopped fragment.
		notesListController.removeOutHandler(handler);
		notesListController.setAddDates(false);
		Intent sendData = new Intent();
		// Requires a target fragment set by whoever shows this dialog.
		getTargetFragment().onActivityResult(getTargetRequestCode(), 0, sendData);
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		switch(msg.what){
		case 4106:
			//refresh list view from a copy of the controller's list, which its worker clears and refills
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Locks the controller's list object while copying, so no other code
					// synchronized on the same list can change it mid-copy.
					synchronized (notesListController.getNotesModel()) {
						inViewNotes.clear();
						inViewNotes.addAll(notesListController.getNotesModel());
					}
					noteAdapter.notifyDataSetChanged();
				}
			});
			return true;
		case 4107:
			//update all filter button
			//update public, private, group
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateFilterViews();
				}
			});
			return true;
		default:
			// Returning false hands unknown codes to the Handler's own handleMessage.
			return false;
		}
	}
	
	private void showAddEditDialog(boolean asEdit, int notePK){
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		DialogFragment addEditNotesFrag = new EPNotesAddEditDialogFragment();
		Bundle extras = new Bundle();

		extras.putInt(getString(R.string.assignmentID), assignmentID);
		extras.putBoolean(getString(R.string.config_edit_dialog), asEdit);
		extras.putInt(getString(R.string.noteID), notePK);

		addEditNotesFrag.setArguments(extras);
		
		// Only edit mode gets a target, so only closing an edit dialog calls back into
		// onActivityResult here.
		if (asEdit == true){
			addEditNotesFrag.setTargetFragment(this, 1);
		}

		// The tag is the same for add and edit mode.
		addEditNotesFrag.show(ft, getString(R.string.createNotes));
	}

	private void initNotesView(View v){
		notesListView = (ListView)v.findViewById(R.id.notesList);
		
		noteAdapter = new NotesDialogAdapter(getActivity(), inViewNotes);

		notesListView.setAdapter(noteAdapter);
		notesListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//Add Note Fragment
				Object obj = parent.getItemAtPosition(position);
				// Only EPNote rows open the edit dialog; any other row object is ignored.
				if (obj instanceof EPNote)
				{
					EPNote note = (EPNote)parent.getItemAtPosition(position);
					showAddEditDialog(true, note.primaryKey);
				}
			}
		});
	}

	private void initButtons(View v){

		Button backBtn = (Button)v.findViewById(R.id.backBtn);
		Button addNoteBtn = (Button)v.findViewById(R.id.addNote);
		allFilterBtn = (Button)v.findViewById(R.id.allFilterBtn);
		publicFilterBtn = (Button)v.findViewById(R.id.publicFilterBtn);
		privateFilterBtn = (Button)v.findViewById(R.id.privateFilterBtn);
		groupFilterBtn = (Button)v.findViewById(R.id.groupFilterBtn);

		// On large screens Back is hidden, but it still takes up its space.
		if (EPHelper.deviceHasLargeScreen() == true){
			backBtn.setVisibility(View.INVISIBLE);
		}else{
			backBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		final DialogFragment fragment = this;
		addNoteBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Key -1 means add mode. This list closes, and the add dialog itself sends 4096
				// when a note is posted.
				showAddEditDialog(false, -1);
				fragment.dismiss();
			}
		});

		//Implement and Filter Buttons
		allFilterBtn.setOnClickListener(filterBtnListener);
		publicFilterBtn.setOnClickListener(filterBtnListener);
		privateFilterBtn.setOnClickListener(filterBtnListener);
		groupFilterBtn.setOnClickListener(filterBtnListener);
		
		setButtonsBasedOnFilter();
	}
	
	private View.OnClickListener filterBtnListener = new View.OnClickListener() {			
		@Override
		public void onClick(View view) {
			
			// Codes 4114–4117 follow the same order as visibility values 0–3 in
			// setButtonsBasedOnFilter: all, private, public, group.
			final int id = view.getId();
			if(R.id.allFilterBtn == id){
				notesListController.handleMessage(4114);
			} else if (R.id.privateFilterBtn == id){
				notesListController.handleMessage(4115);
			} else if (R.id.publicFilterBtn == id){
				notesListController.handleMessage(4116);
			} else if (R.id.groupFilterBtn == id){
				notesListController.handleMessage(4117);
			}
		}
	};
	
	private void initAssignmentOnlySwitch(View v){
		assignmentOnlySwitch = (Switch)v.findViewById(R.id.assignmentOnlySwitch);
		assignmentOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				notesListController.handleMessage(4113, Boolean.valueOf(isChecked));
			}
		});
		setAssignmentSwitchFromFilter();
	}
	
	private void initSearchView(View v){
		srchView = (SearchView)v.findViewById(R.id.noteDialogSrch);
		
		// Finds the SearchView's inner text field by its platform resource name, so it can be
		// coloured white and seeded with the saved search.
		int id = srchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) srchView.findViewById(id);
		textView.setTextColor(this.getResources().getColor(R.color.white));
		
		textView.setText(notesFilter.getSearchString());
		srchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the SearchView's default handling; filtering
				// happens per keystroke below.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Every text change, including clearing the field, sends the full current text.
				notesListController.handleMessage(4118, newText);
				return true;
			}
		});
	}
	
	private void updateFilterViews(){
		setAssignmentSwitchFromFilter();
		setButtonsBasedOnFilter();
	}
	
	private void setAssignmentSwitchFromFilter() {
		// Because setChecked fires the change listener when the state differs, syncing from the
		// filter can send 4113 back to the controller.
		assignmentOnlySwitch.setChecked(notesFilter.isForAssignmentOnly());
	}

	private void setButtonsBasedOnFilter(){
		// Clearing all four first leaves exactly one selected for values 0–3, and none for any
		// other value.
		allFilterBtn.setSelected(false);
		privateFilterBtn.setSelected(false);
		publicFilterBtn.setSelected(false);
		groupFilterBtn.setSelected(false);
		
		int visibility = notesFilter.getVisibility();
		switch(visibility){
		case 0:
			allFilterBtn.setSelected(true);
			break;
		case 1:
			privateFilterBtn.setSelected(true);
			break;
		case 2:
			publicFilterBtn.setSelected(true);
			break;
		case 3:
			groupFilterBtn.setSelected(true);
			break;
		}
	}
}
