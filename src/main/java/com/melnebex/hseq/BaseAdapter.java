/*
 * Holds a list of items for an Android list view: setData swaps the list and can tell attached
 * views, and the count, item and id answers all read from it, the id being the row position.
 */
package com.melnebex.hseq;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    private List<T> data = new ArrayList<>();

    public T getData(int position) {
        return data.get(position);
    }

    public void setData(List<T> data, boolean notify) {
        // The caller's list is kept as is, so later changes to it show in the adapter.
        this.data = data;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
