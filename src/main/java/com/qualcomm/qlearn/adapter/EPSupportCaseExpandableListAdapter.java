/*
 * Shows support cases as expandable groups behind a fixed first group for opening a new case.
 * Group 0 has one child, a form whose send button calls createCase on the hosting
 * EPSupportCaseActivity; group n from 1 up shows supportCases at index n - 1, that case's comments
 * from commentsByCase under its identifier, and a last reply row that calls replyCase. setDataSets
 * must run before the list asks for rows, and commentsByCase needs a list for each case
 * identifier, because counts and types call size() on it. Child types are 0 for the new-case form,
 * 1 for the reply row and 2 for a comment.
 */
package com.qualcomm.qlearn.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.EPSupportCaseActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPImageCache;
import com.qualcomm.qlearn.objectmodel.EPSupportCase;
import com.qualcomm.qlearn.objectmodel.EPSupportCaseComment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class EPSupportCaseExpandableListAdapter extends BaseExpandableListAdapter {
   
    /**
     * Must be an EPSupportCaseActivity, because both send buttons cast it to that type.
     */
    private Activity context;
    private EPDBHelper dbHelper;
    private List<EPSupportCase> supportCases;
    private Map<String, List<EPSupportCaseComment>> commentsByCase;
        
    public EPSupportCaseExpandableListAdapter(Activity context) {
        super();
        this.context = context;
        // If opening the database throws, the stack trace is printed and the adapter is still
        // built; no method here reads dbHelper.
        try {
            this.dbHelper = new EPDBHelper(context, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores the cases and the comment map as given and notifies the list so it re-reads groups
     * and children.
     */
    public void setDataSets(List<EPSupportCase> supportCases, Map<String, List<EPSupportCaseComment>> commentsByCase) {
        this.supportCases = supportCases;
        this.commentsByCase = commentsByCase;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object result = null;
        
        // Default group 0 is used to start a new support case
        if (groupPosition != 0) {
            // Group positions are shifted by one for the new-case group, so group 1 is the case at
            // index 0.
            EPSupportCase supportCase = this.supportCases.get(groupPosition - 1);
            List<EPSupportCaseComment> children = this.commentsByCase.get(supportCase.identifier);
            // The slot at the end is the reply row and has no comment: for a case with two
            // comments, child 1 returns the second comment and child 2 returns null.
            if (childPosition != children.size()) {
                result = children.get(childPosition);
            }
        }
        
        return result;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        return 3; // First child - New case scene, 
                  // Last child - New comment scene, 
                  // All others - Comment view
    }
    
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int result;
        
        // Default group 0 is used to start a new support case
        if (groupPosition == 0) result = 0;
        else {
            EPSupportCase supportCase = this.supportCases.get(groupPosition - 1);
            List<EPSupportCaseComment> children = this.commentsByCase.get(supportCase.identifier);
            // The index equal to the comment count is the reply row, type 1, and lower indexes are
            // comments, type 2; with two comments, child 2 is type 1 and children 0 and 1 are type
            // 2.
            result = (childPosition == children.size() ? 1 : 2);
        }
        
        return result;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int childType = this.getChildType(groupPosition, childPosition);
        LayoutInflater inflater = this.context.getLayoutInflater();
        
        if (childType == 0) {
            
            // A new support case
            if (convertView == null) {
                 // The form's listener is attached only at inflation; it names no case, so a
                 // recycled form needs no rebinding, unlike the reply row below.
                 convertView = inflater.inflate(R.layout.support_case_new_case, null);
                 final EditText subjectEditText = (EditText) convertView.findViewById(R.id.subject_editText);
                 final EditText messageEditText = (EditText) convertView.findViewById(R.id.message_editText);
                 Button sendButton = (Button) convertView.findViewById(R.id.send_button);
                 sendButton.setOnClickListener(new View.OnClickListener()
                 {
                     @Override
                     public void onClick(View v) {
                         CharSequence subject = subjectEditText.getText();
                         CharSequence message = messageEditText.getText();
                         
                         // Both subject and message must be non-empty for createCase to be called.
                         if (subject.length() > 0 && message.length() > 0) {
                             EPSupportCaseActivity supportCaseActivity = (EPSupportCaseActivity) EPSupportCaseExpandableListAdapter.this.context;
                             supportCaseActivity.createCase(subject.toString(), message.toString());
                         }
                     }
                     
                 });    
             }
        }
        else if (childType == 1) {  // A new comment
            EPSupportCase supportCase = this.supportCases.get(groupPosition - 1);
            // Held final so the click listener built below can capture this case's identifier.
            final String caseID = supportCase.identifier;
            if (convertView == null) {
                 convertView = inflater.inflate(R.layout.support_case_new_comment, null);
            }
            // Rebind on every call so a recycled view replies to the case it now shows
            final EditText messageEditText = (EditText) convertView.findViewById(R.id.message_editText);
            Button sendButton = (Button) convertView.findViewById(R.id.send_button);
            sendButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    CharSequence message = messageEditText.getText();
                    
                    // Empty text sends nothing; non-empty text goes to replyCase with the
                    // identifier captured above.
                    if (message.length() > 0) {
                        EPSupportCaseActivity supportCaseActivity = (EPSupportCaseActivity) EPSupportCaseExpandableListAdapter.this.context;
                        supportCaseActivity.replyCase(caseID, message.toString());
                    }
                }
                
            });    
        }
        else {
            EPSupportCase supportCase = this.supportCases.get(groupPosition - 1);
            List<EPSupportCaseComment> children = this.commentsByCase.get(supportCase.identifier);
            EPSupportCaseComment comment = children.get(childPosition);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.support_case_comment_view, null);
            }
            
            ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatar_image);
            // Avatars come from the image cache singleton by the comment's avatarURL rather than
            // from the database helper, so a comment needs no stored person record.
            EPImageCache imageCache = EPImageCache.getInstance();
            imageCache.loadImage(comment.avatarURL, avatarImage);
            
            TextView senderNameLabel = (TextView) convertView.findViewById(R.id.sender_name_label);
            senderNameLabel.setText(comment.authorName);
            
            TextView messageLabel = (TextView) convertView.findViewById(R.id.message_label);
            messageLabel.setText(comment.message);
            
            TextView timeLabel = (TextView) convertView.findViewById(R.id.time_label);
            // "h" gives hours 1 to 12, so half past noon shows as "12:30 PM" before the month and
            // day.
            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a, MMM dd");
            // A comment with no creation time gets an empty time label, which also clears any text
            // left from a recycled row.
            if (comment.created == null) {
                timeLabel.setText("");
            } else {
                timeLabel.setText(formatter.format(comment.created));
                
            }
            
            TextView deliveredLabel = (TextView) convertView.findViewById(R.id.delivered_label);
            // Comments are marked delivered unless the author name is exactly Student Support;
            // otherwise the label is cleared, since the view may be recycled.
            if (!comment.authorName.equals("Student Support")) {
                deliveredLabel.setText("delivered");
            } else {
                deliveredLabel.setText("");
            }
        }

        return convertView;
    }
   
    @Override
    public int getChildrenCount(int groupPosition) {
        int result;
        // A case with two comments reports three children, while group 0 reports one.
        if (groupPosition == 0) result = 1;  // 1 slot for the compose button
        else {
            EPSupportCase supportCase = this.supportCases.get(groupPosition - 1);
            List<EPSupportCaseComment> children = this.commentsByCase.get(supportCase.identifier);
            result = children.size() + 1;  // 1 extra slot for the compose button
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for group 0; getGroupView relies on that null to draw the Ask a Question
        // header.
        return groupPosition == 0 ? null : this.supportCases.get(groupPosition - 1);
    }

    @Override
    public int getGroupCount() {
        // With three cases the list shows four groups.
        return this.supportCases.size() + 1;  // 1 extra slot for the new support case group
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        EPSupportCase group = (EPSupportCase) this.getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = this.context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.support_case_group_item, null);
        }
        
        TextView subjectLabel = (TextView) convertView.findViewById(R.id.subject_label);
        TextView dateLabel = (TextView) convertView.findViewById(R.id.date_label);
        
        // A null group is the new-case header, so its date label is cleared for a view that may
        // have been recycled.
        if (group == null) {
            subjectLabel.setText("Ask a Question");
            dateLabel.setText("");
        } else {
            subjectLabel.setText(group.subject);

            // Case headers show the case's creation time in the same format as comment rows.
            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a, MMM dd");
            dateLabel.setText(formatter.format(group.created));
        }
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child IDs are plain positions, which matches returning false here.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {           
        return false;
    }
    
}
