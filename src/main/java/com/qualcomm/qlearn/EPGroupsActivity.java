/*
 * Shows the signed-in user's classmates, study groups, instructors and TAs, and support staff in
 * an expandable list whose four sections stay open. The list is narrowed by a spinner choice and a
 * debounced search box. onCreate builds the spinner options: All, Online Now, then one entry per
 * section of the user's program. Each spinner pick or search pause sets the shared filter fields
 * onlineOnly, filterSectionID and filterSearchTerm, then calls loadPeople. loadPeople rebuilds the
 * four lists from those fields and installs a new large-screen or phone adapter. Tapping a row
 * opens a profile or study group screen through drillDownToPerson or drillDownToStudyGroup.
 */
package com.qualcomm.qlearn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.qualcomm.qlearn.adapter.GroupListLargeAdapter;
import com.qualcomm.qlearn.adapter.GroupsListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPCanvasGroup;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;
import com.qualcomm.qlearn.objectmodel.EPTenant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EPGroupsActivity extends EPTitleBarActivity {
	public final static String TITLE = "Groups";
	private final static String TAG = "EPGroupsActivity";

    /**
     * Intent extra keys under which the tapped person's or study group's identifier is passed to
     * the next activity.
     */
    public static final String EXTRA_STUDY_GROUP = "com.qualcomm.qlearn.STUDYGROUP";
    public static final String EXTRA_PERSON = "com.qualcomm.qlearn.PERSON";

	GroupsListAdapter _adapter;
	GroupListLargeAdapter _largeAdapter;
	ExpandableListView  _expandableListView;
	
    List<EPPerson> instructors;
    List<EPPerson> allClassmates;
    /**
     * Classmates after search filtering, with the user removed; in the phone list, row indexes of
     * group 0 point into this list.
     */
    List<EPPerson> classmates;
    List<EPPerson> supportStaffs;
    /**
     * Sections of the user's program in spinner order, so spinner position p of 2 or more maps to
     * sections.get(p - 2).
     */
    List<EPSection> sections;
    List<EPStudyGroup> studyGroups;
    /**
     * Filter state written by the spinner and the search box and read by loadPeople. A null
     * filterSectionID means no section filter, and a null or empty filterSearchTerm means no name
     * filter.
     */
    boolean onlineOnly;
    EPTenant currentTenant;
    String filterSearchTerm;
    Integer filterSectionID;
	SearchView searchView;
    EPDBHelper dbHelper;

    // vars for search
	Handler handler;
	/**
	 * Holds the pending delayed search so the next keystroke can cancel it before it runs.
	 */
	Runnable applySearchTerm;

    Spinner menuSpinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentTenant = new PermissionsHelper().getEPTenant();

        try {
            dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }

        searchView =(SearchView) findViewById(R.id.groups_searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; searches
                // start only from the text-change debounce below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The Handler is created lazily on the first change and posts to the thread that
                // creates it, the UI thread where this listener runs.
                if (handler == null) {
                    handler = new Handler();
                }

                // Debounce: each change cancels the pending search and schedules a new one 500 ms
                // later. Typing three letters quickly therefore runs one search, not three.
                if (applySearchTerm != null) {
                    handler.removeCallbacks(applySearchTerm);
                    applySearchTerm = null;
                }

                applySearchTerm = new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the field first marks that no search is pending once this one
                        // starts.
                        applySearchTerm = null;
                        searchForPeople();
                    }
                };

                handler.postDelayed(applySearchTerm, 500);

                return true;
            }
        });

        // set up menu
        menuSpinner = (Spinner) findViewById(R.id.menu_spinner);

        ArrayList<String> options = new ArrayList<String>();
        options.add("All");
        options.add("Online Now");

        // The user's program supplies the section entries, which are appended after the two fixed
        // options in the same order as the sections list; onItemSelected relies on that order.
        EPPerson me = dbHelper.getPersonForIdentifier(Utilities.getObjFrmShared("personID"));
        EPProgram program = me.getProgramOfStudy();
        sections = program.getSections();

        for (EPSection section : sections) {
            options.add(section.name);
        }

        new EPNetworkUtility().reportEvent("groups", "viewed", null);

        ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(AppConstants.context, R.layout.simple_spinner_item_rightaligned, options);
        menuAdapter.setDropDownViewResource(R.layout.spinner_customlayout);
        menuSpinner.setAdapter(menuAdapter);

        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are the fixed options, and any later position p selects
                // section p - 2. For example, position 3 selects the second section.
                if (position == 0) {
                    // All
                    filterSectionID = null;
                    onlineOnly = false;
                } else if (position == 1) {
                    // Online now
                    filterSectionID = null;
                    onlineOnly = true;
                } else {
                    // Related to a specific section
                    EPSection section = sections.get(position - 2);
                    filterSectionID = section.identifier;
                    onlineOnly = false;
                }

                new EPNetworkUtility().reportEvent("groups_filter", "viewed", null);
                loadPeople();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

		// First load with every filter at its default: no section, not online-only, no search
		// term.
		loadPeople();
	}


	protected int getContentView() {
		return R.layout.activity_groups;
	}
	
	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.groups_bg_color;
	}

	@Override
	protected String getTitleText() {
		return TITLE;
	}
	
	@Override
	protected String getBackButtonText() {
		return "";
	}

	/**
	 * Rebuilds all four lists from the current filters and replaces the list adapter. Online-only
	 * takes precedence over a section filter. With a section filter the students come from that
	 * section; otherwise they come from the user's own students.
	 */
	private void loadPeople() {
		EPPerson me = EPProfileManager.personForLoginUser();
		List<EPPerson> students = null;

		if (onlineOnly) {
			ArrayList<EPPerson> onlinePeople = new ArrayList<EPPerson>();
			for (EPPerson person : me.getStudents()) {
				if (Utilities.isPersonWithIDOnline(person.identifier)) {
					onlinePeople.add(person);
				}
			}
			students = onlinePeople;
		} else {
			if (filterSectionID != null) {
				EPSection section = dbHelper.getSectionForIdentifier(filterSectionID);
				students = section.getStudents();
			}

			// Falls back to the user's students when no section is chosen or the section returns
			// no student list.
			if (students == null) {
				students = me.getStudents();
			}
		}

		ArrayList<EPPerson> studentWithMe = new ArrayList<EPPerson>();
		studentWithMe.addAll(students);
		// The user is appended before name filtering and then removed again by identifier below,
		// so the final classmates list never contains the user.
		studentWithMe.add(me);

		classmates = filterPeopleInArrayBySearchTerm(studentWithMe);
		// Removal works on a copy so the loop does not change the list it is iterating.
		ArrayList<EPPerson> copyClassmates = new ArrayList<EPPerson>(classmates);
		for (EPPerson per: classmates) {
			if (per.identifier.toString().equalsIgnoreCase(me.identifier)) {
				copyClassmates.remove(per);
			}
		}
		classmates = new ArrayList<EPPerson>(copyClassmates);

		// Support staff are narrowed only by the search term, not by section or online status.
		supportStaffs = filterPeopleInArrayBySearchTerm(me.getCustomerServices());
		loadInstructors();
		loadStudyGroups();
		
		ExpandableListView elv = (ExpandableListView) findViewById(R.id.group_list);
		
		// Large screens get a different adapter, which also receives the title, and no child-click
		// listener is set here. On phones the listener below routes row taps.
		if (EPHelper.deviceHasLargeScreen()) {
			_largeAdapter = new GroupListLargeAdapter(this, false,classmates, studyGroups, instructors, supportStaffs,TITLE);
			elv.setAdapter(_largeAdapter);		
		} else {
			_adapter = new GroupsListAdapter(this, false,classmates, studyGroups, instructors, supportStaffs);
			elv.setAdapter(_adapter);
			elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int section, int row, long id) {
					EPPerson person;
					// Phone list group order: 0 classmates, 1 study groups, 2 instructors and TAs,
					// 3 support staff. The row number indexes the matching list.
					if (0 == section) {
						person = classmates.get(row);
					} else if (1 == section) {
							EPStudyGroup studyGroup = studyGroups.get(row);
							drillDownToStudyGroup(studyGroup);
                        return true;
					} else if (2 == section) {
						person = instructors.get(row);
					} else {
						person = supportStaffs.get(row);
					}

					drillDownToPerson(person);
					return true;
				}
			});
		}
		
		// All four groups are expanded and then made non-collapsible, so every section stays open.
		elv.expandGroup(0);
		elv.expandGroup(1);
		elv.expandGroup(2);
		elv.expandGroup(3);

		disableCollapsing(elv);
	}

	/**
	 * Collects instructors and TAs from the program's sections, de-duplicated by identifier so a
	 * person in several sections appears once, then applies the search term.
	 */
	private void loadInstructors() {
		ArrayList<EPPerson> instructors = new ArrayList<EPPerson>();
		for (EPSection section : sections) {
			if (filterSectionID != null && section.identifier != filterSectionID) {
				continue;
			}

			addPersonsToSet(instructors, section.getInstructors());
			addPersonsToSet(instructors, section.getTas());
		}

		this.instructors = filterPeopleInArrayBySearchTerm(instructors);
	}

	/**
	 * For each new person, scans persons for the same identifier and appends only if it is absent,
	 * keeping first-seen order.
	 */
	private void addPersonsToSet(ArrayList<EPPerson> persons, List<EPPerson> newPersons) {
		for (EPPerson person : newPersons) {
			boolean found = false;
			for (EPPerson existing : persons) {
				if (existing.identifier.equals(person.identifier)) {
					found = true;
					break;
				}
			}

			if (!found) {
				persons.add(person);
			}
		}
	}

	/**
	 * Keeps the first study group for each distinct canvas group primaryKey. For example, groups A
	 * (canvas 7), B (canvas 7), C (none) and D (canvas 9) give [A, D]. Neither the search term nor
	 * the spinner filters apply here.
	 */
	private void loadStudyGroups() {
        EPPerson me = dbHelper.getPersonForIdentifier(Utilities.getObjFrmShared("personID"));
		List<EPStudyGroup> allGroups = me.getStudyGroups();
		ArrayList<EPStudyGroup> studyGroups = new ArrayList<EPStudyGroup>();
		ArrayList<EPCanvasGroup> seenCanvasGroups = new ArrayList<EPCanvasGroup>();

        // We pick only one group from each canvas group
        // and skip groups without a canvas group
		for (EPStudyGroup sg : allGroups) {
			EPCanvasGroup cg = sg.getCanvasGroup();
			if (cg != null) {
                boolean seen = false;

                for (EPCanvasGroup seenCG : seenCanvasGroups) {
                    if (seenCG.primaryKey == cg.primaryKey) {
                        seen = true;
                        break;
                    }
                }

                if (!seen) {
                    seenCanvasGroups.add(cg);
                    studyGroups.add(sg);
                }
			}
		}
		this.studyGroups = studyGroups;
	}

	// return a list with the people whose first or last name starts with the search term
	private List<EPPerson> filterPeopleInArrayBySearchTerm(List<EPPerson> people) {
		// A null or empty term returns the given list itself rather than a copy.
		if (filterSearchTerm == null || filterSearchTerm.length() == 0) {
			return people;
		} else {
			// Case-insensitive prefix match: the term "jo" matches first name "John" or last name
			// "Jones". A person is added at most once even when both names match.
			String term = filterSearchTerm.toLowerCase();
			List<EPPerson> results = new ArrayList<EPPerson>();
			for (EPPerson person: people) {
				if (person.firstName != null && person.firstName.toLowerCase().startsWith(term)) {
					results.add(person);
				} else if (person.lastName != null && person.lastName.toLowerCase().startsWith(term)) {
					results.add(person);
				}
			}

			return results;
		}
	}

    private void searchForPeople() {
        new EPNetworkUtility().reportEvent("users", "searched", null);
        // Trimming the query means a query of only spaces clears the name filter.
        filterSearchTerm = searchView.getQuery().toString().trim();

        loadPeople();
    }

    /**
     * On every resume, drops focus from the search box and pushes the current lists into the
     * adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        searchView.clearFocus();
        refreshListView();
    }

    /**
     * Uses the same large-screen test as loadPeople to decide which adapter kind to update, or to
     * create one if it does not exist yet.
     */
    private void refreshListView() {
        if (EPHelper.deviceHasLargeScreen()) {
            if (_largeAdapter == null) {
                _largeAdapter = new GroupListLargeAdapter(this, false, classmates, studyGroups, instructors, supportStaffs, TITLE);
                _expandableListView.setAdapter(_largeAdapter);
            } else {
                _largeAdapter.updateListView(false, classmates, studyGroups, instructors, supportStaffs, TITLE);
            }

        } else {
            if (_adapter == null) {
                _adapter = new GroupsListAdapter(this, false, classmates, studyGroups, instructors, supportStaffs);
                _expandableListView.setAdapter(_adapter);
            } else {
                _adapter.updateListView(false, classmates, studyGroups, instructors, supportStaffs);
            }
        }
    }

	@Override
	public void onBackPressed() {
		// back navigation is handled by the parent activity
		this.getParent().onBackPressed();
	}

	/**
	 * Opens the profile screen with the person's identifier, this screen's title as back-button
	 * text and a role label from labelForProfile as the title.
	 */
	public void drillDownToPerson(EPPerson person) {
        Intent intent = new Intent(this, EPUserProfileActivity.class);
        intent.putExtra(EXTRA_PERSON, person.identifier);
        intent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, TITLE);
        intent.putExtra(AppConstants.INTENT_EXTRA_TITLE_TEXT, labelForProfile(person, currentTenant));
		startActivity(intent);
	}
	
	public void drillDownToStudyGroup(EPStudyGroup studyGroup) {
        // Reports a study-group view event carrying the group's identifier before navigating.
        new EPNetworkUtility().reportEventNonJSON("studygroup", "viewed", "groupID", studyGroup.identifier);
        Intent intent = new Intent(this, EPStudyGroupActivity.class);
        intent.putExtra(EXTRA_STUDY_GROUP, studyGroup.identifier);
        intent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, TITLE);
		startActivity(intent);
	}
	
	/**
	 * Every group-header click is consumed (returning true), so taps on a header neither collapse
	 * nor expand it.
	 */
	private void disableCollapsing(ExpandableListView elv){
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {		 
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });
	}
	
    /**
     * Maps a person's type to a screen title. TAs use the tenant's custom TA label when the
     * tenant, its labels and that label are all non-null, otherwise "TA". Any unlisted type falls
     * through to "Profile".
     */
    public static String labelForProfile(EPPerson person, EPTenant currentTenant) {
        switch (person.getPersonType()) {
            case EPPersonTypeStudent:
                return "Classmate";
            case EPPersonTypeInstructor:
                return "Instructor";
            case EPPersonTypeSupport:
                return "Support Team";
            case EPPersonTypeTA:
                if (currentTenant != null &&
                        currentTenant.getLabels() != null &&
                        currentTenant.getLabels().getTa() != null) {
                    return currentTenant.getLabels().getTa();
                } else {
                    return "TA";
                }
        }

        return "Profile";
    }
}
