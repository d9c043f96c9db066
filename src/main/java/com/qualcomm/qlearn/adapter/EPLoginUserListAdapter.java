/*
 * Shows logged-in people as rows of list_loginuser_row, each with the person's avatar and full
 * name. The base adapter is given the row layout and the list, and this subclass supplies how to
 * find a row's views (getViewHolder) and how to fill them for one person (getView).
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import java.util.List;

public class EPLoginUserListAdapter extends BaseArrayAdapter<EPPerson, EPLoginUserListAdapter.ViewHolder> {

    public EPLoginUserListAdapter(Context context, List<EPPerson> loggedInUsers) {
        super(context, R.layout.list_loginuser_row);
        setData(loggedInUsers);
    }

    @Override
    public View getView(View convertView, ViewHolder viewHolder, EPPerson object, int position) {
        object.loadAvatarImageOnImageView(viewHolder.imageView);
        viewHolder.textView.setText(object.getFullName());
        // Returns the row it was given, filled in place; this method never inflates a view itself.
        return convertView;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        ViewHolder vh = new ViewHolder();
        vh.imageView = (ImageView) v.findViewById(R.id.imageView);
        vh.textView = (TextView) v.findViewById(R.id.textView);
        return vh;
    }

    public static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
