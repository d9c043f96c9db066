/*
 * Shows the login user's grades as an expandable list of sections, each holding modules with their
 * graded assignments and comment counts. onCreate starts LoadGradeTask, which fetches "/grades" in
 * the background, and meanwhile builds the list from the local database. When the fetch finishes,
 * the task writes section grades, assignment scores and comments into the database, rebuilds the
 * maps through loadDataForListView and refreshes the adapter. The section list and three maps are
 * shared by the adapter, the share button and notification handling. A grade-comment request
 * result also triggers a reload, and notification extras can expand the list to a specific
 * section, module or assignment.
 */
package com.qualcomm.qlearn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.GradesExpandableListAdapter;
import com.qualcomm.qlearn.handlers.EPIntentExtrasBuilder;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPGradeComment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPNotification;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class EPGradesActivity extends EPTitleBarActivity {
	private final static String TAG = EPGradesActivity.class.getSimpleName();
	
	/**
	 * Set in onCreate and also used by LoadGradeTask's onPostExecute.
	 */
	EPDBHelper _dbHelper;
	EPPerson _loginUser;
	ExpandableListView _expandableListView;
	GradesExpandableListAdapter _gradesListAdapter;
	
	/**
	 * Sorted with the latest start date first; this order is also the group order in the
	 * expandable list.
	 */
	ArrayList<EPSection> _sections;
	HashMap<String, ArrayList<EPModule>> _modulesData;
	HashMap<String, ArrayList<EPAssignment>> _assignmentsData;
	/**
	 * Values are comment counts stored as decimal strings, such as "0" or "3".
	 */
	HashMap<String, String> _gradeCommentsData;
	private EPIntentExtrasBuilder intentExtrasBuilder;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
		try {
			_dbHelper = new EPDBHelper(this, AppConstants.DB_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The task runs while onCreate continues, so the list first shows stored data and is
		// redrawn when the fetch completes.
		LoadGradeTask runner = new LoadGradeTask();
		runner.execute();
		
		//Retrieve the login user object
    	String loginUserId = Utilities.getObjFrmShared("personID");
    	_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
    	
    	//Set the login user name
		TextView userNameText = ( TextView ) findViewById(R.id.lbl_loginuser_name);
		// Both names are upper-cased and joined with one space.
		String userFullName  = _loginUser.firstName.toUpperCase() + " " + _loginUser.lastName.toUpperCase();
		userNameText.setText(userFullName);
    	
    	//Handle the share button
    	final ImageView btn_Sharing;
    	// Large screens use the button_share view, and other screens use grade_button_share.
    	if ( EPHelper.deviceHasLargeScreen() ) {
			btn_Sharing = (ImageView)findViewById( R.id.button_share );
    	} else {
    		btn_Sharing = (ImageView)findViewById( R.id.grade_button_share );
    	}
		final ImageView btn_Sharing_final = btn_Sharing;
		btn_Sharing.setVisibility(View.VISIBLE);
		btn_Sharing.setOnClickListener(new View.OnClickListener() { 
			@SuppressLint("NewApi") @Override
            public void onClick(View v) {
				// The maps are read from the fields at click time, so sharing sees data from the
				// latest reload.
				titleUtils.shareButtonClicked(EPGradesActivity.this, btn_Sharing_final, _loginUser,
						_sections, _modulesData, _assignmentsData, _gradeCommentsData);
			}
		});
		
		intentExtrasBuilder = EPIntentExtrasBuilder.getBuilder(getBackButtonText(), getTitleText(), getBackgroundResourceId());
		
		loadDataForListView(_loginUser);
		
		// get the listview
		_expandableListView = (ExpandableListView) findViewById(R.id.gradesExpandableListView);
		// The adapter, listeners and notification handling are set up only when at least one
		// section exists. Otherwise refreshListView creates the adapter later.
		if(_sections != null && _sections.size() != 0)
		{
			// preparing list data
			_gradesListAdapter = new GradesExpandableListAdapter(this, _sections, _modulesData, _assignmentsData, _gradeCommentsData, intentExtrasBuilder);
	 
			// setting list adapter
			_expandableListView.setAdapter(_gradesListAdapter);
			
			_expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	            @Override
	            public boolean onGroupClick(ExpandableListView parent, View v,
	                int groupPosition, long id) {
	            ImageView imageViewExpandableIndicator = (ImageView)v.findViewById(R.id.imageView_expandable_Indicator);
	            
	            // The check runs before the toggle, so an expanded group, which is about to
	            // collapse, resets the arrow to 0° and a collapsed one turns it to 90°. Returning
	            // false lets the default expand or collapse happen.
	            if(parent.isGroupExpanded(groupPosition))
	                imageViewExpandableIndicator.setRotation(0);
	            else
	                imageViewExpandableIndicator.setRotation(90f);
	            return false;
	            }
	        });
			
			_expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				 
	            @Override
	            public boolean onChildClick(ExpandableListView parent, View v,
	                    int groupPosition, int childPosition, long id) {
	                // Returning false leaves the child click to default handling.
	                return false;
	            }
	        });
	 
	        // Listview Group expanded listener
	        _expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	 
	            @Override
	            public void onGroupExpand(int groupPosition) {
	            }
	        });
	 
	        // Listview Group collasped listener
	        _expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
	 
	            @Override
	            public void onGroupCollapse(int groupPosition) {
	            }
	        });
	        
	        // Runs after the adapter is attached because it expands groups and selects children in
	        // the list.
	        checkAndHandleNotificationTapped(getIntent());
		}
		
	}
	
	@Override
	public void onActivityResult( int reqCode, int resCode, Intent data ) {
		// Only the request code is checked; the result code and data are ignored.
		if ( reqCode == AppConstants.INTENT_GRADE_COMMENT_UPDATED ) {
			loadDataForListView( _loginUser );
			refreshListView();
		}
	}
	
	/**
	 * Rebuilds all three maps. Modules are keyed by section id. Assignments are keyed by section
	 * id and module id joined with "-", and comment counts add "-" and the assignment id. For example,
	 * section 12, module 3 and assignment 45 give "12-3" and "12-3-45".
	 */
	private void loadDataForListView( EPPerson loginUser ) {
		// Sections come from the login user's program.
		EPProgram loginUserProgram = _dbHelper.getProgramForPerson(loginUser);
		_sections = _dbHelper.getAllSectionsForProgram(loginUserProgram);
		
		_modulesData = new HashMap<String, ArrayList<EPModule>>();
		_assignmentsData = new HashMap<String, ArrayList<EPAssignment>>();
		_gradeCommentsData = new HashMap<String, String>();
		if(_sections != null && _sections.size() != 0)
		{
			//Sort on sections by dates
			Collections.sort(_sections, new Comparator<EPSection>() {	

				@Override
				public int compare(EPSection obj1, EPSection obj2) {
					// The section with the later startDate sorts first, and equal dates compare as
					// 0.
					return obj1.startDate.after(obj2.startDate)?-1:obj2.startDate.after(obj1.startDate)?1:0;
				}
			});
			
			for( int i = 0; i < _sections.size(); i++ ) {
				EPSection section = _sections.get(i);
				ArrayList<EPModule> modules = section.orderedModules();
				// A section whose orderedModules is null gets no entry in _modulesData and no
				// assignment keys.
				if(modules != null)
				{
					String sectionKey = Integer.toString(section.identifier);
					_modulesData.put(sectionKey, modules);
					for(int j =0;j<modules.size();j++)
					{
						EPModule module = modules.get(j);
						List<EPAssignment> assignments = module.getOrderedAssignmentsForModule();
						ArrayList<EPAssignment> gradesAssignments = new ArrayList<EPAssignment>();
						
						String sectionModuleStringKey = Integer.toString(section.identifier) + "-" + Integer.toString(module.identifier);
						for(int k=0; k< assignments.size();k++)
						{
							EPAssignment eachassignment = assignments.get(k);
							// Only assignments where hasProperPoints is true are listed and
							// counted. A module with none still gets an empty list under its key.
							if(eachassignment.hasProperPoints())
							{
								gradesAssignments.add(eachassignment);
								
								String sectionModuleAssignmentStringKey = sectionModuleStringKey + "-" + Integer.toString(eachassignment.identifier);
								
								ArrayList<EPGradeComment> gradeCommentsForAssignment = _dbHelper.getAllGradeCommentsForAssignment(eachassignment);
								// Defaults to "0" when the lookup returns null.
								String numberOfGradeComments = "0";
								if (gradeCommentsForAssignment != null)
									numberOfGradeComments = Integer.toString(gradeCommentsForAssignment.size());
								_gradeCommentsData.put(sectionModuleAssignmentStringKey,numberOfGradeComments);
							}
						}
						_assignmentsData.put(sectionModuleStringKey,gradesAssignments);
					}
				}
			}
		}
	}
	
	private void refreshListView() {
		if (_gradesListAdapter == null) {
			_gradesListAdapter = new GradesExpandableListAdapter(this, _sections, _modulesData, _assignmentsData, _gradeCommentsData, intentExtrasBuilder);
			_expandableListView.setAdapter(_gradesListAdapter);
		}
		else {
			_gradesListAdapter.updateListView( _sections, _modulesData, _assignmentsData, _gradeCommentsData);
		}
    }
	
	/**
	 * Fetches "/grades" and merges the result into the database. The response is read as an array
	 * of section objects, each with sectionID, an optional final_grade object with letter, an
	 * optional current_grade, and a grades array of entries with assignmentID, score and comments.
	 */
	private class LoadGradeTask extends AsyncTask<String, Void, String> {
		EPNetworkUtility _newtworkManager = new EPNetworkUtility();

		@Override
		protected String doInBackground(String... params) {
			String responseBody = null;

			try {
				String url = AppConstants.getApiBaseUrl() + "/grades";
				
				responseBody = _newtworkManager.getHttpConnectionGetMethod(url);				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseBody;
		}


		@Override
		protected void onPostExecute(String result) {
			// A null result, meaning the request failed, leaves both the database and the list
			// unchanged.
			if (result != null) {
				try {
					EPLog.v(TAG, "FinishLoadingGrades!");
					
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(result);

						for( int i=0; i < jsonArray.length(); i++ ) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							
							EPSection section = _dbHelper.getSectionForIdentifier(jsonObj.getInt("sectionID"));
							// Sections missing from the database skip the grade fields, but their
							// grades array below is still processed.
							if ( section != null ) {
								JSONObject finalGrade = null;
								if ( jsonObj.has("final_grade") ) {
									// final_grade is used only when it is a JSON object; a null or
									// any other type is ignored.
									if ( jsonObj.get("final_grade") instanceof JSONObject )
										finalGrade = jsonObj.getJSONObject("final_grade");
								}
								
								boolean needUpdate = false;
								if ( finalGrade != null ) {
									section.finalGrade = finalGrade.getString("letter");
									needUpdate = true;
								}
								if ( jsonObj.has("current_grade") ) {
									section.cumulativeGrade = jsonObj.getInt("current_grade");
									needUpdate = true;
								}
								// The section is written only when a final or current grade was
								// read.
								if ( needUpdate ) {
									_dbHelper.updateSection(section);
								}
							}
							
							if ( jsonObj.has("grades") ) {
								if ( jsonObj.get("grades") instanceof JSONArray ) {
									JSONArray gradesJsonArray = jsonObj.getJSONArray("grades");
									for ( int j = 0; j < gradesJsonArray.length(); j++ ) {
										JSONObject assignmentJsonObj = gradesJsonArray.getJSONObject(j);
										EPAssignment assignment = _dbHelper.getAssignmentForIdentifier(Integer.toString(assignmentJsonObj.getInt("assignmentID")));
										if (assignment == null) { 
											EPLog.v(TAG, "can't find assignment for ID: " + assignmentJsonObj.getInt("assignmentID"));
											continue;
										}
										
										boolean needUpdateToDB = false;
										
										// A JSON null score reads as the string "null" and is
										// skipped. A missing "score" key throws a JSONException,
										// which ends processing of the rest of the array.
										if ( assignmentJsonObj.getString("score") != null && assignmentJsonObj.getString("score").equalsIgnoreCase("null") == false ) {
											float newscore = (float) assignmentJsonObj.getDouble("score");
											float savedscore = assignment.score;
											// The score is replaced when the saved one is 0 or the
											// new one is higher. For example, saved 8 and new 6
											// keeps 8, while saved 0 and new 6 stores 6.
											if ( savedscore == 0 || newscore > savedscore ) {
												assignment.score = (float) assignmentJsonObj.getDouble("score");
												needUpdateToDB = true;
											}
										}
										
										//Handle grade comments data save to DB
										if ( assignmentJsonObj.has("comments") && assignmentJsonObj.isNull("comments") == false ) {
											JSONArray gradeCommentJsonArray = assignmentJsonObj.getJSONArray("comments");
											for ( int k =0; k < gradeCommentJsonArray.length(); k++) {
												JSONObject gradeCommentJsonObj = gradeCommentJsonArray.getJSONObject(k);
												EPGradeComment.gradeCommentWithJSONObjectAndEPAssignemnt( gradeCommentJsonObj, assignment );
											}
										}
										
										if ( needUpdateToDB )
											_dbHelper.updateAssignment(assignment);
									}
								}
							}						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even after a JSON error, so whatever was written before the error is
					// shown.
					loadDataForListView(_loginUser);
					refreshListView();
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_grades;
	}
	 
	@Override
	protected int getBackgroundResourceId() {
		return R.drawable.grades_bg_color;
	}

	@Override
	protected String getTitleText() {
		return "Grades";
	}

	@Override
	protected String getBackButtonText() {
		return "";
	}
	
	@Override
	public void onBackPressed() {
		
		// When TabEmpowerActivity.isVisible is false, back behaves normally. Otherwise it is
		// forwarded to the parent activity, and nothing happens when there is none.
		if(!TabEmpowerActivity.isVisible)
			super.onBackPressed();
		else if(getParent() != null)
		{
			getParent().onBackPressed();
		}
	}
	
	/**
	 * Intent extra key under which EPGradeCommentActivity reads the clicked assignment's int id.
	 */
	public final static String CLICKED_ASSIGNMENTID = "com.qualcomm.qlearn.CLICKEDASSIGNMENTID";


	/**
	 * A grade notification expands its section and selects its module. A grade-comment
	 * notification also drills into that assignment's comments. The grade extra is checked first,
	 * so when both are present only it is handled.
	 */
	private void checkAndHandleNotificationTapped(Intent intent) {
		if(intent.hasExtra(AppConstants.INTENT_EXTRA_NOTIFICATION_ID_GRADE)) {
			String notificationId = intent.getStringExtra(AppConstants.INTENT_EXTRA_NOTIFICATION_ID_GRADE);
			EPNotification notification = _dbHelper.getNotificationForIdentifier(notificationId, _loginUser);
			openListViewForNotification(notification);
		}
		else if(intent.hasExtra(AppConstants.INTENT_EXTRA_NOTIFICATION_ID_GRADE_COMMENT)) {
			String notificationId = intent.getStringExtra(AppConstants.INTENT_EXTRA_NOTIFICATION_ID_GRADE_COMMENT);
			EPNotification notification = _dbHelper.getNotificationForIdentifier(notificationId, _loginUser);
			openListViewForNotification(notification);
			if(notification != null) {
				_gradesListAdapter.drillDownToAssignmentGradeComments(notification.assignment);
			}
		}	
	}
	
	private void openListViewForNotification(EPNotification notification) {
		if(notification != null) {
			if(notification.section != null) {
				int sectionIndex = _sections.indexOf(notification.section);
				_expandableListView.expandGroup(sectionIndex, true);
				
				if(notification.assignment != null) {
					// The key is the section identifier as a string, matching the sectionKey built
					// in loadDataForListView.
					ArrayList<EPModule> moduleList = _modulesData.get(notification.section.identifier.toString());
					EPModule module = _dbHelper.getModuleForPK(notification.assignment.modulePK);
					int moduleIndex = moduleList.indexOf(module);
					
					// The third argument expands the section group, if needed, before the module
					// row is selected.
					_expandableListView.setSelectedChild(sectionIndex, moduleIndex, true);
				}
			}
		}
	}
}
