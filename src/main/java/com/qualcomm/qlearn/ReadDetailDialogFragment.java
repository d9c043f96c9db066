/*
 * Shows a dialog of per-student read counts and time spent for one course, topped by a bold total
 * row. onCreateView reads everything from the arguments bundle and passes the two detail lists and
 * the totals to the inner adapter. It then reports a "viewed" analytics event and adds a header
 * whose time label depends on the average flag. The adapter sorts both lists, keeps position 0 for
 * the total, and maps each later position into the sorted lists by subtracting NUM_HEADERS. In
 * average mode, student rows show a green or red bullet in place of a read count.
 */
package com.qualcomm.qlearn;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.EECUtility;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.objectmodel.EECDetail;
import com.qualcomm.qlearn.objectmodel.EECReadState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadDetailDialogFragment extends EPBaseDialogFragment {
    /**
     * Argument keys. Callers must put each value under these keys; the list and read-state values
     * are read back with getSerializable.
     */
    public static final String TITLE_KEY = "title";
    public static final String COURSEID_KEY = "courseid";
    public static final String READ_STATE_TOTAL_KEY = "readStateTotal";
    public static final String TIME_SPENT_TOTAL_KEY = "timeSpentTotal";
    public static final String READ_STATE_DETAILS_KEY = "readStateDetails";
    public static final String TIME_SPENT_DETAILS_KEY = "timeSpentDetails";
    public static final String IS_AVERAGE_FLAG_KEY = "isAverageFlag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private boolean isAverageFlag = false;
    private static final int NUM_HEADERS = 1;  //used for the fixed items in the listview, such as the total row

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_read_detail, container, false);

        Bundle args = getArguments();

        // getBoolean returns false when the key is absent, so the dialog defaults to total mode.
        isAverageFlag = args.getBoolean(IS_AVERAGE_FLAG_KEY);

        UnreadListAdapter detailListAdapter = new UnreadListAdapter(getActivity());
        // The casts are unchecked, so a value of another type stored under these keys fails with a
        // ClassCastException here or later. A missing time total reads as 0.0.
        detailListAdapter.setDetails(isAverageFlag, (List<EECDetail>) args.getSerializable(READ_STATE_DETAILS_KEY),
                (List<EECDetail>) args.getSerializable(TIME_SPENT_DETAILS_KEY),
                (EECReadState) args.getSerializable(READ_STATE_TOTAL_KEY),
                args.getDouble(TIME_SPENT_TOTAL_KEY));

        // These literal keys equal TITLE_KEY and COURSEID_KEY.
        String title = args.getString("title");
        String courseid = args.getString("courseid");
        // report eec analytics
        EPNetworkUtility eecNetworkUtility = new EPNetworkUtility();
        // Sent each time the view is created, so a recreated dialog reports again.
        eecNetworkUtility.reportEventNonJSON("course_analytics", "viewed", "courseID", courseid);

        TextView titleView = (TextView) v.findViewById(R.id.title);
        titleView.setText(title);

        ListView listView = (ListView) v
                .findViewById(R.id.list);
        listView.setAdapter(detailListAdapter);

        // The ListView header with the column labels comes before the adapter's own position-0
        // total row. The list therefore reads: column header, total, then students.
        View headerView = inflater.inflate(
                R.layout.list_read_detail_popover_header, null);
        TextView timeLabel = (TextView) headerView
                .findViewById(R.id.time_label);

        if (isAverageFlag) {
            // The label matches the " Avg." suffix that the total row adds in average mode.
            timeLabel.setText("Time (Average)");
        } else {
            timeLabel.setText("Time (Total)");
        }

        listView.addHeaderView(headerView);

        Button doneButton = (Button) v.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    /**
     * Row 0 is always the total row. Each row after it pairs the entry at the same sorted index in
     * the read list and the time list.
     */
    private class UnreadListAdapter extends BaseAdapter {


        private boolean isAverageFlag;
        private List<EECDetail> readDetails;
        private List<EECDetail> timeDetails;
        private EECReadState readTotal;
        private double timeTotal;
        private Context context;
        /**
         * Delegates to EECDetail.compareTo, so both lists end up in the same order, which keeps
         * each row's read and time entries paired.
         */
        private Comparator eecDetailComparator = new Comparator<EECDetail>() {
            @Override
            public int compare(EECDetail evt1, EECDetail evt2) {
                return evt1.compareTo(evt2);
            }
        };

        public UnreadListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Sorts the passed lists in place. A null read list becomes empty, which leaves only the
         * total row.
         */
        public void setDetails(boolean isAverageFlag, List<EECDetail> readDetails, List<EECDetail> timeDetails,
                               EECReadState readTotal, double timeTotal) {
            this.isAverageFlag = isAverageFlag;
            this.readDetails = readDetails;
            if (readDetails != null) {
                Collections.sort(this.readDetails, eecDetailComparator);
            } else {
                this.readDetails = new ArrayList<EECDetail>();
            }

            this.timeDetails = timeDetails;
            if (timeDetails != null) {
                Collections.sort(this.timeDetails, eecDetailComparator);
            } else {
                this.readDetails = new ArrayList<EECDetail>();
            }
            this.timeTotal = timeTotal;
            this.readTotal = readTotal;
            // Makes an already attached ListView redraw with the new data.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // For example, 5 students give 6 rows: the total followed by the 5 students.
            return readDetails.size() + NUM_HEADERS;
        }

        @Override
        public EECDetail getItem(int i) {
            return readDetails.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed, so every field below is set on both
            // branches.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.list_read_detail_popover_row,
                        parent, false);
            }

            TextView studentNameView = (TextView) row
                    .findViewById(R.id.studentName);
            TextView timeView = (TextView) row.findViewById(R.id.time);
            TextView readView = (TextView) row.findViewById(R.id.read);
            TextView slashView = (TextView) row.findViewById(R.id.slash);
            TextView unreadView = (TextView) row.findViewById(R.id.unread);
            View bulletView = row.findViewById(R.id.bullet);

            TextView[] bolds = {studentNameView, readView, slashView, unreadView, timeView};

            // The typeface is set both ways because a recycled row may have been the bold total
            // row.
            for (TextView bold : bolds) {
                if (position == 0) {
                    bold.setTypeface(null, Typeface.BOLD);
                } else {
                    bold.setTypeface(null, Typeface.NORMAL);
                }
            }

            if (position == 0) {
                studentNameView.setText("Total");
                // Read and unread counts are shown with the slash view between them. The time is
                // formatted by EECUtility.secondsToText.
                readView.setText("" + readTotal.read);
                slashView.setVisibility(View.VISIBLE);
                unreadView.setText("" + readTotal.unread);
                timeView.setText("" + EECUtility.secondsToText(timeTotal) + (isAverageFlag ? " Avg." : ""));
                bulletView.setVisibility(View.GONE);
            } else {
                // Position 1 reads index 0 of each sorted list, position 2 reads index 1, and so
                // on.
                EECDetail detail = readDetails.get(position - NUM_HEADERS);
                EECDetail timeDetail = timeDetails.get(position - NUM_HEADERS);

                // Shows the first name and last initial, left out for an empty lastName; for
                // example, "Ana Lopez" becomes "Ana L.".
                studentNameView.setText(detail.firstName + (detail.lastName.isEmpty() ? "" : " " + detail.lastName.charAt(0) + "."));
                timeView.setText("" + EECUtility.secondsToText(timeDetail.number));
                // The unread text and slash are cleared because a recycled row may still hold the
                // total row's values.
                unreadView.setText("");
                slashView.setVisibility(View.GONE);
                if (isAverageFlag) {
                    readView.setText("");
                    bulletView.setVisibility(View.VISIBLE);
                    // A number above 0 shows green; 0 or less shows red.
                    if (detail.number > 0) {
                        bulletView.setBackgroundResource(R.drawable.circle_green);
                    } else {
                        bulletView.setBackgroundResource(R.drawable.circle_red);
                    }
                } else {
                    // Math.round rounds half up, so 2.5 shows as "3" and 2.4 as "2".
                    readView.setText("" + Math.round(detail.number));
                    bulletView.setVisibility(View.GONE);
                }
            }
            return row;
        }
    }
}
