/*
 * Backs an expandable list of classmates, study groups, instructors and student support, where
 * each child row shows one item chosen by section and position. getChild, getChildrenCount and
 * getChildView all index the same four lists, and updateListView swaps those lists in and notifies
 * the list. Person rows show an avatar, a name, an online indicator for classmates and a role
 * label for instructors and support; study-group rows show only a title. The classmates header
 * carries a see-all button that opens the full classmate list when the section is capped.
 */
package com.qualcomm.qlearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.EPAllClassmatesActivity;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;

import java.util.List;

/*
 * Adapter to show Classmates, Study Groups, Instructors and Student Support separately
 */
public class GroupsListAdapter extends BaseExpandableListAdapter {
	///////////////////////////
	//                       //
	// CONSTANTS INITIALIZER //
	//                       //
	///////////////////////////
	private static int VIEW_CLASSMATES_THRESHOLD = 20;
	
	/////////////////////////////
	//                         //
	// ATTRIBUTES & PROPERTIES //
	//                         //
	/////////////////////////////
	Activity context;
	/**
	 * When true, only the classmates section exists and it is uncapped; when false, all four
	 * sections show and classmates are limited to VIEW_CLASSMATES_THRESHOLD.
	 */
	boolean shouldShowAllClassmatesOnly;

	List<EPPerson> classmates;
	List<EPStudyGroup> studyGroups;
	List<EPPerson> instructors;
	List<EPPerson> supports;
	
	//////////////////////////////////////
	//                                  //
	// CONSTRUCTORS & INIT MTHDS 		//
	//                                  //
	//////////////////////////////////////	
	public GroupsListAdapter(Activity context, boolean shouldShowAllClassmatesOnly, List<EPPerson> classmates,
			List<EPStudyGroup> studyGroups, List<EPPerson> instructors, List<EPPerson> supports) {
		super();
		this.context = context;
		this.shouldShowAllClassmatesOnly = shouldShowAllClassmatesOnly;
		this.classmates = classmates;
		this.studyGroups = studyGroups;
		this.instructors = instructors;
		this.supports = supports;
	}

	public void updateListView(boolean shouldShowAllClassmatesOnly, List<EPPerson> classmates,
			List<EPStudyGroup> studyGroups, List<EPPerson> instructors, List<EPPerson> supports)
	{
		this.shouldShowAllClassmatesOnly = shouldShowAllClassmatesOnly;

		this.classmates = classmates;
		this.studyGroups = studyGroups;
		this.instructors = instructors;
		this.supports = supports;

		this.notifyDataSetChanged();
	}
	
	//////////////////////////////////////////
	//                                      //
	// BASEEXPANDLEADAPTER LIFECYCLE METHDS //
	//                                      //
	//////////////////////////////////////////
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the list item for the section. childPosition must be below that section's
		// getChildrenCount. Sections past 3 return null.
		if(groupPosition == 0)
			return classmates.get(childPosition);
		else if(groupPosition == 1)
			return studyGroups.get(childPosition);
		else if(groupPosition == 2)
			return instructors.get(childPosition);
		else if(groupPosition == 3)
			return supports.get(childPosition);
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and change when the lists change, which is consistent with
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.groups_tablecell_layout, parent, false);
		}
		// Both containers live in the same row layout. Their visibility is switched per section
		// because a recycled row may come from another section.
		View personView = convertView.findViewById(R.id.person_view);
		View studyGroupView = convertView.findViewById(R.id.studygroup_view);
		
		EPPerson person = null;
		boolean displayOnlineIndicator = false;
		String roleLabel = null;
		if(groupPosition == 0 ){
			person = classmates.get(childPosition);
			displayOnlineIndicator = true;
		}
		else if(groupPosition == 1)
		{
			EPStudyGroup studyGroup = studyGroups.get(childPosition);
			personView.setVisibility(View.INVISIBLE);
			studyGroupView.setVisibility(View.VISIBLE);
			TextView studyGroupLabel =  (TextView) convertView.findViewById(R.id.studygroup_label);
			// Study-group rows show only the assignment title and return before any person field
			// is touched.
			studyGroupLabel.setText(studyGroup.assignmentTitle);
			return convertView;
		}
		else if(groupPosition == 2)
		{
			person = instructors.get(childPosition);
			// Only instructors and support carry a role label. Classmates leave it null, so the
			// role view is removed further down.
			roleLabel = person.role;
		}
		else if(groupPosition == 3)
		{
			person = supports.get(childPosition);
			roleLabel = person.role;
		}
		
		personView.setVisibility(View.VISIBLE);
		studyGroupView.setVisibility(View.INVISIBLE);
		
		ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatar);
		// A null avatar URL clears the image, so a recycled row does not keep the previous
		// person's picture.
		if(person.avatarURL != null)
		{
			person.loadAvatarImageOnImageView(avatarImage);
		}
		else
			avatarImage.setImageDrawable(null);
		TextView userName =  (TextView) convertView.findViewById(R.id.name_label);
		String name = person.firstName+" "+ person.lastName;
		userName.setText(name);
		
		
		ImageView onlineIndicator = (ImageView) convertView.findViewById(R.id.online_indicator);
		// Only classmates get an online indicator, checked at bind time. Other rows use GONE,
		// which removes the indicator from the layout instead of leaving a gap.
		if(displayOnlineIndicator)
		{
			boolean online = Utilities.isPersonWithIDOnline(person.identifier);
			Drawable d;
			if (online == true)
				d = EPApplication.getAppContext().getResources().getDrawable(R.drawable.online_453);
			else
				d = EPApplication.getAppContext().getResources().getDrawable(R.drawable.offline_453);
			onlineIndicator.setImageDrawable(d);
			onlineIndicator.setVisibility(View.VISIBLE);
		}
		else
			onlineIndicator.setVisibility(View.GONE);
		
		TextView roleName =  (TextView) convertView.findViewById(R.id.role_label);
		if(roleLabel == null)
		{
			roleName.setVisibility(View.GONE);
		}else{
			roleName.setVisibility(View.VISIBLE);
			roleName.setText(roleLabel);
		}
		
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		switch (groupPosition) {
		case 0: {
			// In capped mode the section holds at most 20 rows; for example, 35 classmates give 20
			// rows, and the header's see-all button opens the rest.
			return shouldShowAllClassmatesOnly 
					? classmates.size()
					: classmates.size() > VIEW_CLASSMATES_THRESHOLD ? VIEW_CLASSMATES_THRESHOLD : classmates.size()  ;
		}
		case 1: {
			return studyGroups.size();
		}
		case 2: {
			return instructors.size();
		}
		case 3: {
			return supports.size();
		}
		}
		// Positions past 3 fall back to the classmates count.
		return classmates.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Gives the same header labels that getGroupView draws, and an empty string for other
		// positions.
		switch (groupPosition) {
		case 0:
			return "CLASSMATES";
		case 1:
			return "STUDY GROUPS";
		case 2:
			return "INSTRUCTORS";
		case 3:
			return "STUDENT SUPPORT";
		default:
			break;
		}
		return "";
	}

	@Override
	public int getGroupCount() {
		return shouldShowAllClassmatesOnly ? 1 : 4;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.groups_group_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.header_textView);

		switch (groupPosition) {
		case 0:
			textView.setText("CLASSMATES");
			break;
		case 1:
			textView.setText("STUDY GROUPS");
			break;
		case 2:
			textView.setText("INSTRUCTORS");
			break;
		case 3:
			textView.setText("STUDENT SUPPORT");
			break;
		default:
			textView.setText("");
			break;
		}
		Button seeAllButton = (Button)convertView.findViewById(R.id.see_all_button);
		// See-all shows only on the classmates header, outside all-classmates mode, when there are
		// more than 20 classmates. The listener is set on every bind because header views are
		// recycled.
		if(groupPosition == 0 && !shouldShowAllClassmatesOnly && classmates.size() > VIEW_CLASSMATES_THRESHOLD) {
			seeAllButton.setVisibility(View.VISIBLE);
			seeAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(context, EPAllClassmatesActivity.class);
					context.startActivity(intent);
				}
			});
		}
		else {
			seeAllButton.setVisibility(View.INVISIBLE);
		}
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows report themselves selectable, so the list's own child-click handling applies to
		// them.
		return true;
	}
}
