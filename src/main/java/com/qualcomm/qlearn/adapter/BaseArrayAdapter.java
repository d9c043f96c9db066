package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter for rows of one layout. A new row is inflated from the layout given to the
 * constructor, its view holder is made once by getViewHolder and kept in the row's tag, and
 * binding is left to the subclass's getView(row, holder, item, position). A row passed back in as
 * convertView is rebound through the holder in its tag.
 */
public abstract class BaseArrayAdapter<T, VH> extends ArrayAdapter<T> {

    private final int rowLayoutResource;
    private final LayoutInflater inflater;

    public BaseArrayAdapter(Context context, int rowLayoutResource) {
        super(context, rowLayoutResource);
        this.rowLayoutResource = rowLayoutResource;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces every item with the given list and refreshes the views.
     */
    public void setData(List<T> data) {
        setNotifyOnChange(false);
        clear();
        addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once, when the row is inflated.
     */
    public abstract VH getViewHolder(View row);

    /**
     * Binds the item to the row through its holder and returns the view to show.
     */
    public abstract View getView(View row, VH holder, T item, int position);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        VH holder;
        if (row == null) {
            row = inflater.inflate(rowLayoutResource, parent, false);
            holder = getViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (VH) row.getTag();
        }
        return getView(row, holder, getItem(position), position);
    }
}
