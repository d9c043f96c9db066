/*
 * Shows one row per submission with its type, its submission time and its status; recycled rows
 * are reused, and each bind rewrites all three labels.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.objectmodel.EPSubmission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WriteSubmissionsListAdapter extends BaseAdapter {

	Context _context;
	ArrayList<EPSubmission> _submissions;
	
	public WriteSubmissionsListAdapter(Context context, ArrayList<EPSubmission> submissions) {
		_context = context;
		_submissions = submissions;
	}
	
	@Override
	public int getCount() {
		
		// A null list counts as empty.
		return _submissions == null? 0: _submissions.size();
	}

	@Override
	public Object getItem(int position) { return null;	}

	@Override
	public long getItemId(int position) {  return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent with attach set to false gives the row the parent's
			// layout parameters without adding it; the list adds the row itself.
			convertView = inflater.inflate(R.layout.write_submissions_list_item_layout, parent,false);
		}
		
		final EPSubmission submission = _submissions.get(position);
		
		TextView sourceType = (TextView)convertView.findViewById(R.id.source_type);
		String sourceTypeString = "";
		// Text submissions read "TYPE: Text"; file submissions read "TYPE: PDF" for
		// application/pdf or application/octet-stream and "TYPE: File" otherwise; any other type
		// leaves the label empty, which also clears a recycled row.
		if (submission.submissiontype.equalsIgnoreCase("text")) {
			sourceTypeString = "TYPE: Text";
		} else if (submission.submissiontype.equalsIgnoreCase("file")) {
			if (submission.content_type.equalsIgnoreCase("application/octet-stream") ||
					submission.content_type.equalsIgnoreCase("application/pdf"))
				sourceTypeString  = "TYPE: PDF";
			else
				sourceTypeString = "TYPE: File";
		}
		sourceType.setText(sourceTypeString);
		TextView submittedDate = (TextView)convertView.findViewById(R.id.submitted_date);
		// Formats in the device's default zone as a two-digit month/day/year followed by a 12-hour
		// clock time with an AM/PM marker.
		SimpleDateFormat convertzone = new SimpleDateFormat("MM/dd/yy, hh:mm aa");
		String submittedDateString = convertzone.format(submission.submittedDate);
		submittedDate.setText(submittedDateString);

		TextView submittedName = (TextView)convertView.findViewById(R.id.submitted_name);
		String submittedNameString = "STATUS: " + submission.status;
		submittedName.setText(submittedNameString);

		
		return convertView;
	}

}
