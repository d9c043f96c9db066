/*
 * Fills a dropdown list where each row shows a text label, an optional image and a checkbox.
 * Ticking or clearing a box rewrites the shared comma-separated selection string
 * AppConstants.selectedText, with "ALL ACTIVITIES" acting as select-all and clear-all. Labels and
 * images are copied into the adapter's own lists at construction and are paired by position.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.AppConstants;

import java.util.ArrayList;

public class ListDropdownAdapter  extends BaseAdapter{
	Context ctx;
	LayoutInflater lInflater;
	View view;
	ArrayList<String> list;
	ArrayList<String> values;
	String value1;
	
	/**
	 * The labels, one row each; getCount reports the size of this list.
	 */
	ArrayList<String> Datastring = new ArrayList<String>();
	/**
	 * Image resource ids matched to labels by position. This list may be shorter than the labels,
	 * and rows without a matching entry get no image set.
	 */
	ArrayList<Integer> list_images = new ArrayList<Integer>();

	public ListDropdownAdapter(Context context,ArrayList<String> Items) {

		ctx = context;
		Datastring.addAll(Items);
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	public ListDropdownAdapter(Context context,ArrayList<String> Items,ArrayList<Integer>s4_images) {

		ctx = context;
		Datastring.addAll(Items);
		list_images.addAll(s4_images);
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return Datastring.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the label.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		view = lInflater.inflate(R.layout.nextdropdown_listitem, parent, false);
		final TextView text = (TextView) view.findViewById(R.id.dropdown_textView);
		text.setText(Datastring.get(position));


		ImageView text_image = (ImageView) view.findViewById(R.id.dropdownread_imageView);
		if (position < list_images.size()) {
			int value = list_images.get(position);
			text_image.setImageResource(value);
		}

		final CheckBox check = (CheckBox) view.findViewById(R.id.checkbox);
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				if(cb.isChecked()){
					// Checking "ALL ACTIVITIES" replaces the selection with the full list. Any
					// other label is appended after a comma if it is not already selected.
					if(text.getText().toString().equalsIgnoreCase("ALL ACTIVITIES")){
						AppConstants.selectedText=" ,GROUP,QUIZ,CREATE,DISCUSS,READ,WATCH,LISTEN,VISIT,BLOG";
					}else{
						if(!containsLabel(AppConstants.selectedText, text.getText().toString())){
							AppConstants.selectedText=AppConstants.selectedText+","+text.getText().toString();
						}
					}
				}else if(cb.isChecked()==false){
					// Unchecking "ALL ACTIVITIES" clears the selection; unchecking any other
					// label removes that label from it.
					if(text.getText().toString().equalsIgnoreCase("ALL ACTIVITIES")){
						AppConstants.selectedText=""; 
					}else{
						AppConstants.selectedText=removeLabel(AppConstants.selectedText, text.getText().toString());
					}
				}
				// Records the label of the row most recently clicked.
				value1=text.getText().toString();
			}
		});

		// Gives the row the same id as its checkbox.
		view.setId(check.getId());
		return view;

	}

	private static boolean containsLabel(String selection, String label) {
		// Matches the label against each comma-separated part, trimmed and compared ignoring case,
		// and returns false for a null selection. For example, "GROUP,QUIZ" with "quiz" returns
		// true, so an already selected label is not appended twice.
		if (selection == null) return false;
		for (String part : selection.split(",")) {
			if (part.trim().equalsIgnoreCase(label)) return true;
		}
		return false;
	}

	private static String removeLabel(String selection, String label) {
		// A null selection is returned unchanged.
		if (selection == null) return selection;
		// A limit of -1 keeps trailing empty parts, so the rest of the string is rebuilt as it
		// was. Removing "GROUP" from "READ,GROUP,QUIZ" gives "READ,QUIZ". Removing the first part
		// "QUIZ" from "QUIZ,READ" gives ",READ", because a separator is still added before each
		// later part.
		String[] parts = selection.split(",", -1);
		StringBuilder sb = new StringBuilder(parts[0].trim().equalsIgnoreCase(label) ? "" : parts[0]);
		for (int i = 1; i < parts.length; i++) {
			if (!parts[i].trim().equalsIgnoreCase(label)) sb.append(",").append(parts[i]);
		}
		return sb.toString();
	}

}
