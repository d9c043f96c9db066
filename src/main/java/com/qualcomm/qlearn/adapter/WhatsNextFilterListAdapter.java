/*
 * Builds a three-group expandable filter menu: group 0 lists assignment types under an "ALL
 * ACTIVITIES" row, group 1 lists incomplete sections under an "ALL COURSES" row, and group 2
 * offers a normal or compact layout. The adapter never changes selection itself. It reads the
 * caller's type set, section-ID set and compact flag to tick each checkbox. Every tap on a row or
 * its checkbox goes to the hosting EPWhatsNextActivity with the tick as drawn plus the group and
 * child position. New state comes back through updateListView, which redraws the list, and headers
 * force their groups open each time they are drawn.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.EPWhatsNextActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.util.HashSet;
import java.util.List;

public class WhatsNextFilterListAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG = WhatsNextFilterListAdapter.class.getSimpleName();
	
	/**
	 * Must be an EPWhatsNextActivity, because both click listeners cast it to that type; it also
	 * supplies the inflater and drawables.
	 */
	private Context context;
	/**
	 * One title per group; getChildrenCount and getChildView give fixed meanings to indexes 0, 1
	 * and 2, so the order of this list must match.
	 */
	List<String> _headerTitles;
	
	/**
	 * Assignment type names; child row n of group 0 shows entry n-1, and the same text selects the
	 * row icon.
	 */
	List<String> _allFilterAssignmentTypes;
	List<EPSection> _allIncompletedSections;
	/**
	 * The caller's sets are kept by reference; the "ALL" rows compare only their sizes with the
	 * full lists.
	 */
	HashSet<String> _selectedAssignmentTypes;
	/**
	 * Holds section identifiers as strings, matched against identifier.toString() of each section.
	 */
	HashSet<String> _selectedSectionsIDs;
	/**
	 * True ticks the "Compact View" row, false ticks "Normal View".
	 */
	boolean _compactView;
	
	public WhatsNextFilterListAdapter(Context context, List<String> headerTitles, List<String> allFilterAssignmentTypes, List<EPSection> allIncompletedSections, HashSet<String> selectedAssignmentTypes, HashSet<String> selectedSectionsIDs, boolean compactView) {
		
		this.context = context;
		_headerTitles = headerTitles;
		_allFilterAssignmentTypes = allFilterAssignmentTypes;
		_allIncompletedSections = allIncompletedSections;
		_selectedAssignmentTypes = selectedAssignmentTypes;
		_selectedSectionsIDs = selectedSectionsIDs;
		_compactView = compactView;
	}
	
	/**
	 * Replaces the selection state but keeps the header titles and type list; notifyDataSetChanged
	 * makes the list rebind visible rows so the checkboxes reflect the new sets.
	 */
	public void updateListView(List<EPSection> allIncompletedSections, HashSet<String> selectedAssignmentTypes, HashSet<String> selectedSectionsIDs, boolean compactView) {
		
		_allIncompletedSections = allIncompletedSections;
		_selectedAssignmentTypes = selectedAssignmentTypes;
		_selectedSectionsIDs = selectedSectionsIDs;
		_compactView = compactView;
		
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null title list yields no groups rather than an exception.
		return _headerTitles == null ? 0 : _headerTitles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		int noOfRows = 0;
		
		// Example: 5 assignment types give 6 rows, and row 0 is the reset row; any group index
		// above 2 has no rows.
		if(groupPosition == 0) { noOfRows = _allFilterAssignmentTypes.size()+1; }				// +1: for reset option
		else if(groupPosition == 1) { noOfRows = _allIncompletedSections.size()+1; }			// +1: for reset option
		else if(groupPosition == 2) { noOfRows = 2; }											// normal and compact view
		else { noOfRows = 0; }
		
		return noOfRows;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Rows are built straight from the fields, so no group or child object is handed out.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are plain positions and can shift after updateListView, so they are not reported as
		// stable.
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; taps are caught by the click listeners set in getChildView.
		return false;
	}
	
	/* Cell of each Section depends on Group(Bin) Type */
	@Override
	public int getGroupTypeCount() {
		return 1;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return 0;
	}

	/* Each row depends either on Assignment type Group or Section Group */
	@Override
	public int getChildTypeCount() {
		// Two types let the list hand back a recycled view only to a row that uses the same
		// layout, so the inflate step can be skipped safely.
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Type 0 uses the text-only layout and covers every row of group 1, including "ALL
		// COURSES"; type 1 rows carry an item_icon view.
		return ( (groupPosition == 0 && childPosition == 0) || groupPosition == 1 ) ? 0 : 1;	// rows without icon: "ALL ACTIVITIES" and the Course group
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Expanding the group every time its header is drawn keeps all groups open, so the user
		// cannot collapse them.
		ExpandableListView eLV = (ExpandableListView) parent;
	    eLV.expandGroup(groupPosition);
		
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.whatsnext_filter_item_header, null);
		}
		
		TextView text = (TextView) convertView.findViewById(R.id.lbl_name);
		
		String binTitle = _headerTitles.get(groupPosition);
		
		text.setText(binTitle);
		
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
	
		int childType = getChildType(groupPosition, childPosition);
		
		// A recycled view always matches childType, so only a null view needs inflating.
		if (convertView == null) {
			
			LayoutInflater inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			/* Inflate layout of Item(text) depending on Group Type */
			if (childType == 0) {
				convertView = inflator.inflate(R.layout.whatsnext_filter_item, null);
				
			} else {
				convertView = inflator.inflate(R.layout.whatsnext_filter_item_withimage, null);
			}
		}
	
		boolean isSelected = false;
		String titleString;
		
		if (groupPosition == 0) {	// Assignment activity Type:
			
			if (childPosition == 0) {
				
				titleString = "ALL ACTIVITIES";
				// Example: with 4 types and 4 selected, the row is ticked; with 3 selected it is
				// not.
				if (_selectedAssignmentTypes.size() == _allFilterAssignmentTypes.size()) {
					isSelected = true;
				}
			} else {
				
				// Offset by one for the reset row: child 3 shows type index 2.
				titleString = _allFilterAssignmentTypes.get(childPosition-1);
				if (_selectedAssignmentTypes.contains(titleString)) {
					isSelected = true;
				}
			}

		} else if (groupPosition == 1) {	// Course: 
			
			if (childPosition == 0) {
				
				titleString = "ALL COURSES";
				if (_selectedSectionsIDs.size() == _allIncompletedSections.size()) {
					isSelected = true;
				}
			} else {
				
				// Same one-row offset as group 0; the title is the section name, but selection is
				// matched by identifier.
				EPSection section = _allIncompletedSections.get(childPosition-1);
				titleString = section.name;
				
				if (_selectedSectionsIDs.contains(section.identifier.toString())) {		// Determine if Section is selected by comparing its identifier
					isSelected = true;
				}
			}
			
		} else {	// Default: View Layout: 
		
			// Only group 2 reaches here in practice, because higher groups report no rows.
			if (childPosition == 0) {
				
				titleString = "Normal View";
				if ( !_compactView ) {
					isSelected = true;
				}
			} else {
				
				titleString = "Compact View";
				if ( _compactView ) {
					isSelected = true;
				}
			}
		}
	
		TextView titleTV = (TextView) convertView.findViewById(R.id.tv_item_name);
		titleTV.setText(titleString);
		
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
		checkBox.setChecked(isSelected);
		
		// These finals are captured by the listeners below; the listeners are replaced on every
		// bind, so a recycled view reports its current row.
		final int finalGroupPosition = groupPosition;
		final int finalChildPosition = childPosition;
		final boolean finalIsSelected = isSelected;
		
		// The checkbox and the row send the same call, passing the tick state before the tap
		// rather than the toggled value.
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((EPWhatsNextActivity) context).filterMenuClickEventHandler(finalIsSelected, finalGroupPosition, finalChildPosition);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					((EPWhatsNextActivity) context).filterMenuClickEventHandler(finalIsSelected, finalGroupPosition, finalChildPosition);
				}
			});
		
		// Only type-1 layouts have an icon view, which rules out group 1 and the "ALL ACTIVITIES"
		// row.
		if (childType == 1) {
			
			ImageView itemIconIV = (ImageView) convertView.findViewById(R.id.item_icon);
			
			if (groupPosition == 0) {
				setAssignmentIconForImageWithType(titleString, itemIconIV);
				
			} else if (groupPosition == 2) {
				setViewOptionsIconWithType(titleString, itemIconIV);
				
			}
		}
		
		return convertView;
	}
	
	/**
	 * Matches the type name case-insensitively, so "quiz" and "QUIZ" both get the quiz icon; any
	 * unlisted type falls back to the read icon.
	 */
	private void setAssignmentIconForImageWithType(String type, ImageView iconImageView) {
		
		if (type.equalsIgnoreCase("READ")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignment_icon_read));
		} else if (type.equalsIgnoreCase("WATCH")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignment_icon_watch));
		} else if (type.equalsIgnoreCase("VISIT")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignment_icon_visit));
		} else if (type.equalsIgnoreCase("DISCUSS")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignment_icon_discuss));
		} else if (type.equalsIgnoreCase("CREATE")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignment_icon_write));
		} else if (type.equalsIgnoreCase("QUIZ")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignment_icon_quiz));
		} else if (type.equalsIgnoreCase("GROUP")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignment_icon_group));
		} else if (type.equalsIgnoreCase("LISTEN")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignment_icon_listen));
		} else if (type.equalsIgnoreCase("BLOG")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignments_icon_blog));
		} else {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.assignment_icon_read));
		} 
	}
	
	/**
	 * Expects exactly the two labels set in getChildView; any other text leaves the background
	 * untouched.
	 */
	private void setViewOptionsIconWithType(String type, ImageView iconImageView) {
		
		if (type.equalsIgnoreCase("Normal View")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.layout_normal2x));
		} else if (type.equalsIgnoreCase("Compact View")) {
			
			iconImageView.setBackground(context.getResources().getDrawable(R.drawable.layout_compact2x));
		}
	}
}
