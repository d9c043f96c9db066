/*
 * Shows the signed-in user's own notes and narrows them by course section, privacy type and search
 * text. onCreate loads the user's settings and notes from the database helper, builds a filter
 * dialog from an inflated layout, and wires its checkboxes and course list so each change calls
 * updateNoteList. updateNoteList first copies the checkbox state back into the shared
 * _notesFilter. It then rebuilds _notesFiltered by resolving each note's assignment, module and
 * section, and the dialog's OK button saves that filter into the user's settings. Search text is
 * debounced by 500 ms before filtering, and usage events are reported through EPNetworkUtility.
 */
package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.CheckBoxState;
import com.qualcomm.qlearn.adapter.CourseCheckBoxCustomAdapter;
import com.qualcomm.qlearn.adapter.NoteListAdapter;
import com.qualcomm.qlearn.handlers.EPIntentExtrasBuilder;
import com.qualcomm.qlearn.handlers.EPOnClickHandler;
import com.qualcomm.qlearn.handlers.EPOnClickHandlerBuilder;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPNote;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPSettings;
import com.qualcomm.qlearn.objectmodel.EPSettingsNotesFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows  a list view by which user can filter his notes  by course, type and can search with any text.
 */

public class EPNotesActivity extends EPTitleBarActivity {
    private static final String TAG = EPNotesActivity.class.getSimpleName();
    EPDBHelper _dbHelper;
    EPSettings _settings;
    /**
     * Default filter, replaced in onCreate by the saved one when the settings carry it. This same
     * object is rewritten by every updateNoteList call and stored on OK.
     */
    EPSettingsNotesFilter _notesFilter = new EPSettingsNotesFilter();
    /**
     * Upper-cased search text. While it is empty, notes are not filtered by text.
     */
    String _query = "";
    /**
     * Handler and pending runnable for the search debounce. _applySearchTerm is non-null only
     * while a search is waiting to run.
     */
    Handler _handler;
    Runnable _applySearchTerm;
    TextView _tvNotesCount;
    /**
     * _notes holds every note of the user and is reloaded in onResume. _notesFiltered is the list
     * the adapter shows, and it is cleared and refilled in place, never replaced.
     */
    ArrayList<EPNote> _notes;
    ArrayList<EPNote> _notesFiltered;
    NoteListAdapter _noteListAdapter;
    TextView _tvAllOrFiltered;
    /**
     * One entry per section of the login user, shared with _customAdapter. Its size also sets the
     * course list height in the dialog.
     */
    ArrayList<CheckBoxState> _stateList = new ArrayList<>();
    CourseCheckBoxCustomAdapter _customAdapter;
    private CheckBox _cbAllCourses, _cbAllTypes, _cbPublic,
            _cbPrivate, _cbGroup;
    private EPIntentExtrasBuilder intentBuilder;
    ListView _courseList, _noteList;
    SearchView _searchView;
    AlertDialog alertDialog;
    View modalView;
    WindowManager _windowManager;
    Configuration _config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with no rows; updateCourseCheckboxStateList fills them.
        _customAdapter = new CourseCheckBoxCustomAdapter(this, new ArrayList<CheckBoxState>());
        _tvNotesCount = findViewById(R.id.notescount_textView);
        _tvAllOrFiltered = findViewById(R.id.dropdown_textView);
        _searchView = findViewById(R.id.notes_searchView);
        _windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        _config = getResources().getConfiguration();
        _dbHelper = EPApplication.dbHelper();
        _notesFiltered = new ArrayList<>();
        // The person id comes from shared storage, and notes are fetched by that person's primary
        // key.
        String loginUserId = Utilities.getObjFrmShared("personID");
        EPPerson _loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
        _settings = _loginUser.getSettings();
        _notes = _dbHelper.getNotesCreatedByUser(_loginUser.primaryKey);
        // Keeps the default filter when there are no settings or the settings hold no filter.
        if (_settings != null && _settings.getNotesFilter() != null) {
            _notesFilter = _settings.getNotesFilter();
        }

        // The SearchView's inner text field is found through the platform id so its text and hint
        // can be drawn white. If the lookup finds nothing, the default colors stay.
        int searchTextId = _searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchTxt = _searchView.findViewById(searchTextId);
        if (searchTxt != null) {
            searchTxt.setTextColor(Color.WHITE);
            searchTxt.setHintTextColor(Color.WHITE);
        }

        // The filter checkboxes and course list live in this inflated view, not in the activity
        // layout, so they are found through modalView. It becomes the dialog's content below.
        modalView = getLayoutInflater().inflate(R.layout.notesfilter_customlayout, null);

        _cbAllCourses = modalView.findViewById(R.id.allcourse_checkBox);
        _cbAllTypes = modalView.findViewById(R.id.alltypes_checkBox);
        _cbPublic = modalView.findViewById(R.id.public_checkBox);
        _cbPrivate = modalView.findViewById(R.id.private_checkBox);
        _cbGroup = modalView.findViewById(R.id.group_checkBox);
        _courseList = modalView.findViewById(R.id.courseList);

        // Asking the parent not to intercept touches lets the course list scroll inside the
        // dialog. Returning false still lets the list handle the event itself.
        _courseList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        _courseList.setAdapter(_customAdapter);

        // Carries this screen's back text, title and background into the activities opened for a
        // note's assignment.
        intentBuilder = EPIntentExtrasBuilder.getBuilder(getBackButtonText(), getTitleText(), getBackgroundResourceId());

        // Tapping a label calls performClick on its checkbox, so the checkbox's own click listener
        // runs as if the box were tapped.
        setupClickListenerForTextView((TextView) modalView.findViewById(R.id.allcourses_textView), _cbAllCourses);
        setupClickListenerForTextView((TextView) modalView.findViewById(R.id.alltypes_textView), _cbAllTypes);
        setupClickListenerForTextView((TextView) modalView.findViewById(R.id.public_textView), _cbPublic);
        setupClickListenerForTextView((TextView) modalView.findViewById(R.id.private_textView), _cbPrivate);
        setupClickListenerForTextView((TextView) modalView.findViewById(R.id.group_textView), _cbGroup);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // _notesFilter already mirrors the dialog because updateNoteList rewrites it after each
        // change, so OK only has to store and persist it.
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                _settings.setNotesFilter(_notesFilter);
                EPSettings.createOrUpdateSettings(_settings);
                EPProfileManager.markLoginUserSettingsForSaving();
                dialogInterface.dismiss();
            }
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setLayout(450, 350);
        // The no-title feature is requested before setView and before the dialog is shown, because
        // window features must be set before content is added.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setView(modalView);

        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering is
                // driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Created lazily on the first text change. It is built on the UI thread, so the
                // posted runnable also runs there.
                if (_handler == null) {
                    _handler = new Handler();
                }

                // Cancels any search still pending, so only the last change within 500 ms is
                // applied. For example, typing "a" at 0 ms and "b" at 200 ms drops the first run
                // and filters once at 700 ms.
                if (_applySearchTerm != null) {
                    _handler.removeCallbacks(_applySearchTerm);
                    _applySearchTerm = null;
                }

                _applySearchTerm = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("key", "val");
                            new EPNetworkUtility().reportEvent("notes", "searched", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        _applySearchTerm = null;
                        // Reads the current query rather than the callback argument and
                        // upper-cases it in the default locale. updateNoteList upper-cases note
                        // content and titles the same way, so matching ignores case.
                        _query = _searchView.getQuery().toString().toUpperCase(Locale.getDefault());
                        updateNoteList();
                        _noteListAdapter.notifyDataSetChanged();
                    }
                };
                _handler.postDelayed(_applySearchTerm, 500);
                return true;
            }
        });

        // The adapter wraps _notesFiltered, so in-place refills appear after notifyDataSetChanged.
        _noteList = findViewById(R.id.note_listView);
        _noteListAdapter = new NoteListAdapter(this, _notesFiltered);
        _noteList.setAdapter(_noteListAdapter);

        // setupInitialState must run first. updateNoteList rebuilds the section ids from the
        // adapter's rows, so with no rows yet it would clear them and show no notes.
        setupInitialState();
        updateNoteList();

        getBackgroundResourceId();
        final Activity activity = this;

        _noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes _notesFiltered, the same list the adapter displays.
                AppConstants.tabClickCount = 1;
                AppConstants.listposition = position;
                AppConstants.currentLocation = 2;
                EPNote note = _notesFiltered.get(position);

                try {
                    JSONObject data = new JSONObject();
                    data.put("noteID", note.identifier);
                    new EPNetworkUtility().reportEvent("note", "viewed", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Resolves note to assignment, module and section to get the section identifier
                // for the launch. Listed notes already passed these lookups in updateNoteList.
                EPAssignment assignment = _dbHelper.getAssignmentForIdentifier(String.valueOf(note.assignment));
                EPModule module = _dbHelper.getModuleForPK(assignment.modulePK);
                EPSection section = _dbHelper.getSectionForPK(module.sectionPK);
                // The click handler is chosen by the assignment's type.
                EPOnClickHandler handler = EPOnClickHandlerBuilder.build(activity, assignment.type, intentBuilder, _dbHelper);
                handler.startAssignmentActivityOnActivity(activity, view, assignment, section.identifier.toString());
            }
        });

        // Initial label, which updateNoteList also sets after each filtering.
        if (_notes.size() == _notesFiltered.size()) {
            _tvAllOrFiltered.setText("ALL");
        } else {
            _tvAllOrFiltered.setText("Filtered");
        }

        LinearLayout filteredDropdownLinearLayout = findViewById(R.id.dropdown_linearlayout);
        filteredDropdownLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("key", "val");
                    new EPNetworkUtility().reportEvent("notes_filter", "viewed", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The type boxes are re-read from the filter each time the dialog opens, and the
                // all-types box is checked only when all three are.
                _cbPublic.setChecked(_notesFilter.getSelectedTypes().contains("public"));
                _cbGroup.setChecked(_notesFilter.getSelectedTypes().contains("group"));
                _cbPrivate.setChecked(_notesFilter.getSelectedTypes().contains("private"));

                if (_cbPublic.isChecked() && _cbPrivate.isChecked() && _cbGroup.isChecked()) {
                    _cbAllTypes.setChecked(true);
                } else {
                    _cbAllTypes.setChecked(false);
                }

                alertDialog.show();
                // The course list height scales with the number of sections: screen height/24.3
                // per row in portrait and /15.3 in landscape. For example, a 1920-pixel portrait
                // screen with 4 sections gives 1920/24.3 ≈ 79.0, times 4 = 316 pixels.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _courseList.getLayoutParams();
                int height = _windowManager.getDefaultDisplay().getHeight();

                // check for landscape and portrait
                if (_config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.height = (int) ((height / 24.3) * _stateList.size());
                } else {
                    params.height = (int) ((height / 15.3) * _stateList.size());
                }

                _courseList.setLayoutParams(params);

                // These listeners are set on each opening; setOnClickListener replaces the
                // previous one, so none stack up.
                _cbAllCourses.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("key", "val");
                            new EPNetworkUtility().reportEvent("notes_filter", "updated", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        EPLog.d(TAG, _cbAllCourses.isChecked() ? "checked" : "not checked");

                        // Unchecking all courses empties the saved ids, so
                        // updateCourseCheckboxStateList marks every section unselected. When the
                        // box is checked, its state alone marks every section selected.
                        if (!_cbAllCourses.isChecked()) {
                            _notesFilter.setSelectedSectionIds(new ArrayList<String>());
                        }

                        updateCourseCheckboxStateList();
                        updateNoteList();
                    }
                });

                _cbAllTypes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("key", "val");
                            new EPNetworkUtility().reportEvent("notes_filter", "updated", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // setChecked does not fire the type boxes' click listeners, so the list is
                        // filtered once, here.
                        if (_cbAllTypes.isChecked()) {
                            _cbPublic.setChecked(true);
                            _cbPrivate.setChecked(true);
                            _cbGroup.setChecked(true);
                        } else {
                            _cbPublic.setChecked(false);
                            _cbPrivate.setChecked(false);
                            _cbGroup.setChecked(false);
                        }

                        updateNoteList();
                    }
                });

                // Each type box recomputes the all-types box before filtering, keeping it checked
                // only when all three are checked.
                for (CheckBox cbView : new CheckBox[]{_cbPublic, _cbPrivate, _cbGroup}) {
                    cbView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (_cbPublic.isChecked() && _cbPrivate.isChecked() && _cbGroup.isChecked())
                                _cbAllTypes.setChecked(true);
                            else
                                _cbAllTypes.setChecked(false);
                            try {
                                JSONObject data = new JSONObject();
                                data.put("key", "val");
                                new EPNetworkUtility().reportEvent("notes_filter", "updated", data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            updateNoteList();
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes a label act as its checkbox by forwarding the tap to it.
     */
    private void setupClickListenerForTextView(TextView textView, final CheckBox checkBox) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.performClick();
            }
        });
    }

    /**
     * Sets the dialog's checkboxes from _notesFilter and builds the course rows. It also registers
     * a callback so that toggling one course row updates the all-courses box and re-filters.
     */
    private void setupInitialState() {
        if (_notesFilter != null) {
            // A filter with no saved section ids or types (a new user's) selects every course and
            // type. With saved section ids the all-courses box keeps its layout state until
            // updateCourseCheckboxStateList recomputes it.
            if (_notesFilter.getSelectedSectionIds().size() == 0)
                _cbAllCourses.setChecked(true);
            // An empty type list means no type was saved, so all three type boxes are checked.
            boolean selectAll = false;
            List<String> types = _notesFilter.getSelectedTypes();
            if (types.size() == 0) {
                selectAll = true;
            }
            if (types.contains("public") || selectAll) {
                _cbPublic.setChecked(true);
            }
            if (types.contains("private") || selectAll) {
                _cbPrivate.setChecked(true);
            }
            if (types.contains("group") || selectAll) {
                _cbGroup.setChecked(true);
            }
            // The adapter reports whether every course row is now checked, and the all-courses box
            // follows that.
            _customAdapter.setOnCheckBoxListener(new CourseCheckBoxCustomAdapter.OnCheckBoxListener() {
                @Override
                public void onChecked(CheckBoxState checkBoxState, boolean allChecked) {
                    _cbAllCourses.setChecked(allChecked);
                    updateNoteList();
                }
            });
            updateCourseCheckboxStateList();
        }
    }

    /**
     * Rebuilds one row per section of the login user. A section is selected when all-courses is
     * checked or its identifier is in the saved ids, and all-courses ends checked only if every
     * row is. For example, with sections 12, 15 and 20, saved ids {"12"} and all-courses
     * unchecked, the rows are false, true and false, and all-courses stays unchecked. With no
     * sections, it ends checked.
     */
    private void updateCourseCheckboxStateList() {
        _stateList.clear();
        ArrayList<EPSection> sections = _dbHelper.getAllSectionsForLoginUser();
        boolean allCoursesSelected = true;
        for (EPSection section : sections) {
            boolean selected = _cbAllCourses.isChecked() || _notesFilter.getSelectedSectionIds().contains(String.valueOf(section.identifier));
            if (!selected)
                allCoursesSelected = false;
            CheckBoxState checkBoxState = new CheckBoxState(section.name, selected, section.identifier + "");
            _stateList.add(checkBoxState);
        }

        // The adapter shares _stateList, and updateNoteList reads selections back through
        // _customAdapter.stateList.
        _customAdapter.stateList = _stateList;
        _customAdapter.notifyDataSetChanged();
        _cbAllCourses.setChecked(allCoursesSelected);
    }

    /**
     * Reloads settings and notes so notes changed on other screens show up. _notesFilter and the
     * checkboxes keep their current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        _searchView.clearFocus();
        String loginUserId = Utilities.getObjFrmShared("personID");
        EPPerson _loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
        _settings = _loginUser.getSettings();
        _notes = _dbHelper.getNotesCreatedByUser(_loginUser.primaryKey);
        updateNoteList();
    }

    /**
     * Works in two phases: it writes the UI selection into _notesFilter, then filters _notes into
     * _notesFiltered and refreshes the count and label.
     */
    public void updateNoteList() {
        // Types are rebuilt from the three boxes on every call, so the filter always matches the
        // UI.
        _notesFilter.getSelectedTypes().clear();

        if (_cbPublic.isChecked()) {
            _notesFilter.getSelectedTypes().add("public");
        }

        if (_cbPrivate.isChecked()) {
            _notesFilter.getSelectedTypes().add("private");
        }

        if (_cbGroup.isChecked()) {
            _notesFilter.getSelectedTypes().add("group");
        }

        // Section ids are rebuilt from the adapter's rows in row order.
        _notesFilter.getSelectedSectionIds().clear();

        for (int i = 0; i < _customAdapter.stateList.size(); i++) {
            CheckBoxState state = _customAdapter.stateList.get(i);
            if (state.isSelected())
                _notesFilter.getSelectedSectionIds().add(state.getSectionID());
        }

        _notesFiltered.clear();

        // A note is kept only if its assignment, module and section all resolve, the section is
        // selected, the query matches its content or assignment title, and its privacy matches a
        // checked type ignoring case. Notes whose privacy is null or another value are never
        // shown. For example, privacy "Group", query "LAB" and title "Lab 3" give "LAB 3", which
        // contains "LAB", so with group checked the note is kept.
        for (int i = 0; i < _notes.size(); i++) {
            EPNote note = _notes.get(i);
            EPAssignment assignment = _dbHelper.getAssignmentForIdentifier(String.valueOf(note.assignment));
            if (assignment != null) {
                EPModule module = _dbHelper.getModuleForPK(assignment.modulePK);
                if (module != null) {
                    EPSection section = _dbHelper.getSectionForPK(module.sectionPK);
                    if (section != null) {
                        if (_notesFilter.getSelectedSectionIds().contains(String.valueOf(section.identifier))) {
                            if (_query.length() == 0 ||
                                    (note.content.toUpperCase(Locale.getDefault()).indexOf(_query) != -1)
                                    || (assignment.title.toUpperCase(Locale.getDefault()).indexOf(_query)) != -1) {
                                if ((note.privacy != null) && (note.privacy.equalsIgnoreCase("public")) && _cbPublic.isChecked()) {
                                    _notesFiltered.add(note);
                                } else if ((note.privacy != null) && note.privacy.equalsIgnoreCase("private") && _cbPrivate.isChecked()) {
                                    _notesFiltered.add(note);
                                } else if ((note.privacy != null) && note.privacy.equalsIgnoreCase("group") && _cbGroup.isChecked()) {
                                    _notesFiltered.add(note);
                                }
                            }

                        }
                    }
                }
            }
        }

        // Hands over the same list object the adapter already holds.
        _noteListAdapter.setNotes(_notesFiltered);
        _noteListAdapter.notifyDataSetChanged();

        // Singular only for exactly one: 1 gives "1 note", and 0 gives "0 notes".
        _tvNotesCount.setText(_notesFiltered.size()+" note"+( _notesFiltered.size() ==1 ? "" : "s"));
        // Compares sizes only, so "ALL" also shows when both lists are empty.
        if (_notes.size() == _notesFiltered.size()) {
            _tvAllOrFiltered.setText("ALL");
        } else {
            _tvAllOrFiltered.setText("FILTERED");
        }
    }

    /**
     * Layout holding the note list, count, search view and dropdown that onCreate looks up.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_notes;
    }

    @Override
    protected int getBackgroundResourceId() {
        return R.drawable.notes_bg_color;
    }

    @Override
    protected String getTitleText() {
        return "My Notes";
    }

    @Override
    protected String getBackButtonText() {
        return "";
    }

    /**
     * Back is handed to the parent activity, which getParent returns only when this activity is
     * embedded in one.
     */
    @Override
    public void onBackPressed() {
        getParent().onBackPressed();
    }
}
