/*
 * Shows the login user's classmates in an expandable list, filtered by a spinner (everyone, online
 * now, or one section of the login user's program of study) and by a delayed name search. onCreate
 * builds the spinner from the program's sections. The spinner listener and the delayed search
 * Runnable both end in loadPeople, which rebuilds the list from the database on every call. The
 * filter state lives in filterSectionID, onlineOnly and filterSearchTerm, and loadPeople keeps the
 * shown list in classmates so the small-screen click handler can map a tapped row to a person for
 * drillDownToPerson.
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
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * EPAllClassmatesActivity is the Activity class used to show all students in
 * the Program of Study of the currently logged in person, and allow the user to
 * search for students by first name or last name. The user can then drill into
 * the User Profile Screen of any of these students.
 */
public class EPAllClassmatesActivity extends EPTitleBarActivity {

    public static final String TITLE = "Classmates";
    /**
     * Created lazily on the first text change and used only to delay the search.
     */
    Handler handler;
    /**
     * The search waiting to run, or null when none is pending; it is cancelled by newer keystrokes
     * and by onDestroy.
     */
    Runnable applySearchTerm;
    /**
     * The list currently shown; the child click listener indexes it by child position, so it must
     * match what the adapter was given.
     */
    List<EPPerson> classmates;
    /**
     * Sections in spinner order; spinner position p maps to index p - 2.
     */
    List<EPSection> sections;
    /**
     * Null means no section filter.
     */
    Integer filterSectionID;
    boolean onlineOnly;
    Spinner menuSpinner;
    EPDBHelper dbHelper;
    String filterSearchTerm;
    SearchView searchView;
	List<EPPerson> allClassmates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }

        searchView = (SearchView) findViewById(R.id.groups_searchView);
        // Starts the search view collapsed.
        searchView.onActionViewCollapsed();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                // Returning false leaves submit to the SearchView's default handling; the search
                // itself runs from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                // Debounce: each keystroke cancels the pending search and schedules a new one 500
                // ms later, so typing "ann" quickly runs one search for "ann" rather than three.
                if (handler == null) {
                    handler = new Handler();
                }
                if (applySearchTerm != null) {
                    handler.removeCallbacks(applySearchTerm);
                    applySearchTerm = null;
                }

                applySearchTerm = new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before searching, so a later cancel does not try to remove a
                        // Runnable that has already run.
                        applySearchTerm = null;
                        searchForPeople();
                    }
                };
                handler.postDelayed(applySearchTerm, 500);
                // True marks the text change as handled.
                return true;
            }
        });
        
        menuSpinner = (Spinner) findViewById(R.id.menu_spinner);

        // determine all sections for login user
        List<String> menuItems = new ArrayList<String>();
        // These two fixed entries take positions 0 and 1, which onItemSelected relies on.
        menuItems.add("All");
        menuItems.add("Online Now");
        
        // Sections of the login user's program of study
        EPPerson loginUser = dbHelper.getPersonForIdentifier(Utilities.getObjFrmShared("personID"));
        EPProgram programOfStudy = loginUser.getProgramOfStudy();
        sections = programOfStudy.getSections();
        
        for (EPSection section : sections) {
            menuItems.add(section.name);
        }

        // The adapter is built with the shared AppConstants context rather than this activity.
        ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(AppConstants.context, android.R.layout.simple_spinner_item, menuItems);
        menuAdapter.setDropDownViewResource(R.layout.spinner_customlayout);
        menuSpinner.setAdapter(menuAdapter);
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // All Students
                    filterSectionID = null;
                    onlineOnly = false;
                }
                else if (position == 1) {
                    // Online Now
                    filterSectionID = null;
                    onlineOnly = true;
                }
                else {
                    // Sections follow the two fixed menu items
                    EPSection section = sections.get(position - 2);
                    filterSectionID = section.identifier;
                    onlineOnly = false;
                }

                // Every selection rebuilds the list and keeps the current search term.
                loadPeople();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
        
        loadPeople();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending search so it cannot run after the activity is destroyed.
        if (handler != null && applySearchTerm != null) {
            handler.removeCallbacks(applySearchTerm);
            applySearchTerm = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_groups;
    }

    @Override
    protected int getBackgroundResourceId() {
        return R.drawable.groups_bg_color;
    }

    @Override
    protected String getTitleText() {
        return EPAllClassmatesActivity.TITLE;
    }

    @Override
    protected String getBackButtonText() {
        return "";
    }

    // Loads the classmates matching the current filters, together with the login user,
    // and shows them in the list.
    private void loadPeople() {
        // The login user is read from the database again on every call.
        EPPerson loginUser = dbHelper.getPersonForIdentifier(Utilities.getObjFrmShared("personID"));

        List<EPPerson> students = null;

        // Online mode ignores any section filter and checks each of the login user's students one
        // by one.
        if (onlineOnly) {
            // we're filtering based on if the student is online or not
            List<EPPerson> onlineStudents = new ArrayList<EPPerson>();
            for (EPPerson student : loginUser.getStudents()) {
                if (Utilities.isPersonWithIDOnline(student.identifier)) {
                    onlineStudents.add(student);
                }
            }
            students = onlineStudents;
        } else {
            // A section filter takes the section's own students; if that list is null, the code
            // falls back to all of the login user's students.
            if (filterSectionID != null) {
                EPSection section = dbHelper.getSectionForIdentifier(filterSectionID);
                students = section.getStudents();
            }

            if (students == null) {
                students = loginUser.getStudents();
            }
        }

        // A new list is built so that adding the login user does not change the list returned by
        // the model.
        List<EPPerson> allStudents = new ArrayList<EPPerson>();
        allStudents.addAll(students);
        // The login user is appended, in every filter mode, unless a section's students already
        // hold them, and then goes through the search filter like everyone else.
        if (!allStudents.contains(loginUser)) {
            allStudents.add(loginUser);
        }

        // The search term is applied last, so it narrows whichever filter mode is active.
        List<EPPerson> _classmates = filterPeopleInArrayBySearchTerm(allStudents);
        classmates = _classmates;

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.group_list);
        // Large screens get an adapter that also receives the title, and no child click listener
        // is set here; only small screens register one.
        if (EPHelper.deviceHasLargeScreen()) {
            GroupListLargeAdapter adapter = new GroupListLargeAdapter(this, true, _classmates, null, null, null, TITLE);
            listView.setAdapter(adapter);

        } else {
            GroupsListAdapter adapter = new GroupsListAdapter(this, true, _classmates, null, null, null);
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                        long id) {
                    EPPerson selectedPerson = null;
                    // Only group 0 is mapped to classmates by child position.
                    if (groupPosition == 0) {
                        selectedPerson = classmates.get(childPosition);
                    }

                    drillDownToPerson(selectedPerson);
                    return true;
                }
            });
        }
        // Group 0 is expanded so the people are visible without a tap.
        listView.expandGroup(0);
    }

    /**
     * Returns the same list unchanged when the search term is null or empty. Otherwise keeps
     * people whose first or last name starts with the term, ignoring case. The else-if adds each
     * person at most once. For example, "jo" keeps John Smith and Ann Jones but not Majo Lee.
     */
    private List<EPPerson> filterPeopleInArrayBySearchTerm(List<EPPerson> students) {
        List<EPPerson> matchingPeople;

        if (filterSearchTerm == null || filterSearchTerm.length() == 0) {
            // there's no filtering
            matchingPeople = students;
        } else {
            String searchTermLowerCase = filterSearchTerm.toLowerCase();
            matchingPeople = new ArrayList<EPPerson>();

            for (EPPerson person : students) {
                if (person.firstName != null && person.firstName.toLowerCase().startsWith(searchTermLowerCase)) {
                    matchingPeople.add(person);
                } else if (person.lastName != null && person.lastName.toLowerCase().startsWith(searchTermLowerCase)) {
                    matchingPeople.add(person);
                }
            }
        }

        return matchingPeople;
    }

    private void searchForPeople() {
        // Reads the query at the moment the delayed search runs, so it uses the latest text.
        filterSearchTerm = searchView.getQuery().toString();
        loadPeople();
    }

    public void drillDownToPerson(EPPerson person) {
        Intent userProfileIntent = new Intent(this, EPUserProfileActivity.class);
        // The profile screen receives the person's identifier and uses this screen's title as its
        // back button text.
        userProfileIntent.putExtra("com.qualcomm.qlearn.PERSON", person.identifier);
        userProfileIntent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, TITLE);
        startActivity(userProfileIntent);
    }

}
