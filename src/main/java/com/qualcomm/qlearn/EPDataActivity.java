/*
 * Shows each student's usage as a table: either time spent in minutes or data used in MB, broken
 * down by month, week or day. The JSON comes from an analytics endpoint, or from a copy saved in
 * shared preferences when the device is offline. onCreate, or a data-type change, fills _users;
 * parseAndPopulate then derives the student rows and month columns; populateTable draws the grid
 * and gets every cell from secondsOrBytesForUser. Taps on headers, names and cells go to
 * drillDown, which narrows the rows to one student or steps down from months to weeks to days, and
 * breadCrumbingTapped climbs back up. Level, filters, drill-down and sort order live in static
 * fields, so they carry over to the next instance of the activity.
 */
package com.qualcomm.qlearn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrirel.edu.managementagent.EduDateUtils;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Environments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPDataActivity extends EPBaseActivity implements AdapterView.OnItemSelectedListener
{
	private final static String TAG = "EPDataActivity!";
	
	/**
	 * Mode filter applied to each usage total's "mode" field: school counts "schoolzone" totals,
	 * play counts "play" totals, and all counts both.
	 */
	private final static int MODE_SCHOOL = 1;
	private final static int MODE_PLAY = 2;
	private final static int MODE_ALL = 3;
	/**
	 * Static, like the other underscore state fields declared alongside it, so the choice outlives
	 * this activity instance; onCreate treats 0 as unset and fills in a default.
	 */
	private static int _currentMode;
	
	/**
	 * Column granularity: month, week and date choose _monthList, _weekList or _dayList as the
	 * columns. drillDown steps down one level and breadCrumbingTapped steps back.
	 */
	private final static int OVER_TIME_BY_MONTH = 1;
	private final static int OVER_TIME_BY_WEEK = 2;
	private final static int OVER_TIME_BY_DAY_OF_WEEK = 3;
	private final static int OVER_TIME_BY_DATE = 4;
	private static int _overtimeBy;
	
	/**
	 * Records the last drill-down tap: NONE for the full grid, FIRST_ROW for a period header,
	 * FIRST_COLUMN for a student name, CENTER for a data cell. FIRST_COLUMN and CENTER limit the
	 * rows to _pidSelected and drop the totals row.
	 */
	private final static int DRILLDOWN_NONE = 1;
	private final static int DRILLDOWN_FIRST_ROW = 2;
	private final static int DRILLDOWN_FIRST_COLUMN = 3;
	private final static int DRILLDOWN_CENTER = 4;
	private static int _drillDownType;
	
	/**
	 * Direction toggled by the header arrows; with SORTED_ASC the larger value sorts first and the
	 * arrow shows pointing down, SORTED_DES the reverse.
	 */
	private final static int SORTED_NONE = 0;
	private final static int SORTED_ASC = 1;
	private final static int SORTED_DES = 2;
	private static int _sorted;
	/**
	 * 1-based column index last sorted by sortColumn, matching the header button tags.
	 */
	private static int _colToSort = 0;
	
	/**
	 * Chooses both the endpoint and the summed field: seconds, shown as minutes, or bytes, shown
	 * as MB.
	 */
	private final static int DATATYPE_TIMESPENT = 1;
	private final static int DATATYPE_DATAUSAGE = 2;
	private static int _dataType;
	
	/**
	 * Network filter for data usage, matched against each total's "type" of "wifi" or "cellular";
	 * the spinner positions are 0 for both, 1 for Wi-Fi and 2 for cellular.
	 */
	private final static int NETWORKTYPE_WIFI = 1;
	private final static int NETWORKTYPE_LTE = 2;
	private final static int NETWORKTYPE_WIFI_AND_LTE = 3;
	private static int _networkType;
	
	/**
	 * Positions in the school-hours spinner array; the selected one filters each total by its
	 * isInSchool flag when time spent is shown.
	 */
	private final static int DURING_SCHOOL_HOURS_INDEX = 1;
	private final static int OUTSIDE_SCHOOL_HOURS_INDEX = 2;
	private final static int ALL_HOURS_INDEX = 0;
	private static int _inOrOutOfSchoolSelectedIndex;
	
	/**
	 * person_id of the single student whose row is shown after a name or cell drill-down; null
	 * shows every student.
	 */
	private static String _pidSelected;
	/**
	 * The "users" array from the last response or the saved copy; secondsOrBytesForUser searches
	 * this array, not _userList.
	 */
	JSONArray _users;
	/**
	 * Also the display order of the rows, which sortColumn and sortTotal reorder in place.
	 */
	ArrayList<JSONObject> _userList; // from _users
	/**
	 * Holds one representative date per distinct calendar month that has usage, in ascending
	 * order.
	 */
	ArrayList<Date> _monthList; // from _users
	/**
	 * Week-level columns built by drillDown: the 1st of the month when it is not a Monday, then
	 * every Monday in that month.
	 */
	static ArrayList<Date> _weekList;
	/**
	 * Day-level columns built by drillDown, running from one week start through the following
	 * Sunday.
	 */
	static ArrayList<Date> _dayList;
	ArrayList<Date> _dateList; // on 1st level the value is copied from _monthList, on 2nd level it's _weekList, on 3rd level it's _dayList
	ProgressBar _progressbar;
	TableLayout _tl;
	Button _btnLevel2;
	Button _btnLevel3;
	Button _btnLevel4;
	Spinner _modeSpinner;
	Spinner _networkOrSchoolHoursSpinner;
	Button _btnMonthly; 
	long _total;	// total for all cells
	long[] _totalsPerTimePeriod; // totals for each time period (month, week or day)
	/**
	 * Indexed by row position in _userList at the time of the last draw, which sortTotal depends
	 * on.
	 */
	long[] _totalsPerUser; 	// totals for each user
	boolean _hasBeenPaused;
	TextView _tvInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		EPLog.v(TAG, "onCreate");
			
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_data);

		// Defaults apply only while the static fields are still 0; later instances reuse the level
		// and drill-down left behind.
		if (_overtimeBy == 0)
			_overtimeBy = OVER_TIME_BY_MONTH;
		if (_drillDownType == 0)
			_drillDownType = DRILLDOWN_NONE;
		
		_btnMonthly = (Button)findViewById(R.id.monthly_button);
        _btnLevel2 = (Button)findViewById(R.id.level2_button);
        _btnLevel2 = (Button)findViewById(R.id.level2_button);
        _btnLevel3 = (Button)findViewById(R.id.level3_button);
        _btnLevel4 = (Button)findViewById(R.id.level4_button);
        
        // Breadcrumb steps start hidden; updateSummaryInfo below reveals those that match the
        // stored level and drill-down.
        _btnLevel2.setVisibility(View.INVISIBLE);
        _btnLevel3.setVisibility(View.INVISIBLE);
        _btnLevel4.setVisibility(View.INVISIBLE);
        
		// Each crumb passes its own text, because breadCrumbingTapped picks the target level from
		// the text prefix. _btnLevel4 gets no listener, so the deepest crumb only labels the
		// selection.
		_btnMonthly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				breadCrumbingTapped(((Button) v).getText().toString());
			}
        });
        _btnLevel2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				breadCrumbingTapped(((Button) v).getText().toString());
			}
        });
        _btnLevel3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				breadCrumbingTapped(((Button) v).getText().toString());
			}
        });

		// The bar stays visible until the first populateTable removes it from its parent.
		_progressbar = (ProgressBar) this.findViewById(R.id.progressBar);
		_progressbar.setVisibility(View.VISIBLE);
		
		TextView tv = (TextView)this.findViewById(R.id.mytext);
		tv.setText("Data");

		Button btn = (Button)this.findViewById(R.id.button_done);
		btn.setText("Done") ;
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EPDataActivity.this.finish();
			}});
		
		ImageView iv = (ImageView)this.findViewById(R.id.button_share);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareCSVByEmail() ;
			}});
		
		_tvInfo = (TextView)this.findViewById(R.id.tvInfo);
		// Runs before _dataType gets its default below, so on a first launch neither caption
		// branch matches and only breadcrumb visibility is applied.
		updateSummaryInfo();
		
		Spinner datatypeSpinner = (Spinner)findViewById(R.id.datatype);

	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.datatype_options,
	    		android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    datatypeSpinner.setAdapter(adapter);
	    datatypeSpinner.setOnItemSelectedListener(this);

		_modeSpinner = (Spinner)findViewById(R.id.mode);

	    ArrayAdapter<CharSequence> modeAdapter= ArrayAdapter.createFromResource(this, R.array.mode_options,
	    		android.R.layout.simple_spinner_item);
	    modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    _modeSpinner.setAdapter(modeAdapter);
	    _modeSpinner.setOnItemSelectedListener(this);

	    _networkOrSchoolHoursSpinner = (Spinner)findViewById(R.id.network_or_school_hours_spinner);
	    
	    if (_dataType == 0)
	    	_dataType = DATATYPE_TIMESPENT;

	    _tl = (TableLayout) findViewById(R.id.tableData);
	    String url;
	    
	    // The data type picks the endpoint and decides whether the mode spinner is offered; data
	    // usage is always summed over all modes.
	    if (_dataType == DATATYPE_TIMESPENT) {
	    	datatypeSpinner.setSelection(0);
	    	
	    	// The range ends at usageEnd(), tomorrow's date, so usage recorded today falls inside
	    	// the query.
	    	url = Environments.getInstance().getAnalyticsBaseUrl() + "/usage/duration?startTime=2013-12-31&endTime=" + usageEnd() + "&token=" + EPNetworkUtility.getAuthorizationToken();
	    	_modeSpinner.setVisibility(View.VISIBLE);
	    }
	    else {
	    	datatypeSpinner.setSelection(1);

	    	url = Environments.getInstance().getAnalyticsBaseUrl() + "/usage/data?startTime=2013-12-31&endTime=" + usageEnd() + "&token=" + EPNetworkUtility.getAuthorizationToken();
	    	_modeSpinner.setVisibility(View.GONE);
	    	_currentMode = MODE_ALL;
	    }
	    
	    if (_networkType == 0)
	    	_networkType = NETWORKTYPE_WIFI_AND_LTE;
	    if (_currentMode == 0)
	    	_currentMode = MODE_ALL;
	    
	    // Maps the stored mode to a spinner position: 0 all, 1 school, 2 rewards.
	    if (_currentMode == MODE_ALL)
	    	_modeSpinner.setSelection(0);
	    else if (_currentMode == MODE_SCHOOL)
	    	_modeSpinner.setSelection(1);
	    else
	    	_modeSpinner.setSelection(2);
	    	
	    // Offline, the last saved users JSON is shown; with nothing saved, a non-cancelable dialog
	    // asks the user to connect and finishes the activity when dismissed.
	    if (!EPNetworkUtility.networkAvailable()) {
	    	setNetworkOrSchoolHoursSpinnerAdapter(_dataType, _networkType);
	    	// load locally saved data if there is
	    	 SharedPreferences mPrefs = getSharedPreferences(EPDataActivity.class.getSimpleName(), 0);
	    	    String strUsers = mPrefs.getString("data_users", null);
	    	    if (strUsers != null) {
	    	    	try {
						_users = new JSONArray(strUsers);
						if (_users != null) {
				    		parseAndPopulate();
				    	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    	    }
	    	    else {
			    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			
					// set title
					alertDialogBuilder.setTitle("You are not connected to the internet");
		
					// set dialog message
					alertDialogBuilder.setMessage("And there's no locally saved data. Please connect to the internet first.").setCancelable(false);
						alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					});
		
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
		
					// show it
					alertDialog.show();	    	    	
	    	    }
	    }
	    else {
		    EPNetworkUtility networkUtility = new EPNetworkUtility();
		    // The table is built only inside this callback, and only for a response that parsed as
		    // a JSON object; on an error or any other body the progress bar stays and no table
		    // appears.
		    networkUtility.getUrl(url, new EPNetworkUtility.JSONHandler() {
		            public void handleJson(Object obj, HttpResponse response, String error) {
		                if (error == null && obj != null && obj instanceof JSONObject) 
				    	{
		                	try {
								_users = ((JSONObject)obj).getJSONArray("users");

					    		// Saved before parsing so the offline path can show this data next
					    		// time.
					    		saveUsers();
					    		
					    		parseAndPopulate();
				    		} catch (JSONException e) {
								e.printStackTrace();
				    		}
				    	}
		            }
			});
		    
		    // The second spinner gets its options now, without waiting for the response.
		    setNetworkOrSchoolHoursSpinnerAdapter(_dataType, _networkType);
	    }
	}
	
	/** The day after today: the usage asked for runs up to today. */
	private static String usageEnd() {
		// Calendar.add rolls over, so on the last day of a month this yields the 1st of the next
		// month.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		return EduDateUtils.DATE_ONLY.format(tomorrow.getTime());
	}

	/**
	 * Loads school-hours options for time spent or network options for data usage into the second
	 * spinner. For data usage it then re-selects the stored network so the spinner matches
	 * _networkType.
	 */
	private void setNetworkOrSchoolHoursSpinnerAdapter(int dataType, int networkType)
	{
	    // Stays 0 only if dataType matches neither case; both callers pass the stored _dataType.
	    int networkAdapterResource=0;
	    
	    switch(dataType)
	    {
	           case DATATYPE_TIMESPENT:
	               networkAdapterResource = R.array.in_out_school_hours_options;
	               break;
	           case DATATYPE_DATAUSAGE:
	               networkAdapterResource = R.array.network_options;
	               break;
	    }

	    ArrayAdapter<CharSequence> networkAdapter = ArrayAdapter.createFromResource(
	    		this, networkAdapterResource, android.R.layout.simple_spinner_item);
	    networkAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    _networkOrSchoolHoursSpinner.setAdapter(networkAdapter);	    
	    _networkOrSchoolHoursSpinner.setOnItemSelectedListener(this);
	    if (dataType == DATATYPE_DATAUSAGE)
	        setSelectedNetworkType(networkType);
	}
	
	/**
	 * Converts a network constant to its spinner position: 0 both networks, 1 Wi-Fi, 2 cellular.
	 */
	private void setSelectedNetworkType(int networkType)
	{
	    switch (networkType){
	           case NETWORKTYPE_WIFI:
	               _networkOrSchoolHoursSpinner.setSelection(1);// wifi
	               break;
	           case NETWORKTYPE_LTE:
	        	   _networkOrSchoolHoursSpinner.setSelection(2);// cellular
	               break;	    
	           case NETWORKTYPE_WIFI_AND_LTE:
	        	   _networkOrSchoolHoursSpinner.setSelection(0);// wifi and cellular
	               break;	    	               
	    }
	}
	
	/**
	 * Copies _users into _userList, gathers the months that have usage, then draws the table. A
	 * user without "usage", or an entry without "date", throws JSONException to the caller.
	 */
	private void parseAndPopulate() throws JSONException
	{
		_userList = new ArrayList<JSONObject>();
		
	    for (int i = 0; i < _users.length(); i++) 
        {
           _userList.add((JSONObject)_users.get(i));
        }
		    	    
	    _monthList = new ArrayList<Date>(); 
	    
	    for(int i = 0 ; i < _userList.size(); i++)
	    {
	    	JSONObject user = _userList.get(i);
	    	
	        JSONArray usageArray = user.getJSONArray("usage");
	        
	        for (int j = 0; j < usageArray.length(); j++) 
	        {
	        	JSONObject usage = usageArray.getJSONObject(j);
	        	
	            String dt = usage.getString("date");
	            Date d = EduDateUtils.parseDate(dt);

	            // A usage date adds a month only when no stored date shares its month and year, so
	            // the first date read for a month represents it. For example, if usage on the 20th
	            // is read before the 5th of the same month, the 20th becomes the entry.
	            if (_monthList.size() != 0) {
		            Calendar cal = Calendar.getInstance(); 
		            cal.setTime(d);
		            int month = cal.get(Calendar.MONTH);
		            int year = cal.get(Calendar.YEAR);
		            
		            boolean bNewMonth = true;
	            	for(Date m : _monthList) {
	  		           Calendar cal2 = Calendar.getInstance(); 
	  		           cal2.setTime(m);
	  		           int month2 = cal2.get(Calendar.MONTH);
	  		           int year2 = cal2.get(Calendar.YEAR);
	  		           if (month2 == month && year2 == year) {
	 	  		           bNewMonth = false;
	  		        	   break;
	  		           }
	  		        }
	            	if (bNewMonth)
	  		           _monthList.add(d);
	            }
	            else
		            _monthList.add(d);
	            
	        }
        }
	    
	    // Each entry lies inside its own month, so sorting the dates orders the months
	    // chronologically.
	    Collections.sort(_monthList, new Comparator<Date>() { 
	        public int compare(Date d1, Date d2) { 
	            return d1.compareTo(d2);
	        } 
	    });
        
	    if (_sorted != SORTED_NONE && _colToSort > 0 && _dateList != null) {
        	sortColumn(_colToSort);
        }
        // Columns start at whatever level _overtimeBy holds, so a stored week or day level reuses
        // the static _weekList or _dayList.
        populateTable(_currentMode);
	}
	
	/**
	 * One listener serves all three spinners; the action depends on the selected item's text, not
	 * on which spinner fired. Selections made before any data arrives are ignored because _users
	 * is still null.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		EPLog.v(TAG, "view:" + view + ", selected:" + parent.getItemAtPosition(pos));
		
		if (_users != null)
		{
			String selectionText = (String)parent.getItemAtPosition(pos);
			// School-hours entries are matched by their resource text at positions 0, 1 and 2,
			// which line up with ALL_HOURS_INDEX, DURING_SCHOOL_HOURS_INDEX and
			// OUTSIDE_SCHOOL_HOURS_INDEX.
			String[] schoolHoursArray = getResources().getStringArray(R.array.in_out_school_hours_options);

			// Mode and network labels are compared against fixed strings, which must match the
			// spinner array entries exactly for a selection to take effect.
			if (selectionText.equals("Rewards Mode")) {
				try {
					_currentMode = MODE_PLAY;
					populateTable(_currentMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}				    			
			}
			else if (selectionText.equals("School Mode")) {
				try {
					_currentMode = MODE_SCHOOL;
					populateTable(_currentMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}				    			
			}
			else if (selectionText.equals("All Modes")) {
				try {
					_currentMode = MODE_ALL;
					populateTable(_currentMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}				    			
			}
			else if (selectionText.equals("Wifi & LTE")) {
				// Only the filter changes; the current row order and columns are kept and the
				// table is redrawn.
				_networkType = NETWORKTYPE_WIFI_AND_LTE; 
				try {
					populateTable(_currentMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}				    			
			}
			else if (selectionText.equals("Wifi")) {
				_networkType = NETWORKTYPE_WIFI; 
				try {
					populateTable(_currentMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}				    			
			}
			else if (selectionText.equals("LTE")) {
				_networkType = NETWORKTYPE_LTE;
				try {
					populateTable(_currentMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}				    			
			}
			else if (selectionText.equals(schoolHoursArray[0])) {
				_inOrOutOfSchoolSelectedIndex = ALL_HOURS_INDEX; 
				try {
					populateTable(_currentMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}				    			
			}
			else if (selectionText.equals(schoolHoursArray[1])) {
				_inOrOutOfSchoolSelectedIndex = DURING_SCHOOL_HOURS_INDEX;
				try {
					populateTable(_currentMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}				    			
			}
			else if (selectionText.equals(schoolHoursArray[2])) {
				_inOrOutOfSchoolSelectedIndex = OUTSIDE_SCHOOL_HOURS_INDEX;
				try {
					populateTable(_currentMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}				    			
			}
			else if (selectionText.equals("Time Spent") || selectionText.equals("Data Usage")) {
				
				// Switching data type fetches the other endpoint; the old table stays on screen
				// until the callback replaces it.
				String url;
				if (selectionText.equals("Time Spent")) {
					_dataType = DATATYPE_TIMESPENT;
			    	updateSummaryInfo();
			    	
			    	url = Environments.getInstance().getAnalyticsBaseUrl() + "/usage/duration?startTime=2013-12-31&endTime=" + usageEnd() + "&token=" + EPNetworkUtility.getAuthorizationToken();
					_modeSpinner.setVisibility(View.VISIBLE);
				}
				else {
					_dataType = DATATYPE_DATAUSAGE;

			    	updateSummaryInfo();

			    	url = Environments.getInstance().getAnalyticsBaseUrl() + "/usage/data?startTime=2013-12-31&endTime=" + usageEnd() + "&token=" + EPNetworkUtility.getAuthorizationToken();
			    	_modeSpinner.setVisibility(View.GONE);
			    	_currentMode = MODE_ALL;					
				}

				EPNetworkUtility networkUtility = new EPNetworkUtility();
			    networkUtility.getUrl(url, new EPNetworkUtility.JSONHandler() {
			            public void handleJson(Object obj, HttpResponse response, String error) {
			                if (error == null && obj != null && obj instanceof JSONObject) 
					    	{
			                	try {
									_users = ((JSONObject)obj).getJSONArray("users");
	
						    		saveUsers();
						    		
							    	// Only the row list is rebuilt here; _monthList keeps the
							    	// months that parseAndPopulate found in the earlier data.
							    	_userList = new ArrayList<JSONObject>();
							    	
								    for (int i = 0; i < _users.length(); i++) 
							        {
							        	_userList.add((JSONObject)_users.get(i));
							        }
								    
									populateTable(_currentMode);

							    	// The second spinner's options are swapped after the new table
							    	// is drawn, with the stored network re-selected for data
							    	// usage.
							    	setNetworkOrSchoolHoursSpinnerAdapter(_dataType, _networkType);
					    		} catch (JSONException e) {
									e.printStackTrace();
					    		}
					    	}
			            }
				});
			    
			}
		}

	}
	
	/**
	 * Sets the caption for the current data type and level, then shows the breadcrumb steps that
	 * level implies. The step holding a student name becomes visible only after a name or cell
	 * drill-down.
	 */
	private void updateSummaryInfo() {
    	if (_dataType == DATATYPE_TIMESPENT) {
    		if (_overtimeBy == OVER_TIME_BY_MONTH)
    			_tvInfo.setText("Monthly time spent (in minutes)");
    		else if (_overtimeBy == OVER_TIME_BY_WEEK)
    			_tvInfo.setText("Weekly time spent (in minutes)");
    		else if (_overtimeBy == OVER_TIME_BY_DATE)
    			_tvInfo.setText("Daily time spent (in minutes)");
    	}
    	else if (_dataType == DATATYPE_DATAUSAGE) {
    		
    		if (_overtimeBy == OVER_TIME_BY_MONTH)
    			_tvInfo.setText("Monthly usage spent");
    		else if (_overtimeBy == OVER_TIME_BY_WEEK)
    			_tvInfo.setText("Weekly usage spent");
    		else if (_overtimeBy == OVER_TIME_BY_DATE) {
    			_tvInfo.setText("Daily usage spent");
    		}
    	}
    	
		// At month level only _btnLevel2 can show, holding the student name. At week level
		// _btnLevel2 holds " > Weekly" and _btnLevel3 the name. At day level the name moves to
		// _btnLevel4.
		if (_overtimeBy==OVER_TIME_BY_MONTH) {
        	_btnLevel2.setVisibility(_drillDownType==DRILLDOWN_FIRST_COLUMN?View.VISIBLE:View.INVISIBLE);
        	_btnLevel3.setVisibility(View.INVISIBLE);
        	_btnLevel4.setVisibility(View.INVISIBLE);
        }
        else if (_overtimeBy==OVER_TIME_BY_WEEK) {
           _btnLevel2.setVisibility(View.VISIBLE);
           _btnLevel3.setVisibility(_drillDownType==DRILLDOWN_FIRST_COLUMN||_drillDownType==DRILLDOWN_CENTER?View.VISIBLE:View.INVISIBLE);
           _btnLevel4.setVisibility(View.INVISIBLE);
        }
        else if (_overtimeBy==OVER_TIME_BY_DATE) {
           _btnLevel2.setVisibility(View.VISIBLE);
           _btnLevel3.setVisibility(View.VISIBLE);
           _btnLevel4.setVisibility(_drillDownType==DRILLDOWN_FIRST_COLUMN||_drillDownType==DRILLDOWN_CENTER?View.VISIBLE:View.INVISIBLE);
        }				    		

	}
	
	/**
	 * Stores the raw users JSON under "data_users" in preferences named after this class, the same
	 * key onCreate reads offline; commit writes synchronously and its result is ignored.
	 */
	private void saveUsers() {
		String str = _users.toString();
    	SharedPreferences mPrefs = EPDataActivity.this.getSharedPreferences(EPDataActivity.class.getSimpleName(), 0);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("data_users", str);
	    editor.commit();		    		
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
	
	/**
	 * Rebuilds the whole table: row 0 holds the period headers plus Total, then one row per shown
	 * student, then a totals row. _totalsPerTimePeriod, _totalsPerUser and _total are recomputed
	 * as cells are filled, so the totals row and column must come last. Mode is the filter passed
	 * to secondsOrBytesForUser.
	 */
	private void populateTable(int Mode) throws JSONException {
		_tl.removeAllViews();

    	//////////////////row 0//////////////////
    	TableRow tr = new TableRow(this);
    	TextView tvBlank = new TextView(this);
    	tr.addView(tvBlank); // blank for first cell
		  
		// _dateList is a fresh copy of the level's dates, which the sort and drill-down handlers
		// index by column.
		if (_overtimeBy == OVER_TIME_BY_MONTH)
			_dateList = new ArrayList<Date>(_monthList);
		else if (_overtimeBy == OVER_TIME_BY_WEEK)
			_dateList = new ArrayList<Date>(_weekList);
		else if (_overtimeBy == OVER_TIME_BY_DATE)
			_dateList = new ArrayList<Date>(_dayList);
    		
    	// Totals are sized to the current columns and students and reset on every redraw.
    	_totalsPerTimePeriod = new long[_dateList.size()];
    	_totalsPerUser = new long[_userList.size()];
    	_total = 0;
    	
	    // One header cell per period plus a final Total cell at index _dateList.size().
	    for(int i = 0 ; i < _dateList.size() + 1; i++)
	    {
	    	tr.setBackgroundColor(Color.GRAY);  
	    	TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
	        tr.setLayoutParams(params);
            
	        Button b = new Button(this);
	        
            if (i < _dateList.size()) {
		    	Date d = _dateList.get(i);
		    	
	            Calendar cal = Calendar.getInstance(); 
			    cal.setTime(d);
			    int month = cal.get(Calendar.MONTH); // 0~11
			    int year = cal.get(Calendar.YEAR);
			    int day = cal.get(Calendar.DAY_OF_MONTH);
			    DateFormatSymbols dfs = new DateFormatSymbols();
			    if (_overtimeBy == OVER_TIME_BY_MONTH) {
				    String[] ms = dfs.getMonths();
				    // The month label is the first three letters of the default-locale month name
				    // plus the year minus 2000; month index 2, for example, starts with "Mar '".
				    b.setText(ms[month].substring(0, 3) + " '" + (year-2000));
			    }
			    else if (_overtimeBy == OVER_TIME_BY_WEEK) {
				    // Week and day labels read month/day/two-digit-year; the +1 converts
				    // Calendar's 0-based month.
				    b.setText(String.format("%d/%d/%d", month+1, day, year-2000));
			    }
			    else if (_overtimeBy == OVER_TIME_BY_DATE) {
				    b.setText(String.format("%s %d/%d/%d", cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US), month+1, day, year-2000));
			    }
            }
            else {
	    		b.setText("Total");
	    		b.setTypeface(null, Typeface.BOLD);
            }
 	  			    
            // Tags are 1-based column numbers as strings: handlers subtract 1 to index _dateList,
            // and size()+1 marks the Total column.
            b.setTag("" + (i+1));
            b.setBackgroundColor(Color.TRANSPARENT); 
            b.setTextColor(Color.BLACK);

            // A header tap drills into that period, except after a student was chosen by name.
            if (_drillDownType != DRILLDOWN_FIRST_COLUMN) {
				b.setOnClickListener(new View.OnClickListener() {					          
		            @Override
		            public void onClick(View v) {
		            	drillDown(DRILLDOWN_FIRST_ROW, 0, Integer.parseInt((String) v.getTag()));
		            }
				});
            }

            // add arrow
            Button bArrow = new Button(this);
			// Every arrow shows the same glyph, reflecting the global direction rather than which
			// column was sorted.
			bArrow.setText(_sorted==SORTED_ASC?"\u25bc":"\u25b2"); // down/up arrow
            bArrow.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60.0f);
            bArrow.setBackgroundColor(Color.TRANSPARENT); 
            bArrow.setTextColor(Color.BLACK);
            
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params2.setMargins(10, 12, 0, 0);
            bArrow.setLayoutParams(params2);
	        
            LinearLayout l = new LinearLayout(this);
            l.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.addView(b);
            // With one student on screen there is nothing to reorder, so arrows are left out.
            if (_drillDownType==DRILLDOWN_FIRST_COLUMN || _drillDownType==DRILLDOWN_CENTER)
            	; // no arrows
            else
            	l.addView(bArrow);
            l.setBackground(getResources().getDrawable(R.drawable.blackborder));
            TableRow.LayoutParams params3 = new TableRow.LayoutParams( 1 ); // column index 1
	        tr.addView(l, params3);
            
	        bArrow.setTag("" + (i+1));
            bArrow.setOnClickListener(new View.OnClickListener() {
            	          
	            @Override
	            public void onClick(View v) {
	   	    		Toast.makeText(EPDataActivity.this, "Sorted in " + (_sorted==SORTED_ASC?"ascending order":"descending order"), Toast.LENGTH_SHORT).show();
            		// Direction toggles on each arrow tap; the first tap from SORTED_NONE gives
            		// SORTED_ASC.
            		if (_sorted == SORTED_NONE)
            			_sorted = SORTED_ASC;
            		else if (_sorted == SORTED_ASC)
            			_sorted = SORTED_DES;
            		else if (_sorted == SORTED_DES)
            			_sorted = SORTED_ASC;
              
            		try {
						// The Total column sorts by the row totals from this draw, while other
						// columns recompute each user's value for that period; the table is then
						// redrawn in the new row order.
						if (Integer.parseInt((String) v.getTag()) == _dateList.size()+1)
						    sortTotal();
            		    else
            		    	sortColumn(Integer.parseInt((String) v.getTag()));
            		    
						populateTable(_currentMode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
            }});
        }
	    
	    tr.setBackground(getResources().getDrawable(R.drawable.blackborder));
	    _tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	//////////////////end of row 0//////////////////
	    
	    //////////////////row1 to n//////////////////
    	for (int i = 0; i < _userList.size() + 1; i++) {

		    JSONObject user = null;
    		// When drilled into one student, the other students are skipped and the loop stops
    		// before the totals row, so only that student's row is drawn.
    		if (_drillDownType==DRILLDOWN_FIRST_COLUMN || _drillDownType==DRILLDOWN_CENTER) {
    			if (i == _userList.size())
    				break;

    			user = _userList.get(i);
    			if (_pidSelected != null && !user.getString("person_id").equals(_pidSelected))
    				continue;
    		}		    	

	        Button b = new Button(this);
	        
	        String displayName;		    	
        	// The totals row has no user, so its cells read the column totals accumulated by the
        	// rows above.
        	if (i == _userList.size()) {
        		displayName = "Total";
        		b.setTypeface(null, Typeface.BOLD);
        	}
        	else {
		        user = _userList.get(i);
	    		displayName = user.getString("displayName");
	    		// A blank or "null" name falls back to a 1-based label, so the third row shows
	    		// "Student #3".
	    		if (displayName==null||displayName.equals("null")||displayName.length()==0) {
	    			displayName = "Student #" + (i+1);
	    		}
        	}		    		
 		    
	    	TableRow tr1 = new TableRow(this);
		    
	        b.setText(displayName); 
	        b.setBackgroundColor(Color.TRANSPARENT); 
	        b.setTextColor(Color.BLACK);
	        b.setTextSize(18.0f);
	        // Name tags are 1-based row numbers; drillDown(DRILLDOWN_FIRST_COLUMN) subtracts 1 to
	        // find the user.
	        b.setTag(String.format("%d", i+1));
	        if (_drillDownType != DRILLDOWN_FIRST_COLUMN && i < _userList.size()) {
		        b.setOnClickListener(new View.OnClickListener() {
	            	          
		            @Override
		            public void onClick(View v) {
	            		drillDown(DRILLDOWN_FIRST_COLUMN, Integer.parseInt((String) v.getTag()), 0);
		            }});
	        }
	        	    			
    		if (i % 2 == 0)
				tr1.setBackgroundColor(Color.LTGRAY); 
			else
				tr1.setBackgroundColor(Color.WHITE); 
    		TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        tr1.setLayoutParams(tableRowParams);
	        
	        b.setBackground(getResources().getDrawable(R.drawable.blackborder));
	        tr1.addView(b);
	        
	    	for(int j = 0 ; j < _dateList.size() + 1; j++) {
	    			
	    		// A cell holds one of four values: the user's sum for a period; the column total
	    		// in the totals row; the user's row total in the last column; or the grand total
	    		// in the corner.
	    		long dataVal = 0;
	    		if (j < _dateList.size()) {
	    			if (user != null) {
	    				dataVal = secondsOrBytesForUser(user.getString("person_id"),
	    				            Mode,
	    							_overtimeBy,
			        				_dateList.get(j));
			    		
	    				// Row and column totals grow as each cell is computed, which is why the
	    				// Total column and the totals row are filled after the cells they add up.
	    				_totalsPerTimePeriod[j] += dataVal;
	    				if (i < _userList.size())
	    					_totalsPerUser[i] += dataVal;
	    			}
	    			else {
	    				dataVal = _totalsPerTimePeriod[j];
	    			}
	    		}
	    		else {
	    			if (i < _userList.size()) {
	    				dataVal = _totalsPerUser[i];
	    				// _total is the sum of the row totals, so it covers only the students
	    				// drawn.
	    				_total += dataVal;
	    			}
	    			else
	    				dataVal = _total;
	    		}
	    		
	    		Button b1 = new Button(this);
				// Seconds divide by 60 into minutes and bytes by 1,000,000 into MB, to one
				// decimal: 5430 seconds shows as 90.5, and 2,500,000 bytes as 2.5 MB.
				b1.setText(String.format("%.1f%s", (dataVal/(_dataType==DATATYPE_TIMESPENT?60.0f:1000000.0f)), (_dataType==DATATYPE_TIMESPENT)?"":" MB"));
	    		
	    		b1.setBackgroundColor(Color.TRANSPARENT); 
	    		b1.setTextColor(Color.BLACK);
	    		b1.setTextSize(18.0f);
	    		// Cell tags read row-column, with the row offset by 2 for the header row plus
	    		// 1-based counting, so the first student's first period is "2-1"; drillDown
	    		// subtracts 2 to find the user.
	    		b1.setTag(String.format("%d-%d", i+2, j+1));
	    		// Only non-zero student cells get a listener; a tap in their Total column reaches
	    		// drillDown, which ignores it.
	    		if (dataVal > 0 && i < _userList.size()) {
	    			b1.setOnClickListener(new View.OnClickListener() {
	            	          
	    				@Override
	    				public void onClick(View v) {
	    					String[] s = ((String) v.getTag()).split("-");
	    					if (s.length == 2) {
	    						drillDown(DRILLDOWN_CENTER, Integer.parseInt(s[0]), Integer.parseInt(s[1]));
	    					}
			            }});
	    		}
	    			    			
	    		if (i % 2 == 0)
					tr1.setBackgroundColor(Color.LTGRAY);
				if (i == _userList.size() || j == _dateList.size()) 
	    			b1.setTypeface(null, Typeface.BOLD);
				else
					tr1.setBackgroundColor(Color.WHITE); 

	            tr1.setLayoutParams(tableRowParams);
	            	    			    			
	    		b1.setBackground(getResources().getDrawable(R.drawable.blackborder));
	    		tr1.addView(b1);
	    	} // j
	    	
	        tr1.setBackground(getResources().getDrawable(R.drawable.blackborder));
	    	_tl.addView(tr1, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    	
	    } // i
    	//////////////////end of row1 to n//////////////////

        if (_progressbar != null) {
	        _progressbar.setVisibility(View.INVISIBLE);
	        LinearLayout l = (LinearLayout) _progressbar.getParent();
	        l.removeView(_progressbar);
	        _progressbar = null;
        }
	}
	
	/**
	 * Returns to the level named by the tapped crumb's prefix, but only when the next deeper crumb
	 * is visible, meaning there is a level below to leave. A crumb showing a student name matches
	 * no prefix and does nothing. Any move clears the student selection and redraws.
	 */
	private void breadCrumbingTapped(String txt) {
		if (txt.indexOf("Monthly") == 0) {
			if (_btnLevel2.getVisibility() == View.INVISIBLE)
				return;
			
			_overtimeBy = OVER_TIME_BY_MONTH;
			_btnLevel2.setVisibility(View.INVISIBLE);
			_btnLevel3.setVisibility(View.INVISIBLE);
			_btnLevel4.setVisibility(View.INVISIBLE);
		}
		else if (txt.indexOf(" > Weekly")==0) {
			if (_btnLevel3.getVisibility() == View.INVISIBLE)
				return;
			
			_btnLevel3.setVisibility(View.INVISIBLE);
			_btnLevel4.setVisibility(View.INVISIBLE);
			_overtimeBy = OVER_TIME_BY_WEEK;
		}
		else if (txt.indexOf(" > Daily")==0) {
			if (_btnLevel4.getVisibility() == View.INVISIBLE)
				return;
			
			_btnLevel4.setVisibility(View.INVISIBLE);
			_overtimeBy = OVER_TIME_BY_DATE;
		}
		else {
			return;
		}
		
		// Returning to a level always shows every student again.
		_drillDownType = DRILLDOWN_NONE;
		_pidSelected = null;

		try {
			populateTable(_currentMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		updateSummaryInfo();
	}
	
	/**
	 * Handles header, name and cell taps; row and col are the 1-based tags from populateTable. A
	 * name tap keeps the level and limits the rows to that student. A header or cell tap steps
	 * down one level into the tapped period, and a cell tap also limits the rows to that student.
	 */
	private void drillDown(int drillDownType, int row, int col) {
		// the "Total" column has no drill down
		if (col == _dateList.size()+1)
			return;
		
		// Stored before redrawing because populateTable reads it to choose which rows, listeners
		// and arrows to show.
		_drillDownType = drillDownType;
		
		if (drillDownType == DRILLDOWN_FIRST_COLUMN) {
			try {
				// Name tags are 1-based, so row 1 is _userList index 0.
				JSONObject user = _userList.get(row-1);
				_pidSelected = user.getString("person_id");
			
	    		String displayName = user.getString("displayName");
	    		if (displayName==null||displayName.equals("null")||displayName.length()==0) {
	    			displayName = "Student #" + row;
	    		}
				
			    // The student crumb goes one step after the current level's own crumb: level 2 at
			    // month level, level 3 at week level, level 4 at day level.
			    if (_overtimeBy==OVER_TIME_BY_MONTH) {
			        _btnLevel2.setVisibility(View.VISIBLE);
		        	_btnLevel2.setText(" > " + displayName);
			    }
			    else if (_overtimeBy==OVER_TIME_BY_WEEK) {
			        _btnLevel3.setVisibility(View.VISIBLE);
		        	_btnLevel3.setText(" > " + displayName);
			    }
			    else if (_overtimeBy==OVER_TIME_BY_DATE) {
			        _btnLevel4.setVisibility(View.VISIBLE);
		        	_btnLevel4.setText(" > " + displayName);
			    }
			    
			    populateTable(_currentMode);
			} catch (JSONException e) {
				e.printStackTrace();
			}						
		}
		else if (drillDownType == DRILLDOWN_FIRST_ROW || drillDownType == DRILLDOWN_CENTER) {
			// The tapped period's start; at month level this is the month's representative date,
			// which can be any day of that month.
			Date d = _dateList.get(col-1);
		    // At day level neither branch runs, so a header or cell tap keeps the day columns and
		    // changes only the drill-down type and, for a cell, the student.
		    if (_overtimeBy==OVER_TIME_BY_MONTH) {
		    	_overtimeBy=OVER_TIME_BY_WEEK;
		    	
		        _btnLevel2.setVisibility(View.VISIBLE);
		        _btnLevel2.setText(" > Weekly");
		    	
	            Calendar cal = Calendar.getInstance(); 
			    cal.setTime(d);
			    int month = cal.get(Calendar.MONTH); // 0~11
			    int year = cal.get(Calendar.YEAR);
			    _weekList = new ArrayList<Date>();	    	
			    
			    // first Monday of the month
			    Calendar cal2 = Calendar.getInstance();
			    // Finds the month's first Monday by setting DAY_OF_WEEK with DAY_OF_WEEK_IN_MONTH
			    // 1 plus month and year, then reading DAY_OF_MONTH back.
			    cal2.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			    cal2.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
			    
			    cal2.set(Calendar.MONTH, month);
			    cal2.set(Calendar.YEAR, year);
			    int firstMonday = cal2.get(Calendar.DAY_OF_MONTH);
			    
			    // If the month does not start on a Monday, its 1st opens a partial first week.
			    // When the 1st is a Wednesday, the first Monday is the 6th, so a 30-day month gets
			    // weeks starting on the 1st, 6th, 13th, 20th and 27th.
			    int daysShownInFirstWeek = firstMonday-1;
			    if (daysShownInFirstWeek > 0){
			    	cal.set(year, month, 1);
			    	_weekList.add(cal.getTime());
			    }
			    cal.set(year, month, 1);
			    int total = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			    // Mondays are added in steps of 7 while they still fall within the month.
			    for(int i = firstMonday; i <= total; i+=7) {
			        cal.set(year, month, i);
			    	_weekList.add(cal.getTime());
			    }
		    }
		    else if (_overtimeBy==OVER_TIME_BY_WEEK) {
		    	_overtimeBy=OVER_TIME_BY_DATE;
		    	
		        _btnLevel3.setVisibility(View.VISIBLE);
		        _btnLevel3.setText(" > Daily");
		    	
		    	_dayList = new ArrayList<Date>();
				Calendar cal = Calendar.getInstance(); 
		        cal.setTime(d); // first date of the week
		        int month = cal.get(Calendar.MONTH); // 0~11
		        int year = cal.get(Calendar.YEAR);
		        int lastDate = cal.get(Calendar.DAY_OF_MONTH);
		        // The loop adds days until Sunday. A Wednesday start (4) adds four days, for
		        // Wednesday through Sunday, and a Monday start (2) adds six; a Sunday start leaves
		        // a single day.
		        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // Sunday is 1, Monday is 2, Tuesday is 3 ...
		        // add first date
		        _dayList.add(d);
		        if (dayOfWeek != 1) {
		        	// add the following days up to Sunday
		        	for(int i = dayOfWeek; i <= 7; i++) {
		        		cal.add(Calendar.DAY_OF_MONTH, 1);
		        	    _dayList.add(cal.getTime());
		        	}
		        }	    	
		    }

		    try {
			    if (drillDownType == DRILLDOWN_CENTER) {
			    	// Cell tags offset the row by 2, so tag row 2 is _userList index 0, and the
			    	// fallback label uses row-1 to match the name column.
			    	JSONObject user = _userList.get(row-2);
					_pidSelected = user.getString("person_id");
					
		    		String displayName = user.getString("displayName");
		    		if (displayName==null||displayName.equals("null")||displayName.length()==0) {
		    			displayName = "Student #" + (row-1);
		    		}
					
				    // _overtimeBy has already moved down a level here, so the student crumb
				    // follows the new level's crumb; a cell tap at month level, for example,
				    // labels _btnLevel3.
				    if (_overtimeBy==OVER_TIME_BY_MONTH) {
				        _btnLevel2.setVisibility(View.VISIBLE);
			        	_btnLevel2.setText(" > " + displayName);
				    }
				    else if (_overtimeBy==OVER_TIME_BY_WEEK) {
				        _btnLevel3.setVisibility(View.VISIBLE);
			        	_btnLevel3.setText(" > " + displayName);
				    }
				    else if (_overtimeBy==OVER_TIME_BY_DATE) {
				        _btnLevel4.setVisibility(View.VISIBLE);
			        	_btnLevel4.setText(" > " + displayName);
				    }
			    }

			    populateTable(_currentMode);
		    } catch (JSONException e) {
				e.printStackTrace();
			}					

		}
		
		// Refreshes the caption and crumb visibility for the new level and drill-down state.
		updateSummaryInfo();
	}
	
	/**
	 * Reorders _userList by each user's value in the 1-based column col, recomputed through
	 * secondsOrBytesForUser with the current mode and level. With SORTED_ASC the larger value
	 * comes first. Equal values, and users whose JSON lacks person_id, compare as 0, and
	 * Collections.sort keeps their prior order.
	 */
	private void sortColumn(int col) throws JSONException {
		_colToSort = col;
		Collections.sort(_userList, new Comparator<JSONObject>() { 
	        public int compare(JSONObject d1, JSONObject d2) {
	            int result = 0;
	                        	
	            try {
	            	EPLog.v(TAG, "d1=" + d1 + ",_dateList=" + _dateList);
	            	// The comparator reads _colToSort, which was stored from col just above.
	            	long v1 = secondsOrBytesForUser(d1.getString("person_id"), _currentMode, _overtimeBy, _dateList.get(_colToSort-1));
	            	long v2 = secondsOrBytesForUser(d2.getString("person_id"), _currentMode, _overtimeBy, _dateList.get(_colToSort-1));
	            	
	            	if (v1 > v2)
	            		result = _sorted==SORTED_ASC?-1:1;
	            	else if (v1 < v2)
	            		result = _sorted==SORTED_ASC?1:-1;
	            }
	            catch (JSONException e) { }
	            
	            return result;
	        }});
	}

	/**
	 * Reorders _userList by the row totals from the last draw. _totalsPerUser follows the row
	 * order of that draw, so a copy of that order is taken first and each compared user is looked
	 * up in it by person_id.
	 */
	private void sortTotal() throws JSONException {
		final ArrayList<JSONObject> unsortedList = new ArrayList<JSONObject>(_userList);
		Collections.sort(_userList, new Comparator<JSONObject>() {
		    public int compare(JSONObject d1, JSONObject d2) {
		        int result = 0;
		            
		        try {	            	
		            int index1 = -1;
		            int index2 = -1;
		            
		            // Each comparison scans the copy linearly and stops once both users are found.
		            for (int idx=0;idx<unsortedList.size();idx++) {
		            	JSONObject user = unsortedList.get(idx);
		            	
		            	if (d1.getString("person_id").equals(user.getString("person_id"))) {
		            		index1 = idx;
		            	}
		            	if (d2.getString("person_id").equals(user.getString("person_id"))) {
		            		index2 = idx;
		            	}

		            	if (index1 != -1 && index2 != -1)
		            		break;
		            }
		            
		            // A user not found in the copy compares as equal.
		            if (index1 == -1 || index2 == -1)
		            	return 0;
		            
	            	long v1 = _totalsPerUser[index1];
	            	long v2 = _totalsPerUser[index2];
	            	
	            	if (v1 > v2)
	            		result = _sorted==SORTED_ASC?-1:1;
	            	else if (v1 < v2)
	            		result = _sorted==SORTED_ASC?1:-1;
		        }
		        catch (JSONException e) { }
		            
		        return result;
		    }
        });
	}
	
	/**
	 * Sums one student's seconds or bytes for the period starting at dt, after applying the mode,
	 * school-hours and network filters. It scans _users for the person_id and returns after the
	 * first match, or 0 when no user matches.
	 */
	private long secondsOrBytesForUser(String userID, int mode, int overtimeBy, Date dt) throws JSONException {
        Calendar cal = Calendar.getInstance(); 
	    cal.setTime(dt);
	    int month = cal.get(Calendar.MONTH); // 0~11
	    int year = cal.get(Calendar.YEAR);
	    int date = cal.get(Calendar.DAY_OF_MONTH);
	    // Counts days from dt up to, but not including, the next Monday: Monday gives 7, Wednesday
	    // 5, Sunday 1.
	    int daysInWeek = 7 - (cal.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7; // up to the next Monday
	    long sum = 0;
	    
	    for (int idx=0;idx<_users.length();idx++){
		    JSONObject user = _users.getJSONObject(idx);
		    if (!user.getString("person_id").equals(userID))
		    	continue;
		    
		    JSONArray usageArray = user.getJSONArray("usage");
		
		    for (int j = 0; j < usageArray.length(); j++) {
		    	JSONObject usage = usageArray.getJSONObject(j);
		    	
		        cal.setTime(EduDateUtils.parseDate(usage.getString("date")));
			    int usageMonth = cal.get(Calendar.MONTH); // 0~11
			    int usageYear = cal.get(Calendar.YEAR);
			    int usageDate = cal.get(Calendar.DAY_OF_MONTH);
		
			    boolean bIncluded = false;
		    	if (overtimeBy == OVER_TIME_BY_MONTH) {
		    		if (year == usageYear && month == usageMonth) {
		    			bIncluded = true;
		    		}
		    	}
		    	else if (overtimeBy == OVER_TIME_BY_WEEK) {
		    		// Week membership also needs the same month and year, so a Monday-the-29th
		    		// week in a 30-day month counts only the 29th and 30th.
		    		if (year == usageYear && month == usageMonth && usageDate >= date && usageDate < date + daysInWeek) { // within a week
		    			bIncluded = true;
		    		}
		    	}
		    	else if (overtimeBy == OVER_TIME_BY_DATE) {
		    		if (year == usageYear && month == usageMonth && date == usageDate) {
		    			bIncluded = true;
	    			}
		    	}
		    	
		    	if (bIncluded) {
			    	JSONArray totals = usage.getJSONArray("totals");
			        for (int k = 0; k < totals.length(); k++) {
			         	JSONObject total = totals.getJSONObject(k);
			         	 
			         	String md = total.getString("mode");
			         	// A total counts when its mode is schoolzone and the filter is all or
			         	// school, or play and the filter is all or rewards; any other mode string
			         	// never counts.
			         	if (md.equals("schoolzone") && (mode == MODE_ALL || mode == MODE_SCHOOL)
			         	  ||md.equals("play") && (mode == MODE_ALL || mode == MODE_PLAY)) {
			         		
			         		// Reads _dataType and the filter fields directly, so callers supply
			         		// only the mode, level and period.
			         		if (_dataType == DATATYPE_TIMESPENT) {
			         			boolean isInSchool = total.getBoolean("isInSchool");
			         			
			         			// Each time-spent total needs an isInSchool flag; the selected
			         			// school-hours index decides which flags are summed.
			         			switch(_inOrOutOfSchoolSelectedIndex){
		         				case DURING_SCHOOL_HOURS_INDEX: // during school hours
		         					if (isInSchool)
			       				     sum += total.getLong("seconds");
		         					break;
		         				case OUTSIDE_SCHOOL_HOURS_INDEX: // outside school hours
		         					if (!isInSchool)
			       				     sum += total.getLong("seconds");
		         					break;
		         				case ALL_HOURS_INDEX:
			         			     sum += total.getLong("seconds");
		         					break;
		         				}	         				
			         		}
			         		else if (_dataType == DATATYPE_DATAUSAGE) {
			         			// With both networks every total's bytes are added without reading
			         			// its type; a single-network filter requires type "wifi" or
			         			// "cellular".
			         			if (_networkType == NETWORKTYPE_WIFI_AND_LTE)
			         				sum += total.getLong("bytes");
			         			else if (_networkType == NETWORKTYPE_WIFI && total.getString("type").equals("wifi"))
			         				sum += total.getLong("bytes");
			         			else if (_networkType == NETWORKTYPE_LTE && total.getString("type").equals("cellular"))
			         				sum += total.getLong("bytes");
			         		}
			         	}
			        }
		    	}
		        
		    }
		    return sum;
	    }
	    
        return sum;
	}
	
    @Override
    protected void onPause() {
        EPLog.v(TAG, "onPause");
        super.onPause();

      _hasBeenPaused = true;
    }

    @Override
    protected void onResume() {
        EPLog.v(TAG, "onResume");
        super.onResume();

        if (_hasBeenPaused) {
        	_hasBeenPaused = false;
        }
    }
    
	/**
	 * Writes the same grid as populateTable to DataExport/Data.csv on external storage, replacing
	 * any earlier export, and returns a File for that path. It re-derives _dateList and recomputes
	 * the totals arrays the same way, so the file matches the current level, filters, drill-down
	 * and row order.
	 */
	private File createCSVFile(int Mode) throws IOException, JSONException {
		File folder = new File(Environment
				.getExternalStorageDirectory() +
				"/DataExport");

		// If the folder can't be created, opening the stream below throws IOException, which
		// shareCSVByEmail catches.
		if (!folder.exists())
		    folder.mkdir();

		System.out.println("" + folder.getAbsolutePath());

		final String filename = folder.toString() + "/" + "Data.csv";

		File file = new File(filename);
		file.createNewFile();
		
		FileOutputStream fOut = new FileOutputStream(file);				    
		OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
		
		// The first header field is a blank placeholder above the name column.
		myOutWriter.append(" ,");

		if (_overtimeBy == OVER_TIME_BY_MONTH)
			_dateList = new ArrayList<Date>(_monthList);
		else if (_overtimeBy == OVER_TIME_BY_WEEK)
			_dateList = new ArrayList<Date>(_weekList);
		else if (_overtimeBy == OVER_TIME_BY_DATE)
			_dateList = new ArrayList<Date>(_dayList);
    		
    	_totalsPerTimePeriod = new long[_dateList.size()];
    	_totalsPerUser = new long[_userList.size()];
    	_total = 0;
		
	    // Each period label is followed by a comma and Total ends the header line, giving size()+2
	    // fields per line.
	    for(int i = 0 ; i < _dateList.size() + 1; i++)
	    {
            if (i < _dateList.size()) {
		    	Date d = _dateList.get(i);
		    	
	            Calendar cal = Calendar.getInstance(); 
			    cal.setTime(d);
			    int month = cal.get(Calendar.MONTH); // 0~11
			    int year = cal.get(Calendar.YEAR);
			    int day = cal.get(Calendar.DAY_OF_MONTH);
			    DateFormatSymbols dfs = new DateFormatSymbols();
			    if (_overtimeBy == OVER_TIME_BY_MONTH) {
				    String[] ms = dfs.getMonths();
				    myOutWriter.append(ms[month].substring(0, 3) + " '" + (year-2000));
				    myOutWriter.append(",");
			    }
			    else if (_overtimeBy == OVER_TIME_BY_WEEK) {
			    	myOutWriter.append(String.format("%d/%d/%d", month+1, day, year-2000));
				    myOutWriter.append(",");
			    }
			    else if (_overtimeBy == OVER_TIME_BY_DATE) {
				    myOutWriter.append(String.format("%s %d/%d/%d", cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US), month+1, day, year-2000));
				    myOutWriter.append(",");
			    }
            }
            else {
            	myOutWriter.append("Total");
            }
	    }
	    
	    myOutWriter.append("\n");
	    
	    // Row selection mirrors populateTable: one row per shown student, then a totals row unless
	    // drilled into one student.
	    for(int i = 0 ; i < _userList.size() + 1; i++)
	    {
		    JSONObject user = null;
    		String displayName;
    		if (_drillDownType==DRILLDOWN_FIRST_COLUMN || _drillDownType==DRILLDOWN_CENTER) {
    			if (i == _userList.size()) {
    				break;
    			}
    			
    			user = _userList.get(i);
    			if (_pidSelected != null && !user.getString("person_id").equals(_pidSelected))
    				continue;
    		}		    	

	        Button b = new Button(this);
	        
        	if (i == _userList.size()) {
        		displayName = "Total";
        		b.setTypeface(null, Typeface.BOLD);
        	}
        	else {
		        user = _userList.get(i);
	    		displayName = user.getString("displayName");
	    		if (displayName==null||displayName.equals("null")||displayName.length()==0) {
	    			displayName = "Student #" + (i+1);
	    		}
        	}
	    		
	        myOutWriter.append(displayName);
		    myOutWriter.append(",");
		    
	    	for(int j = 0 ; j < _dateList.size() + 1; j++) {
	    		long dataVal = 0;
	    		if (j < _dateList.size()) {
	    			if (user != null) {
	    				dataVal = secondsOrBytesForUser(user.getString("person_id"),
	    						Mode,
			        				_overtimeBy,
			        				_dateList.get(j));
			    		
	    				_totalsPerTimePeriod[j] += dataVal;
	    				if (i < _userList.size())
	    					_totalsPerUser[i] += dataVal;
	    			}
	    			else
	    				dataVal = _totalsPerTimePeriod[j];
	    		}
	    		else {
	    			if (i < _userList.size()) {
	    				dataVal = _totalsPerUser[i];
	    				_total += dataVal;
	    			}
	    			else
	    				dataVal = _total;
	    		}
	    			    			
				// Locale.US fixes the decimal separator as a dot, so a value never adds a comma to
				// the line.
				myOutWriter.append(String.format(Locale.US, "%.1f%s", (dataVal/(_dataType==DATATYPE_TIMESPENT?60.0f:1000000.0f)), (_dataType==DATATYPE_TIMESPENT)?"":" MB"));
	    		
	    		// Commas go only between values, so each line ends on the Total value.
	    		if (j != _dateList.size()) { // not the last column
		    	    myOutWriter.append(",");
	    		}
	    	}
	    	
	    	myOutWriter.append("\n");
	    }
	    
		// Closing the writer flushes the buffered text to the file before the path is returned.
		myOutWriter.close();
	    fOut.close();

		return new File(filename);	  
	}
	
	// open share UI
	private void shareCSVByEmail() {
    	// If the file can't be built, file stays null and no share screen opens.
    	File file = null;
    	
		try {
			file = createCSVFile(_currentMode);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    	if (file != null) {
		    Uri u1 = Uri.fromFile(file);
		
		    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing Data");
		    emailIntent.putExtra(Intent.EXTRA_STREAM, u1);
		    emailIntent.setType("text/html");
		    startActivity(emailIntent);	
    	}
	}	
}
