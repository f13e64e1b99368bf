/*
 * Base list adapter backed by an ArrayList it owns, with methods to append one item, append many
 * or replace all, each followed by a redraw request. Item ids are the positions, and they are
 * reported as stable.
 */
package com.qihoo.baodian.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
	protected ArrayList<T> items = null;
	
	protected ListBaseAdapter() {
		items = new ArrayList<T>();
	}
	
	public final void addItem(T item) {
		// Null items are skipped, so this method never adds null to the list.
		if (items != null && item != null) {
			items.add(item);
			
			notifyDataSetChanged();
		}
	}

    public final void addItems(List<T> items) {
        // A null or empty list is ignored, with no redraw.
        if (this.items != null && items != null && items.size() > 0) {
        	this.items.addAll(items);
            
            notifyDataSetChanged();
        }
    }
    
    public final void setItems(List<T> items) {
        // A null list leaves the current items in place; an empty list clears them.
        if (this.items != null && items != null) {
            this.items.clear();
            // The given list's elements are copied in, so later changes to the caller's list do
            // not reach the adapter.
            this.items.addAll(items);
            
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }
    
    @Override
    public T getItem(int position) {
        // Returns null for positions outside 0..count-1 instead of throwing.
        return (position < getCount()) && (position >= 0) ? items.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
}
