/*
 * Lists grade comments, one grades_comment_layout row each, showing who wrote the comment as role
 * and name, when it was created, and its text. The list may be null, which yields zero rows, and
 * updateListView swaps in a new list and notifies the view to redraw.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.objectmodel.EPGradeComment;

import java.util.ArrayList;

public class GradeCommentsListAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<EPGradeComment> _gradeComments;

	public GradeCommentsListAdapter(Context context,ArrayList<EPGradeComment> gradeComments) {
		this._context = context;
		this._gradeComments = gradeComments;
	}
	public void updateListView(ArrayList<EPGradeComment> gradeComments) {
		this._gradeComments = gradeComments;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows.
		return _gradeComments == null ? 0:_gradeComments.size();
	}

	@Override
	public Object getItem(int position) {
		return _gradeComments==null? null : _gradeComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
        EPGradeComment gradeComment = (EPGradeComment)getItem(position);
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.grades_comment_layout, null);
        }
        
        // A missing or empty role shows as No Role and a missing or empty author name as nothing,
        // so the label is never built from null; a role of Teacher with no name reads Teacher:.
        String commentPersonRole = (gradeComment.personRole == null || gradeComment.personRole.length() == 0)? "No Role": gradeComment.personRole;             
        String commentPersonName =(gradeComment.canvasAuthorName == null || gradeComment.canvasAuthorName.length()==0) ? "": gradeComment.canvasAuthorName ;
        			
		String fromLabelString = commentPersonRole + ":" + commentPersonName;
		TextView lblCommentPersonName = (TextView)convertView.findViewById(R.id.lbl_person_name);
		lblCommentPersonName.setText(fromLabelString);
		
		TextView lblCommentCreateDate = (TextView) convertView.findViewById(R.id.lbl_date);
		
		// A comment without a creation date shows just When: in the date label.
		if(gradeComment.created == null) {
		   lblCommentCreateDate.setText("When:");
		}else{
		   // The pattern gives an abbreviated month name, a two-digit day and a four-digit year.
		   String createddateToString = (DateFormat.format("MMM dd, yyyy", gradeComment.created)).toString();
		   lblCommentCreateDate.setText(createddateToString);
		}
		
		TextView lblComment = (TextView) convertView.findViewById(R.id.lbl_comment);
		lblComment.setText(gradeComment.comment);
		
        return convertView;
    }

	
}
