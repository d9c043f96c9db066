/*
 * Narrows a list of notes through chained calls. The constructor takes its own copy of the notes.
 * Each filterOn method removes non-matching entries from that copy in place and returns the
 * builder, and applyFilter hands back what is left. Filters combine as an AND, so applying the
 * visibility, assignment and search filters in any order leaves the same notes.
 */
package com.qualcomm.qlearn.controller.filter;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.objectmodel.EPNote;

import java.util.ArrayList;
import java.util.Iterator;

public class EPNotesFilterBuilder
{
	private ArrayList<EPNote> theNotes = new ArrayList<EPNote>();
	private String TAG = EPNotesFilterBuilder.class.getSimpleName();

	/**
	 * Copies the caller's notes into a new list, so removals made here leave the caller's list
	 * unchanged.
	 */
	public EPNotesFilterBuilder(ArrayList<EPNote> notes)
	{
		theNotes = new ArrayList<EPNote>();
		theNotes.addAll(notes);
	}
	
	/**
	 * ALL_NOTES keeps every note, and an unknown value only logs a warning, so it also keeps every
	 * note.
	 */
	public EPNotesFilterBuilder filterOnVisibility(int VISIBILITY){
		switch(VISIBILITY){
			case EPNotesFilterSettings.ALL_NOTES: // All notes
				break;
			case EPNotesFilterSettings.PRIVATE_NOTES: // Private notes
				filterOnPrivate();
				break;
			case EPNotesFilterSettings.PUBLIC_NOTES: // Public notes
				filterOnPublic();
				break;
			case EPNotesFilterSettings.GROUP_NOTES: // Group notes
				filterOnGroup();
				break;
			default:
				EPLog.w(TAG, "Unknown filter VISIBILITY=" +
						String.valueOf(VISIBILITY));
				break;
		}
		return this;
	}
	
	/**
	 * When onAssignmentOnly is false, the list is left untouched and assignmentID is ignored.
	 */
	public EPNotesFilterBuilder filterOnAssignmentOnly(boolean onAssignmentOnly, int assignmentID)
	{
		if (onAssignmentOnly){
			Iterator<EPNote> noteIter = theNotes.iterator();
			while (noteIter.hasNext()){
				EPNote note = noteIter.next();
				if (note.assignment != assignmentID)
					noteIter.remove();
			}
		}
		return this;
	}
	
	/**
	 * A null or empty search string keeps every note; otherwise each note costs one
	 * assignment-title lookup in the database. Example: "Essay" is lowercased to "essay", so a
	 * note whose content is "My essay draft" is kept.
	 */
	public EPNotesFilterBuilder filterOnSearchString(String searchString)
	{
		if (searchString != null && searchString.length() > 0){
			searchString = searchString.toLowerCase();
			Iterator<EPNote> noteIter = theNotes.iterator();
			while (noteIter.hasNext()){
				EPNote note = noteIter.next();
				String assignmentTitle = EPApplication.dbHelper()
						.getAssignmentTitle(note.assignment);
				// The note fields and the search string are lowercased before matching. A note
				// stays if any of the three fields contains it (a note made on this device has no
				// title until its upload).
				if (! ((note.title != null && note.title.toLowerCase().contains(searchString)) ||
					note.content.toLowerCase().contains(searchString) ||
					assignmentTitle.toLowerCase().contains(searchString)))
						noteIter.remove();
			}
		}
		return this;
	}
	
	/**
	 * Returns the builder's own list, not a copy, so any later filter call on this builder removes
	 * notes from the same list.
	 */
	public ArrayList<EPNote> applyFilter()
	{
		return theNotes;
	}
	
	protected void filterOnPublic()
	{
		Iterator<EPNote> noteIter = theNotes.iterator();
		while (noteIter.hasNext())
			if (! isPublic(noteIter.next()))
				noteIter.remove();
	}
	
	protected void filterOnPrivate()
	{
		Iterator<EPNote> noteIter = theNotes.iterator();
		while (noteIter.hasNext())
			if (! isPrivate(noteIter.next()))
				noteIter.remove();
	}
	
	protected void filterOnGroup()
	{
		Iterator<EPNote> noteIter = theNotes.iterator();
		while (noteIter.hasNext())
			if (! isGroup(noteIter.next()))
				noteIter.remove();
	}
	
	// Decide whether a note is private, public or group
	protected boolean isPrivate(EPNote note)
	{
		return "private".equalsIgnoreCase(note.privacy);
	}
	
	protected boolean isPublic(EPNote note)
	{
		return "public".equalsIgnoreCase(note.privacy);
	}
	
	/**
	 * Any note that is neither private nor public counts as group, including one with a null or
	 * unrecognised privacy value, because equalsIgnoreCase with null returns false.
	 */
	protected boolean isGroup(EPNote note)
	{
		return ! (isPrivate(note) || isPublic(note));
	}
}
