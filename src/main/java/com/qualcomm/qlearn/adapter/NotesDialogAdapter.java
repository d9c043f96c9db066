/*
 * Shows notes mixed with section header strings in one list, choosing a note row or a header row
 * for each position by the runtime type of the item there. Note rows are built through a view
 * holder and filled with the author's avatar, a title joining the author's name and the assignment
 * title, and the note content. Both lookups go through one database helper shared by all
 * instances.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.objectmodel.EPNote;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import java.util.ArrayList;

/**
 * An array adapter that shows notes and section titles in a single list view.
 * 
 * The backing list holds both EPNotes and String section titles, so calling
 * getItem(index) returns either an EPNote OR a String section title depending
 * on the value of index.
 */
public class NotesDialogAdapter extends ArrayAdapter<Object> {
	
	/**
	 * Static, so it is fetched once when the class loads and then shared by every instance.
	 */
	private static EPDBHelper dbHelper = EPApplication.dbHelper();
	
	private static int SECTION_VIEW_TYPE = 0;
	private static int CONTENT_VIEW_TYPE = 1;
	private static int MAX_VIEW_TYPE = 2;
	
	private ArrayList<Object> allNotes = new ArrayList<>();
	
	public NotesDialogAdapter(Context context, ArrayList<Object> objects) {
		super(context, R.layout.notes_dialog_item, objects);
		allNotes.addAll(objects);
	}
	
	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object object = getItem(position);
		View view;
		if (object instanceof EPNote) {
			EPNote note = (EPNote) object;
			view = getItemView(note, convertView, parent);
		} else {
			// Any item that is not an EPNote is cast to String, so the list may hold only those
			// two types.
			String header = (String) object;
			view = getHeaderView(header, convertView, parent);
		}
		
		return view;
	}
	
	// Helper to configure the view for individual notes
	private View getItemView(EPNote note, View convertView, ViewGroup parent) {

		ViewHolderItem holder;

		// Use the recycled view if it is a note item
		if (convertView != null && convertView.findViewById(R.id.noteTitle) != null) {
			holder = (ViewHolderItem) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext())
					.inflate(R.layout.notes_dialog_item, parent, false);

			holder = new ViewHolderItem();

			holder.title = (TextView) convertView.findViewById(R.id.noteTitle);
			holder.content = (TextView) convertView.findViewById(R.id.noteContent);
			holder.avatar = (ImageView) convertView.findViewById(R.id.personAvatar);
			holder.onlineStatus = (ImageView) convertView.findViewById(R.id.onlineIndicator);

			convertView.setTag(holder);
		}

		// The author is looked up by the note's creator key on each bind, and the title built
		// below reads the result without a null check.
		EPPerson person = dbHelper.getPersonForPK(note.personcreatedby);

		EPHelper.setupAvatar(person, holder.avatar, holder.onlineStatus);

		holder.title.setText(getNotesTitle(note, person));
		holder.content.setText(note.content);

		return convertView;
	}
	
	private View getHeaderView(String header, View convertView, ViewGroup parent) {
		
		// A recycled view is reused only if it contains the header id, so a recycled note row is
		// never turned into a header.
		if (convertView == null || convertView.findViewById(R.id.date_tv) == null) {
			convertView = LayoutInflater.from(getContext())
					.inflate(R.layout.notes_dialog_header, parent, false);
		}
		
		// The cast works only because the root of the header layout is itself the TextView.
		TextView textView = (TextView) convertView; 
		textView.setText(header);
		
		return convertView;
	}
	
	/**
	 * Produces text made of the author's formatted name, a dash with a space on each side, then
	 * the assignment title.
	 */
	private String getNotesTitle(EPNote note, EPPerson author) {
		String titleTxt = dbHelper.getAssignmentTitle(note.assignment);
		return author.getNameLastNameInitializedFmt() + " - " + titleTxt;
	}
	
	static class ViewHolderItem {
		TextView title;
		TextView content;
		ImageView avatar;
		ImageView onlineStatus;
	}

}
