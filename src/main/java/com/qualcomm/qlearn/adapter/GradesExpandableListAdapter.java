/*
 * Builds the rows of a two-level grade list. Each group row is a course section showing its start
 * date, instructor, grade or current score, and either a checkmark or a small bar chart of module
 * progress. Each child row is a module that holds an inline list of its assignments. The section
 * list and three maps keyed by derived strings are passed in together at construction and replaced
 * together through updateListView; the view methods read them along with instructor and progress
 * records from a database helper opened in the constructor. Assignment and comment clicks cast the
 * context to Activity, so the adapter must be created with an Activity.
 */
package com.qualcomm.qlearn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.EPGradeCommentActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.handlers.EPIntentExtrasBuilder;
import com.qualcomm.qlearn.handlers.EPOnClickHandler;
import com.qualcomm.qlearn.handlers.EPOnClickHandlerBuilder;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPModuleProgress;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPSectionProgress;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint ("CutPasteId")
public class GradesExpandableListAdapter extends BaseExpandableListAdapter
{
	// Used to inflate layouts and show dialogs, and cast to Activity when a click starts another
	// screen.
	private Context                              _context;
	// One section per group row, in display order; a null list gives zero groups.
	private ArrayList <EPSection>                _sections;
	// Modules per section, keyed by the section identifier as a decimal string, for example "7";
	// the list order is the child row order.
	private HashMap <String, ArrayList <EPModule>>     _modulesData;
	// Assignments per module, keyed by "sectionId-moduleId" as built in getChildView.
	private HashMap <String, ArrayList <EPAssignment>> _assignmentsData;
	// Comment-count text per assignment, keyed by "sectionId-moduleId-assignmentId"; it is shown
	// on each assignment's comment button.
	private HashMap <String, String>             _gradeCommentsData;

	// Handed to the click handler built for each assignment type when an assignment row is tapped.
	private EPIntentExtrasBuilder intentBuilder;
	private static final String TAG                 = GradesExpandableListAdapter.class.getSimpleName();
	// Opened in the constructor and stays null if that open throws; both view methods read
	// instructors and progress records through it.
	EPDBHelper _dbHelper;

	// Holds the caller's list and maps by reference, so changes the caller makes to them show up
	// the next time rows are rebuilt.
	public GradesExpandableListAdapter (Context context, ArrayList <EPSection> sections,
                                        HashMap <String, ArrayList <EPModule>> modulesData,
                                        HashMap <String, ArrayList <EPAssignment>> assignmentsData,
                                        HashMap <String, String> gradeCommentsData,
                                        EPIntentExtrasBuilder intentBuilder)
	{		
		this._context          = context;
		this._sections         = sections;
		this._modulesData      = modulesData;
		this._assignmentsData  = assignmentsData;
		this._gradeCommentsData  = gradeCommentsData;
		this.intentBuilder     = intentBuilder;
		
		try 
		{
			_dbHelper = new EPDBHelper(_context, AppConstants.DB_NAME);
		} 
		catch (IOException e) 
		{
			// The IOException is only printed, so construction still completes.
			e.printStackTrace();
		}
	}

	// Swaps all four data sets in one step so the maps always match the section list; the intent
	// builder and database helper are kept.
	public void updateListView (ArrayList <EPSection> sections,
                                HashMap <String, ArrayList <EPModule>> modulesData,
                                HashMap <String, ArrayList <EPAssignment>> assignmentsData,
                                HashMap <String, String> gradeCommentsData)
	{

		this._sections = sections;
		this._modulesData = modulesData;
		this._assignmentsData = assignmentsData;
		this._gradeCommentsData = gradeCommentsData;

		// Makes the list re-query the group and child counts and rebuild visible rows; without it
		// the list keeps stale counts for the new data.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() 
	{
		int count = _sections != null ? _sections.size() : 0;
		return count;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		int count = 0;
		
		// With no module map every group has zero children, whatever the sections hold.
		if ( _modulesData == null )
		{
			return count;
		}

		// The section identifier becomes a decimal string to match the module map keys, for
		// example 12 gives "12".
		String sectionId = Integer.toString(_sections.get(groupPosition).identifier);
				
		// A section with no entry in the map reports zero children instead of failing.
		count = _modulesData.get(sectionId) == null ? 0 : _modulesData.get(sectionId).size();
			
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		// getGroupView casts this result and reads its fields directly, so it is only asked for
		// positions that getGroupCount reported.
		Object group = _sections != null ? _sections.get(groupPosition) : null;
		return group;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		Object child = null;
		
		if ( _modulesData == null )
		{
			return child;
		}

		String sectionId = Integer.toString(_sections.get(groupPosition).identifier);

		// A section with no module entry gives a null child; childPosition must be below the count
		// getChildrenCount returned.
		child = _modulesData.get(sectionId) == null ? null : _modulesData.get(sectionId).get(childPosition);
		
		return child;
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		// Ids are just positions; because hasStableIds returns false, the list does not treat them
		// as lasting across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		// Fills a section row from top to bottom: dates and names, a usage report, grade text,
		// then either the checkmark or the spark-line bars.
		EPSection section = (EPSection) getGroup(groupPosition);

		// A recycled row is reused as is, so each field below is set again on every bind.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.grades_section_layout, null);
		}
		
		TextView lblCourseStartDate = (TextView) convertView.findViewById(R.id.lbl_startdate);
		
		if(section.startDate == null){
			lblCourseStartDate.setText("");
		} else {
			// Formats as short month and two-digit day; the same text goes into the content
			// description.
			String dateToString = DateFormat.format("MMM dd",section.startDate).toString();
			lblCourseStartDate.setText(dateToString);

			String startDateContentDescription = "Starts "+dateToString;
			lblCourseStartDate.setContentDescription(startDateContentDescription);
			lblCourseStartDate.setClickable(true);
		}

		TextView lblCourseTitle = (TextView) convertView.findViewById(R.id.lbl_course_title);
		lblCourseTitle.setText(section.name);
		String courseTitleLabelContentDescription = "Course Title "+section.name;
		lblCourseTitle.setContentDescription(courseTitleLabelContentDescription);
		lblCourseTitle.setClickable(true);

		// A "viewed" event with the section id is sent every time this row is bound, including
		// rebinds while scrolling or after updateListView.
		EPNetworkUtility reportStatsNetworkUtility = new EPNetworkUtility();
		reportStatsNetworkUtility.reportEventNonJSON("grades_course", "viewed", "courseID", String.valueOf(section.identifier));
		
		
		TextView lblInstructorName = (TextView) convertView.findViewById(R.id.lbl_instructor_name);
		String instructorName ="";
		
		// Only the first instructor returned is shown; with none the label is set to an empty
		// string.
		ArrayList <EPPerson> instructors = _dbHelper.getInstructorsForSection(section);
		
		if(instructors != null && instructors.size() >0)
		{
			EPPerson firstInstructor = instructors.get(0);
			// The name shows the first name upper-cased, then the upper-cased first letter of the
			// last name and a period, left out for an empty last name.
			instructorName = (firstInstructor.firstName).toUpperCase() + (firstInstructor.lastName.isEmpty() ? "" : " " + firstInstructor.lastName.substring(0,1).toUpperCase() + ".");
		}
		
		lblInstructorName.setText(instructorName);
		String instructorNameContentDescription = "Instructor Name "+instructorName;
		lblInstructorName.setContentDescription(instructorNameContentDescription);
		lblInstructorName.setClickable(true);
		
		// Only large screens fill the course-code label; on other screens it is left untouched.
		if(EPHelper.deviceHasLargeScreen()) {
			TextView lblCourseCode = (TextView) convertView.findViewById(R.id.lbl_course_code);
			lblCourseCode.setText(section.code);
			String courseCodeContentDescription = "Course Code "+section.code;
			lblCourseCode.setContentDescription(courseCodeContentDescription);
			lblCourseCode.setClickable(true);
		}
		
		TextView lblFinalGrade = (TextView) convertView.findViewById(R.id.lbl_finalgrade);
		final TextView finalGradeTV = (TextView) convertView.findViewById(R.id.lbl_final_grade);
		finalGradeTV.setClickable(true);
		
		// Three cases in order: a non-empty final grade wins; otherwise a cumulative grade is
		// shown as a percentage with a tap-for-explanation dialog; otherwise the row reads "In
		// Progress".
		if(section.finalGrade != null && section.finalGrade.length() > 0) {
			lblFinalGrade.setText("Final Grade");
			finalGradeTV.setText(section.finalGrade);
			finalGradeTV.setTextColor(Color.BLACK);
			String finalGradeContentDescription = "Final Grade "+section.finalGrade;
			finalGradeTV.setContentDescription(finalGradeContentDescription);
		} else if (section.cumulativeGrade != null) {
			lblFinalGrade.setText("Current Score");
			finalGradeTV.setText(section.cumulativeGrade + "%");
			finalGradeTV.setTextColor(Color.rgb(0x00, 0x7A, 0xFF));
			String finalGradeContentDescription = "Current Score "+section.cumulativeGrade + "%";
			finalGradeTV.setContentDescription(finalGradeContentDescription);
			
			// Tapping the estimated score opens a one-button dialog explaining that the number is
			// not official; the Close button just dismisses it.
			finalGradeTV.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					String title = "";
					String message = "This is not an official grade. It is estimated based on the work that has been graded for this course. It is intended for reference purposes only. If an official grade progress report is needed, please contact your instructor.";
					String buttonTitle = "Close";
					
					EPHelper.showDialogWithOneButton(_context, title, message, buttonTitle,  new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							
						}
					});
				}
			});
		} else {
			lblFinalGrade.setText("Final Grade");
			finalGradeTV.setText("In Progress");
			finalGradeTV.setTextColor(Color.BLACK);			
			String finalGradeContentDescription = "Final Grade In Progress";
			finalGradeTV.setContentDescription(finalGradeContentDescription);
		}
		
		ImageView checkmarkImageView = (ImageView) convertView.findViewById(R.id.imageView_checkmark);
		LinearLayout sparkLineLayout = (LinearLayout) convertView.findViewById(R.id.SparkLineLayout);

		// The section's progress record decides between the checkmark and the bars and supplies
		// maxAssignments for scaling the bars.
		EPSectionProgress sectionProgress = _dbHelper.getSectionProgressForIdentifier(section.identifier);

		// The checkmark replaces the bar chart once a final grade exists or section completeness
		// equals 100.
		if((section.finalGrade != null && section.finalGrade.length() > 0) || sectionProgress.sectionCompleteness.equals(100)) {
			checkmarkImageView.setVisibility(View.VISIBLE);
			sparkLineLayout.setVisibility(View.INVISIBLE);
		}else{			
			checkmarkImageView.setVisibility(View.INVISIBLE);
			sparkLineLayout.setVisibility(View.VISIBLE);
			
			// Bar sizes are in dp: at most 30 tall, 4 wide, or 8 wide on large screens; module
			// completeness is read on a 0 to 100 scale.
			float maxbarhight = 30;
			float barWidth = 4;
			float totalCompleteness = 100;
			
			if(EPHelper.deviceHasLargeScreen()) {
				barWidth = 8;
				totalCompleteness = 100;
				maxbarhight = 30;
			}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each bar's slot is one dp wider than the bar, which leaves a 1 dp gap between bars:
			// 5 dp slots on small screens and 9 dp on large.
			int heightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barWidth+1, Resources.getSystem().getDisplayMetrics());
			params.width = heightpx;
			
			// Bars from an earlier bind of a recycled row are removed first so they are not
			// stacked twice.
			if(sparkLineLayout.getChildCount()>0){
				sparkLineLayout.removeAllViews();
			}
					
			String sectionId = Integer.toString(section.identifier);
					
			// Bars follow the module order of the child rows for this section.
			ArrayList <EPModule> modules = _modulesData.get(sectionId);
			
			if(modules != null) {
				for (int j = 0; j < modules.size(); j++) 
				{
					EPModule moduleForModuleProgress = modules.get(j);
					EPModuleProgress moduleProgressItem = _dbHelper.getModuleProgressForIdentifier(moduleForModuleProgress.identifier);
					// A module with no progress record gets no bar at all.
					if(moduleProgressItem != null) {

						LayoutInflater inflaInflater = (LayoutInflater) this._context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						View sparkLineItemLinear = inflaInflater.inflate(R.layout.sparkline_item, null);
						
						// Bar height scales the module's assignment count against the section
						// maximum. For example, 3 of 6 assignments with a 30 dp maximum gives a 15
						// dp bar.
						float moduleBarHeight = ((float)(moduleProgressItem.totalAssignments)/(sectionProgress.maxAssignments))*maxbarhight;
						// A module with no assignments gives a height of 0 and is skipped, so it
						// leaves no slot in the chart.
						if(moduleBarHeight <= 0){
							continue;
						} else {
							// The green part is the completed share of the bar, rounded, and the
							// gray part is the rest. For example, a 15 dp bar at 40 percent gives
							// 6 dp green and 9 dp gray.
							int greenBarHeight = Math.round(((float)(moduleProgressItem.moduleCompleteness)/(totalCompleteness))*moduleBarHeight);
							int grayBarHeight = Math.round(moduleBarHeight - greenBarHeight);
							
							TextView greenBarView = (TextView) sparkLineItemLinear.findViewById(R.id.greenbar);
							// Heights and widths are converted from dp to pixels using the system
							// display metrics.
							int greenbarheightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, greenBarHeight, Resources.getSystem().getDisplayMetrics());							
							int barwidthpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barWidth, Resources.getSystem().getDisplayMetrics());
							greenBarView.setHeight(greenbarheightpx);
							greenBarView.setWidth(barwidthpx);
							
							TextView grayBarView = (TextView) sparkLineItemLinear.findViewById(R.id.graybar);
							int grayBarheightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, grayBarHeight, Resources.getSystem().getDisplayMetrics());
							grayBarView.setHeight(grayBarheightpx);
							grayBarView.setWidth(barwidthpx);
							
							// All bars share one layout params object, so each slot has the same
							// width.
							sparkLineItemLinear.setLayoutParams(params);
							
							sparkLineLayout.addView(sparkLineItemLinear);
						}
					}
				}
			}
		}
		
		return convertView;
	}

	@SuppressLint("SimpleDateFormat") 
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
		// Builds a module row: it works out the done indicator, fills title and date, then
		// rebuilds one inline row per assignment.
		final EPSection sectionInChild = (EPSection) getGroup(groupPosition);
		final EPModule moduleInChild   = (EPModule) getChild(groupPosition, childPosition);
		
		// Assignments are keyed by the section id and the module id as decimal strings joined with
		// "-". For example, section 12 and module 3 give "12-3". The caller must build
		// _assignmentsData keys the same way.
		final String sectionModuleStringKey = Integer.toString(sectionInChild.identifier)+"-"+Integer.toString(moduleInChild.identifier);
		
		// Null when the module has no assignment entry; the row then shows no assignments and no
		// done indicator.
		final ArrayList <EPAssignment> assignments = _assignmentsData.get(sectionModuleStringKey);
		
		if (convertView == null) 
		{
			LayoutInflater inflaInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflaInflater.inflate(
					R.layout.grades_module_layout, null);
		}

		final View iv = convertView.findViewById(R.id.layout_right_side);
		final View leftSideView = convertView.findViewById(R.id.left_side_view);
	    // Once the right side has been measured, the left side is given the same height so both
	    // columns line up; a new listener is added on every bind.
	    ViewTreeObserver vto = iv.getViewTreeObserver();
	    
	    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() 
	    {
	        @Override
	        public boolean onPreDraw() 
	        {
	            // The listener removes itself first, so it runs only on the first pre-draw after
	            // it was added.
	            iv.getViewTreeObserver().removeOnPreDrawListener(this);
	            int finalHeight = iv.getMeasuredHeight();
	            ViewGroup.LayoutParams params = leftSideView.getLayoutParams();
	            params.height = finalHeight;
	            leftSideView.setLayoutParams(params);
	            // Returning true lets the pending draw go ahead with the new height.
	            return true;
	        }
	    });
	    
		ImageView allAssignmentsDoneIndicator = (ImageView) convertView.findViewById(R.id.imageView_module_done_Indicator);
		
		// The indicator shows only when the module has at least one assignment and every
		// assignment has a submitted date and is not a discussion.
		boolean isAllDone = true;
		if(assignments != null && assignments.size() > 0) {
			for(EPAssignment assignmentTemp : assignments) {
						
				if(assignmentTemp.submittedDate == null){
					isAllDone = false;
					break;
				} else if(assignmentTemp.type.equals("discussion")){
					// A discussion never counts as done
					isAllDone = false;
					break;
				}
			}
		} else {
			// A missing or empty assignment list counts as not done.
			isAllDone = false;
		}
			
		if(isAllDone) {
			allAssignmentsDoneIndicator.setVisibility(View.VISIBLE);
		} else {
			allAssignmentsDoneIndicator.setVisibility(View.INVISIBLE);
		}
		
		TextView lblModuleTitle = (TextView) convertView.findViewById(R.id.lblModuleTitle);
		lblModuleTitle.setText(moduleInChild.title);
		
		String moduleTitleContentDescription = "Title "+moduleInChild.title;
		lblModuleTitle.setContentDescription(moduleTitleContentDescription);
		lblModuleTitle.setClickable(true);
		
		TextView lblModuleStartDate = (TextView) convertView.findViewById(R.id.lblModuleStartDate);
		if(moduleInChild.startDate != null) {
			// Same "MMM dd" format as the section start date; a missing date leaves the label
			// empty.
			String dateToString = DateFormat.format("MMM dd",moduleInChild.startDate).toString();
			lblModuleStartDate.setText(dateToString);
			String startDateContentDescription = "Start date "+dateToString;
			lblModuleStartDate.setContentDescription(startDateContentDescription);
			lblModuleStartDate.setClickable(true);
		} else {
			lblModuleStartDate.setText(""); 
		}
		
		LinearLayout assignmentsLayout = (LinearLayout) convertView.findViewById(R.id.ViewAssignmentsLayout);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Each assignment row is fixed at 35 dp tall.
		int heightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, Resources.getSystem().getDisplayMetrics());
		params.height = heightpx;
		
		// Clears assignment rows left over from an earlier bind of a recycled module row.
		if(assignmentsLayout.getChildCount()>0){
			assignmentsLayout.removeAllViews();
		}
		
		// The null check sits in the loop condition, so a missing list simply gives no rows.
		for(int j=0; assignments != null && j< assignments.size();j++) 
		{
		final EPAssignment assignmentInChild = assignments.get(j);
		
		LayoutInflater inflaInflater = (LayoutInflater) this._context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View assignmentLinear = inflaInflater.inflate(R.layout.grades_assignment_layout, null);
		// Tapping a row builds a handler for the assignment's type and has it open the assignment
		// screen, passing the section-module key.
		assignmentLinear.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{				
				EPLog.v(TAG,"Assignment clicked: " + assignmentInChild.title);
				EPOnClickHandler handler = EPOnClickHandlerBuilder.build(_context, assignmentInChild.type, intentBuilder, _dbHelper);
				handler.startAssignmentActivityOnActivity((Activity)_context, v, assignmentInChild, sectionModuleStringKey);
				
			}
		});
		
		TextView lblAssignmentTitle = (TextView) assignmentLinear.findViewById(R.id.lbl_assignment_title);
		lblAssignmentTitle.setText(assignmentInChild.title);
		String assignmentTitleContentDescription = "Assignment "+assignmentInChild.title;
		lblAssignmentTitle.setContentDescription(assignmentTitleContentDescription);
		lblAssignmentTitle.setClickable(true);
		
		TextView lblAssignmentDueDate = (TextView) assignmentLinear.findViewById(R.id.lbl_assignment_due);
		// Large screens add a two-digit year to due and submitted dates; small screens show only
		// month and day.
		String dateFormartString = "";
		if(EPHelper.deviceHasLargeScreen()){
			dateFormartString = "MM/dd/yy";
		} else {
			dateFormartString = "MM/dd";
		}
		if(assignmentInChild.dueDate == null) {
			lblAssignmentDueDate.setText("--");
			String assignmentDueDateContentDescription = "Due None";
			lblAssignmentDueDate.setContentDescription(assignmentDueDateContentDescription);
		} else {
			// Due dates that fail checkValidateWithDate are shown as "--" with "Due None", the
			// same as a missing date.
			if(checkValidateWithDate(assignmentInChild.dueDate)){
				String duedateToString = DateFormat.format(dateFormartString,assignmentInChild.dueDate).toString();
				lblAssignmentDueDate.setText(duedateToString);
				String assignmentDueDateContentDescription = "Due "+duedateToString;
				lblAssignmentDueDate.setContentDescription(assignmentDueDateContentDescription);

			} else {
				lblAssignmentDueDate.setText("--");
				String assignmentDueDateContentDescription = "Due None";
				lblAssignmentDueDate.setContentDescription(assignmentDueDateContentDescription);
			}
		}
		lblAssignmentDueDate.setClickable(true);
		
		TextView lblAssignmentSubmittedDate = (TextView) assignmentLinear.findViewById(R.id.lbl_assignment_submitted);
		// Submitted dates are shown without the checkValidateWithDate test that due dates get.
		if(assignmentInChild.submittedDate == null) {
			lblAssignmentSubmittedDate.setText("--");
			String assignmentSubmittedDateContentDescription = "Submit None";
			lblAssignmentSubmittedDate.setContentDescription(assignmentSubmittedDateContentDescription);
		} else {
			String submitteddateToString = DateFormat.format(dateFormartString,assignmentInChild.submittedDate).toString();
			lblAssignmentSubmittedDate.setText(submitteddateToString);
			String assignmentSubmittedDateContentDescription = "Submit "+submitteddateToString;
			lblAssignmentSubmittedDate.setContentDescription(assignmentSubmittedDateContentDescription);

		}
		lblAssignmentSubmittedDate.setClickable(true);
		
		// The comment-count key appends "-" and the assignment id to the section-module key. For
		// example, "12-3" and assignment 45 give "12-3-45".
		final String gradeCommentDataKey = sectionModuleStringKey + "-" + Integer.toString(assignmentInChild.identifier);
		Button gradeCommentButton = (Button)assignmentLinear.findViewById(R.id.button_assignment_comments); 
		// Large screens show the comment-count text on the button itself; other screens draw it
		// onto a 40 by 25 dp badge icon used as the button background.
		if(EPHelper.deviceHasLargeScreen()){
			gradeCommentButton.setText(_gradeCommentsData.get(gradeCommentDataKey));
		} else {
			int badgewidthpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, Resources.getSystem().getDisplayMetrics());
			int badgeheightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, Resources.getSystem().getDisplayMetrics());
			gradeCommentButton.setBackground(createMarkerIcon(EPApplication.getAppContext().getResources().getDrawable(R.drawable.icn_gradebook_comment),_gradeCommentsData.get(gradeCommentDataKey),badgewidthpx,badgeheightpx));
		}
		// The count is joined to "Comments" with no space, for example "3" gives "3Comments".
		String gradeCommentContentDescription = _gradeCommentsData.get(gradeCommentDataKey)+"Comments";
		gradeCommentButton.setContentDescription(gradeCommentContentDescription);
		// The tag carries the assignment, so the shared listener reads it back from the clicked
		// view instead of capturing it.
		gradeCommentButton.setTag(assignmentInChild);
		gradeCommentButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				EPLog.v(TAG,"Assignment comments button CLICKED!");
				EPAssignment clickedAssignment = (EPAssignment)v.getTag();
				drillDownToAssignmentGradeComments(clickedAssignment);
			}
		});
		
		TextView lblAssignmentPoints = (TextView) assignmentLinear.findViewById(R.id.lbl_assignment_points);
		
		String pointsToString = "--";
		// A score of exactly 0 is shown as "--", the same rule isNotGraded uses below.
		if(!Float.toString(assignmentInChild.score).equals("0.0")) {
			pointsToString = Float.toString(assignmentInChild.score);	
		} 
		
		// A trailing ".0" is dropped, for example 8.0 shows as "8", while 8.5 stays "8.5".
		String[] pointsStrArray = pointsToString.split("\\.");
		if(pointsStrArray.length > 1 && (pointsStrArray[1].equals("0") || pointsStrArray[1].equals("00"))){
			pointsToString = pointsStrArray[0];
		}
		
		// Possible points are trimmed the same way, so a label reads like "8/10".
		String totalPointsToString = Float.toString(assignmentInChild.pointsPossible);	
		String[] totalPointsStrArray = totalPointsToString.split("\\.");
		if(totalPointsStrArray.length > 1 && (totalPointsStrArray[1].equals("0") || totalPointsStrArray[1].equals("00"))){
			totalPointsToString = totalPointsStrArray[0];
		}
		
		lblAssignmentPoints.setText(pointsToString + "/" + totalPointsToString);
		
		String pointsCD = "None";
		if(!pointsToString.equalsIgnoreCase("--") ){
			pointsCD = pointsToString;
		}
		
		// For example, "8" gives "8Point" and "--" gives "NonePoint".
		String assignmentPointsContentDescription = pointsCD+"Point";
		lblAssignmentPoints.setContentDescription(assignmentPointsContentDescription);
		lblAssignmentPoints.setClickable(true);
		
		// Overdue, unsubmitted and ungraded assignments are shown in red
		boolean isOverDueDate = false;
		
		if(assignmentInChild.dueDate != null) {
			Date cdate = new Date(System.currentTimeMillis());
			// Overdue means the due time is already earlier than the current time.
			if(assignmentInChild.dueDate.getTime() - cdate.getTime() < 0) {
				isOverDueDate = true;
			}
		}
		
		boolean isNotSubmitted = true;
		
		// A submitted date counts only if it also passes checkValidateWithDate; otherwise the
		// assignment is treated as not submitted.
		if(assignmentInChild.submittedDate != null && checkValidateWithDate(assignmentInChild.submittedDate)) {
			isNotSubmitted =false;
		}
		
		boolean isNotGraded = false;
		
		if(assignmentInChild.score == 0) {
			isNotGraded =true;
		}
		
		// All three conditions must hold for red, so a graded or submitted overdue assignment
		// stays black.
		if(isOverDueDate && isNotSubmitted && isNotGraded)
		{
			lblAssignmentTitle.setTextColor(Color.RED);
			lblAssignmentDueDate.setTextColor(Color.RED);
			lblAssignmentSubmittedDate.setTextColor(Color.RED);
			lblAssignmentPoints.setTextColor(Color.RED);
		}
		else
		{
			lblAssignmentTitle.setTextColor(Color.BLACK);
			lblAssignmentDueDate.setTextColor(Color.BLACK);
			lblAssignmentSubmittedDate.setTextColor(Color.BLACK);
			lblAssignmentPoints.setTextColor(Color.BLACK);
		}
		
		
		// The row's view id is set to its index within this module's list.
		assignmentLinear.setId(j);
		assignmentLinear.setLayoutParams(params);
		
		// Even-indexed rows are white and odd-indexed rows use the other fill, which gives
		// alternating stripes.
		if(j%2==0){
			assignmentLinear.setBackgroundColor(Color.WHITE);
		} else {
			assignmentLinear.setBackgroundColor(0xFFF0F0F0);
		}

		assignmentsLayout.addView(assignmentLinear);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		/* Restricting user to click on this row */
		return false;
	}

	// Opens the comments screen for one assignment, passing its identifier as an extra, and waits
	// for a result under the grade-comment request code, so the calling Activity's result handler
	// receives it.
	public void drillDownToAssignmentGradeComments(EPAssignment assignment) {
		Intent intent = new Intent(_context, EPGradeCommentActivity.class);
		intent.putExtra("com.qualcomm.qlearn.CLICKEDASSIGNMENTID", assignment.identifier);
		((Activity)_context).startActivityForResult(intent, AppConstants.INTENT_GRADE_COMMENT_UPDATED);		
	}
	
	@SuppressLint("SimpleDateFormat") 
	public boolean checkValidateWithDate(Date date) {
		boolean isValidDate = false;
		
		if(date != null){
		
			String valid_after = "01/01/2000";
	
			SimpleDateFormat valid_after_sdf = new SimpleDateFormat( "dd/mm/yyyy" );
			Date validAfterDate;
			try {
				validAfterDate = valid_after_sdf.parse( valid_after );
				if(date.after(validAfterDate)) {
					isValidDate =true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} 		
		return isValidDate;
	}
	
	// Draws the background drawable and then the centered text onto a bitmap of the given pixel
	// size, and returns the background layered under that bitmap.
	private Drawable createMarkerIcon(Drawable backgroundImage, String text, int width, int height)
	{
		Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas imageCanvas = new Canvas(canvasBitmap);

		// Create the brush
		Paint imagePaint = new Paint();

		// Edit the following to change the badge look	
		
		imagePaint.setTextAlign(Paint.Align.CENTER);
		// The text size is 45 pixels regardless of screen density, drawn in white.
		imagePaint.setTextSize(45);
		imagePaint.setColor(Color.WHITE);

		backgroundImage.draw(imageCanvas);

		// Center alignment at width/2 centers the text horizontally, and the baseline sits at
		// three quarters of the height, for example 56 px for a 75 px badge after integer
		// division.
		imageCanvas.drawText(text, width/2, height*3/4, imagePaint);
		Drawable[] layers = new Drawable[2];
		layers[0] = backgroundImage;
		layers[1] = new BitmapDrawable(canvasBitmap);
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		return layerDrawable;
	}
	
}
