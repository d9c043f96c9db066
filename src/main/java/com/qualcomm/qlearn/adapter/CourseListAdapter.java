/*
 * Binds a list of course sections to list rows. Each row shows a title, the first instructor, a
 * start date, the last update, a checkmark or a sparkline of per-module bars, a colored status
 * strip and an analytics donut. Section and module data come from the constructor arguments, and
 * per-section and per-module progress is read from the database helper each time a row is bound.
 * Analytics values arrive through the public setters and are kept in maps keyed by section
 * identifier. They are read only when a row is bound or its donut is tapped, so callers must set
 * them before the list redraws.
 */
package com.qualcomm.qlearn.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.ReadDetailDialogFragment;
import com.qualcomm.qlearn.SchoolZoneManageStudentsActivity;
import com.qualcomm.qlearn.SwitchModeDialogFragment;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EECUtility;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.objectmodel.EECDetail;
import com.qualcomm.qlearn.objectmodel.EECReadState;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPModuleProgress;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPSectionProgress;
import com.qualcomm.qlearn.view.DonutView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseListAdapter extends BaseAdapter {

    Activity _context;
    ArrayList<EPSection> _sections;
    EPDBHelper _courseDbHelper;

    /**
     * Modules per section, keyed by the section identifier written as a decimal string, e.g.
     * section 42 is looked up under "42".
     */
    HashMap<String, ArrayList<EPModule>> _modulesData;
    /**
     * Keyed by section identifier; values are shown through EECUtility.secondsToText, so they are
     * handled as seconds.
     */
    HashMap<Integer, Double> totalTimeSpent = new HashMap<>();
    HashMap<Integer, List<EECDetail>> timeSpentDetails = new HashMap<>();
    HashMap<Integer, Double> averageTimeSpent = new HashMap<>();
    /**
     * Read/unread counts per section identifier, fed to the donut chart and passed to the detail
     * dialog.
     */
    HashMap<Integer, EECReadState> readStateTotal = new HashMap<>();
    HashMap<Integer, List<EECDetail>> readStateDetails = new HashMap<>();
    PermissionsHelper permissionsHelper = EPApplication.permissionsHelper();

    /**
     * Keeps the given list and map references rather than copying them, so the adapter reads the
     * caller's collections as they are at bind time.
     */
    public CourseListAdapter(Activity context, ArrayList<EPSection> sections,
            HashMap<String, ArrayList<EPModule>> modulesData)
    {
        _context = context;
        _sections = sections;
        _modulesData = modulesData;
        // If opening the database throws, the exception is only printed and _courseDbHelper stays
        // null; getView calls it for every row.
        try {
            _courseDbHelper = new EPDBHelper(_context, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return _sections.size();
    }

    /**
     * Rows are addressed only by position: getItem always returns null and getItemId always
     * returns 0.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }


	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
        // Recycled rows are reused, so every field below is set on each bind, including empty
        // values, to overwrite what the previous section left.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.course_list_item, parent, false);
        }

        final EPSection section = _sections.get(position);
        TextView sectionTitle = (TextView) convertView.findViewById(R.id.textview_title);
        // Title is name and code joined by " - ", e.g. "Algebra - MATH101".
        sectionTitle.setText(section.name + " - " + section.code);

        // Setup school zone UI if user can manage the school zone of this section
        setupSchoolzoneView(section.identifier, convertView);

        TextView instructorText = (TextView) convertView.findViewById(R.id.textview_instructor);
        String instructorName = "";
        ArrayList<EPPerson> instructors = _courseDbHelper.getInstructorsForSection(section);
        // Only the first instructor is shown, upper-cased; with none, the empty string clears a
        // recycled row.
        if (instructors != null && instructors.size() > 0) {
            EPPerson firstInstructor = instructors.get(0);
            instructorName = (firstInstructor.firstName.toUpperCase() + " " + firstInstructor.lastName.toUpperCase());
        }
        instructorText.setText(instructorName);

        // The description is set only on large screens; on other screens that view is not looked
        // up at all.
        if (EPHelper.deviceHasLargeScreen()) {
            TextView descriptionText = (TextView) convertView.findViewById(R.id.textview_description);
            descriptionText.setText(section.baseDescription);
        }

        TextView startDateText = (TextView) convertView.findViewById(R.id.textView_startdate);
        if (section.startDate == null) {
            startDateText.setText("");
        } else {
            // "MMM dd" renders a month abbreviation and two-digit day, e.g. "Sep 05".
            String dateToString = DateFormat.format("MMM dd", section.startDate).toString();
            startDateText.setText(dateToString);
        }

        ImageView checkmarkImageView = (ImageView) convertView.findViewById(R.id.imageview_checkmark);
        LinearLayout sparkLineLayout = (LinearLayout) convertView.findViewById(R.id.SparkLineLayout);

        EPSectionProgress sectionProgress = _courseDbHelper.getSectionProgressForIdentifier(section.identifier);
        // A section counts as complete if it has any non-empty final grade, even when its progress
        // is below 100, or if its completeness equals 100.
        boolean sectionCompleted =
                (section.finalGrade != null && section.finalGrade.length() > 0) ||
                sectionProgress.sectionCompleteness.equals(100);

        //  If completed, then show checkmark, else show sparkline bar
        if (sectionCompleted) {
            checkmarkImageView.setVisibility(View.VISIBLE);
            sparkLineLayout.setVisibility(View.INVISIBLE);
        }
        else {
            checkmarkImageView.setVisibility(View.INVISIBLE);
            sparkLineLayout.setVisibility(View.VISIBLE);
            // Bars are 8 dp wide on large screens and 4 dp otherwise; the 30 dp maximum height and
            // the 100 completeness scale are the same for both.
            float maxBarHeight = 30.0F;
            float completeness = 100.0F;
            int eachBarWidth = 8;
            if (!EPHelper.deviceHasLargeScreen()) {
                maxBarHeight = 30.0F;
                completeness = 100.0F;
                eachBarWidth = 4;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each bar item is one dp wider than its bar, leaving a 1 dp gap between neighbours;
            // despite its name this value is a width.
            int heightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    (eachBarWidth + 1), Resources.getSystem().getDisplayMetrics());
            params.width = heightpx;
            // Bars from the row's previous section must be removed before adding this section's,
            // or they would pile up on reuse.
            if (sparkLineLayout.getChildCount() > 0) {
                sparkLineLayout.removeAllViews();
            }
            String sectionId = Integer.toString(section.identifier);
            ArrayList<EPModule> modules = _modulesData.get(sectionId);

            // Without modules for this section, the sparkline is left visible but empty.
            if (modules != null) {
                for (int j = 0; j < modules.size(); j++) {
                    EPModule moduleForModuleProgress = modules.get(j);
                    EPModuleProgress moduleProgressItem = _courseDbHelper.getModuleProgressForIdentifier(moduleForModuleProgress.identifier);
                    if (moduleProgressItem != null) {
                        LayoutInflater inflaInflater = (LayoutInflater) _context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View sparkLineItemLinear = inflaInflater.inflate(R.layout.sparkline_item, null);
                        // A module's bar height scales with its share of the section's largest
                        // assignment count. For example, 5 assignments against a maximum of 10
                        // gives 15 dp, and a module with 60% completeness then gets round(0.6 ×
                        // 15) = 9 dp green and round(15 − 9) = 6 dp gray.
                        float moduleBarHeight = (moduleProgressItem.totalAssignments.floatValue() /
                                sectionProgress.maxAssignments.floatValue())
                                * maxBarHeight;
                        // Modules whose height comes out zero or negative get no bar, so the
                        // sparkline has fewer bars than the section has modules.
                        if (moduleBarHeight <= 0) {
                            continue;
                        }
                        int greenBarHeight = Math.round((moduleProgressItem.moduleCompleteness.floatValue() /
                                completeness) * moduleBarHeight);
                        int grayBarHeight = Math.round(moduleBarHeight - greenBarHeight);
                        TextView greenBarView = (TextView) sparkLineItemLinear.findViewById(R.id.greenbar);
                        int greenBarHeightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                greenBarHeight, Resources.getSystem().getDisplayMetrics());
                        int barWidthpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                eachBarWidth, Resources.getSystem().getDisplayMetrics());
                        greenBarView.setHeight(greenBarHeightpx);
                        greenBarView.setWidth(barWidthpx);
                        TextView grayBarView = (TextView) sparkLineItemLinear.findViewById(R.id.graybar);
                        int grayBarheightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                grayBarHeight, Resources.getSystem().getDisplayMetrics());
                        grayBarView.setHeight(grayBarheightpx);
                        grayBarView.setWidth(barWidthpx);
                        // One LayoutParams instance is shared by every bar in the row.
                        sparkLineItemLinear.setLayoutParams(params);
                        sparkLineLayout.addView(sparkLineItemLinear);
                    }
                } // for
            }
        }

        // Sets the color of the view holder on the left of each course item:
        // completed, pending (no progress yet) or active
        View viewHolderLeft = convertView.findViewById(R.id.view_holder_left);
        GradientDrawable bgShape = (GradientDrawable) viewHolderLeft.getBackground();
        Resources res = _context.getResources();
        // Strip color priority: completed first, then pending when completeness is exactly 0,
        // otherwise active.
        if (sectionCompleted) {
            bgShape.setColor(res.getColor(R.color.section_completed));
        } else if (sectionProgress.sectionCompleteness.equals(0)) {
            bgShape.setColor(res.getColor(R.color.section_pending));
        } else {
            bgShape.setColor(res.getColor(R.color.section_active));
        }

        // Section may not have an updated date
        TextView updateTimeTV = (TextView) convertView.findViewById(R.id.textview_updatetime);
        if (section.updated != null) {
            // The update time goes through EPHelper.socialFormatFromDate after a fixed prefix; a
            // missing date clears the text.
            String updateString = "Last content change " + EPHelper.socialFormatFromDate(section.updated);
            updateTimeTV.setText(updateString);
        } else {
            updateTimeTV.setText("");
        }

        // Donut Chart
        setupDonutChart(convertView, section);

        return convertView;
    }

    /**
     * Shows or hides the donut by analytics permission, then fills it from the stored maps and
     * wires a tap that opens the read-detail dialog for this section.
     */
    private void setupDonutChart(View convertView, final EPSection section) {
        final Integer sectionId = section.identifier;
        DonutView chart = (DonutView) convertView.findViewById(R.id.donut_chart);

        // Hide donut chart if user doesn't have permissions
        if (permissionsHelper.canAccessSectionAnalytics(sectionId) == false) {
            chart.setVisibility(View.GONE);
            return;
        }
        chart.setVisibility(View.VISIBLE);

        chart.setClickable(true);
        chart.setEnabled(true);
        // The chart takes taps but not focus, so focus stays with the list row.
        chart.setFocusable(false);
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = _context.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                DialogFragment fragment = new ReadDetailDialogFragment();
                Bundle bundle = new Bundle();

                // add the details data to bundle if it is there
                if (readStateDetails.containsKey(sectionId)) {
                    ArrayList<EECDetail> serializableList = new ArrayList<>(readStateDetails.get(sectionId));
                    bundle.putSerializable("readStateDetails", serializableList);
                }
                if (timeSpentDetails.containsKey(sectionId)) {
                    ArrayList<EECDetail> serializableList = new ArrayList<>(timeSpentDetails.get(sectionId));
                    bundle.putSerializable("timeSpentDetails", serializableList);
                }
                if (totalTimeSpent.containsKey(sectionId)) {
                    // The total is unboxed here, which is why the key is checked first.
                    bundle.putDouble("timeSpentTotal", totalTimeSpent.get(sectionId));
                }
                if (readStateTotal.containsKey(sectionId)) {
                    bundle.putSerializable("readStateTotal", readStateTotal.get(sectionId));
                }
                bundle.putString("title", section.name);
                // The section identifier goes to the dialog as a string under "courseid",
                // alongside the section name as its title.
                bundle.putString("courseid", String.valueOf(section.identifier));
                fragment.setArguments(bundle);
                fragment.show(ft, "readdetail");
            }
        });
        // With no stored total the centre text reads "N/A".
        if(totalTimeSpent.containsKey(sectionId)) {
            chart.setMiddleTextTop(EECUtility.secondsToText(totalTimeSpent.get(sectionId)));
        } else {
            chart.setMiddleTextTop("N/A");
        }
        if(readStateTotal.containsKey(sectionId)) {
            EECReadState state = readStateTotal.get(sectionId);
            // The animation runs on every bind, also with zero values when no read state has been
            // stored.
            chart.setValues(state.read, state.unread);
            chart.doAnimation();
        } else {
            chart.setValues(0, 0);
            chart.doAnimation();
        }
    }

    /**
     * None of these setters refreshes the list; rows already on screen keep their old values until
     * they are bound again.
     */
    public void setTotalTimeSpent(int sectionId, double time) {
        totalTimeSpent.put(sectionId, time);
    }
    /**
     * Average time is stored per section but is not read anywhere in this class.
     */
    public void setAverageTimeSpent(int sectionId, double time) {
        averageTimeSpent.put(sectionId, time);
    }

    public void setReadStateTotal(int sectionId, EECReadState readState) {
        readStateTotal.put(sectionId, readState);
    }

    /**
     * The list is kept as given and is only copied when the donut is tapped.
     */
    public void setReadStateDetails(int sectionId, List<EECDetail> readStates) {
        readStateDetails.put(sectionId, readStates);
    }

    public void setTimeSpentDetails(int sectionId, List<EECDetail> details) {
        timeSpentDetails.put(sectionId, details);
    }

    private void setupSchoolzoneView(final int sectionId, View convertView)
    {
        View schoolzoneLayout = convertView.findViewById(R.id.layout_schoolzone);
        // Some row layouts lack the school zone block, in which case nothing is set up.
        if (schoolzoneLayout == null) {
            return;
        }

        // Without permission to manage the school zone the block is hidden and no listeners are
        // attached.
        if (permissionsHelper.canManageSchoolZone(sectionId) == false) {
            schoolzoneLayout.setVisibility(View.GONE);
            return;
        }
        schoolzoneLayout.setVisibility(View.VISIBLE);

        // Open the SchoolZone student management screen when the student selector is tapped
        View studentSelector = convertView.findViewById(R.id.schoolmode_student_clickarea);
        studentSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(_context, SchoolZoneManageStudentsActivity.class);
                // The student screen receives the section identifier as a String extra, while the
                // mode dialogs below receive it as an int.
                intent.putExtra("sectionId", String.valueOf(sectionId));
                _context.startActivity(intent);
            }
        });

        // Show SwitchModeDialogFragment with the school mode lock enabled
        View schoolMode = convertView.findViewById(R.id.schoolmode_clickarea);
        schoolMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DialogFragment dialog = new SwitchModeDialogFragment();
                Bundle bundle = new Bundle();
                // The school-mode area opens the switch dialog with the lock flag true; the
                // play-mode area below does the same with it false.
                bundle.putInt("SwitchModeDialogFragment.EXTRA_SECTION_ID", sectionId);
                bundle.putBoolean("SwitchModeDialogFragment.EXTRA_SCHOOL_MODE_LOCK", true);
                dialog.setArguments(bundle);
                // Both mode areas show their dialog under the same fragment tag.
                dialog.show(_context.getFragmentManager(), "SwitchModeDialogFragment");
            }
        });

        // Show SwitchModeDialogFragment with the school mode lock disabled
        View playMode = convertView.findViewById(R.id.playmode_clickarea);
        playMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DialogFragment dialog = new SwitchModeDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("SwitchModeDialogFragment.EXTRA_SECTION_ID", sectionId);
                bundle.putBoolean("SwitchModeDialogFragment.EXTRA_SCHOOL_MODE_LOCK", false);
                dialog.setArguments(bundle);
                dialog.show(_context.getFragmentManager(), "SwitchModeDialogFragment");
            }
        });
    }

}
