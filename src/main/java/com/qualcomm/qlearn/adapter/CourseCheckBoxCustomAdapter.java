/*
 * Shows a list of named check boxes backed by the CheckBoxState entries in stateList and reports
 * each tap to one OnCheckBoxListener. getView stores each row's state in its CheckBox tag, so the
 * click handler, made once per inflated row, updates whichever state a recycled row currently
 * shows. The listener is also told whether every entry is now selected.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualcomm.qlearn.R;

import java.util.ArrayList;

public class CourseCheckBoxCustomAdapter extends BaseAdapter {

	Context context;
	/**
	 * Public and changed in place: selections are written straight onto these state objects.
	 */
	public ArrayList<CheckBoxState> stateList;
	LayoutInflater inflater;
	private OnCheckBoxListener listener = null;

    public interface OnCheckBoxListener {
        public void onChecked(CheckBoxState state, boolean allSelected);
    }

	public CourseCheckBoxCustomAdapter(Context context, ArrayList<CheckBoxState> stateList) {
		this.context = context;
		this.stateList = stateList;
	}

	@Override
	public int getCount() {
		return stateList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Listeners are attached only when a row is inflated; reused rows keep them and get fresh
		// data through the tags set below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custome_list_filter, null);
			holder = new ViewHolder();
			holder.courseName = (TextView) convertView.findViewById(R.id.courseTitle_tv);
			holder.courseCheck = (CheckBox) convertView.findViewById(R.id.course_chcek);
			convertView.setTag(holder);

			holder.courseCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					CheckBoxState state = (CheckBoxState) cb.getTag();
					state.setSelected(cb.isChecked());
					// Writes the state back at the index of the tagged object, found with equals.
					stateList.set(stateList.indexOf(cb.getTag()), state);
					boolean allSelected = false;
					// allSelected can be true only when this tap checked the box; unchecking
					// always reports false. Example: with three entries, it is true when all three
					// are selected after this tap.
					if (cb.isChecked()) {
						allSelected = true;
						for (int i=0; i<stateList.size(); i++) {
							if (!stateList.get(i).isSelected()) {
								allSelected = false;
								break;
							}
						}
					}
					// The listener must be set before the first click. The state passed is always
					// the clicked one.
					listener.onChecked(state, allSelected);
				}
			});
			
			final ViewHolder rowHolder = holder;
			// tapping the name toggles the check box
			holder.courseName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rowHolder.courseCheck.performClick();
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CheckBoxState state = stateList.get(position);
		holder.courseName.setText(state.getName());
		holder.courseCheck.setChecked(state.isSelected());
		// Binds this row's state for the click handler.
		holder.courseCheck.setTag(state);
		return convertView;
	}

    public void setOnCheckBoxListener(OnCheckBoxListener listener) {
        this.listener = listener;
    }

	private class ViewHolder {
		TextView courseName;
		CheckBox courseCheck;
	}
}
