package com.qualcomm.qlearn.controller.filter;

import com.qualcomm.qlearn.helper.EPLog;

/**
 * Holds the assignment-only flag, the visibility and the search string used when filtering notes.
 */
public class EPNotesFilterSettings
{
	/**
	 * These values are the cases switched on in EPNotesFilterBuilder.filterOnVisibility, so
	 * renumbering one changes which filter runs.
	 */
	public static final int ALL_NOTES = 0; 
	public static final int PRIVATE_NOTES = 1;
	public static final int PUBLIC_NOTES = 2;
	public static final int GROUP_NOTES = 3;
	
	private static String TAG = EPNotesFilterSettings.class.getSimpleName();
	
	private boolean forAssignmentOnly;
	private int visibility;
	private String searchString;

	public EPNotesFilterSettings()
	{
		// Set some reasonable defaults here.
		forAssignmentOnly = true;
		visibility = EPNotesFilterSettings.ALL_NOTES;
		searchString = new String();
	}

	/**
	 * Values are stored as given. Visibility is not range-checked here as it is in setVisibility,
	 * and searchString may be null.
	 */
	public EPNotesFilterSettings(boolean forAssignmentOnly, int visibility, String searchString)
	{
		this.forAssignmentOnly = forAssignmentOnly;
		this.visibility = visibility;
		this.searchString = searchString;
	}
	
	/**
		Returns whether this filter will filter the results based on whether they are
		related to the Assignment.
	*/
	public boolean isForAssignmentOnly()
	{
		return forAssignmentOnly;
	}
	
	/**
		Set whether this filter will filter the results based on whether they are
		related to the Assignment.
	*/
	public void setForAssignmentOnly(boolean forAssignmentOnly)
	{
		this.forAssignmentOnly = forAssignmentOnly;
	}
	
	/**
		Returns the visibility constraint for the query; ALL, PRIVATE, PUBLIC or GROUP.
	*/
	public int getVisibility()
	{
		return visibility;
	}
	
	/**
		Sets the visibility constraint for the query; ALL, PRIVATE, PUBLIC or GROUP.
	*/
	public void setVisibility(int visibility)
	{
		// An unknown value is logged and the previous visibility is kept.
		switch (visibility)
		{
			case PRIVATE_NOTES:
			case PUBLIC_NOTES:
			case GROUP_NOTES:
			case ALL_NOTES:
				this.visibility = visibility;
				break;
			default:
				EPLog.w(TAG, "Unknown visibility " + Integer.toString(visibility));
		}
	}
	
	/**
		Return the search string.
	*/
	public String getSearchString()
	{
		return searchString;
	}
	
	/**
		Set the search string.
	*/
	public void setSearchString(String searchString)
	{
		this.searchString = searchString;
	}
	
	/**
		Builder-style setter. Instead of setting or getting access to the attributes
		of this class, you can use these to set them, which can be a little tidier.
	*/
	public EPNotesFilterSettings withVisibility(int visibility){
		// An unknown value is dropped without logging and the previous visibility is kept.
		switch (visibility)
		{
			case ALL_NOTES:
			case PRIVATE_NOTES:
			case PUBLIC_NOTES:
			case GROUP_NOTES:
				this.visibility = visibility;
				break;
			default:
		}

		return this;
	}
	
	/**
		Builder-style setter. Instead of setting or getting access to the attributes
		of this class, you can use these to set them, which can be a little tidier.
	*/
	public EPNotesFilterSettings withAssignmentOnly(boolean assignmentOnly){
		this.forAssignmentOnly = assignmentOnly;
		return this;
	}

	/**
		Builder-style setter. Instead of setting or getting access to the attributes
		of this class, you can use these to set them, which can be a little tidier.
	*/
	public EPNotesFilterSettings withSearchString(String searchString){
		this.searchString = searchString;
		return this;
	}
}
