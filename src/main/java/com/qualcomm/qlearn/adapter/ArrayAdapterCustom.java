/*
 * Backs a list with two parallel string lists, pairing each label in the first with the value at
 * the same index in the second and showing them as left and right text in one row. The row count
 * comes from the first list only, so the second must be at least as long.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualcomm.qlearn.R;

import java.util.ArrayList;

public class ArrayAdapterCustom extends BaseAdapter {
    ArrayList<String> duedateList;
    ArrayList<String> duedatecontent;
    private Context context;
    LayoutInflater inflater;
    private int dropdown;

    public ArrayAdapterCustom(Context context, int assidropdownListitem, ArrayList<String> duedateList, ArrayList<String> duedatecontent) {
        this.context = context;
        this.dropdown=assidropdownListitem;
        this.duedateList=duedateList;
        this.duedatecontent=duedatecontent;
    }

    @Override
    public int getCount() {
        return duedateList.size();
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
        // A fresh row is inflated on every call instead of reusing convertView. Both lists are
        // read by position, so if the second list is shorter than the first, the later rows throw.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.assidropdown_listitem, parent,false);
        TextView leftText = (TextView) view.findViewById(R.id.left_textView);
        TextView rightText = (TextView)view.findViewById(R.id.right_textView);
        String leftString = duedateList.get(position);
        leftText.setText(leftString);
        String rightString = duedatecontent.get(position);
        rightText.setText(rightString);
        return view;
    }

}
