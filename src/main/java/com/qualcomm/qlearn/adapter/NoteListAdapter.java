/*
 * Shows a list of notes, each row giving the title of the note's assignment, the note text, its
 * last-updated date and its privacy text. The assignment title is looked up through the
 * application's database helper each time a row is bound.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPNote;

import java.text.DateFormat;
import java.util.ArrayList;

public class NoteListAdapter extends BaseAdapter {
	Context context;
	ArrayList<EPNote> notes;
	LayoutInflater inflater;
	String personIdentifier;
	AppConstants courseConstant;
	EPDBHelper _dbHelper;

	public NoteListAdapter(Context context, ArrayList<EPNote> notes) {
		this.context = context;
		this.notes = notes;
        this.courseConstant = new AppConstants();
		personIdentifier = Utilities.getObjFrmShared("personID");
		_dbHelper = EPApplication.dbHelper();
	}
	
	/**
	 * Replaces the list reference only and does not notify the list view, so the caller decides
	 * when rows are refreshed.
	 */
	public void setNotes(ArrayList<EPNote> notes) {
		this.notes = notes;
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is refilled in place; the inflater is fetched only when a new row has to
		// be inflated.
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.note_listitem, parent, false);
		}
		TextView tvAssignmentTitle = (TextView) convertView.findViewById(R.id.assignmentTitle_textview);
		TextView tvNoteContent = (TextView) convertView.findViewById(R.id.noteContent_textview);
		TextView tvDate = (TextView) convertView.findViewById(R.id.date_textView);
		TextView tvPrivacy = (TextView) convertView.findViewById(R.id.privacy_textview);
		
		EPNote note = notes.get(position);
		// The assignment key is turned into a string for the lookup, and the returned assignment's
		// title is read without a null check, so each note must refer to a stored assignment.
		EPAssignment assignment = _dbHelper.getAssignmentForIdentifier(note.assignment+"");
		tvAssignmentTitle.setText(assignment.title);
		tvNoteContent.setText(note.content);
		// Formats the date alone, with no time, in the default style and locale of the device.
		tvDate.setText(DateFormat.getDateInstance().format(note.updated));
		tvPrivacy.setText((note.privacy));
		return convertView;
	}

}
