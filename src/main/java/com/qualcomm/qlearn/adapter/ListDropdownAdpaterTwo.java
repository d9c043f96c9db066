/*
 * Supplies rows for a dropdown list: each row shows one string from a copied list, plus an image
 * resource from a parallel list when one exists at that position. A new row is inflated on every
 * getView call, and the first row gets an id that differs from the one shared by all later rows.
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

public class ListDropdownAdpaterTwo extends BaseAdapter {

    ArrayList<String> Datastring = new ArrayList<String>();
    ArrayList<Integer> list_images = new ArrayList<Integer>();
    Context ctx;
    View view;
    LayoutInflater lInflater;
    ArrayList<String> values;
    ArrayList<String> list;
    String value1;


    /**
     * Copies the items, so later changes to the caller's list do not alter the rows; with this
     * constructor no row image is ever set.
     */
    public ListDropdownAdpaterTwo(Context context, ArrayList<String> Items) {
        ctx = context;
        Datastring.addAll(Items);
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public ListDropdownAdpaterTwo(Context context, ArrayList<String> Items, ArrayList<Integer> s4_images) {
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
        // Returns the position itself, boxed, rather than the string shown at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new row and the view field always holds
        // the last row built.
        view = lInflater.inflate(R.layout.nextdropdown_listitem_two, parent, false);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rvlayout);
        TextView text = (TextView) view.findViewById(R.id.dropdown_textView);
        text.setText(Datastring.get(position));


        ImageView text_image = (ImageView) view.findViewById(R.id.dropdownread_imageView);
        // Each row reads an image resource at its position when the image list holds an entry
        // for it.
        if (position < list_images.size()) {
            int value = list_images.get(position);
            text_image.setImageResource(value);
        }


        // Position 0 gets one fixed id and every other position shares a second one, so a lookup
        // by id can tell the first row from the rest but not later rows from each other.
        if (position == 0) {
            view.setId(232323);
        } else {
            view.setId(323232);
        }


        return view;
    }

}
