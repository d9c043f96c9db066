/*
 * Shows assignments as compact rows of an expandable list, grouped into titled bins, with each bin
 * title keyed in _binsData to its assignments. For each row it looks up the module and section
 * through the database helper. It colours and labels the row and writes the due date in Los
 * Angeles time. Tapping a row reports a "viewed" event, opens the assignment through a handler
 * built for its type and marks it read on the server. On large screens, tapping the due date opens
 * a popup with the local time zone, the due time in local time and whether it has passed. The
 * constructor opens the database first, and updateListView later swaps in new bin data.
 */
package com.qualcomm.qlearn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.handlers.EPIntentExtrasBuilder;
import com.qualcomm.qlearn.handlers.EPOnClickHandler;
import com.qualcomm.qlearn.handlers.EPOnClickHandlerBuilder;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsNextListAdapter_compact extends BaseExpandableListAdapter {
	
	private static final String TAG = WhatsNextListAdapter_compact.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance; each due-date popup click overwrites it with the
	 * display width in pixels.
	 */
	public static int actionBarWidth = 0;
	Date fulldate, d;
	/**
	 * Written by each due-date popup click just before it becomes the third value in the popup
	 * list.
	 */
	String remainingtime;
	private Context context;
	private EPIntentExtrasBuilder intentBuilder;
	
	ArrayList<String> _binsTitle;
	HashMap<String, ArrayList<EPAssignment>> _binsData;
	
	EPPerson _loginUser;
	EPDBHelper _dbHelper;
	StringBuilder sb;
	String zoneDate;
	/**
	 * Reassigned to a fresh split result on every bind with a due date, or to null; each row's
	 * listener keeps its own reference through rowDateArray.
	 */
	String[] dateArray;
	Date timedate;
	
	public WhatsNextListAdapter_compact(Context context, ArrayList<String> binsTitle, HashMap<String, ArrayList<EPAssignment>> binsData, EPIntentExtrasBuilder intentBuilder) {
		
		this.context = context;
		_binsTitle = binsTitle;
		_binsData = binsData;
		
		this.intentBuilder = intentBuilder;
		
		// initialize DBHelper:
		try { _dbHelper = new EPDBHelper(context, AppConstants.DB_NAME); } 
		catch (IOException e) { e.printStackTrace(); }
		
		// get logined user from db:
		String loginUserId = Utilities.getObjFrmShared("personID");
		// The user ID comes from the shared value stored under "personID" and is resolved to a
		// person record once, at construction.
		_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
	}
	
	/**
	 * Replaces both references and notifies the list, which then asks for counts and views again.
	 */
	public void updateListView(ArrayList<String> binsTitle, HashMap<String, ArrayList<EPAssignment>> binsData) {
		
		_binsTitle = binsTitle;
		_binsData = binsData;
		
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		
		return _binsTitle != null ? _binsTitle.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		int noOfRows = 0;
		
		// A null map or a title missing from the map gives the bin zero rows.
		if (_binsData != null) {
			
			String binTitle = _binsTitle.get(groupPosition);
			
			if (_binsData.get(binTitle) != null) {
				noOfRows = _binsData.get(binTitle).size();
			}
		}
		
		return noOfRows;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return _binsTitle != null ? _binsTitle.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Returns the assignment at that position, or the boxed value 0 when the map or the bin
		// list is null.
		return _binsData == null ? 0 : (_binsData.get(_binsTitle.get(groupPosition)) == null ? 0 : _binsData.get(_binsTitle.get(groupPosition)).get(childPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Taps are handled by the listener attached to each row view, not by list selection.
		return false;
	}

	@SuppressLint({ "NewApi", "DefaultLocale" })
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		if (convertView == null) {
			
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when no recycled header exists; later calls just reset the title text.
			convertView = infalInflater.inflate(R.layout.whatsnext_section_layout, null);
		}
		
		TextView text = (TextView) convertView.findViewById(R.id.lbl_name);
		
		String binTitle = _binsTitle.get(groupPosition);
		text.setText(binTitle);
		
		return convertView;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		String binTitle = _binsTitle.get(groupPosition);
		
		final ArrayList<EPAssignment> assignments = _binsData.get(binTitle);
		
		if (convertView == null) {
			
			LayoutInflater inflaInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every row uses this one layout, so any recycled view can be rebound without checking
			// its type.
			convertView = inflaInflater.inflate(R.layout.whatsnext_assignment_compact, null);
		} 
		
		EPAssignment assignment = assignments.get(childPosition);
		
		// Two lookups per bind: the module from the assignment's module key, then its section; the
		// section feeds the course name, the instructor and the ID passed on tap.
		EPModule module = _dbHelper.getModuleForPK(assignment.modulePK);
		EPSection section = _dbHelper.getSectionForPK(module.sectionPK);
		
		final EPAssignment assignmentFinal = assignment;
		final EPSection sectionFinal = section;
		
		// The order is report, open, then mark read; a JSON error only skips the report.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// report event: viewed, assignmentID
				try {
					JSONObject data = new JSONObject();
					data.put("assignmentID", assignmentFinal.identifier);
					new EPNetworkUtility().reportEvent("whatsnext_assignment", "viewed", data);
					
				} catch (JSONException e) { e.printStackTrace(); }
				
				// The handler is chosen by assignment type, and the context must be an Activity
				// for the cast on the next line.
				EPOnClickHandler onClick = EPOnClickHandlerBuilder.build(context, assignmentFinal.type, intentBuilder, _dbHelper);
				onClick.startAssignmentActivityOnActivity((Activity) context, v, assignmentFinal, sectionFinal.identifier.toString());
				assignmentFinal.saveReadStatusToServer(true);
			}
		});
		
		// set color:
		final GradientDrawable bgShape = (GradientDrawable) convertView.findViewById(R.id.view_holder_left).getBackground().mutate();
		bgShape.setColor(EPHelper.colorForAssignmentType(context, assignment.type));
		
		ImageView assignmentIcon =  (ImageView) convertView.findViewById(R.id.imageview_icon);
		assignment.setAssignmentIconImage(context, assignmentIcon);
		
		ImageView readStatus = (ImageView) convertView.findViewById(R.id.imageView_readStatus);
		// INVISIBLE rather than GONE keeps the row width the same whether or not the unread marker
		// shows.
		if (assignment.read == false) {
			
			readStatus.setVisibility(View.VISIBLE);
		} else {
			
			readStatus.setVisibility(View.INVISIBLE);
		}
		
		TextView topLabel = (TextView) convertView.findViewById(R.id.top_label);
		topLabel.setText(assignment.title);
		
		// On large screens only, type, course and instructor are filled in; the instructor is the
		// first one listed, as "FIRST LAST" in upper case, and is blank when none is found.
		if(EPHelper.deviceHasLargeScreen()){
			TextView assignmentType = (TextView) convertView.findViewById(R.id.textView_type);
			String assignmentTypeName = assignment.assignmentTypeDisplayName();
			assignmentType.setText(assignmentTypeName);
			
			TextView courseTitleLabel = (TextView) convertView.findViewById(R.id.coursetitle_label);
			courseTitleLabel.setText(section.name);
			
			TextView instructorText = (TextView) convertView.findViewById(R.id.instructor_label);
			String instructorName = "";
			ArrayList<EPPerson> instructors = _dbHelper.getInstructorsForSection(section);
			if(instructors != null && instructors.size() > 0){
				EPPerson firstInstructor = instructors.get(0);
				instructorName = firstInstructor.firstName.toUpperCase() + " " + firstInstructor.lastName.toUpperCase();
			}
			instructorText.setText(instructorName);
		}
		
		final TextView duedateText = (TextView) convertView.findViewById(R.id.duedate_textView);
		TextView pointsText = (TextView) convertView.findViewById(R.id.points_textView);
		
		// Without proper points, both the points and the due date are hidden, even if a due date
		// exists.
		if (assignment.hasProperPoints()) {
			
			pointsText.setText(EPHelper.generatePointsStringFromAssignmentAndScreenSize(assignment, EPHelper.deviceHasLargeScreen()));
			pointsText.setVisibility(View.VISIBLE);
		} else {
			
			pointsText.setVisibility(View.INVISIBLE);
		}
		
		if (assignment.hasProperPoints() == false) {
			
			duedateText.setVisibility(View.INVISIBLE);
			
		} else {
			
			// A due date is shown only when it is non-null and checkValidateWithDate accepts it;
			// otherwise the else branch hides it.
			if (assignment.dueDate != null
					&& checkValidateWithDate(assignment.dueDate))
			{

				duedateText.setVisibility(View.VISIBLE);
				
				// Set DueDate:
				SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date stringToDate = assignment.dueDate;
				sb = new StringBuilder();
				// Hour and minute are taken in Los Angeles time, so the displayed clock ignores
				// the device zone.
				Calendar pacific = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
				pacific.setTime(stringToDate);
				int hour = pacific.get(Calendar.HOUR_OF_DAY);
				int min = pacific.get(Calendar.MINUTE);
				DecimalFormat toFormatter = new DecimalFormat("00");
				String minTo = toFormatter.format(min);

				// 12-hour clock: noon and midnight show as 12
				if (hour >= 12) {
					// Example: 13:05 gives "1:05PM", 12:00 gives "12:00PM" and 0:30 gives
					// "12:30AM"; minutes are zero-padded by the "00" pattern.
					sb.append(hour == 12 ? 12 : hour - 12).append(":").append(minTo).append("PM");
				} else {
					sb.append(hour == 0 ? 12 : hour).append(":").append(minTo).append("AM");
				}

				// The pattern's commas split the output into three parts: month and day, zone
				// abbreviation, and year, all in Los Angeles time.
				SimpleDateFormat targetDateFormat = new SimpleDateFormat("MMM dd,z,yyyy");
				TimeZone laTimeZone = TimeZone
						.getTimeZone("America/Los_Angeles");
				targetDateFormat.setTimeZone(laTimeZone);
				String dateToString = targetDateFormat.format(stringToDate);
				dateArray = dateToString.split(",");

				duedateText.setVisibility(View.VISIBLE);
				// The final text reads "DUE <month> <day> <h:mmAM/PM> <zone>", which the popup
				// later splits on spaces.
				duedateText.setText("DUE " + dateArray[0] + " " + sb + " "
						+ dateArray[1]);
			} else {
				// Clearing the listener and nulling dateArray stop a recycled view from keeping a
				// popup from another row.
				duedateText.setVisibility(View.INVISIBLE);
				duedateText.setText("");
				duedateText.setOnClickListener(null);
				dateArray = null;
			}
			// Copied to a local so the listener below keeps this row's parts even after the next
			// bind reassigns dateArray.
			final String[] rowDateArray = dateArray;
			// The due-date popup is attached only on large screens, and only when the row has a due date.
			if(EPHelper.deviceHasLargeScreen() && rowDateArray != null){
			duedateText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Context value = context;
					DisplayMetrics displayMetrics = new DisplayMetrics();
					((Activity) value).getWindowManager().getDefaultDisplay()
							.getMetrics(displayMetrics);
					actionBarWidth = displayMetrics.widthPixels;

					LayoutInflater inflaInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflaInflater.inflate(
							R.layout.assidownarrow_list, null);

					PopupWindow popup = new PopupWindow(layout,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popup.setContentView(layout);
					final BitmapDrawable bm = new BitmapDrawable();
					popup.setBackgroundDrawable(bm);

					Calendar cal = Calendar.getInstance();
					TimeZone tz = cal.getTimeZone();
					// The device's default zone name, shown as the first popup value.
					String tzName = tz.getDisplayName();

					String gettextView = duedateText.getText().toString();
					// Splitting on spaces gives "DUE", month, day, time and zone. Parts 1 to 4
					// plus the year from rowDateArray[2] match the pattern "MMM dd hh:mmaa z yyyy".
					String[] gettext = gettextView.split(" ");
					String combinedtext = gettext[1] + " " + gettext[2] + " "
							+ gettext[3] + " " + gettext[4] + " "
							+ rowDateArray[2];

					Date timezonedate = null;
					SimpleDateFormat timezoneformat = new SimpleDateFormat(
							"MMM dd hh:mmaa z yyyy");
					try {
						timezonedate = timezoneformat.parse(combinedtext);
					} catch (ParseException e) {

						e.printStackTrace();
						// If the row text cannot be parsed, no popup is shown at all.
						return;
					}

					// This formatter uses the device's default zone, so the parsed Pacific time is
					// shown as local time.
					SimpleDateFormat convertzone = new SimpleDateFormat(
							"hh:mm aa MMM dd,yyyy");
					String finaltime = convertzone.format(timezonedate);

					String fullArray = rowDateArray[0] + rowDateArray[2];
					SimpleDateFormat sdf = new SimpleDateFormat("MMM ddyyyy");

					try {
						fulldate = sdf.parse(fullArray);
					} catch (ParseException e) {

						e.printStackTrace();
					}
					// Today's date is formatted and parsed back to drop the time of day.
					Calendar c = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy");

					String formattedDate = df.format(c.getTime());
					try {
						d = df.parse(formattedDate);
					} catch (ParseException e) {

						e.printStackTrace();
					}
					// The check compares the full due time with the current time.
					if (timezonedate.after(c.getTime())) {
						remainingtime = "The due date has not passed";
					} else {
						remainingtime = "The due date has passed";
					}
					// The popup is shown before its list adapter is set; the rows appear once the
					// adapter is attached.
					popup.showAsDropDown(duedateText);
					ListView dropdownList = (ListView) layout
							.findViewById(R.id.downarrow_listView);

					// Labels and values are paired by index, so both lists must keep the same
					// order and length.
					ArrayList<String> duedateList = new ArrayList<String>();

					ArrayList<String> duedatecontent = new ArrayList<String>();
					duedateList.add("Your local time zone ");
					duedateList.add("Due date in local time ");
					duedateList.add("Remaining time ");
					duedatecontent.add(tzName);
					duedatecontent.add(finaltime);
					
					duedatecontent.add(remainingtime);
					ArrayAdapterCustom adapter = new ArrayAdapterCustom(
							context,
							R.layout.assidropdown_listitem, duedateList,
							duedatecontent);
					dropdownList.setAdapter(adapter);

				}
			});
			}
		}
		
		return convertView;
	}
	
	// Support Methods:
	public boolean checkValidateWithDate(Date date) {
		if(date!=null){
		String valid_after = "01/01/2000";
		SimpleDateFormat valid_after_sdf = new SimpleDateFormat("dd/mm/yyyy");
		Date validAfterDate;
		try {
			validAfterDate = valid_after_sdf.parse(valid_after);
			if (date.after(validAfterDate)) {
				return true;
			}

		} catch (ParseException e) {

			e.printStackTrace();
		}
		}
		return false;
	}

}
