/*
 * Builds rows for a module menu from two parallel string lists, titles and icon states, and serves
 * both the closed spinner view and its dropdown entries from one shared builder. The builder maps
 * each icon state to the visibility of a main image and a lock image, and each caller chooses
 * whether hidden images keep their space or collapse.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.R;

import java.util.ArrayList;

public class ModulesMenuAdapter extends BaseAdapter {
	Context context;
	LayoutInflater layoutInflater;
	ArrayList<String> _menuTitleList;
	ArrayList<String> _menuIconList;
	
	public ModulesMenuAdapter(Context contxt, ArrayList<String> menuTitleList, ArrayList<String> menuIconList) {
		context = contxt;
		_menuTitleList = menuTitleList;
		_menuIconList = menuIconList;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void updateListView(ArrayList<String> menuTitleList, ArrayList<String> menuIconList) {
		_menuTitleList = menuTitleList;
		_menuIconList = menuIconList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (_menuTitleList).size();
	}

	@Override
	public String getItem(int position) {
		return (_menuTitleList).get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent ) {
		// INVISIBLE keeps the space of hidden icons, so dropdown rows stay aligned with each
		// other.
		View view = this.getCommonView(position, convertView, View.INVISIBLE);
	 	return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// GONE collapses hidden icons in the selected view, which also drops the wrapper's left
		// alignment and switches the title to the white text style.
		View view = this.getCommonView(position, convertView, View.GONE);
		View wrapper = view.findViewById(R.id.wrapper);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
		lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setTextAppearance(context, R.style.StandardText_White);

		return view;
	}

	/**
	 * Inflates a new row on every call regardless of convertView; the icon list needs a non-null
	 * entry at each title position, since its value is read without a check.
	 */
	private View getCommonView(int position, View convertView, int visibility) {
		View view = layoutInflater.inflate(R.layout.module_menu_layout, null);
		TextView titleTV = (TextView) view.findViewById(R.id.title);
		String title = (_menuTitleList).get(position);
		titleTV.setText(title);
		ImageView imageIV = (ImageView) view.findViewById(R.id.image);
		ImageView imageLockIV = (ImageView) view.findViewById(R.id.image_lock);
		String iconString = (_menuIconList).get(position);
		// Matching ignores case: "lock" shows only the lock, "yes" only the image, "no" neither,
		// and any other value shows both.
		if (iconString.equalsIgnoreCase("lock")) {
			imageIV.setVisibility(visibility);
			imageLockIV.setVisibility(View.VISIBLE);
		}else if(iconString.equalsIgnoreCase("yes")){
			imageIV.setVisibility(View.VISIBLE);
			imageLockIV.setVisibility(visibility);
		}else if(iconString.equalsIgnoreCase("no")){
			imageIV.setVisibility(visibility);
			imageLockIV.setVisibility(visibility);
		}else {
			imageIV.setVisibility(View.VISIBLE);
			imageLockIV.setVisibility(View.VISIBLE);
		}
		return view;
	}

}
