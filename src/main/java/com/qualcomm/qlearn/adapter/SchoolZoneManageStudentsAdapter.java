/*
 * Binds a list of students with their school-zone status and tracks which rows the user has
 * picked. getViewHolder looks up a row's views once, and getView fills them from a
 * PersonSchoolZoneStatus with the full name, avatar, mode text, background and selected icon.
 * Selection is kept as list positions: togglePositionSelected flips one and reports it through the
 * OnSelectedChangedListener, and getSelectedStudents maps the positions back to items.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.service.PersonSchoolZoneStatus;

import java.util.ArrayList;
import java.util.List;

public class SchoolZoneManageStudentsAdapter extends BaseArrayAdapter<PersonSchoolZoneStatus, SchoolZoneManageStudentsAdapter.ViewHolder> {
    // this list holds the positions of all students who have been selected by the user
    private ArrayList<Integer> selectedStudentPositions = new ArrayList<Integer>();
    /**
     * Null until set, and while it is null redrawCell does nothing.
     */
    private OnSelectedChangedListener selectedChangedListener = null;
    /**
     * Resolved once from resources in the constructor, so getView does not look them up for every
     * row.
     */
    private int lightGray;
    private String schoolModeText;
    private String personalModeText;

    public SchoolZoneManageStudentsAdapter(Context context) {
        super(context, R.layout.list_sz_manage_students_row);
        lightGray = context.getResources().getColor(R.color.lighter_grey);
        schoolModeText = context.getResources().getString(R.string.schoolzone_mode_active);
        personalModeText = context.getResources().getString(R.string.schoolzone_mode_inactive);
    }

    public static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView mode;
        LinearLayout wrapper;
        View selectedIcon;
    }

    @Override
    public View getView(View row, ViewHolder ref, PersonSchoolZoneStatus data, int position) {
        ref.name.setText(data.getPerson().firstName + " " + data.getPerson().lastName);
        data.getPerson().loadAvatarImageOnImageView(ref.photo);

        // Students in school mode get a gray background; the others get a transparent one,
        // so that the color of a recycled row does not carry over.
        if (data.isActivated()) {
            ref.mode.setText(schoolModeText);
            ref.wrapper.setBackgroundColor(lightGray);
        } else {
            ref.mode.setText(personalModeText);
            ref.wrapper.setBackgroundColor(Color.TRANSPARENT);
        }

        // A position shows as selected only while it is in the list; otherwise a recycled row's
        // icon is hidden again.
        if (selectedStudentPositions.contains(position)) {
            ref.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            ref.selectedIcon.setVisibility(View.GONE);
        }

        return row;
    }

    @Override
    public ViewHolder getViewHolder(View row) {
        ViewHolder ref = new ViewHolder();
        ref.photo = (ImageView) row.findViewById(R.id.photo);
        ref.name = (TextView) row.findViewById(R.id.name);
        ref.mode = (TextView) row.findViewById(R.id.mode);
        ref.wrapper = (LinearLayout) row.findViewById(R.id.wrapper);
        ref.selectedIcon = row.findViewById(R.id.selectedIcon);
        return ref;
    }

    /**
     * The stored positions point into the old list, so they are dropped before the new data is
     * applied.
     */
    @Override
    public void setData(List<PersonSchoolZoneStatus> data) {
        // clear everything that was here before
        selectedStudentPositions.clear();
        super.setData(data);
    }

    /**
     * Takes an Integer so that remove(Object) drops the value rather than the element at that
     * index. For example, with [5, 2], toggling 2 leaves [5], whereas remove(int) would fail on
     * index 2 of a two-item list.
     */
    public void togglePositionSelected(Integer position) {
        // if the position is in the list of selected students then drop it
        // otherwise, add it
        if (selectedStudentPositions.contains(position)) {
            selectedStudentPositions.remove(position);
        } else {
            selectedStudentPositions.add(position);
        }

        redrawCell(position);
    }

    public List<PersonSchoolZoneStatus> getSelectedStudents() {
        // return a list of the PersonSchoolZoneStatus objects that have been selected
        ArrayList<PersonSchoolZoneStatus> selectedStudents = new ArrayList<PersonSchoolZoneStatus>();

        // Items come back in the order they were selected, read by position from the current data.
        for (Integer position : selectedStudentPositions) {
            selectedStudents.add(getItem(position));
        }

        return selectedStudents;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        selectedChangedListener = listener;
    }

    /**
     * Only forwards the position to the listener; nothing is redrawn by the adapter here.
     */
    public void redrawCell(int position) {
        if (selectedChangedListener != null) {
            selectedChangedListener.selectedChanged(position);
        }
    }

    public static interface OnSelectedChangedListener {
        public void selectedChanged(int position);
    }

}
