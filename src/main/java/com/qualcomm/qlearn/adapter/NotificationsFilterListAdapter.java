package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.EPNotificationsDialogFragment;
import com.qualcomm.qlearn.NotificationType;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPNotificationManager;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPSettingsNotificationFilter;

import java.util.ArrayList;

/**
 * Adapter for the "more filtering" list of the notifications dialog. It shows three sections, each
 * under a title row: the category (all, unread, flagged or archived, one at a time), the courses of
 * the login user's program and the filterable notification types, the last two each led by an
 * "all" row. Check marks are read from the login user's notification filter when a row is drawn.
 * A tap changes that filter, stores it, marks the user's settings for saving and tells the dialog
 * fragment, which reloads its list.
 */
public class NotificationsFilterListAdapter extends BaseAdapter {

	private static final String TAG = NotificationsFilterListAdapter.class.getSimpleName();

	private static final int ROW_TYPE_TITLE = 0;
	private static final int ROW_TYPE_ITEM = 1;

	// What tapping an item row changes
	private static final int ITEM_CATEGORY = 0;
	private static final int ITEM_ALL_COURSES = 1;
	private static final int ITEM_COURSE = 2;
	private static final int ITEM_ALL_TYPES = 3;
	private static final int ITEM_TYPE = 4;

	private static final int CATEGORY_ALL = 0;
	private static final int CATEGORY_UNREAD = 1;
	private static final int CATEGORY_FLAGGED = 2;
	private static final int CATEGORY_ARCHIVED = 3;
	private static final String[] CATEGORY_TITLES = {"All", "Unread", "Flagged", "Archived"};

	private EPNotificationsDialogFragment fragment;
	private Context context;

	/**
	 * Reloaded by createAllFilterSections, so changes made through the dialog's filter buttons are
	 * picked up.
	 */
	private EPSettingsNotificationFilter filter;
	private ArrayList<EPSection> sections;
	private ArrayList<FilterRow> rows = new ArrayList<FilterRow>();

	public NotificationsFilterListAdapter(EPNotificationsDialogFragment fragment) {
		this.fragment = fragment;
		this.context = fragment.getActivity();
		createAllFilterSections();
	}

	/**
	 * Rebuilds every section from the login user's current filter and program, then redraws the
	 * list. With no login user there are no rows.
	 */
	public void createAllFilterSections() {
		rows.clear();
		filter = null;
		try {
			filter = EPNotificationManager.getInstance().getNotificationFilterForLoginUser();
		} catch (EPPerson.InvalidPersonException e) {
			e.printStackTrace();
		}

		if (filter != null) {
			// The same course list that the filter's areAllCoursesAllowed counts against. It is
			// null when the program has no sections.
			EPDBHelper dbHelper = EPApplication.dbHelper();
			EPPerson person = dbHelper.getPersonForIdentifier(filter.personId);
			EPProgram program = dbHelper.getProgramForPerson(person);
			sections = dbHelper.getAllSectionsForProgram(program);

			rows.add(FilterRow.title("CATEGORY"));
			for (int i = 0; i < CATEGORY_TITLES.length; i++) {
				FilterRow row = FilterRow.item(ITEM_CATEGORY, CATEGORY_TITLES[i], null);
				row.category = i;
				rows.add(row);
			}

			rows.add(FilterRow.title("COURSES"));
			rows.add(FilterRow.item(ITEM_ALL_COURSES, "All Courses", null));
			if (sections != null) {
				for (EPSection section : sections) {
					FilterRow row = FilterRow.item(ITEM_COURSE, section.name, null);
					row.section = section;
					rows.add(row);
				}
			}

			rows.add(FilterRow.title("NOTIFICATION TYPES"));
			rows.add(FilterRow.item(ITEM_ALL_TYPES, "All Types", null));
			for (NotificationType type : NotificationType.getNotificationTypesForFilter()) {
				FilterRow row = FilterRow.item(ITEM_TYPE, type.notificationFilterDisplayName, type.typeImage);
				row.type = type;
				rows.add(row);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).rowType;
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position).rowType == ROW_TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FilterRow row = rows.get(position);

		if (row.rowType == ROW_TYPE_TITLE) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.notifications_filter_section_title_row, parent, false);
			}
			TextView titleTextView = (TextView) convertView.findViewById(R.id.filter_section_title_text_view);
			titleTextView.setText(row.title);
			return convertView;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.notifications_filter_section_item_row, parent, false);
		}

		ImageView iconImageView = (ImageView) convertView.findViewById(R.id.filter_item_icon_image_view);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.filter_item_title_text_view);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.filter_item_checkbox);

		if (row.icon != null) {
			iconImageView.setImageDrawable(row.icon);
			iconImageView.setVisibility(View.VISIBLE);
		} else {
			iconImageView.setImageDrawable(null);
			iconImageView.setVisibility(View.GONE);
		}
		titleTextView.setText(row.title);
		checkBox.setChecked(isRowChecked(row));

		// Listeners are set on every bind, so a recycled view acts on the row it now shows. The
		// check box and the whole row do the same thing.
		View.OnClickListener rowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rowTapped(row);
			}
		};
		checkBox.setOnClickListener(rowClickListener);
		convertView.setOnClickListener(rowClickListener);

		return convertView;
	}

	private boolean isRowChecked(FilterRow row) {
		switch (row.itemKind) {
			case ITEM_CATEGORY:
				switch (row.category) {
					case CATEGORY_UNREAD:
						return filter.isUnreadOnly;
					case CATEGORY_FLAGGED:
						return filter.isFlaggedOnly;
					case CATEGORY_ARCHIVED:
						return filter.isArchivedOnly;
					default:
						return !filter.isUnreadOnly && !filter.isFlaggedOnly && !filter.isArchivedOnly;
				}
			case ITEM_ALL_COURSES:
				return filter.areAllCoursesAllowed();
			case ITEM_COURSE:
				return filter.isCourseAllowed(row.section);
			case ITEM_ALL_TYPES:
				return filter.areAllTypesAllowed();
			case ITEM_TYPE:
				return filter.isTypeAllowed(row.type);
			default:
				return false;
		}
	}

	/**
	 * Categories are one at a time: tapping one selects it alone, and tapping the selected one
	 * goes back to all. Courses and types toggle one by one; a list holding every entry is stored
	 * as null (no restriction). An "all" row clears the list when everything is allowed and allows
	 * everything otherwise.
	 */
	private void rowTapped(FilterRow row) {
		switch (row.itemKind) {
			case ITEM_CATEGORY: {
				boolean wasChecked = isRowChecked(row);
				filter.isUnreadOnly = false;
				filter.isFlaggedOnly = false;
				filter.isArchivedOnly = false;
				if (!wasChecked) {
					if (row.category == CATEGORY_UNREAD)
						filter.isUnreadOnly = true;
					else if (row.category == CATEGORY_FLAGGED)
						filter.isFlaggedOnly = true;
					else if (row.category == CATEGORY_ARCHIVED)
						filter.isArchivedOnly = true;
				}
			}
			break;

			case ITEM_ALL_COURSES:
				filter.theseCoursesOnlyList = filter.areAllCoursesAllowed() ? new ArrayList<String>() : null;
				break;

			case ITEM_COURSE: {
				ArrayList<String> allCourseIds = new ArrayList<String>();
				if (sections != null) {
					for (EPSection section : sections) {
						allCourseIds.add(section.identifier.toString());
					}
				}
				filter.theseCoursesOnlyList = toggledList(filter.theseCoursesOnlyList, allCourseIds,
						row.section.identifier.toString());
			}
			break;

			case ITEM_ALL_TYPES:
				filter.theseTypesOnlyList = filter.areAllTypesAllowed() ? new ArrayList<String>() : null;
				break;

			case ITEM_TYPE: {
				ArrayList<String> allTypeKeys = new ArrayList<String>();
				for (NotificationType type : NotificationType.getNotificationTypesForFilter()) {
					allTypeKeys.add(type.jsonKey);
				}
				filter.theseTypesOnlyList = toggledList(filter.theseTypesOnlyList, allTypeKeys, row.type.jsonKey);
			}
			break;
		}

		filter.updateSettingsNotificationFilterInDB();
		EPProfileManager.markLoginUserSettingsForSaving();
		notifyDataSetChanged();
		fragment.filterSettingsChangedFromDialog();
	}

	/**
	 * A null list stands for every key, so it is expanded before the key is toggled. The result
	 * is null again when it ends up holding every key.
	 */
	private static ArrayList<String> toggledList(ArrayList<String> list, ArrayList<String> allKeys, String key) {
		ArrayList<String> result = (list == null) ? new ArrayList<String>(allKeys) : new ArrayList<String>(list);
		if (result.contains(key)) {
			result.remove(key);
		} else {
			result.add(key);
		}
		return result.containsAll(allKeys) ? null : result;
	}

	private static class FilterRow {
		int rowType;
		int itemKind;
		String title;
		Drawable icon;
		int category;
		EPSection section;
		NotificationType type;

		static FilterRow title(String title) {
			FilterRow row = new FilterRow();
			row.rowType = ROW_TYPE_TITLE;
			row.itemKind = -1;
			row.title = title;
			return row;
		}

		static FilterRow item(int itemKind, String title, Drawable icon) {
			FilterRow row = new FilterRow();
			row.rowType = ROW_TYPE_ITEM;
			row.itemKind = itemKind;
			row.title = title;
			row.icon = icon;
			return row;
		}
	}
}
