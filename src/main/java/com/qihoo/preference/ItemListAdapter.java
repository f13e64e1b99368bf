/*
 * Base list adapter that keeps its items in an ArrayList and calls notifyDataSetChanged after each
 * change that takes effect. Subclasses supply the row views, and item ids are the row positions.
 */
package com.qihoo.preference;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter抽象类
 * 
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items = null;

    protected ItemListAdapter() {
        items = new ArrayList<T>();
    }

    /**
     * 清空结果
     */
    public final void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 添加新Item
     * 
     * @param item
     */
    public final void addItem(T item) {
        // Null items are dropped here, though insertItem accepts them.
        if (items != null && item != null) {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * 根据索引添加新item
     * 
     * @param item
     * @param index
     */
    public final void insertItem(T item, int index) {
        // An index beyond the size is ignored without error, while an index equal to the size
        // appends; for example, size 2 with index 2 adds a third row.
        if (items != null && index <= items.size()) {
            items.add(index, item);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加Item集合
     * 
     * @param collection
     */
    public final void addItems(List<T> collection) {
        // A null or empty collection changes nothing and sends no notification.
        if (items != null && collection != null && collection.size() > 0) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取Items列表
     */
    public final ArrayList<T> getItems() {
        return items;
    }

    /**
     * 设置item
     * 
     * @param collection
     */
    public final void setItems(List<T> collection) {
        // An empty collection still clears the list and notifies.
        if (items != null && collection != null) {
            items.clear();
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position < getCount() && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
