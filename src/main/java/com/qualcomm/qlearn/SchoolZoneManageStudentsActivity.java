/*
 * Shows a section's students in a selectable grid and opens SwitchModeDialogFragment for the
 * chosen students, either to lock them into school mode or to switch them to play mode. onCreate
 * creates the adapter and service, caches the views and attaches the listeners. onResume,
 * pull-to-refresh and the dialog's posted-command callback all call refreshStudents. That method
 * fetches statuses, drops entries with no person, hands the rest to the adapter and clears both
 * loading indicators. The adapter holds the selection state and reports each change so the
 * activity can redraw that one cell.
 */
package com.qualcomm.qlearn;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.qualcomm.qlearn.adapter.SchoolZoneManageStudentsAdapter;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.service.PersonSchoolZoneStatus;
import com.qualcomm.qlearn.service.SchoolZoneManagementService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SchoolZoneManageStudentsActivity extends EPTitleBarActivity
        implements SwitchModeDialogFragment.OnSwitchListner {
    private static final String TAG = SchoolZoneManageStudentsActivity.class.getSimpleName();

    public static final String EXTRA_SECTION_ID_KEY = "sectionId";

    private SchoolZoneManagementService schoolZoneManagementService;

    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView gridView;
    private Button actionButton;
    private Button playModeButton;
    private SchoolZoneManageStudentsAdapter adapter;

    /**
     * Replaced in fauxInjectDependencies by the intent extra, which is null if the starting intent
     * did not include it.
     */
    private String sectionId = "";
    private List<EPPerson> selectedStudents = new ArrayList<EPPerson>();

    /**
     * Must run before the adapter is set on the grid and before its listener is registered in
     * onCreate.
     */
    private void fauxInjectDependencies() {
        this.adapter = new SchoolZoneManageStudentsAdapter(this);
        this.schoolZoneManagementService = new SchoolZoneManagementService();
        this.sectionId = getIntent().getStringExtra(EXTRA_SECTION_ID_KEY);
    }

    /**
     * Caches the views that onCreate attaches listeners to.
     */
    private void loadViews() {
        this.gridView = (GridView) findViewById(R.id.gridView);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        this.actionButton = (Button) findViewById(R.id.actionButton);
        this.playModeButton = (Button) findViewById(R.id.playModeButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fauxInjectDependencies();
        loadViews();

        enableBackButton("Courses");
        gridView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStudents();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                adapter.togglePositionSelected(positon);
            }
        });

        adapter.setOnSelectedChangedListener(new SchoolZoneManageStudentsAdapter.OnSelectedChangedListener() {
            @Override
            public void selectedChanged(int position) {
                // Rebinds only the changed cell, and only when it is currently visible
                int first = gridView.getFirstVisiblePosition();
                // getChildAt takes an index relative to the first visible cell. With first = 8 and
                // position = 10, it returns child 2, which getView then rebinds in place as the
                // convertView.
                int last = gridView.getLastVisiblePosition();
                for (int i = first; i <= last; i++) {
                    if (position == i) {
                        View selectedView = gridView.getChildAt(i - first);
                        adapter.getView(i, selectedView, gridView);
                        break;
                    }
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true asks the dialog to lock school mode; the play mode button passes false.
                displaySwitchModeDialog(true);
            }
        });

        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySwitchModeDialog(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen returns to the foreground, so statuses are fetched again after
        // every resume.
        showLoadingDialog();
        refreshStudents();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sz_manage_students;
    }

    @Override
    protected int getBackgroundResourceId() {
        return R.drawable.courses_bg_color;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.schoolzone_select_students_title);
    }

    @Override
    protected String getBackButtonText() {
        return "";
    }

    private void showLoadingDialog() {
        EPHelper.showProgressDialog(this, "Loading...");
    }

    private void dismissLoadingDialog() {
        EPHelper.dismissProgressDialog();
    }

    private void displaySwitchModeDialog(boolean lockSchoolMode) {
        // At least one student must be selected; with none, only a one-button notice is shown.
        if (adapter.getSelectedStudents().size() > 0) {
            ArrayList<String> studendIds = new ArrayList<String>();
            for (PersonSchoolZoneStatus szStatus : adapter.getSelectedStudents()) {
                studendIds.add(szStatus.getPerson().identifier);
            }

            EPLog.v(TAG, "Num students selected: " + adapter.getSelectedStudents().size());

            DialogFragment dialog = new SwitchModeDialogFragment();
            Bundle bundle = new Bundle();
            // These literal key strings are the only link to the dialog's arguments, so they must
            // match the keys the dialog reads.
            bundle.putStringArrayList("SwitchModeDialogFragment.EXTRA_STUDENT_IDS", studendIds);
            bundle.putBoolean("SwitchModeDialogFragment.EXTRA_SCHOOL_MODE_LOCK", lockSchoolMode);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "SwitchModeDialogFragment");
        } else {
            EPHelper.showDialogWithOneButton(this, "", getResources().getString(R.string.schoolzone_select_one),
                    "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    private void refreshStudents() {
        // The result arrives in the callback. Both the pull-to-refresh spinner and the loading
        // dialog are cleared only there.
        schoolZoneManagementService.fetchPersonStatuses(sectionId,
                new SchoolZoneManagementService.OnFetchPersonStatusLoadedCallback() {
                    @Override
                    public void onPersonStatusLoaded(List<PersonSchoolZoneStatus> statuses) {
                        // Entries with no person are dropped before the adapter sees them, because
                        // displaySwitchModeDialog reads getPerson().identifier from every selected
                        // entry.
                        removeStudentsNotPresentInDB(statuses);

                        adapter.setData(statuses);
                        swipeRefreshLayout.setRefreshing(false);

                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Edits the passed list in place. Iterator.remove avoids the ConcurrentModificationException
     * that removing inside a for-each loop would throw.
     */
    private void removeStudentsNotPresentInDB(List<PersonSchoolZoneStatus> studentStatus) {
        Iterator<PersonSchoolZoneStatus> iter = studentStatus.iterator();
        while (iter.hasNext()) {
            PersonSchoolZoneStatus person = iter.next();
            if (person.getPerson() == null) {
                iter.remove();
            }
        }
    }

    @Override
    public void onRemoteCommandPosted() {
        showLoadingDialog();
        refreshStudents();
    }
}
