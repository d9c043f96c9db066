/*
 * Lets a user edit a weekly school-mode schedule and a school-year date range, then sends them to
 * SchoolZoneManagementService as JSON. onCreate fetches the current CalendarRule and copies its
 * dates and per-day times into the activity's fields. The three-group expandable list reads those
 * fields each time it builds a child view. The day, time and date dialogs write back into the same
 * fields and call notifyDataSetChanged so the list redraws. Save builds the payload from the
 * fields only after the read succeeded or reported INTERNAL_FAILURE, and both Save and Cancel
 * close the activity.
 */
package com.qualcomm.qlearn;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrirel.edu.managementagent.data.CalendarRule;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.service.ResponseCode;
import com.qualcomm.qlearn.service.SchoolZoneManagementService;
import com.qualcomm.qlearn.service.ServiceCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPSchoolModeScheduleActivity extends EPBaseActivity {

	private final static String TAG = EPSchoolModeScheduleActivity.class.getSimpleName();
	private final static String KEY_SCHOOL_MODE_SCHEDULE = "schoolModeSchedule";

	/**
	 * Parallel to shortDaysOfWeek and to the two time arrays: index 0 is Sunday through index 6
	 * Saturday, so index 1 is Monday.
	 */
	static private final String[] daysOfWeek = new String[] {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	/**
	 * Two-letter day codes, matched against the CalendarRule weekday codes when loading and
	 * written as the "day" field when saving.
	 */
	static private final String[] shortDaysOfWeek = new String[] {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};

	/**
	 * School-year dates as yyyy-MM-dd strings; null until the server returns them or the user
	 * picks one in the year view.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Per-day school times, each either "" for no school or a time string such as "08:30:00";
	 * every element stays non-null because loading and properTime substitute "" for missing
	 * values.
	 */
	private String[] defaultStartTimes = new String[] {"", "", "", "", "", "", ""};
	private String[] defaultEndTimes = new String[] {"", "", "", "", "", "", ""};

	private MyExpandableAdapter expandableAdapter;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Set by the fetch callback; Save sends an update only when this is true, so a failed read
	 * does not push the blank defaults to the server.
	 */
	private boolean scheduleLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_school_mode_schedule);

		// Locale.US keeps the digits ASCII whatever the device locale; the same pattern parses the
		// stored dates and formats the picked ones.
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		final SchoolZoneManagementService szmService = new SchoolZoneManagementService();
		// The result arrives through the callback; until then the list shows the blank defaults.
		szmService.getSchoolModeSchedule(new ServiceCallback<CalendarRule>() {

			@Override
			public void success(CalendarRule calendarRule) {

				EPLog.d(TAG, "got the school mode schedule");

				scheduleLoaded = true;
				startDate = calendarRule.fromDate;
				endDate = calendarRule.toDate;
				// Each weekday's code is looked up in shortDaysOfWeek to find its slot; a code
				// that matches none changes no slot, and a repeated code overwrites the earlier
				// one.
				for (CalendarRule.Weekday weekday: calendarRule.weekdays) {
					if (weekday == null) {continue;}
					for (int i=0; i<shortDaysOfWeek.length; i++) {
						if (shortDaysOfWeek[i].equals(weekday.dayOfWeek)) {
							// Null times become "" so later isEmpty and equals calls on the arrays
							// never run on null.
							defaultStartTimes[i] = (weekday.fromTime != null) ? weekday.fromTime : "";
							defaultEndTimes[i] = (weekday.toTime != null) ? weekday.toTime : "";
							break;
						}
					}
				}

				// Child views are rebuilt from the fields, so this redraw is what shows the loaded
				// times and dates.
				expandableAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(ResponseCode errorCode) {

				EPLog.d(TAG, "failed to get school mode schedule");
				// INTERNAL_FAILURE: the persona was read but has no calendar rule yet, which Save creates.
				scheduleLoaded = (errorCode == ResponseCode.INTERNAL_FAILURE);
			}
		});

		Button saveButton = (Button)findViewById(R.id.button_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scheduleLoaded) {
					saveSchedule();
				}
				// When the schedule has loaded, the update request is sent before the activity closes.
				finish();
			}
		});

		// Cancel closes without sending anything; all edits live only in the activity's fields.
		Button cancelButton = (Button)findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Start listing the choices

		ExpandableListView listView = (ExpandableListView)findViewById(R.id.expandable_list_view);
		expandableAdapter = new MyExpandableAdapter();
		listView.setAdapter(expandableAdapter);

		// All three groups are expanded once the adapter is set, so each group's single child
		// shows without a tap.
		listView.expandGroup(0);
		listView.expandGroup(1);
		listView.expandGroup(2);
	}

	/**
	 * Normalizes a dialog time label for storage by counting colon-separated parts: "Not set" has
	 * one part and becomes "", "08:30" has two and becomes "08:30:00", and "08:30:00" comes back
	 * unchanged.
	 */
	private String properTime(String time) {

		String[] components = time.split(":");
		if (components.length == 1) {
			time = "";
		} else if (components.length == 2) {
			time += ":00";
		}
		return time;
	}

	/**
	 * Shows a dialog for one day index, 0 for Sunday to 6 for Saturday, whose labels hold the
	 * working times. Nothing is written to the arrays until its Save button is pressed, so Cancel,
	 * Clear and the pickers alone change nothing stored.
	 */
	private void presentDialogForDefaultDay(final int dayOfWeek) {

		final Dialog dialog = new Dialog(EPSchoolModeScheduleActivity.this);
		dialog.setTitle("School Mode Time for " + daysOfWeek[dayOfWeek]);
		dialog.setContentView(R.layout.default_school_mode_day_time);

		final TextView startTime = (TextView) dialog.findViewById(R.id.start_time);
		// A null or empty stored time is shown as "Not set", which properTime maps back to "" on
		// Save.
		if (defaultStartTimes[dayOfWeek] == null || defaultStartTimes[dayOfWeek].isEmpty()) {
			startTime.setText("Not set");
		} else {
			startTime.setText(defaultStartTimes[dayOfWeek]);
		}
		final TextView endTime = (TextView) dialog.findViewById(R.id.end_time);
		if (defaultEndTimes[dayOfWeek] == null || defaultEndTimes[dayOfWeek].isEmpty()) {
			endTime.setText("Not set");
		} else {
			endTime.setText(defaultEndTimes[dayOfWeek]);
		}

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button clearButton = (Button) dialog.findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear only resets the labels; the stored times become "" only if Save is pressed
				// afterwards.
				startTime.setText("Not set");
				endTime.setText("Not set");
			}
		});
		Button saveButton = (Button) dialog.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Saving Monday while every day is still empty hands the times to a follow-up
				// dialog instead of storing them here.
				if ((dayOfWeek == 1) && defaultTimesAreEmpty()) {
					offerSettingDefaultTimesForTheWeekDays(startTime.getText().toString(), endTime.getText().toString());
				} else {
					defaultStartTimes[dayOfWeek] = properTime(startTime.getText().toString());
					defaultEndTimes[dayOfWeek] = properTime(endTime.getText().toString());
					expandableAdapter.notifyDataSetChanged();
				}
			}
		});

		Button changeStartButton = (Button) dialog.findViewById(R.id.change_start_button);
		changeStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker edits only the label; the time is stored when this dialog's Save is
				// pressed.
				presentTimePickerDialog(startTime);
			}
		});
		Button changeEndButton = (Button) dialog.findViewById(R.id.change_end_button);
		changeEndButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presentTimePickerDialog(endTime);
			}
		});

		dialog.show();
	}

	/**
	 * Opens a 12-hour time picker seeded from the label's current text and writes the choice back
	 * to that label only. A label such as "Not set" splits into one part, so the picker starts at
	 * 0:00; "14:05:00" starts it at hour 14 and minute 5.
	 */
	private void presentTimePickerDialog(final TextView textField) {

		TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
				// Seconds are always written as 00, so hour 7 and minute 5 give "07:05:00".
				textField.setText(pad(selectedHour) + ":" + pad(selectedMinute) + ":00");
			}
		};

		String timeString = textField.getText().toString();
		int hour = 0;
		int minute = 0;
		String[] components = timeString.split(":");
		if (components.length >= 2) {
			hour = Integer.valueOf(components[0]);
			minute = Integer.valueOf(components[1]);
		}

		Dialog dialog = new TimePickerDialog(EPSchoolModeScheduleActivity.this, timePickerListener, hour, minute, false);
		dialog.show();
	}

	/**
	 * Zero-pads values below 10 to two digits: 7 gives "07", and 12 gives "12".
	 */
	private static String pad(int value) {
		return (value >= 10) ? String.valueOf(value) : "0" + String.valueOf(value);
	}

	/**
	 * True only when all seven start times and all seven end times are ""; checks slots 0 to 6 and
	 * stops at the first slot that holds a time.
	 */
	private boolean defaultTimesAreEmpty() {
		boolean result = true;
		for (int i=0; i<7; i++) {
			if (!defaultStartTimes[i].isEmpty()) {
				result = false;
				break;
			}
			if (!defaultEndTimes[i].isEmpty()) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Follow-up to saving Monday while the whole schedule is empty. button_yes stores the times in
	 * slot 1 only, and button_no copies them into slots 1 to 5, Monday to Friday. Sunday and
	 * Saturday stay empty either way.
	 */
	private void offerSettingDefaultTimesForTheWeekDays(final String startTime, final String endTime) {

		final Dialog dialog = new Dialog(EPSchoolModeScheduleActivity.this);
		dialog.setContentView(R.layout.school_mode_whole_week);
		dialog.setTitle("Choose");
		Button yesButton = (Button)dialog.findViewById(R.id.button_yes);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				defaultStartTimes[1] = properTime(startTime);
				defaultEndTimes[1] = properTime(endTime);
				expandableAdapter.notifyDataSetChanged();
			}
		});
		Button noButton = (Button)dialog.findViewById(R.id.button_no);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				for (int i=1; i<6; i++) {
					defaultStartTimes[i] = properTime(startTime);
					defaultEndTimes[i] = properTime(endTime);
				}
				expandableAdapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	/**
	 * Prefills the five fields from item's startDate, endDate, startTime, endTime and note keys.
	 * On Save it writes the field texts back under the same keys, into item itself or into a new
	 * map when item is null, then redraws the list.
	 */
	private void presentCustomDateDialog(final HashMap<String,String> item) {	// item is null if creating, non-null if editing

		final Dialog dialog = new Dialog(EPSchoolModeScheduleActivity.this);
		dialog.setTitle("Custom School Date");
		dialog.setContentView(R.layout.school_mode_custom_entry);

		final EditText startDate = (EditText) dialog.findViewById(R.id.start_date);
		if (item != null) {startDate.setText(item.get("startDate"));}
		final EditText endDate = (EditText) dialog.findViewById(R.id.end_date);
		if (item != null) {endDate.setText(item.get("endDate"));}
		final EditText startTime = (EditText) dialog.findViewById(R.id.start_time);
		if (item != null) {startTime.setText(item.get("startTime"));}
		final EditText endTime = (EditText) dialog.findViewById(R.id.end_time);
		if (item != null) {endTime.setText(item.get("endTime"));}
		final EditText noteField = (EditText) dialog.findViewById(R.id.note_field);
		if (item != null) {noteField.setText(item.get("note"));}

		Button cancelButton = (Button)dialog.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button saveButton = (Button)dialog.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HashMap<String,String> theItem = item;
				if (theItem == null) {theItem = new HashMap<String, String>();}
				theItem.put("startDate", startDate.getText().toString());
				theItem.put("endDate", endDate.getText().toString());
				theItem.put("startTime", startTime.getText().toString());
				theItem.put("endTime", endTime.getText().toString());
				theItem.put("note", noteField.getText().toString());
				expandableAdapter.notifyDataSetChanged();
			}
		});

		dialog.show();
	}

	/**
	 * Same flow as the custom date dialog, limited to the startDate, endDate and note keys.
	 */
	private void presentHolidayDialog(final HashMap<String,String> item) { // item is null if creating, non-null if editing

		final Dialog dialog = new Dialog(EPSchoolModeScheduleActivity.this);
		dialog.setTitle("Non-School Date");
		dialog.setContentView(R.layout.school_mode_holiday_entry);

		final EditText startDate = (EditText) dialog.findViewById(R.id.start_date);
		if (item != null) {startDate.setText(item.get("startDate"));}
		final EditText endDate = (EditText) dialog.findViewById(R.id.end_date);
		if (item != null) {endDate.setText(item.get("endDate"));}
		final EditText noteField = (EditText) dialog.findViewById(R.id.note_field);
		if (item != null) {noteField.setText(item.get("note"));}

		Button cancelButton = (Button)dialog.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button saveButton = (Button)dialog.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HashMap<String,String> theItem = item;
				if (theItem == null) {theItem = new HashMap<String, String>();}
				theItem.put("startDate", startDate.getText().toString());
				theItem.put("endDate", endDate.getText().toString());
				theItem.put("note", noteField.getText().toString());
				expandableAdapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the payload from the current fields and hands it to a new service instance; no
	 * callback is passed, so the outcome is not reported back here.
	 */
	private void saveSchedule() {

		JSONObject payload = createScheduleJSONObject();

		SchoolZoneManagementService szmService = new SchoolZoneManagementService();
		szmService.updateSchoolModeSchedule(payload);
	}

	/**
	 * Produces {"autoswitchevents":[{"name":"School Mode
	 * Schedule","triggers":{"calendar":[{"dow":[...],"fromDate":...,"toDate":...,"timezoneID":...}]}}]},
	 * where each dow entry holds day, fromTime and toTime. Days appear in Sunday-to-Saturday
	 * order.
	 */
	private JSONObject createScheduleJSONObject() {

		JSONArray dow = new JSONArray();
		for (int i=0; i<shortDaysOfWeek.length; i++) {

			// days with an empty start or end time are left out

			if (!defaultStartTimes[i].isEmpty() && !defaultEndTimes[i].isEmpty()) {
				try {
					JSONObject item = new JSONObject();
					item.put("day", shortDaysOfWeek[i]);
					item.put("fromTime", defaultStartTimes[i]);
					item.put("toTime", defaultEndTimes[i]);
					dow.put(item);
				} catch (JSONException e) {}
			}
		}

		JSONObject calendarItem = new JSONObject();
		JSONArray calendar = new JSONArray();
		JSONObject triggers = new JSONObject();
		JSONObject eventItem = new JSONObject();
		JSONArray events = new JSONArray();
		JSONObject rootObject = new JSONObject();
		try {
			calendarItem.put("dow", dow);
			// With Android's org.json, putting a null value removes the key, so a date that was
			// never loaded or picked is left out instead of being sent as null.
			calendarItem.put("fromDate", startDate);
			calendarItem.put("toDate", endDate);
			// The times are the school's clock times, in the zone of the teacher's device.
			calendarItem.put("timezoneID", TimeZone.getDefault().getID());
			calendar.put(calendarItem);
			triggers.put("calendar", calendar);
			eventItem.put("name", "School Mode Schedule");
			eventItem.put("triggers", triggers);
			events.put(eventItem);

			rootObject.put("autoswitchevents", events);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObject;
	}


	// the expandable adapter

	class MyExpandableAdapter extends BaseExpandableListAdapter {

		public MyExpandableAdapter() {
		}

		/**
		 * Children carry no model objects or ids, and every view is built straight from the
		 * activity's fields, so these return null and 0.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * Each of the three groups has exactly one child view that holds the group's whole
		 * content.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		/**
		 * Group 0 is the school-year dates, group 1 the default days and group 2 the manual mode
		 * switch, matching getGroupView and getChildView.
		 */
		@Override
		public int getGroupCount() {
			return 3;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// Group headers reuse a recycled view and change only its title text.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.school_mode_group, parent, false);
			}

			TextView groupTitle = (TextView) convertView.findViewById(R.id.group_title);
			if (groupPosition == 0) {
				groupTitle.setText("School Year Start/End Dates");
			} else if (groupPosition == 1) {
				groupTitle.setText("Default School Days");
			} else {
				groupTitle.setText("Change Schedule Manually Now");
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Ignores convertView and inflates a fresh child each time, so every redraw after
		 * notifyDataSetChanged reflects the current fields and binds new listeners. Any position
		 * other than 0 or 1 gets the manual view.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			return
					(groupPosition == 0) ? createYearView(parent) :
							(groupPosition == 1) ? createDefaultSchoolDaysView(parent) : createManualView(parent);
		}

		/**
		 * Each button shows its stored date, or the layout's own label while the date is null, and
		 * opens a date picker for that date.
		 */
		private View createYearView(ViewGroup parent) {

			LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View childView = infalInflater.inflate(R.layout.school_mode_child_year, parent, false);

			Button startButton = (Button) childView.findViewById(R.id.start_button);
			if (startDate != null) {
				startButton.setText(startDate);
			}
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker starts at today when no date is stored or the stored text fails
					// to parse.
					Calendar calendar = Calendar.getInstance();
					if (startDate != null) {
						try {
							calendar.setTime(simpleDateFormat.parse(startDate));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					DatePickerDialog dialog = new DatePickerDialog(EPSchoolModeScheduleActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									Calendar cal = Calendar.getInstance();
									// monthOfYear is zero-based like Calendar.MONTH, so it passes
									// straight to cal.set; only the date part survives the
									// yyyy-MM-dd formatting.
									cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
									startDate = simpleDateFormat.format(cal.getTime());
									expandableAdapter.notifyDataSetChanged();
								}
							}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			});

			Button endButton = (Button) childView.findViewById(R.id.end_button);
			if (endDate != null) {
				endButton.setText(endDate);
			}
			endButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mirrors the start button: today is the fallback when no end date is stored
					// or parsing fails.
					Calendar calendar = Calendar.getInstance();
					if (endDate != null) {
						try {
							calendar.setTime(simpleDateFormat.parse(endDate));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					DatePickerDialog dialog = new DatePickerDialog(EPSchoolModeScheduleActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									Calendar cal = Calendar.getInstance();
									cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
									endDate = simpleDateFormat.format(cal.getTime());
									expandableAdapter.notifyDataSetChanged();
								}
							}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			});

			return childView;
		}

		/**
		 * Adds one row per day into the inflated container, Sunday first. Each row keeps its own
		 * index for its click handler.
		 */
		private View createDefaultSchoolDaysView(ViewGroup parent) {

			LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout childView = (LinearLayout)infalInflater.inflate(R.layout.school_mode_child_default, parent, false);

			final int numEntries = 7;

			for (int i=0; i<numEntries; i++) {
				final int index = i;
				View entryView = infalInflater.inflate(R.layout.default_school_day_entry, childView, false);
				childView.addView(entryView);
				TextView dayOfWeek = (TextView)entryView.findViewById(R.id.day_of_week);
				TextView startTime = (TextView)entryView.findViewById(R.id.start_time);
				TextView endTime = (TextView)entryView.findViewById(R.id.end_time);
				dayOfWeek.setText(daysOfWeek[i]);
				if (defaultStartTimes[i].equals("") && defaultEndTimes[i].equals("")) {
					// show "none" in the UI when no school times are set for the day
					startTime.setText("none");
				} else {
					startTime.setText(defaultStartTimes[i]);
				}
				// The end column shows the raw stored value, which is blank when unset.
				endTime.setText(defaultEndTimes[i]);
				entryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presentDialogForDefaultDay(index);
					}
				});
			}

			return childView;
		}

		/**
		 * Both buttons open the same SwitchModeDialogFragment and differ only in the boolean
		 * argument: true for the school-mode button and false for the play-mode button.
		 */
		private View createManualView(ViewGroup parent) {

			LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View childView = infalInflater.inflate(R.layout.school_mode_child_manual, parent, false);

			Button schoolModeButton = (Button)childView.findViewById(R.id.school_mode_button);
			schoolModeButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View view) {
					DialogFragment newFragment = new SwitchModeDialogFragment();
					Bundle args = new Bundle();
					args.putBoolean("SwitchModeDialogFragment.EXTRA_SCHOOL_MODE_LOCK", true);
					newFragment.setArguments(args);
					// Both fragments are shown under the same tag.
					newFragment.show(getFragmentManager(), "SwitchModeDialogFragment");
				}
			});

			Button playModeButton = (Button)childView.findViewById(R.id.play_mode_button);
			playModeButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View view) {
					DialogFragment newFragment = new SwitchModeDialogFragment();
					Bundle args = new Bundle();
					args.putBoolean("SwitchModeDialogFragment.EXTRA_SCHOOL_MODE_LOCK", false);
					newFragment.setArguments(args);
					newFragment.show(getFragmentManager(), "SwitchModeDialogFragment");
				}
			});

			return childView;
		}

		/**
		 * Only inflates the layout and returns it; no data or listeners are bound.
		 */
		private View createEntryAddView(ViewGroup parent) {

			LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout childView = (LinearLayout)infalInflater.inflate(R.layout.school_mode_entry_add, parent, false);

			return childView;
		}

		/**
		 * Only inflates the custom-date row layout; nothing is bound to it.
		 */
		private View createCustomDateView(ViewGroup parent) {

			LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout childView = (RelativeLayout)infalInflater.inflate(R.layout.school_mode_child_custom, parent, false);

			return childView;
		}

		/**
		 * Only inflates the holiday row layout; nothing is bound to it.
		 */
		private View createHolidayView(ViewGroup parent) {

			LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout childView = (RelativeLayout)infalInflater.inflate(R.layout.school_mode_child_holiday, parent, false);

			return childView;
		}
	}

}
