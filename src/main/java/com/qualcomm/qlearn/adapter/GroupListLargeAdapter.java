/*
 * Backs an expandable list whose sections are classmates, study groups, instructors and student
 * support, and draws each child row as a strip of several cells instead of one item per row. The
 * constructor and updateListView both store the lists, measure the screen to fix how many person
 * and study-group cells fit across, and fetch the current tenant. getChildrenCount turns list
 * sizes into row counts using those per-row figures, and getChildView maps a row index back to a
 * slice of the matching list. Rows reuse their cell views and turn cells past the list end into
 * invisible placeholders. Taps on a cell or on the header's see-all button start other activities.
 */
package com.qualcomm.qlearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.EPAllClassmatesActivity;
import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.EPGroupsActivity;
import com.qualcomm.qlearn.EPStudyGroupActivity;
import com.qualcomm.qlearn.EPUserProfileActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;
import com.qualcomm.qlearn.objectmodel.EPTenant;

import java.util.List;

/*
 * Adapter to show Classmates, Study Groups, Instructors and Student Support separately,
 * laid out as rows of cells sized to the screen width
 */
public class GroupListLargeAdapter extends BaseExpandableListAdapter{
	//////////////////////////////
	//                          //
	// CONSTANTS AND ATTRIBUTES //
	//                          //
	//////////////////////////////
	Activity context;
	/**
	 * When true, only section 0 exists and it lists every classmate. When false, all four sections
	 * show and classmates are capped at VIEW_CLASSMATES_THRESHOLD.
	 */
	boolean shouldShowAllClassmatesOnly;

	List<EPPerson> classmates;
	List<EPStudyGroup> studyGroups;
	List<EPPerson> instructors;
	List<EPPerson> supports;
	String title;
	EPTenant currentTenant;

	/**
	 * Set by determineNumberOfCellsPerRow. getChildrenCount divides by these values, so each must
	 * be at least one.
	 */
	private int personCellsPerRow;
	private int studyGroupCellsPerRow;
	/**
	 * Limits the classmates shown in section 0 outside all-classmates mode; having more classmates
	 * than this makes the header's see-all button appear.
	 */
	private static int VIEW_CLASSMATES_THRESHOLD = 20;

	public GroupListLargeAdapter(Activity context, boolean shouldShowAllClassmatesOnly, List<EPPerson> classmates,
			List<EPStudyGroup> studyGroups, List<EPPerson> instructors, List<EPPerson> supports, String aTitle) {
		super();
		this.context = context;
		this.shouldShowAllClassmatesOnly = shouldShowAllClassmatesOnly;
		this.classmates = classmates;
		this.studyGroups = studyGroups;
		this.instructors = instructors;
		this.supports = supports;
		this.title = aTitle;
		this.determineNumberOfCellsPerRow();
		// Kept for the person-cell click handler, which passes it to labelForProfile when building
		// the profile screen title.
		this.currentTenant = new PermissionsHelper().getEPTenant();
	}
	
	public void updateListView(boolean shouldShowAllClassmatesOnly, List<EPPerson> classmates,
			List<EPStudyGroup> studyGroups, List<EPPerson> instructors, List<EPPerson> supports, String aTitle)
	{
		this.shouldShowAllClassmatesOnly = shouldShowAllClassmatesOnly;

		this.classmates = classmates;
		this.studyGroups = studyGroups;
		this.instructors = instructors;
		this.supports = supports;
		this.title = aTitle;
		// Cells per row are only recomputed here and in the constructor, so a change in screen
		// width takes effect on the next update.
		this.determineNumberOfCellsPerRow();
		this.currentTenant = new PermissionsHelper().getEPTenant();
		
		// Makes the list query group and child counts again and redraw with the new lists and
		// mode.
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No backing objects or ids are exposed; getChildView reads the lists directly and each
		// cell handles its own clicks.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int section, int rowIndex, boolean isLastChild, View convertView,
			ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row may come from a different section. Both containers stay in it and only
		// their visibility is switched below, so cells already inflated are reused.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.groups_tablecell_layout, parent, false);
		}
		LinearLayout personView = (LinearLayout) convertView.findViewById(R.id.person_view);
		LinearLayout studyGroupView = (LinearLayout) convertView.findViewById(R.id.studygroup_view);
		boolean displayOnlineIndicator = false;

		List<EPPerson> personList = null;
		// Section 0 is the only one with online indicators. Outside all-classmates mode it uses
		// only the first 20 classmates; for example, 25 classmates give a sub-list of indexes 0 to
		// 19, which matches the cap in getChildrenCount.
		if(section == 0) {
			displayOnlineIndicator = true;
			if (shouldShowAllClassmatesOnly) {
				personList = classmates;
			}
			else {
				int classmatesSize = classmates.size() > VIEW_CLASSMATES_THRESHOLD ? VIEW_CLASSMATES_THRESHOLD : classmates.size();
				personList = classmates.subList(0, classmatesSize);
			}
		}
		else if(section == 1) {
			personView.setVisibility(View.INVISIBLE);
			studyGroupView.setVisibility(View.VISIBLE);
			// Row r covers study groups r*n through r*n+n-1. With 3 groups and 2 per row, row 1
			// starts at index 2, fills cell 0 and hides cell 1.
			int startIndex = rowIndex * studyGroupCellsPerRow;
			int cellsNeeded = studyGroupCellsPerRow;
			boolean shouldHideRest = false;
			for(int i = 0;i<cellsNeeded;i++) {
				// Indexes only grow across the row, so once one passes the list end every later
				// cell in the row is hidden as well.
				if((startIndex + i) >= studyGroups.size())
				{
					shouldHideRest = true;
				}
				View studyGroupCell;
				// Cells already present in a recycled row are reused, and only missing ones are
				// inflated.
				if(i < studyGroupView.getChildCount()) {
					studyGroupCell = studyGroupView.getChildAt(i);
				}
				else {
					// Inflating with studyGroupView as root attaches the cell and returns the root
					// rather than the cell, so the new cell is fetched as the last child.
					inflater.inflate(R.layout.groups_studygroup_cell_layout, studyGroupView);
					studyGroupCell = studyGroupView.getChildAt(studyGroupView.getChildCount()-1);
				}
				if(shouldHideRest) {
					// INVISIBLE rather than GONE keeps the empty slot's space in the layout.
					studyGroupCell.setVisibility(View.INVISIBLE);
				}
				else {
					studyGroupCell.setVisibility(View.VISIBLE);
					final EPStudyGroup studyGroup = studyGroups.get(startIndex + i);
					TextView courseLabel =  (TextView) studyGroupCell.findViewById(R.id.course_label);
					courseLabel.setText(studyGroup.sectionTitle);
					List<EPPerson>  members = studyGroup.getMembers();
					
					//Avatar 1
					ImageView avatarImage = (ImageView) studyGroupCell.findViewById(R.id.avatar_image1);
					// Up to four member avatars are shown, one per slot. A group with 2 members
					// fills slots 1 and 2 and hides slots 3 and 4. Each slot's visibility is set
					// on both branches because the cell may be recycled from a larger group.
					if(members.size() > 0)
					{
						EPPerson member = members.get(0);
						avatarImage.setVisibility(View.VISIBLE);
						member.loadAvatarImageOnImageView(avatarImage);
					}
					else
					{
						avatarImage.setVisibility(View.INVISIBLE);
					}
					//Avatar 2
					avatarImage = (ImageView) studyGroupCell.findViewById(R.id.avatar_image2);
					if(members.size() > 1)
					{
						EPPerson member = members.get(1);
						avatarImage.setVisibility(View.VISIBLE);
						member.loadAvatarImageOnImageView(avatarImage);
					}
					else
					{
						avatarImage.setVisibility(View.INVISIBLE);
					}
					//Avatar 3
					avatarImage = (ImageView) studyGroupCell.findViewById(R.id.avatar_image3);
					if(members.size() > 2)
					{
						EPPerson member = members.get(2);
						avatarImage.setVisibility(View.VISIBLE);
						member.loadAvatarImageOnImageView(avatarImage);
					}
					else
					{
						avatarImage.setVisibility(View.INVISIBLE);
					}
					//Avatar 4
					avatarImage = (ImageView) studyGroupCell.findViewById(R.id.avatar_image4);
					if(members.size() > 3)
					{
						EPPerson member = members.get(3);
						avatarImage.setVisibility(View.VISIBLE);
						member.loadAvatarImageOnImageView(avatarImage);
					}
					else
					{
						avatarImage.setVisibility(View.INVISIBLE);
					}
					
					// The listener captures this cell's current study group, so a reused cell gets
					// a new listener for the group it now shows.
					studyGroupCell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent intent = new Intent(context, EPStudyGroupActivity.class);
							intent.putExtra("com.qualcomm.qlearn.STUDYGROUP", studyGroup.identifier);
							
							// The adapter's title becomes the back-button text on the opened
							// screen.
							intent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, title);
							context.startActivity(intent);
						}
					});
				}
			}
			// Study-group rows end here. The person code below runs for section 0, section 2 and
			// any later section.
			return convertView;
		}
		else if(section == 2) {
			displayOnlineIndicator = false;
			personList = instructors;
		}
		else {
			// Any section past 2 shows the support list.
			displayOnlineIndicator = false;
			personList = supports;
		}
		
		personView.setVisibility(View.VISIBLE);
		studyGroupView.setVisibility(View.INVISIBLE);

		// Uses the same slicing as study groups. For example, with 5 instructors at 2 per row, row
		// 2 starts at index 4, shows one person and hides the second cell.
		int startIndex = rowIndex * personCellsPerRow;
		int personsNeeded = personCellsPerRow;
		boolean shouldHideRest = false;
		for(int i = 0;i<personsNeeded;i++) {
			if((startIndex + i) >= personList.size())
			{
				shouldHideRest = true;
			}
			View avatarCell;
			if(i < personView.getChildCount()) {
				avatarCell = personView.getChildAt(i);
			}
			else {
				// Person cells are inflated without a parent and added explicitly, so the new cell
				// is the returned view itself.
				avatarCell = inflater.inflate(R.layout.groups_avatar_layout, null);
				personView.addView(avatarCell);
			}
			if(shouldHideRest){
				avatarCell.setVisibility(View.INVISIBLE);
			}
			else {
				avatarCell.setVisibility(View.VISIBLE);
				final EPPerson person = personList.get(startIndex + i);
				ImageView avatarImage = (ImageView) avatarCell.findViewById(R.id.avatar_image);
				// A null avatar URL clears the image, so a recycled cell does not keep the
				// previous person's picture.
				if(person.avatarURL != null)
				{
					person.loadAvatarImageOnImageView(avatarImage);
				}
				else
				{
					avatarImage.setImageDrawable(null);
				}
				TextView userName =  (TextView) avatarCell.findViewById(R.id.name_label);
				userName.setText(person.firstName+" "+ person.lastName);
				ImageView onlineIndicator = (ImageView) avatarCell.findViewById(R.id.online_indicator);
				
				TextView roleName =  (TextView) avatarCell.findViewById(R.id.role_label);
				
				// The role label is hidden when it is null or equals "student" in any case, so
				// only non-student roles appear.
				if(person.role == null || person.role.equalsIgnoreCase("student"))
					roleName.setVisibility(View.INVISIBLE);
				else{
					roleName.setVisibility(View.VISIBLE);
					roleName.setText(person.role);
				}
					
			
				// The online state is checked for each person at bind time and drawn with
				// drawables loaded from the application context. Other sections hide the indicator
				// but keep its space.
				if(displayOnlineIndicator) {
					boolean online = Utilities.isPersonWithIDOnline(person.identifier);
					EPLog.v("GroupListLargeAdapter", "group page person online status: " + (online ? "YES" : "NO" ));
					Drawable d;
					if (online == true)
						d = EPApplication.getAppContext().getResources().getDrawable(R.drawable.online_453);
					else
						d = EPApplication.getAppContext().getResources().getDrawable(R.drawable.offline_453);
					onlineIndicator.setImageDrawable(d);
					onlineIndicator.setVisibility(View.VISIBLE);
				}
				else
					onlineIndicator.setVisibility(View.INVISIBLE);
				avatarCell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, EPUserProfileActivity.class);
						intent.putExtra("com.qualcomm.qlearn.PERSON", person.identifier);
						// This reads the adapter's title field. The local title declared on the
						// next line shadows it only from that point on and holds the profile label
						// built from the person and the current tenant.
						intent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, title);
						final String title = EPGroupsActivity.labelForProfile(person, currentTenant);
						intent.putExtra(AppConstants.INTENT_EXTRA_TITLE_TEXT, title);
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int section) {
		int numberOfCells = 0;
		// Each section's row count is its item count divided by the cells per row, rounded up. For
		// example, 5 people at 2 per row give 5/2 = 2, plus 1 for the remainder, so 3 rows. An
		// empty list gives 0 rows.
		if(section == 0) {
			int classmatesSize = 0;
			if(shouldShowAllClassmatesOnly) {
				classmatesSize = classmates.size();
			}
			else {
				// Applies the same 20-item cap as getChildView so that row counts and slicing
				// agree.
				classmatesSize = classmates.size() > VIEW_CLASSMATES_THRESHOLD ? VIEW_CLASSMATES_THRESHOLD : classmates.size();				
			}
			numberOfCells = classmatesSize / personCellsPerRow;
			if(classmatesSize % personCellsPerRow > 0)
			{
				numberOfCells += 1;
			}
		}
		else if(section == 1) {
			int size = studyGroups.size();
			numberOfCells = size / studyGroupCellsPerRow;
			if( size % studyGroupCellsPerRow > 0)
			{
				numberOfCells += 1;
			}
		}
		else if(section == 2) {
			int size = instructors.size();
			numberOfCells = size / personCellsPerRow;
			if(size % personCellsPerRow > 0)
			{
				numberOfCells += 1;
			}
		}
		else {
			int size = supports.size();
			numberOfCells = size / personCellsPerRow;
			if(size % personCellsPerRow > 0)
			{
				numberOfCells += 1;
			}
		}
		return numberOfCells;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// In all-classmates mode only the classmates section exists.
		return shouldShowAllClassmatesOnly ? 1 : 4;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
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
		// Rows are not selectable; taps are handled only by the listeners on individual cells.
		return false;
	}

	// Works out how many person / study group cells fit in one row of the screen
	private void determineNumberOfCellsPerRow() {

		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;

		Resources r= this.context.getResources();
		// With a 1080-pixel-wide screen at density 3, person cells are 140*3 = 420 px and
		// study-group cells are 190*3 = 570 px.
		int personCellWidth =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140 , r.getDisplayMetrics());
		int studyGrooupCellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190 , r.getDisplayMetrics());
		// Integer division drops the remainder, so the example gives 1080/420 = 2 person cells and
		// 1080/570 = 1 study-group cell. A screen narrower than one cell yields 0.
		personCellsPerRow = screenWidth / personCellWidth;
		studyGroupCellsPerRow = screenWidth / studyGrooupCellWidth;
	}
}
