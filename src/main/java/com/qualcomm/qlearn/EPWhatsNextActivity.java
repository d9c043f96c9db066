/*
 * Shows the login user's outstanding assignments from unfinished courses as an always-expanded
 * list, grouped into bins by module title prefix, and lets the user filter it by assignment type,
 * course and layout. onCreate loads the user and the unfinished sections. Each onResume restores
 * the filter sets from the user's settings, rebuilds the bins in loadWhatsNext and installs a
 * fresh adapter. The filter dialog's adapter calls back into filterMenuClickEventHandler, which
 * changes the shared selection sets, reloads the bins and redraws. Selections are written back to
 * the user's settings when the dialog is dismissed, and in onStop if they are still marked
 * changed.
 */
package com.qualcomm.qlearn;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.WhatsNextFilterListAdapter;
import com.qualcomm.qlearn.adapter.WhatsNextListAdapter_compact;
import com.qualcomm.qlearn.adapter.WhatsNextListAdapter_normal;
import com.qualcomm.qlearn.handlers.EPIntentExtrasBuilder;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPDiscussionAnswer;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPQuiz;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPSectionProgress;
import com.qualcomm.qlearn.objectmodel.EPSettings;
import com.qualcomm.qlearn.objectmodel.EPSettingsWhatsNextFilter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "WorldReadableFiles", "DefaultLocale" })
public class EPWhatsNextActivity extends EPTitleBarActivity {
	private String TAG = getClass().getSimpleName();
	
	EPDBHelper _dbHelper;
	EPPerson _loginUser;
	// Group headers of the filter dialog; their order fixes groupPosition 0, 1 and 2 in
	// filterMenuClickEventHandler.
	List<String> _filterTitles;
	// Type rows in dialog order after the ALL row; each value must match what
	// typeStringForAssignmentType returns, or assignments of that type never pass the filter.
	List<String> _allFilterAssignmentTypes;
	// Sections whose progress is not 100; loadWhatsNext rebuilds this list, which is also the
	// default section selection and the source of the Courses rows in the filter dialog.
	List<EPSection> _allIncompletedSections;
	HashSet<String> _selectedAssignmentTypes;
	// Holds section identifiers in their toString form, which is how loadWhatsNext and the filter
	// handler compare them.
	HashSet<String> _selectedSectionsIDs;
	boolean _compactView;
	List<EPSection> _sections;
	TextView _filterDropdownTV;

	//main data model for what's next listview
	//bin titles in display order, and the assignments of each bin keyed by bin title
	ArrayList<String> _binsTitle;
	HashMap<String, ArrayList<EPAssignment>> _binsData;

	WhatsNextListAdapter_normal _whatsNextListAdapterNormal;
	WhatsNextListAdapter_compact _whatsNextListAdapterCompact;
	ExpandableListView _expandableListView;
	//popup filter view related variables
	WhatsNextFilterListAdapter _whatsNextFilterListAdapter;
	ExpandableListView _filterListView;
	// Set on every filter tap and cleared by saveFilterSettings, so onStop only writes settings
	// that changed since the last save.
	boolean profileChanged = false;
	
	private EPIntentExtrasBuilder intentBuilder;
	EPNetworkUtility _newtworkManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			_dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The login user is looked up by the id stored in shared preferences, and the name label
		// is filled from it once here.
		String loginUserId = Utilities.getObjFrmShared("personID");
		_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
		
		TextView userNameText = (TextView)findViewById(R.id.lbl_loginuser_name);
		String userFullName = _loginUser.firstName.toUpperCase() + " " + _loginUser.lastName.toUpperCase();
		userNameText.setText(userFullName);

		_filterTitles = Arrays.asList("Assignment Activities", "Courses", "View Options");
		_allFilterAssignmentTypes = Arrays.asList("GROUP", "QUIZ", "CREATE", "DISCUSS", "READ", "WATCH", "LISTEN", "VISIT", "BLOG");
		
		_newtworkManager = new EPNetworkUtility();

		//all courses
		EPProgram loginUserProgram = _loginUser.getProgramOfStudy();
		_sections = loginUserProgram.orderedSectionsByAlphabet();

		//incompleted courses
		_allIncompletedSections = new ArrayList<EPSection>();
		// Built here so that setupFilterStatus, which runs in onResume before loadWhatsNext, has
		// sections to use as its default selection.
		for (EPSection section : _sections) {
			EPSectionProgress sectionProgress = _dbHelper.getSectionProgressForIdentifier(section.identifier);
			if (!sectionProgress.sectionCompleteness.equals(100)) {
				_allIncompletedSections.add(section);
			}
		}

		// setup what's next listview, data is loaded on resume
		_expandableListView = (ExpandableListView)findViewById(R.id.whatsnext_expandableListView);

		//override ExpandableListView delegate methods
		_expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			//Callback method to be invoked when a group in this expandable list has been clicked.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the tap, so the user can't collapse a group after
				// refreshListView expands it.
				return true;	//every week stays open
			}		
		});

		_expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			//Callback method to be invoked when a child in this expandable list has been clicked. 
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return false;	//default
			}
		});
		
		_expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});  

		_expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});

		//program/course filter button
		_filterDropdownTV = (TextView)findViewById(R.id.dropdown_textView);
		_filterDropdownTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterMenuTapped();
			}
		});
		
		// The builder captures this screen's title bar values and is handed to each list adapter.
		intentBuilder = EPIntentExtrasBuilder.getBuilder(getBackButtonText(), getTitleText(), getBackgroundResourceId());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//restore filter selections stored in the login user's settings
	    setupFilterStatus();
	    
	    // Order matters: the selection sets must exist before loadWhatsNext filters with them and
	    // updateFilterButtonTitle counts them, and the bins must be built before refreshListView
	    // hands them to an adapter.
	    loadWhatsNext();    
	    updateFilterButtonTitle();
	    refreshListView();
	}
	
	@Override
	protected void onStop() {
		// Dismissing the filter dialog already saves and clears the flag, so this only writes taps
		// that were not followed by a dismiss.
		if(profileChanged) {
			saveFilterSettings();
		}
		super.onStop();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_whats_next;
	}

	@Override
	protected int getBackgroundResourceId() {
		return R.color.next_purple;
	}

	@Override
	protected String getTitleText() {
		return "What's Next";
	}

	@Override
	protected String getBackButtonText() {
		return "";
	}
	
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	private void updateFilterButtonTitle() {
		String buttonTitle;
		// Compares only counts: "ALL" when as many types and sections are selected as exist, e.g.
		// 9 types and 3 of 3 unfinished sections; any smaller count shows "Filtered".
		if (_selectedAssignmentTypes.size() == _allFilterAssignmentTypes.size() && _selectedSectionsIDs.size() == _allIncompletedSections.size()) {
			buttonTitle = "ALL";
		} else {
			buttonTitle = "Filtered";
		}

		_filterDropdownTV.setText(buttonTitle);
	}

	//===========================
	//MARK:refresh listview
	//===========================
	
	//refresh the ExpandableListView Adapter when ever the data set changes.
	private void refreshListView() {
		// A new adapter is built each time rather than notifying the old one, so a switch between
		// the compact and normal layouts takes effect at once.
		if (_compactView) {
			_whatsNextListAdapterCompact = new WhatsNextListAdapter_compact(this, _binsTitle, _binsData, this.intentBuilder);
			_expandableListView.setAdapter(_whatsNextListAdapterCompact);
		} else {
			_whatsNextListAdapterNormal = new WhatsNextListAdapter_normal(this, _binsTitle, _binsData, this.intentBuilder);
			_expandableListView.setAdapter(_whatsNextListAdapterNormal);
		}
		// every week opens expanded
		for (int i = 0; i < _binsTitle.size(); i++) {
			_expandableListView.expandGroup(i);
		}
	}

	//===========================
	//MARK:loaders & helpers
	//===========================
	
	private void loadWhatsNext()
	{
		// Holds undated assignments per bin title; after the merge below, this map becomes
		// _binsData with the dated assignments appended.
		final HashMap<String, ArrayList<EPAssignment>> binsWithoutDueDate  = new HashMap<String, ArrayList<EPAssignment>>();
		final HashMap<String, ArrayList<EPAssignment>> binsWithDueDate  = new HashMap<String, ArrayList<EPAssignment>>();
		// Bin titles in the order first seen, walking sections alphabetically and modules in their
		// given order; the set below keeps duplicates out of this list.
		final ArrayList<String> binsTitle = new ArrayList<String>();

		HashSet<String> binTitlesSet = new HashSet<String>();

		EPProgram loginUserProgram = _loginUser.getProgramOfStudy();
		// Sections and the unfinished list are rebuilt on each load so that progress changed since
		// onCreate is reflected.
		_sections = loginUserProgram.orderedSectionsByAlphabet();
		_allIncompletedSections.clear();

		for (EPSection section : _sections) {
			EPSectionProgress sectionProgress = _dbHelper.getSectionProgressForIdentifier(section.identifier);

			if (!sectionProgress.sectionCompleteness.equals(100)) {
				_allIncompletedSections.add(section);
			}
		}

		//for each unfinished sections, check the sections' modules
		for (EPSection section : _allIncompletedSections) {
			ArrayList<EPModule> modules = section.orderedModules();
			
			if (modules == null) continue;

			//for each modules under a section, get the first word of the title to form the bin title
			//form modules bin to store modules
			for (EPModule module : modules) {

				ArrayList<EPAssignment> binWithoutDueDate;
				ArrayList<EPAssignment> binWithDueDate;
				// Modules of different sections with the same prefix, e.g. "Week 1: ..." in two
				// courses, share the bin WEEK1.
				String binTitle = EPWhatsNextActivity.this.binTitleOfModule(module);			//get bin title for later checkings

				//if bin title stored in set, get the bins from the maps
				//else create the bins and store them in the maps
				if (!(binTitlesSet.contains(binTitle))) {
					binTitlesSet.add(binTitle);
					binWithoutDueDate = new ArrayList<EPAssignment>();
					binWithDueDate = new ArrayList<EPAssignment>();

					binsWithoutDueDate.put(binTitle, binWithoutDueDate);
					binsWithDueDate.put(binTitle, binWithDueDate);
					binsTitle.add(binTitle);
				}
				else {
					binWithoutDueDate = binsWithoutDueDate.get(binTitle);
					binWithDueDate = binsWithDueDate.get(binTitle);
				}

				List<EPAssignment> assignments = module.getOrderedAssignmentsForModule();

				for (EPAssignment assignment : assignments) {

					boolean addToBin = false;
					//check if the assignment type and section are in the filter set
					if (!(_selectedAssignmentTypes.contains(typeStringForAssignmentType(assignment.type)) && _selectedSectionsIDs.contains(section.identifier.toString()))) {
						continue;
					}

					// Each type has its own test for still being outstanding; addToBin stays false
					// when the test finds the assignment done.
					if (assignment.type.equalsIgnoreCase("discussion")) {
						EPDiscussion discussion = _dbHelper.getDiscussionForAssignment(assignment);
						// A discussion missing from the database is never listed; otherwise it is
						// listed until the login user has posted an answer.
						if (discussion != null) {
							boolean didAnswerDiscussion = false;
							ArrayList<EPDiscussionAnswer> answers = discussion.getOrderedDiscussionAnswersForDiscussion();
							if (answers != null) {
								for(EPDiscussionAnswer answer : answers){
									if(answer.personPK == _loginUser.primaryKey){
										didAnswerDiscussion = true;
										break;
									}
								}
							}
							if (!didAnswerDiscussion) {
								addToBin = true;
							}
						}
					} else if (assignment.type.equalsIgnoreCase("write")) {
						// Peer-reviewed writing stays listed until its peer review assignment is
						// submitted; other writing stays listed until it has a submitted date that
						// checkValidateWithDate accepts.
						if (assignment.requirePeerReview()) {
							if (!assignment.peerReviewAssignmentSubmitted()) {
								addToBin = true;
							}
						} else if (assignment.submittedDate == null ||
								!checkValidateWithDate(assignment.submittedDate)) {
							addToBin = true;
						}
					} else if (assignment.type.equalsIgnoreCase("group")) {
						if (assignment.submittedDate == null ||
								!checkValidateWithDate(assignment.submittedDate)) {
							addToBin = true;
						}
					}

					else if (assignment.type.equalsIgnoreCase("quiz")) {
						// A quiz is listed only if it exists in the database and is not yet
						// submitted.
						EPQuiz quiz = _dbHelper.getQuizForIdentifier(assignment.contentID.toString());
						if (quiz != null && !quiz.submitted) {
							addToBin = true;
						}
					}
					else if (assignment.type.equalsIgnoreCase("blog")) {
						// A blog is listed until a post by the login user exists; a null or empty
						// post list counts as not posted.
						ArrayList<EPBlogPost> blogPosts = assignment.getOrderedBlogPosts();
						boolean didPostBlog = false;
						if(blogPosts != null){
							if(blogPosts.size() > 0){
								for(EPBlogPost blogPost : blogPosts){
									if(blogPost.personPK == _loginUser.primaryKey){
										didPostBlog = true;
										break;
									}
								}
							}
						}

						if(!didPostBlog){
							addToBin = true;
						}

					}
					else if (!assignment.read) {
						addToBin = true;
					}

					//if assignment should be added to bin, add it to the arraylist which populate each group with data
					if (addToBin) {
						//if assignment has no due date add to binsWithoutDueDate else add to binsWithDueDate
						if (assignment.dueDate == null) {
							binWithoutDueDate.add(assignment);
						}
						else {
							binWithDueDate.add(assignment);
						}
					}
				}
			}
		}

		//sort all binsWithDueDate by duedate and append them after the assignments without due date
		for (String binTitle : binsTitle) {
			ArrayList<EPAssignment> binWithoutDueDate = binsWithoutDueDate.get(binTitle);
			ArrayList<EPAssignment> binWithDueDate = binsWithDueDate.get(binTitle);

			//sort based on duedate
			Collections.sort(binWithDueDate, new Comparator<EPAssignment>() {
				@Override
				public int compare(EPAssignment obj1, EPAssignment obj2) {
					return obj1.dueDate.compareTo(obj2.dueDate);
				}
			});

			// Undated assignments lead each bin and dated ones follow in date order, e.g. [A (no
			// date), C (due sooner), B (due later)].
			binWithoutDueDate.addAll(binWithDueDate);
			binsWithoutDueDate.put(binTitle, binWithoutDueDate);
		}

		//initiate _binsTitle with modules title and assign to main data model
		_binsTitle = binsTitle;

		//assign binsWithoutDueDate to the _binsData, this now becomes main data model
		_binsData = binsWithoutDueDate;

		//select the first assignment found whose due date is later than the current date
		for (String key : _binsTitle) {
			final List<EPAssignment> binAssignments = _binsData.get(key);
			for (final EPAssignment assignment : binAssignments) {
				// Date.compareTo returns 1 when dueDate is later than now.
				if (assignment.dueDate!=null && assignment.dueDate.compareTo(new Date()) == 1) {
					final String currentDateBinKey = key;

					//Using this to order the task to act after the listview has been completely build.
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							_expandableListView.setSelectedChild(_binsTitle.indexOf(currentDateBinKey), binAssignments.indexOf(assignment), true);
						}
					});
					return;
				}
			}
		}
	}

	// The bin title is the module title up to its first colon, with all spaces removed and
	// upper-cased, e.g. "Week 1: Intro" gives "WEEK1" and "Final Project" gives "FINALPROJECT".
	private String binTitleOfModule(EPModule module) {
		int index =module.title.indexOf(":");
		String binTitle;
		if (index<0){
			binTitle=module.title;
		} else {
			binTitle = module.title.substring(0,index);
		}
		// replace removes every space, not just leading and trailing ones.
		binTitle = binTitle.replace(" ", "");	//trim spaces
		return binTitle.toUpperCase();
	}

	private void setupFilterStatus() {
		// Without a stored filter, everything is selected: all nine types and every unfinished
		// section, with the normal layout.
		EPSettings loginUserSetting = _loginUser.getSettings();

	   EPSettingsWhatsNextFilter whatsNextFilter = loginUserSetting.getWhatsNextFilter();
	    if (whatsNextFilter == null) {
	    	_compactView = false;
	    	_selectedAssignmentTypes = new HashSet<String>();
        	for (String type : _allFilterAssignmentTypes) {
				_selectedAssignmentTypes.add(type);
			}
        	_selectedSectionsIDs = new HashSet<String>();
        	for (EPSection section : _allIncompletedSections) {
        		_selectedSectionsIDs.add(section.identifier.toString());
			}
	       EPLog.v(TAG, "setupFilterStatus: _selectedAssignmentTypes " + _selectedAssignmentTypes.toString());
	       EPLog.v(TAG, "setupFilterStatus: _selectedSectionsIDs " + _selectedSectionsIDs.toString());
	    	
	    }
	    else {
	    	_compactView = whatsNextFilter.compactView;
	    	// If a stored filter has a null list, all of that kind are selected, while the layout
	    	// flag is always taken from the stored filter.
	    	ArrayList<String> menuTitleArray = whatsNextFilter.selectedTypeMenuTitleArray();
	    	if (menuTitleArray == null) {
	    		menuTitleArray = new ArrayList<String>();
	    		for (String type : _allFilterAssignmentTypes) {
	    			menuTitleArray.add(type);
				}
	    	}
        	// Copies into a fresh set each time, so the filter dialog and the handler change this
        	// activity's sets rather than the stored lists.
        	_selectedAssignmentTypes = new HashSet<String>();
        	for (String assignmentType : menuTitleArray) {
				_selectedAssignmentTypes.add(assignmentType);
			}

	    	ArrayList<String> sectionIDArray = whatsNextFilter.selectedSectionIDArray();
	    	if (sectionIDArray == null) {
	    		sectionIDArray = new ArrayList<String>();
	    		for (EPSection section : _allIncompletedSections) {
	    			sectionIDArray.add(section.identifier.toString());
				}
	    	}
        	_selectedSectionsIDs = new HashSet<String>();
        	for (String sectionid : sectionIDArray) {
				_selectedSectionsIDs.add(sectionid);
			}
	       EPLog.v(TAG, "setupFilterStatus: _selectedAssignmentTypes " + _selectedAssignmentTypes.toString());
	       EPLog.v(TAG, "setupFilterStatus: _selectedSectionsIDs " + _selectedSectionsIDs.toString());
	    }
	}
	
	@SuppressLint("SimpleDateFormat")
	public boolean checkValidateWithDate(Date date) {

		// Returns true only for a non-null date later than the parsed valid_after threshold; null
		// input or a parse failure gives false, which the write and group checks treat as not
		// submitted.
		boolean isAfterDate = false;
		if (date!=null) {
			String valid_after="01/01/2000";
			//Create Simple Date format with the specified pattern
			SimpleDateFormat valid_after_sdf  = new SimpleDateFormat("dd/mm/yyyy");

			Date validAfterDate;
			try {
				validAfterDate = valid_after_sdf.parse(valid_after);
				//Check whether the date is after or before given date.    

				if(date.after(validAfterDate)){
					isAfterDate=true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return isAfterDate;
	}
	private String typeStringForAssignmentType(String type) {
		// Maps the stored type, ignoring case, to its filter label, e.g. "write" to "CREATE" and
		// "discussion" to "DISCUSS"; an unknown type yields null.
		String uppercaseType = null;

		if (type.equalsIgnoreCase("group")) {
			uppercaseType = "GROUP";
		} else if (type.equalsIgnoreCase("quiz")) {
			uppercaseType = "QUIZ";
		} else if (type.equalsIgnoreCase("write")) {
			uppercaseType = "CREATE";
		} else if (type.equalsIgnoreCase("discussion")) {
			uppercaseType = "DISCUSS";
		} else if (type.equalsIgnoreCase("read")) {
			uppercaseType = "READ";
		} else if (type.equalsIgnoreCase("watch")) {
			uppercaseType = "WATCH";
		} else if (type.equalsIgnoreCase("listen")) {
			uppercaseType = "LISTEN";
		} else if (type.equalsIgnoreCase("visit")) {
			uppercaseType = "VISIT";
		} else if (type.equalsIgnoreCase("blog")) {
			uppercaseType = "BLOG";
		}

		return uppercaseType;
	}

	 //MARK: Filter Menu handler
	private void filterMenuTapped() {
		// Reports that the dialog was viewed; a JSON failure is only printed, and the dialog still
		// opens.
		try {
			JSONObject data= new JSONObject();
			data.put("key", "val");
			_newtworkManager.reportEvent("whatsnext_filter", "viewed", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// With a null listener, the OK button simply dismisses the dialog, which triggers the save
		// below.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.alert_dialog_ok),(DialogInterface.OnClickListener)null);

		//save profile/filter settings when the filter dialog is dismissed
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				EPLog.v(TAG, "Dismiss filter alert dialog");
				// Saves on every dismiss, whether by OK, back or an outside tap, and clears
				// profileChanged.
				saveFilterSettings();
			}
		});

		//create inflater to grab the filter listview
		LayoutInflater layoutInflater = getLayoutInflater();
		View filterListView = layoutInflater.inflate(R.layout.whatsnext_filter_layout, null);
		alertDialog.setView(filterListView);
		// The list view is looked up after show(); a new adapter is built on every open from the
		// current selection sets and replaces the field used by refreshFilterListView.
		alertDialog.show();

		//display the dialog with customized layout- filter_expandableListView
		_filterListView = (ExpandableListView)filterListView.findViewById(R.id.whatsnext_filter_expandableListView);
		_whatsNextFilterListAdapter = new WhatsNextFilterListAdapter(this, _filterTitles, _allFilterAssignmentTypes, _allIncompletedSections, 
				_selectedAssignmentTypes, _selectedSectionsIDs, _compactView);
		_filterListView.setAdapter(_whatsNextFilterListAdapter);
	}
	
	// when ever filter button pressed, this callback will be called.
	public void filterMenuClickEventHandler(boolean isChecked, int groupPosition, int childPosition) {
		//decide which section
		EPLog.v(TAG, "filterMenuClickEventHandler: " + groupPosition + " " + childPosition);
		try {
			JSONObject data= new JSONObject();
			data.put("key", "val");
			_newtworkManager.reportEvent("whatsnext_filter", "updated", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Any tap marks the settings as changed, even one that leaves the sets as they were.
		profileChanged = true;
		
		//first section rows are assignment types
		if (groupPosition == 0 ) {
			// A checked ALL row empties the type set; an unchecked one selects all nine types.
			if (childPosition == 0) {		//ALL row
				_selectedAssignmentTypes.clear();

				if (!isChecked) {			//Not At All, Add All elements back to selections
                    for (String type : _allFilterAssignmentTypes) {
						_selectedAssignmentTypes.add(type);
                    }
				}
        	} else {
        		// Row 0 is ALL, so child rows are offset by one, e.g. childPosition 3 is
        		// _allFilterAssignmentTypes.get(2), "CREATE"; a checked row is deselected and an
        		// unchecked one selected.
        		String selectedType = _allFilterAssignmentTypes.get(childPosition-1);
        		if (isChecked) {
        			_selectedAssignmentTypes.remove(selectedType);
        		} else {
        			_selectedAssignmentTypes.add(selectedType);
        		}
        	}

		} else if (groupPosition == 1) {//second section rows are section names

			if (childPosition == 0) {		//ALL row
				_selectedSectionsIDs.clear();

				if (!isChecked) {
					for (EPSection section : _allIncompletedSections) {
						_selectedSectionsIDs.add(section.identifier.toString());
					}
				}
        	} else {
        		// Course rows use the same offset, indexing _allIncompletedSections in the order
        		// the dialog shows them.
        		EPSection section = _allIncompletedSections.get(childPosition-1);
        		if (isChecked) {
        			_selectedSectionsIDs.remove(section.identifier.toString());
        		} else {
        			_selectedSectionsIDs.add(section.identifier.toString());
        		}
        	}
		} else if (groupPosition == 2) {	//third section

			// A layout row only switches the layout from an unchecked state; tapping the layout
			// that is already checked leaves _compactView unchanged.
			if (childPosition == 0) {		//normal view
				if (!isChecked) {
					_compactView = false;
				}
        	} else if (childPosition == 1) {	//compact View
        			if (!isChecked) {
        				_compactView = true;
        			}
        	}
		}

		updateFilterButtonTitle();
		refreshFilterListView();	//instead of reloadData
		
		//reload whatsnext data when the assignment or section filter changed
		if (groupPosition != 2) {
			loadWhatsNext();
		}

		refreshListView();
	}
    
    private void saveFilterSettings() {
    	EPLog.v(TAG, "Saving profile/what's next settings");
    	EPSettings loginUserSetting = _loginUser.getSettings();

    	EPSettingsWhatsNextFilter whatsNextFilter = loginUserSetting.getWhatsNextFilter();
	    // Writes back only into an existing filter record, then persists it and marks the user's
	    // settings for saving; profileChanged is cleared in either case.
	    if (whatsNextFilter != null) {
	    	whatsNextFilter.compactView = _compactView;
	        whatsNextFilter.setSelectedTypeMenuTitleArrayFromHashSet(_selectedAssignmentTypes);
	        whatsNextFilter.setSelectedSectionIDArrayFromHashSet(_selectedSectionsIDs);

	    	_dbHelper.updateSettingsWhatsNextFilter(whatsNextFilter);
	        EPProfileManager.markLoginUserSettingsForSaving();
	    }

	    profileChanged = false;
    }

    //MARK:refresh filter listview
    //refresh the ExpandableListView Adapter when ever the data set changes.
    private void refreshFilterListView(){
    	// Updates the open dialog's adapter in place with the current sets, so its check marks
    	// follow each tap.
    	if (_whatsNextFilterListAdapter == null){
    		_whatsNextFilterListAdapter = new WhatsNextFilterListAdapter(this, _filterTitles, _allFilterAssignmentTypes, _allIncompletedSections,
					_selectedAssignmentTypes, _selectedSectionsIDs, _compactView);
    		_filterListView.setAdapter(_whatsNextFilterListAdapter);
    	} else {
            _whatsNextFilterListAdapter.updateListView(_allIncompletedSections, _selectedAssignmentTypes, _selectedSectionsIDs, _compactView);
    	}
    }
}
