/*
 * Shows a list of users, each row pairing a name with the avatar bitmap at the same index. Both
 * lists are held by reference, and only the name list sets the count, so the avatar list must have
 * at least as many entries as the name list.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.R;

import java.util.ArrayList;

public class LoginUserListAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> userListVal;
	ArrayList<Bitmap> userAvatar;
	 LayoutInflater inflater;

	public LoginUserListAdapter(Context context, ArrayList<String> userListVal,ArrayList<Bitmap> userAvatar) {
		this.context = context;
		this.userListVal = userListVal;
		this.userAvatar = userAvatar;
	}

	@Override
	public int getCount() {
		return userListVal.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is fetched only when no recycled row is offered; a recycled row is refilled
		// in place with the name and avatar for the new position.
		if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.loginuserlist_adapter, parent, false);
		}
		ImageView userIcon = (ImageView) convertView.findViewById(R.id.user_Imageview_adp);
		TextView userNam = (TextView) convertView.findViewById(R.id.username_textview_adp);
		userNam.setText(userListVal.get(position).toString());
		userIcon.setImageBitmap(userAvatar.get(position));
		return convertView;
	}


}
