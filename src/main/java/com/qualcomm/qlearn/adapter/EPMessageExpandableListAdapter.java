/*
 * Shows messages in expandable groups, one group per label shown in the header's date field, with
 * an extra compose row at the end of group 0 only. setDataSets must supply groupLabels and
 * messageGroups as parallel lists of equal length before the list asks for rows, since counts and
 * lookups index both. Child rows come in two types: type 0 renders a stored message and looks up
 * its sender through the database helper, and type 1 renders an edit box whose send button hands
 * the text to the hosting EPMessageActivity.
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

import com.qualcomm.qlearn.EPMessageActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPMessage;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class EPMessageExpandableListAdapter extends BaseExpandableListAdapter {
   
    /**
     * Must be an EPMessageActivity, because the compose row's send button casts it to that type.
     */
    private Activity context;
    private EPDBHelper dbHelper;
    private List<String> groupLabels;
    private List<List<EPMessage>> messageGroups;
        
    public EPMessageExpandableListAdapter(Activity context) {
        super();
        this.context = context;
        // If opening the database throws, the stack trace is printed and the adapter is still
        // built, with dbHelper left null.
        try {
            this.dbHelper = new EPDBHelper(context, AppConstants.DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores both lists as given, without copying, and notifies the list so it re-reads counts and
     * rows.
     */
    public void setDataSets(List<String> groupLabels, List<List<EPMessage>> messageGroups) {
        this.groupLabels = groupLabels;
        this.messageGroups = messageGroups;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<EPMessage> children = this.messageGroups.get(groupPosition);
        // The compose slot sits just past group 0's last message and has no message, so it returns
        // null; with three messages, child 3 of group 0 gives null. Other groups have no such
        // slot.
        return (groupPosition == 0 && childPosition == children.size() ? null : children.get(childPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        return 2; // Message view, and message compose view
    }
    
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int result = 0;
        List<EPMessage> children = this.messageGroups.get(groupPosition);
        // Same test as getChild: the index equal to group 0's message count is the compose row,
        // type 1; every other child is a message, type 0.
        if (groupPosition == 0 && childPosition == children.size()) result = 1;
        return result;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int childType = this.getChildType(groupPosition, childPosition);
        LayoutInflater inflater = this.context.getLayoutInflater();
        
        if (childType == 0) {
            EPMessage message = (EPMessage) this.getChild(groupPosition, childPosition);
            EPPerson sender = this.dbHelper.getPersonForPK(message.senderPK);
            EPPerson receiver = this.dbHelper.getPersonForPK(message.receiverPK);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.message_child_view, null);
            }
            
            ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatar_image);
            sender.loadAvatarImageOnImageView(avatarImage);
            
            TextView senderNameLabel = (TextView) convertView.findViewById(R.id.sender_name_label);
            // Shows the first name and last initial, so "Ana" "Lopez" becomes "Ana L.". An empty
            // last name leaves the initial out.
            senderNameLabel.setText(sender.firstName + (sender.lastName.isEmpty() ? "" : " " + sender.lastName.substring(0, 1) + "."));
            
            TextView messageLabel = (TextView) convertView.findViewById(R.id.message_label);
            messageLabel.setText(message.message);
            
            TextView timeLabel = (TextView) convertView.findViewById(R.id.time_label);
            // The hh:mm a pattern gives a two-digit 12-hour time with AM or PM, so five past nine
            // in the evening shows as 09:05 PM.
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
            timeLabel.setText(formatter.format(message.created));
            
            TextView deliveredLabel = (TextView) convertView.findViewById(R.id.delivered_label);
            // Marks a message delivered only when its sender's identifier equals the value
            // Utilities.getObjFrmShared returns for personID; otherwise the label is cleared,
            // since the row may be a recycled one.
            if (sender.identifier.equals(Utilities.getObjFrmShared("personID"))) {
                deliveredLabel.setText("delivered");
            } else {
                deliveredLabel.setText("");
            }
        }
        else {
            if (convertView == null) {
                // The listener is attached only when the compose view is first inflated; it holds
                // no position, so a recycled compose view can keep it without rebinding.
                convertView = inflater.inflate(R.layout.message_compose_view, null);
                final EditText messageEditText = (EditText) convertView.findViewById(R.id.message_editText);
                Button sendButton = (Button) convertView.findViewById(R.id.send_button);
                sendButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        CharSequence message = messageEditText.getText();
                        
                        // Empty input sends nothing; the edit box itself is passed along with its
                        // text.
                        if (message.length() > 0) {
                            EPMessageActivity messageActivity = (EPMessageActivity) EPMessageExpandableListAdapter.this.context;
                            messageActivity.sendMessage(message.toString(), messageEditText);
                        }
                    }
                    
                });    
            }
        }

        return convertView;
    }
   
    @Override
    public int getChildrenCount(int groupPosition) {
        int result = this.messageGroups.get(groupPosition).size();
        // A group 0 with two messages reports three children.
        if (groupPosition == 0) result++;  // Add an extra slot for the compose button
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupLabels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupLabels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupLabel = (String) this.getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = this.context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.message_group_item, null);
        }
        
        TextView dateLabel = (TextView) convertView.findViewById(R.id.date_label);
        dateLabel.setText(groupLabel);
        
        List<EPMessage> messages = this.messageGroups.get(groupPosition);
        
        TextView numMessagesLabel = (TextView) convertView.findViewById(R.id.num_messages_label);
        
        View messageToggle = convertView.findViewById(R.id.message_dropdown_toggle);
        // Visibility is reset first because a recycled header may have been hidden for an empty
        // group.
        messageToggle.setVisibility(View.VISIBLE);
        // An empty group hides the toggle; one message reads 1 MESSAGE and four read 4 MESSAGES.
        if (messages.size() == 0) {
            messageToggle.setVisibility(View.INVISIBLE);
        }
        else if (messages.size() == 1) {
            numMessagesLabel.setText(messages.size() + " MESSAGE");
        }
        else {
            numMessagesLabel.setText(messages.size() + " MESSAGES");
        }
        
        // The arrow drawable follows the expanded state on every bind, up when open and down when
        // closed.
        if (isExpanded) {
            messageToggle.setBackgroundResource(R.drawable.toggle_message_up);
        }
        else {
            messageToggle.setBackgroundResource(R.drawable.toggle_message_down);
        }
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {           
        // No row is selectable; the compose row reacts only through its send button.
        return false;
    }
    
}
