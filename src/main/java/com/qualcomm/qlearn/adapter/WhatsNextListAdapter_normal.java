/*
 * Backs an expandable list in which each group is a bin title and each child is an assignment
 * stored in a map under that same title string, so titles and map keys must match. Group rows show
 * the title. Child rows look up the assignment's module and section through the database helper.
 * They then fill in the color, icon, type, read marker, title, description, points and a due-date
 * label fixed to the Los Angeles zone. Tapping a row reports a view event, opens the assignment
 * and marks it read. On large screens, tapping the due date opens a popup that re-parses that
 * label into device-local time.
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

public class WhatsNextListAdapter_normal extends BaseExpandableListAdapter {
	private static final String TAG = WhatsNextListAdapter_normal.class.getSimpleName();
	private Context context;
	ArrayList<String> _binsTitle;
	HashMap<String, ArrayList<EPAssignment>> _binsData;
	private EPIntentExtrasBuilder intentBuilder;
	EPDBHelper _dbHelper;
	EPPerson _loginUser;
    /**
     * Set to the display width in pixels each time a due-date popup is opened.
     */
    public static int actionBarWidth = 0;
    Date d;
    /**
     * Holds the split due-date label of the most recently bound row; every getChildView overwrites
     * it, so row listeners copy it into a local first.
     */
    String[] dateArray;
    Date timedate;
    Date fulldate;
    String remainingtime;
    StringBuilder sb;
    String zoneDate;
    /**
     * Opens the database helper and loads the logged-in person using the id stored in shared
     * preferences under "personID"; an IOException from the helper is only printed, not rethrown.
     */
    public WhatsNextListAdapter_normal(Context context, ArrayList<String> binsTitle, HashMap<String , ArrayList<EPAssignment>> binsData, EPIntentExtrasBuilder intentBuilder) {
        this.context = context;
        this._binsTitle = binsTitle;
        this._binsData = binsData;
		this.intentBuilder = intentBuilder;
		_dbHelper = null;
		try {
			_dbHelper = new EPDBHelper(context, AppConstants.DB_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String loginUserId = Utilities.getObjFrmShared("personID");

		_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
	}

	/**
	 * Replaces titles and map together and redraws; null titles make getGroupCount report no
	 * groups.
	 */
	public void updateListView(ArrayList<String> binsTitle, HashMap<String , ArrayList<EPAssignment>> binsData) {
		this._binsTitle = binsTitle;
		this._binsData = binsData;
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return _binsTitle != null ? this._binsTitle.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        // Returns 0 when the map is null or has no entry for this group's title, so such a title
        // shows as an empty group.
        if (this._binsData != null) {
            String binTitle = this._binsTitle.get(groupPosition);
            if (this._binsData.get(binTitle) != null) {
                return this._binsData.get(binTitle).size();
            }
        }
        return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._binsTitle != null ? this._binsTitle.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (this._binsData == null) {
			return 0;
		}
		// Indexes into the list stored under the group's title; a title with no entry yields null.
		String binTitle = this._binsTitle.get(groupPosition);
		return this._binsData.get(binTitle) == null ? null : this._binsData.get(binTitle).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is used, so children in different groups share the same ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@SuppressLint({ "NewApi", "DefaultLocale" })
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is passed in; a recycled header is reused and just
		// relabeled.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.whatsnext_section_layout, null);
		}

		TextView text = (TextView) convertView.findViewById(R.id.lbl_name);
		String binTitle = this._binsTitle.get(groupPosition);
		text.setText(binTitle);
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// Relies on the title having a map entry; getChildrenCount returns 0 otherwise, so no
		// child of such a group is requested.
		String binTitle = this._binsTitle.get(groupPosition);
		ArrayList<EPAssignment> assignments = this._binsData.get(binTitle);

		if (convertView == null) {
			LayoutInflater inflaInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflaInflater.inflate(R.layout.whatsnext_assignment_normal, null);
		}


		final EPAssignment assignment = assignments.get(childPosition);

		// Each bind reads the module and then its section from the database; the section supplies
		// the course name, the instructors and the identifier passed to the activity.
		final EPModule module = this._dbHelper.getModuleForPK(assignment.modulePK);
		final EPSection section = this._dbHelper.getSectionForPK(module.sectionPK);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A JSONException only skips the event report; the assignment still opens and is
				// still marked read afterwards.
				try {
					JSONObject data = new JSONObject();
					data.put("assignmentID", assignment.identifier);
					EPNetworkUtility nu = new EPNetworkUtility();
					nu.reportEvent("whatsnext_assignment", "viewed", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EPOnClickHandler onClickHandler = EPOnClickHandlerBuilder.build(WhatsNextListAdapter_normal.this.context,
						assignment.type, intentBuilder, WhatsNextListAdapter_normal.this._dbHelper);
				// The adapter's context must be an Activity, since it is cast here to start the
				// assignment screen.
				onClickHandler.startAssignmentActivityOnActivity((Activity)WhatsNextListAdapter_normal.this.context, v, assignment, section.identifier.toString());
				assignment.saveReadStatusToServer(true);
			}

		});

		View v = convertView.findViewById(R.id.view_holder_left);
		// The left strip's background must be a GradientDrawable, since it is cast in order to
		// recolor it by assignment type.
		GradientDrawable bgShape = (GradientDrawable)v.getBackground();
		bgShape.setColor(EPHelper.colorForAssignmentType(this.context, assignment.type));

		ImageView iconView = (ImageView)convertView.findViewById(R.id.imageview_icon);
		assignment.setAssignmentIconImage(this.context, iconView);


		TextView typeLabel = (TextView)convertView.findViewById(R.id.textView_type);
		String type = assignment.assignmentTypeDisplayName();
		typeLabel.setText(type);

		ImageView readStatusImageView = (ImageView)convertView.findViewById(R.id.imageView_readStatus);

		// Unread assignments show the marker; INVISIBLE rather than GONE keeps the row layout the
		// same whether or not the marker shows.
		if (assignment.read == false) {
			readStatusImageView.setVisibility(View.VISIBLE);
		} else {
			readStatusImageView.setVisibility(View.INVISIBLE);
		}

		TextView topLabel = (TextView)convertView.findViewById(R.id.top_label);
		topLabel.setText(assignment.title);

		// Course name and first instructor are filled only on large screens; with no instructors
		// the label is set to an empty string, so a recycled row does not keep an old name.
		if (EPHelper.deviceHasLargeScreen()) {
			TextView midLabel = (TextView)convertView.findViewById(R.id.coursetitle_label);
			midLabel.setText(section.name);
			TextView bottomLabel = (TextView)convertView.findViewById(R.id.instructor_label);
			String bottomName = "";
			ArrayList<EPPerson> listInstructors = _dbHelper.getInstructorsForSection(section);
			if (listInstructors != null && listInstructors.size() > 0) {
				EPPerson instructor = listInstructors.get(0);
				bottomName = instructor.firstName.toUpperCase() + " " + instructor.lastName.toUpperCase();
			}
			bottomLabel.setText(bottomName);
		}

		TextView descriptionText = (TextView)convertView.findViewById(R.id.textView_description);

		String description = assignment.descriptionToDisplay();
		descriptionText.setText(description);
        final TextView duedateText = (TextView)convertView.findViewById(R.id.duedate_textView);
		TextView pointsText = (TextView)convertView.findViewById(R.id.points_textView);
		if (assignment.hasProperPoints()) {

			String pointsString = EPHelper.generatePointsStringFromAssignmentAndScreenSize(assignment, EPHelper.deviceHasLargeScreen());
			pointsText.setText(pointsString);
			pointsText.setVisibility(View.VISIBLE);
		}
		else {
			pointsText.setVisibility(View.INVISIBLE);
		}

		// The due date is tied to the points check: without proper points the label is GONE.
		if (!assignment.hasProperPoints()) {
			duedateText.setVisibility(View.GONE);
		} else {
			// Dates not after the cutoff in checkValidateWithDate are treated as unset and the
			// label is hidden.
			if (assignment.dueDate != null && checkValidateWithDate(assignment.dueDate))
			{
				duedateText.setVisibility(View.VISIBLE);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date stringToDate = assignment.dueDate;
				sb = new  StringBuilder();
				// The time is built on a 12-hour clock from the date's hour and minute in the zone the
				// label names, with minutes padded to two digits. For example, 14:05 gives "2:05PM".
				Calendar pacific = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
				pacific.setTime(stringToDate);
				int hour = pacific.get(Calendar.HOUR_OF_DAY);
				int min = pacific.get(Calendar.MINUTE);
				DecimalFormat toFormatter = new DecimalFormat("00");
				String minTo = toFormatter.format(min);
				// Midnight and noon both map to 12: hour 0 with minute 30 gives "12:30AM", hour 12
				// gives "12:30PM", hour 23 gives "11:30PM".
				if (hour >= 12) {
					sb.append(hour == 12 ? 12 : hour - 12).append(":").append(minTo).append("PM");
				}
				else {
					sb.append(hour == 0 ? 12 : hour).append(":").append(minTo).append("AM");
				}
				// Commas between the fields make split return three parts: [0] month and day, [1]
				// zone abbreviation, [2] year; the label uses [0] and [1], and the popup later
				// needs [2].
				SimpleDateFormat targetDateFormat = new SimpleDateFormat("MMM dd,z,yyyy");
				targetDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
				String dateToString = targetDateFormat.format(stringToDate);
				dateArray = dateToString.split(",");
				duedateText.setVisibility(View.VISIBLE);
				// The label is "DUE", month, day, time and zone separated by single spaces; the
				// popup splits on those spaces, so changing this format breaks its parse.
				duedateText.setText("DUE " + dateArray[0] + " " + sb + " " + dateArray[1]);
			}
			else {
				duedateText.setVisibility(View.GONE);
			}
		// Captures the array reference now, because the shared field is replaced when the next row
		// binds, before this row's popup can be opened.
		final String[] rowDateArray = dateArray;
       //popup showing the local time zone, the due date in local time and whether the due date has passed
		if (EPHelper.deviceHasLargeScreen()) {
			duedateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View buttonView) {
					Context wrapperContext = WhatsNextListAdapter_normal.this.context;
					Activity baseActivity = (Activity) wrapperContext;
					DisplayMetrics displayMetrics = new DisplayMetrics();
					// Reads the current display metrics, whose width in pixels is stored in the
					// static field.
					baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					actionBarWidth = displayMetrics.widthPixels;
					LayoutInflater layoutInflater = (LayoutInflater) WhatsNextListAdapter_normal.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View popupView = layoutInflater.inflate(R.layout.assidownarrow_list, null);
					final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popupWindow.setContentView(popupView);
					BitmapDrawable bm = new BitmapDrawable();
					popupWindow.setBackgroundDrawable(bm);

					// Display name of the device's default zone, shown as the first popup line.
					String tzName = Calendar.getInstance().getTimeZone().getDisplayName();
					String gettextView = duedateText.getText().toString();
					//rebuild the due date from the label text and convert it to local time
					String[] gettext = gettextView.split(" ");
					 // Tokens 1 to 4 are month, day, time and zone from the label; the year is [2]
					 // of the captured array, matching the pattern "MMM dd hh:mmaa z yyyy" below.
					 String combinedtext = gettext[1] + " " + gettext[2] + " " + gettext[3] + " " + gettext[4] + " " + rowDateArray[2];
					Date timezonedate = null;
					final SimpleDateFormat timezoneformat = new SimpleDateFormat("MMM dd hh:mmaa z yyyy");
					try {
						 timezonedate = timezoneformat.parse(combinedtext);
					} catch (ParseException e) {
						e.printStackTrace();
						// If the label text cannot be parsed, the popup is never shown.
						return;
					}
					// No zone is set on this format, so the parsed instant is rendered in the
					// device's default zone, which is what turns it into local time.
					SimpleDateFormat convertzone = new SimpleDateFormat("hh:mm aa MMM dd,yyyy");
					String finaltime = convertzone.format(timezonedate);
					String fullArray = rowDateArray[0] + rowDateArray[2];
					SimpleDateFormat sdf = new SimpleDateFormat("MMM ddyyyy");
					try {
						 fulldate = sdf.parse(fullArray);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					//For today's current date
					Calendar c = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy");
					String formattedDate = df.format(c.getTime());
					try {
						 d = df.parse(formattedDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The check compares the full due time with the current time.
					if(timezonedate.after(c.getTime())){
						remainingtime = "The due date has not passed";
					}
					else{
						remainingtime = "The due date has passed";
					}
					// Shown anchored below the due-date label; its list is filled after it is
					// shown.
					popupWindow.showAsDropDown(duedateText);
					ListView dropdownList = (ListView)popupView.findViewById(R.id.downarrow_listView);
					ArrayList<String> duedateList = new ArrayList<String>();
					ArrayList<String> duedatecontent = new ArrayList<String>();
					duedateList.add("Your local time zone ");
					duedateList.add("Due date in local time ");
					duedateList.add("Remaining time ");
					duedatecontent.add(tzName);
					duedatecontent.add(finaltime);
					duedatecontent.add(remainingtime);
					// The two lists are paired by index: local zone name, local due time, and
					// whether the due time has passed.
					ArrayAdapterCustom adapter = new ArrayAdapterCustom(WhatsNextListAdapter_normal.this.context, R.layout.assidropdown_listitem,duedateList, duedatecontent);
					dropdownList.setAdapter(adapter);
				}
			});
		}
		}
		return convertView;
	}
	/**
	 * Returns true only for a non-null date after the parsed cutoff; a parse failure is printed
	 * and yields false, which hides the due date.
	 */
	public boolean checkValidateWithDate(Date date) {
		boolean result = false;
		if (date != null) {
			String valid_after = "01/01/2000";
			SimpleDateFormat valid_after_sdf = new SimpleDateFormat("dd/mm/yyyy");
			try {
				Date validAfterDate = valid_after_sdf.parse(valid_after);
				if (date.after(validAfterDate)) {
					result = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
