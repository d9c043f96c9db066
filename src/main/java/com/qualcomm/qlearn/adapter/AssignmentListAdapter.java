/*
 * Binds course assignments to list rows, showing type colour and icon, read and submit markers,
 * points, a due date rendered in Pacific time, an offline marker and, when analytics are on, a
 * donut chart of read progress. Callers swap data with updateListView and feed analytics through
 * four setters into maps keyed by assignment identifier, which getView reads on each bind. On
 * large screens, tapping the due date reparses the row's label to show the due time in the
 * device's zone and whether it has passed. Tapping the chart opens a detail dialog fed from the
 * same maps.
 */
package com.qualcomm.qlearn.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.ReadDetailDialogFragment;
import com.qualcomm.qlearn.helper.EECUtility;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.objectmodel.EECDetail;
import com.qualcomm.qlearn.objectmodel.EECReadState;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogComment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPQuiz;
import com.qualcomm.qlearn.view.DonutView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class AssignmentListAdapter extends BaseAdapter {

	Activity context;

	List<EPAssignment> assignments;
	LayoutInflater inflater;
	/**
	 * Due day and today's date, both written by the due-date popup listener.
	 */
	Date fulldate,d;
    /**
     * Message for the popup's last row, overwritten on every tap before it is read.
     */
    String remainingtime;
    boolean showAnalytics = false;
    /**
     * Pieces of the most recently formatted due date (month and day, zone abbreviation, year). The
     * field is shared across rows, so each click listener captures the array current at its bind.
     */
    String[] dateArray;
    StringBuilder sb;
   /**
    * Screen width in pixels, written each time a due-date popup opens.
    */
   public static int actionBarWidth = 0;
	/**
	 * Analytics caches keyed by assignment identifier. The setters at the end fill them; getView
	 * and the chart dialog only read them.
	 */
	HashMap<Integer, Double>    averageTimeSpent  = new HashMap<Integer, Double>();
	HashMap<Integer, EECReadState>     readStateTotal    = new HashMap<Integer, EECReadState>();
	HashMap<Integer, List<EECDetail>> readStateDetails  = new HashMap<Integer, List<EECDetail>>();
	HashMap<Integer, List<EECDetail>> timeSpentDetails = new HashMap<Integer, List<EECDetail>>();

	public AssignmentListAdapter(Activity context,
			List<EPAssignment> assignments , boolean showAnalytics) {
		this.context = context;
		this.assignments = assignments;
        this.showAnalytics = showAnalytics;
	}

	/**
	 * Replaces the backing list and has the list view rebind its visible rows.
	 */
	public void updateListView(List<EPAssignment> list) {
		assignments = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
        // A null list counts as empty rather than failing.
        return assignments == null ? 0 : assignments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Rows are recycled, and a recycled view keeps every visibility and listener from its last
		// binding. That is why the branches below set both the shown and the hidden state.
		if (convertView == null) {
			inflater = (LayoutInflater) this.context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.assignment_list_item,
					parent, false);
		}

        final EPAssignment assignment = assignments.get(position);

        // The cached marker shows only when the content is not local and there is no network. A
        // blog counts as local when every media file and thumbnail of its posts and comments is
        // cached. Other types need the offline flag plus a stored discussion, quiz or archive
        // file.
        View viewCached = convertView.findViewById(R.id.view_cached);
        if (assignment.type.equalsIgnoreCase("blog")) {
            if(checkMediaFileExistForBlogAssignment(assignment)) {
                viewCached.setVisibility(View.INVISIBLE);
            }else if (EPNetworkUtility.networkAvailable()) {
                viewCached.setVisibility(View.INVISIBLE);
            } else {
                viewCached.setVisibility(View.VISIBLE);
            }
        } else {
            if (assignment.offline && checkAssignmentExist(assignment)) {
                viewCached.setVisibility(View.INVISIBLE);
            } else if (EPNetworkUtility.networkAvailable()) {
                viewCached.setVisibility(View.INVISIBLE);
            } else {
                viewCached.setVisibility(View.VISIBLE);
            }
        }

		// set color for left hand side
		View viewHolderLeft = convertView
				.findViewById(R.id.view_holder_left);
		// The cast requires the holder's background in the layout to be a shape drawable.
		GradientDrawable bgShape = (GradientDrawable) viewHolderLeft
				.getBackground();

		// set the shape color based on assignment type
		bgShape.setColor(EPHelper.colorForAssignmentType(context,
				assignment.type));

		// icon
		ImageView assignmentIcon = (ImageView) convertView
				.findViewById(R.id.imageview_icon);
		assignment.setAssignmentIconImage(context, assignmentIcon);

		// assignment type label
		TextView assignmentType = (TextView) convertView
				.findViewById(R.id.textView_type);
		String assignmentTypeName = assignment.assignmentTypeDisplayName();

		assignmentType.setText(assignmentTypeName);

		// read status
		ImageView readStatus = (ImageView) convertView
				.findViewById(R.id.imageView_readStatus);
		// A visible read-status image marks the assignment as unread.
		if (!assignment.read) {
			readStatus.setVisibility(View.VISIBLE);
		} else {
			readStatus.setVisibility(View.INVISIBLE);
		}

		// submit status
		if (EPHelper.deviceHasLargeScreen()) {
			ImageView submitStatus = (ImageView) convertView
					.findViewById(R.id.imageView_submitStatus);
			// Discussions and peer-reviewed work never show the submitted mark, and a write
			// assignment shows it once it has any submissions. Any other type needs a submitted
			// date passing checkValidateWithDate plus proper points; it then also hides the unread
			// mark set above.
			if (assignment.type.equalsIgnoreCase("discussion")
					|| assignment.requirePeerReview()) {
				submitStatus.setVisibility(View.INVISIBLE);
			} else if (assignment.type.equalsIgnoreCase("write")
					&& assignment.getSubmissions() != null) {
				submitStatus.setVisibility(View.VISIBLE);
			} else {
				if (assignment.submittedDate != null
						&& checkValidateWithDate(assignment.submittedDate)
						&& assignment.hasProperPoints()) {
					submitStatus.setVisibility(View.VISIBLE);
					readStatus.setVisibility(View.INVISIBLE);
				} else {
					submitStatus.setVisibility(View.INVISIBLE);
				}
			}
		}

		// top label
		TextView topLabel = (TextView) convertView
				.findViewById(R.id.top_label);
		topLabel.setText(assignment.title);

		// description
		TextView descriptionText = (TextView) convertView
				.findViewById(R.id.textView_description);
		descriptionText.setText(assignment.descriptionToDisplay());
		if (EPHelper.deviceHasLargeScreen()) {
			// points text
			TextView pointsText = (TextView) convertView
					.findViewById(R.id.points_textView);
			
			TextView duedateText = (TextView) convertView
					.findViewById(R.id.duedate_textView);
			
			
			View separatorLine = convertView
					.findViewById(R.id.view_separator_three);
		    
			// Points text and the separator line appear and disappear together.
			if (assignment.hasProperPoints()) {
				pointsText
						.setText(EPHelper
								.generatePointsStringFromAssignmentAndScreenSize(assignment,
										EPHelper.deviceHasLargeScreen()));
				pointsText.setVisibility(View.VISIBLE);
				separatorLine.setVisibility(View.VISIBLE);
			} else {
				pointsText.setVisibility(View.INVISIBLE);
				separatorLine.setVisibility(View.INVISIBLE);
			}
			// The due date appears only when the assignment has proper points and a date passing
			// checkValidateWithDate.
			if (!assignment.hasProperPoints()) {
				duedateText.setVisibility(View.INVISIBLE);
			} else {
				if (assignment.dueDate != null&& checkValidateWithDate(assignment.dueDate)) {
					// filter entries with invalid dates
					duedateText.setVisibility(View.VISIBLE);
            		SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss");
					Date stringToDate = assignment.dueDate;
					sb = new StringBuilder();
					// Hour and minute are read in Pacific time and turned into a 12-hour clock.
					// Hour 0 becomes 12 with AM, hour 12 stays 12 with PM, and hour 13 with minute
					// 5 gives 1:05PM. The DecimalFormat pads single-digit minutes.
					Calendar pacific = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
					pacific.setTime(stringToDate);
					int hour = pacific.get(Calendar.HOUR_OF_DAY);
					int min = pacific.get(Calendar.MINUTE);
					DecimalFormat toFormatter = new DecimalFormat("00");
					String minTo = toFormatter.format(min);
					if (hour >= 12) {
						sb.append(hour == 12 ? 12 : hour - 12).append(":").append(minTo)
								.append("PM");
					} else {
						sb.append(hour == 0 ? 12 : hour).append(":").append(minTo).append("AM");

					}
					// Comma separators let split yield three pieces: month and day, Pacific zone
					// abbreviation, and year. The label reads DUE, month and day, clock time and
					// zone, with the year kept aside for the popup.
					SimpleDateFormat targetDateFormat = new SimpleDateFormat("MMM dd,z,yyyy");
					targetDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
					String dateToString = targetDateFormat.format(stringToDate);
					dateArray = dateToString.split(",");
					duedateText.setVisibility(View.VISIBLE);
					duedateText.setText("DUE " + dateArray[0] + " " + sb + " " + dateArray[1]);
				} else {
					duedateText.setVisibility(View.INVISIBLE);
				}
				// Copied into a final local so this row's listener keeps the array held when this
				// row was bound, even after later rows overwrite the shared field.
				final String[] rowDateArray = dateArray;
				duedateText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        Context context = AssignmentListAdapter.this.context;
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
						actionBarWidth = displayMetrics.widthPixels;
						// The layout is inflated with the adapter's stored inflater, which getView
						// set when it inflated a new row.
						View layout = inflater.inflate(R.layout.assidownarrow_list, null);
						// The popup is focusable and wraps its content. A non-null background
						// drawable is set so touches outside it can dismiss it.
						final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
						popup.setContentView(layout);
						BitmapDrawable bm = new BitmapDrawable();
						popup.setBackgroundDrawable(bm);


                        // Long display name of the device's default time zone, shown in the first
                        // popup row.
                        String tzName = Calendar.getInstance().getTimeZone().getDisplayName();
						String gettextView = duedateText.getText().toString();
						// Splitting the label on spaces gives DUE, month, day, clock time and
						// zone. Pieces one to four plus the captured year rebuild a string
						// matching the parse pattern, so the label format and this pattern must
						// change together.
						String[] gettext = gettextView.split(" ");
						String combinedtext = gettext[1] + " " + gettext[2] + " " + gettext[3]+ " "+ gettext[4]+ " "+ rowDateArray[2];
                        String finaltime = null;
                        Date timezonedate=null;
                    	SimpleDateFormat timezoneformat = new SimpleDateFormat("MMM dd hh:mmaa z yyyy");
							// If parsing fails, the tap ends here and no popup opens.
							try {
                                timezonedate = timezoneformat.parse(combinedtext);
							} catch (ParseException e) {
								e.printStackTrace();
								return;
							}
                        // Formatting with the default zone converts the Pacific due time into the
                        // device's local time.
                        SimpleDateFormat convertzone = new SimpleDateFormat("hh:mm aa MMM dd,yyyy");
						finaltime = convertzone.format(timezonedate);


						// The due day and today are parsed to midnight.
						String fullArray = rowDateArray[0] + rowDateArray[2];
						SimpleDateFormat sdf = new SimpleDateFormat("MMM ddyyyy");
						try {
							fulldate = sdf.parse(fullArray);
						} catch (ParseException e) {
							e.printStackTrace();
						}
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
							remainingtime="The due date has not passed";
						}else {
							remainingtime="The due date has passed";
						}

                        // The popup is shown before its list gets an adapter; setting the adapter
                        // afterwards fills it in place.
                        popup.showAsDropDown(duedateText);

						ListView dropdownList = (ListView) layout.findViewById(R.id.downarrow_listView);
						// Parallel label and value lists for the three popup rows, added in
						// matching order so each index pairs up in ArrayAdapterCustom.
						ArrayList<String> duedateList = new ArrayList<String>();
						ArrayList<String> duedatecontent = new ArrayList<String>();
						duedateList.add("Your local time zone ");
						duedateList.add("Due date in local time ");
						duedateList.add("Remaining time ");
						duedatecontent.add(tzName);
						duedatecontent.add(finaltime);
						duedatecontent.add(remainingtime);
						ArrayAdapterCustom adapter = new ArrayAdapterCustom(context,R.layout.assidropdown_listitem,duedateList,duedatecontent);
						dropdownList.setAdapter(adapter);
					}
				});
			}
		} else {
			// duedate

			TextView duedateText = (TextView) convertView
					.findViewById(R.id.duedate_textView);

			// Small screens build the same Pacific due-date label but attach no popup listener,
			// and show points without a separator line.
			if (!assignment.hasProperPoints()) {
				duedateText.setVisibility(View.INVISIBLE);
			} else {
				if (assignment.dueDate != null&& checkValidateWithDate(assignment.dueDate)) {
					// filter entries with invalid dates
					duedateText.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					Date stringToDate = assignment.dueDate;
					sb = new StringBuilder();
					Calendar pacific = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
					pacific.setTime(stringToDate);
					int hour = pacific.get(Calendar.HOUR_OF_DAY);
					int min = pacific.get(Calendar.MINUTE);
					DecimalFormat toFormatter = new DecimalFormat("00");
					String minTo = toFormatter.format(min);
					if (hour >= 12) {
						sb.append(hour == 12 ? 12 : hour - 12).append(":").append(minTo)
								.append("PM");
					} else {
						sb.append(hour == 0 ? 12 : hour).append(":").append(minTo).append("AM");

					}
					SimpleDateFormat targetDateFormat = new SimpleDateFormat("MMM dd,z,yyyy");
					targetDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
					String dateToString = targetDateFormat.format(stringToDate);
					dateArray = dateToString.split(",");
					duedateText.setVisibility(View.VISIBLE);
					duedateText.setText("DUE " + dateArray[0] + " " + sb+ " " +dateArray[1]);

				} else {
					duedateText.setVisibility(View.INVISIBLE);
				}
			}

			// points text
			TextView pointsText = (TextView) convertView
					.findViewById(R.id.points_textView);
			if (assignment.hasProperPoints()) {
				pointsText
						.setText(EPHelper
								.generatePointsStringFromAssignmentAndScreenSize(assignment,
										EPHelper.deviceHasLargeScreen()));
				pointsText.setVisibility(View.VISIBLE);
			} else {
				pointsText.setVisibility(View.INVISIBLE);
			}
		}

		final DonutView chart = (DonutView) convertView.findViewById(R.id.donut_chart);

		// Without analytics the chart is removed from the layout, not just hidden.
		if (!showAnalytics) {
			chart.setVisibility(View.GONE);
		} else {
			final Integer assignmentId = assignment.identifier;

			// The row view is tagged with the assignment identifier it was bound to.
			convertView.setTag(assignmentId);

			// With no average stored the chart reads "N/A". Chart values are set and animated only
			// when a read-state total exists; without one the chart is hidden.
			if (this.averageTimeSpent.containsKey(assignmentId)) {
				// Seconds of average time are turned into text by EECUtility.
				chart.setMiddleTextTop(EECUtility.secondsToText(this.averageTimeSpent.get(assignmentId)));
			} else {
				chart.setMiddleTextTop("N/A");
			}
			chart.setMiddleTextBottom("avg");

			if (this.readStateTotal.containsKey(assignmentId)) {
				EECReadState state = this.readStateTotal.get(assignmentId);
				chart.setValues(state.read, state.unread);
				chart.doAnimation();
			} else {
				chart.setVisibility(View.GONE);
			}

			// The listener reads the maps at click time, so analytics set after binding still
			// reach the dialog.
			chart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					FragmentManager fm = context.getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
	     	    	DialogFragment fragment = new ReadDetailDialogFragment();
	     	    	Bundle bundle = new Bundle();

	     	    	if (readStateDetails.containsKey(assignmentId)) {
	     	    		// Stored lists are copied into ArrayLists so they can go into the bundle
	     	    		// as Serializable. Keys with no data are left out of the bundle.
	     	    		ArrayList<EECDetail> serializableList = new ArrayList<EECDetail>(readStateDetails.get(assignmentId));
	     	    		bundle.putSerializable("readStateDetails", serializableList);
	     	    	}
	     	    	
	     	    	if (timeSpentDetails.containsKey(assignmentId)) {
	     	    		ArrayList<EECDetail> serializableList = new ArrayList<EECDetail>(timeSpentDetails.get(assignmentId));
	     	    		bundle.putSerializable("timeSpentDetails", serializableList);
	     	    	}
	     	    	
         	    	if (averageTimeSpent.containsKey(assignmentId)) {
         	    		bundle.putDouble("timeSpentTotal", averageTimeSpent.get(assignmentId));
         	    	}
         	    	
         	    	if (readStateTotal.containsKey(assignmentId)) {
         	    		bundle.putSerializable("readStateTotal", readStateTotal.get(assignmentId));
         	    	}
         	    	
     	    		bundle.putString("title", assignment.title);
     	    		// The dialog is always told these figures are averages when opened from this
     	    		// adapter.
     	    		bundle.putBoolean("isAverageFlag", true);
     	    		fragment.setArguments(bundle);
     	    		fragment.show(ft, "readdetail");
				}
			});
		}

		return convertView;
	}
	/**
	 * Returns true only for a non-null date later than the cut-off parsed from the fixed string.
	 * Null input or a parse failure gives false.
	 */
	public boolean checkValidateWithDate(Date date) {
		boolean result =false;
		if (date != null) {
			String valid_after = "01/01/2000";
			SimpleDateFormat valid_after_sdf = new SimpleDateFormat(
					"dd/mm/yyyy");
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
    /**
     * Reports whether an offline assignment's content is stored on the device: discussions by a
     * database row for the assignment, quizzes by a row for the content id, anything else by its
     * archive key file. Null or non-offline assignments give false.
     */
    public boolean checkAssignmentExist(EPAssignment assignment) {
        boolean result = false;
        if (assignment == null) {
            return false;
        }
        if (!assignment.offline) {
            return false;
        }
        if (assignment.type.equalsIgnoreCase("discussion")) {
            EPDBHelper dbHelper = EPApplication.dbHelper();
            EPDiscussion discussion = dbHelper.getDiscussionForAssignment(assignment);
            if (discussion != null) {
                result = true;
            }
        } else if (assignment.type.equalsIgnoreCase("quiz")) {
            EPDBHelper dbHelper = EPApplication.dbHelper();
            EPQuiz quiz = dbHelper.getQuizForIdentifier(String.valueOf(assignment.contentID));
            if (quiz != null) {
                result = true;
            }
        } else {
            String assignmentId = Integer.toString(assignment.identifier);
            // The directory name appends the identifier and -dir to the assignments folder under
            // the app's data directory, so identifier 42 looks under Downloads/assignments42-dir.
            File cacheDir = new File(this.context.getApplicationInfo().dataDir + "/Downloads/assignments"
                    + assignmentId + "-dir");
            File cacheFile = new File(cacheDir, assignment.archiveKeyFile);
            if (cacheFile != null && cacheFile.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns false at the first media file, on any post or comment, that lacks its cached file or
     * cached thumbnail. With no posts, or no media at all, it returns true.
     */
    public boolean checkMediaFileExistForBlogAssignment(EPAssignment assignment) {
        boolean result = false;
        ArrayList<EPBlogPost> blogPosts = assignment.getOrderedBlogPosts();
        if (blogPosts != null && blogPosts.size() > 0) {
            for (EPBlogPost blogPost : blogPosts) {
                ArrayList<EPMediaFile> blogPostMediaFiles = blogPost.getOrderedMediaFiles();
                if (blogPostMediaFiles != null && blogPostMediaFiles.size() > 0) {
                    for (EPMediaFile mediaFile : blogPostMediaFiles) {
                        if(!mediaFile.cacheExists() || !mediaFile.cacheExistsForThumbnail()) {
                            return result;
                        }
                    }
                }
                // Comment media is checked separately from the post's own media; a post with
                // cached media can still fail on its comments.
                ArrayList<EPBlogComment> blogComments = blogPost.getBlogCommentsWithOrder(true);
                if (blogComments != null && blogComments.size() > 0) {
                    for (EPBlogComment blogComment : blogComments) {
                        ArrayList<EPMediaFile> blogMediaFiles = blogComment.getOrderedMediaFiles();
                        if(blogMediaFiles != null && blogMediaFiles.size() > 0) {
                            for (EPMediaFile mediaFile : blogMediaFiles) {
                                if(!mediaFile.cacheExists() || !mediaFile.cacheExistsForThumbnail()) {
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
        }
        result = true;
        return result;
    }

	/**
	 * The setters replace any earlier value for the identifier and do not notify the list. Rows
	 * pick up a change only on their next bind, such as after updateListView.
	 */
	public void setAverageTimeSpent(int assignmentId, double time) {
		this.averageTimeSpent.put(assignmentId, time);
	}
	
	public void setReadStateTotal(int assignmentId, EECReadState readState) {
		this.readStateTotal.put(assignmentId, readState);
	}
		
	public void setReadStateDetails(int assignmentId, List<EECDetail> readState) {
		this.readStateDetails.put(assignmentId, readState);
	}
		
	public void setTimeSpentDetails(int assignmentId, List<EECDetail> timeSpent) {
		this.timeSpentDetails.put(assignmentId, timeSpent);
	}
	
}
