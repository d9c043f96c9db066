/*
 * Shows the logged-in person's program as a list of its sections, newest start date first, with
 * each section's ordered modules keyed by section identifier. Tapping a row, or launching with a
 * module-unlocked notification whose section is in the list, opens the assignment list for that
 * section. For sections the person may see analytics for, four EEC subscriptions push read-state
 * and time-spent figures into the adapter, and the two total callbacks also redraw that section's
 * row. onCreate fills _sections, which the click handler, the notification check and the
 * subscriptions all read.
 */
package com.qualcomm.qlearn;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.CourseListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EECUtility;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EECDetail;
import com.qualcomm.qlearn.objectmodel.EECReadState;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPNotification;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EPCourseListActivity extends EPTitleBarActivity {
	private static final String TAG = EPCourseListActivity.class.getSimpleName();
	View viewToLoad;
	EPPerson _loginUser;
	EPDBHelper _courseDbHelper;
	/**
	 * Maps a section identifier, as a decimal string, to that section's ordered modules; the
	 * adapter receives it alongside _sections.
	 */
	HashMap<String, ArrayList<EPModule>> _modulesData;
	/**
	 * Sorted by start date descending; list positions in the ListView index straight into this
	 * list.
	 */
	ArrayList<EPSection> _sections;
	TextView titleText;
	TextView courseText;
	EECUtility eecUtility = new EECUtility();
	PermissionsHelper permissionsHelper = new PermissionsHelper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			_courseDbHelper = new EPDBHelper(EPCourseListActivity.this, AppConstants.DB_NAME);
		} catch(IOException ex) {
			ex.printStackTrace();
		}

		String loginUserId = Utilities.getObjFrmShared("personID");
		 
		_loginUser = _courseDbHelper.getPersonForIdentifier(loginUserId);
			 	 
		 TextView courseTextPlaceholder = (TextView) findViewById(R.id.courseTitle_tv);
		 EPProgram currentProgram = _courseDbHelper.getProgramForPerson(_loginUser);

		 String courseTitle = currentProgram.name;
		 courseTextPlaceholder.setText(courseTitle);

		// When the activity is reached from the what's-next location, the list, the subscriptions
		// and the notification check are all skipped, and _sections stays null.
		if(AppConstants.currentLocation != AppConstants.fromWhatsNext) {
			//Getting all Sections for the login User
			try {
				EPProgram loginUserProgram = _courseDbHelper.getProgramForPerson(_loginUser);
				_sections = _courseDbHelper.getAllSectionsForProgram(loginUserProgram);

			   // Sort courses by start date descending
			   Collections.sort(_sections, new Comparator<EPSection>() {
					@Override
					 public int compare(EPSection e1, EPSection e2) {
					// If e1 starts later than e2 this returns -1, so e1 comes first; equal dates
					// give 0, and Collections.sort is stable, so those keep the order the database
					// helper returned.
					return e1.startDate.after(e2.startDate) ? -1 : e1.startDate.before(e2.startDate) ? 1 : 0;
				}
			   });

               _modulesData = new HashMap<String, ArrayList<EPModule>>();

                for(int i=0; i < _sections.size(); i++) {
                   EPSection section = _sections.get(i);
                   ArrayList<EPModule> _modules = section.orderedModules();
                    // A section whose orderedModules is null gets no map entry; section identifier
                    // 42, for example, is stored under the key "42".
                    if(_modules != null) {
                        String sectionKey = Integer.toString(section.identifier);
                        _modulesData.put(sectionKey, _modules);
                   }
               }

		    	ListView courseList = (ListView) findViewById(R.id.courses_listView);
                final CourseListAdapter courseListAdapter = new CourseListAdapter(EPCourseListActivity.this, _sections, _modulesData);
                courseList.setAdapter(courseListAdapter);

                 courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
							long arg3) {
						// arg2 is the tapped position, valid as an index here because the adapter
						// was built from this same sorted list.
						EPSection section = _sections.get(arg2);
						// The chosen section is stored in AppConstants before navigating, so it
						// remains available after this screen is left.
						AppConstants.IdSection = Integer.toString(section.identifier);

						AppConstants.SectionTitle = section.name;
					 //Intent for getting Assignments List
						callIntentForNextView(AppConstants.IdSection, AppConstants.SectionTitle);

					}
				});

                // Subscribing after the adapter is attached means every callback has an adapter
                // and a list to update.
                subscribeEEC(courseList, courseListAdapter);


			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// _sections is only non-null if loading got at least as far as fetching the sections.
			if(_sections != null) {
				checkAndHandleNotificationTapped(getIntent());
			}
		}
	}

	/**
	 * Does nothing unless the intent carries the notification extra and the notification's section
	 * matches a loaded section by identifier; it navigates only for the first match, then returns.
	 */
	private void checkAndHandleNotificationTapped(Intent intent) {
		if(intent.hasExtra(AppConstants.INTENT_EXTRA_NOTIFICATION_ID_MODULE_UNLOCKED)) {
			String notificationId = intent.getStringExtra(AppConstants.INTENT_EXTRA_NOTIFICATION_ID_MODULE_UNLOCKED);
			final EPNotification notification = _courseDbHelper.getNotificationForIdentifier(notificationId, _loginUser);
			final EPSection section = notification.section;
			if(section != null) {
				for(int i=0; i < _sections.size(); i++) {
					if(_sections.get(i).identifier.equals(section.identifier)) {
						AppConstants.IdSection = Integer.toString(section.identifier);
						AppConstants.SectionTitle = section.name;
						callIntentForNextView(AppConstants.IdSection, AppConstants.SectionTitle);
						return;
					}
				}
			}

		}
	}

	private void subscribeEEC(final ListView courseList, final CourseListAdapter courseListAdapter) {
        // sectionId is captured as a final local so each anonymous handler keeps its own section's
        // id.
        for (final EPSection section : _sections) {
            if(permissionsHelper.canAccessSectionAnalytics(section.identifier)) {
                final int sectionId = section.identifier;
                eecUtility.subscribeToCourseReadStateTotal(sectionId, new EECUtility.ReadStateHandler() {
                    @Override
                    public void execute(EECReadState readState) {
                        courseListAdapter.setReadStateTotal(sectionId, readState);
                        refreshCourseListRow(courseList, courseListAdapter, section);
                    }
                });

                eecUtility.subscribeToCourseTimeSpentTotal(sectionId, new EECUtility.TimeHandler() {
                    @Override
                    public void execute(double totalTime) {
                        courseListAdapter.setTotalTimeSpent(sectionId, totalTime);
                        refreshCourseListRow(courseList, courseListAdapter, section);
                    }
                });

                eecUtility.subscribeToCourseReadStateDetail(sectionId, new EECUtility.DetailHandler() {
                    @Override
                    public void execute(final List<EECDetail> details) {
                        // The detail handlers only store data and redraw nothing, so details
                        // appear the next time the row is drawn.
                        courseListAdapter.setReadStateDetails(sectionId, details);
                    }
                });

                eecUtility.subscribeToCourseTimeSpentDetail(sectionId, new EECUtility.DetailHandler() {
                    @Override
                    public void execute(final List<EECDetail> details) {
                        courseListAdapter.setTimeSpentDetails(sectionId, details);
                    }
                });
            }
        }
    }
	/**
	 * Redraws only the row for this section, and only if it is on screen; sections are matched by
	 * reference, not by identifier.
	 */
	private void refreshCourseListRow(ListView courseList, CourseListAdapter courseListAdapter, EPSection section) {
		int start = courseList.getFirstVisiblePosition();
		int last = courseList.getLastVisiblePosition();
		// With positions 3 to 7 visible and the section at index 5, the child at index 5 - 3 = 2
		// is passed to getView as the view to reuse; if the section is off screen, nothing
		// happens.
		for (int i = start; i <= last; i++) {
			if (section == _sections.get(i)) {
				View view = courseList.getChildAt(i - start);
				courseListAdapter.getView(i, view, courseList);
				break;
			}
		}
	}

    protected void callIntentForNextView(String id, String title) {

		// The extras "sectionId" and "SectionTitle" are the keys the target activity receives.
		Intent listSelectIntent = new Intent(AppConstants.context, EPAssignmentListActivity.class);

		listSelectIntent.putExtra("sectionId", id);
		listSelectIntent.putExtra("SectionTitle", title);


		startActivity(listSelectIntent);
	}


	@Override
	protected void onPause() {

		// The slide transition is set on the tab host activity, not on this one, before the pause
		// runs.
		TabActivity parent = (TabActivity) TabEmpowerActivity.getTabActivity();		 
		parent.overridePendingTransition(R.anim.animation_enter_fromright, R.anim.animation_leave_toleft);			
		super.onPause();
	}

	@Override
	public void onResume() {
	 	super.onResume();
		// Refreshed on every resume so the label reflects a sync made while this screen was in the
		// background.
		updateSyncLabel();
	 }
 
	@Override
	public void onDestroy() {		
	 	super.onDestroy();
      }
	
	@Override
	protected int getContentView() {		
		return R.layout.activity_courses;
	}

	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.courses_bg_color;
	}

	@Override
	protected String getTitleText() {
		return "Courses";
	}

	@Override
	protected String getBackButtonText() {
		return "";
	}

	public void replaceContentView(String id, Intent newIntent) {}


	@Override
	public void onBackPressed() {
		// When hosted inside a parent such as the tab container, back handling goes to the parent
		// instead of closing only this child.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			finish();
		}
	}

	public final void updateSyncLabel()
	{
		TextView syncTxt = (TextView) findViewById(R.id.courseLastSync_tv);
		// A stored time of 0 means no sync has been recorded; in that case the label is left as it
		// is.
		Long time = (Long)Utilities.getObjFrmSharedLong(EPCourseListActivity.this, "lastSyncTime");
		String timeTxt = EPHelper.socialFormatFromDate(new Date(time));
		if(time != 0 && syncTxt != null) {
			syncTxt.setText(String.format("%s %s", getText(R.string.syncText), timeTxt));
		}
	}

}
