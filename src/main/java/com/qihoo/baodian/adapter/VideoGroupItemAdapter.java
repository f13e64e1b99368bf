/*
 * Shows video group items in VideoGroupItemView rows, reusing recycled views. The from-circle flag
 * and the input callback are applied only when a row is created. Each bind passes just the item
 * data.
 */
package com.qihoo.baodian.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.qihoo.baodian.model.VideoGroupItemInfo;
import com.qihoo.baodian.widget.OnInputListener;
import com.qihoo.baodian.widget.VideoGroupItemView;
import com.qihoo.preference.ItemListAdapter;

public final class VideoGroupItemAdapter extends ItemListAdapter<VideoGroupItemInfo> {
    private OnInputListener callback;
    private boolean fromCircle = false;

    public final void setCallback(OnInputListener callback) {
        this.callback = callback;
    }

    /**
     * The from-circle flag reaches only rows created after this call, because getView applies it
     * at creation. Nothing turns it off.
     */
    public final void setFromCircle() {
        this.fromCircle = true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        VideoGroupItemView itemView = null;
        if (convertView == null) {
            itemView = new VideoGroupItemView(parent.getContext());

            if (fromCircle) {
                itemView.setFromCircle();
            }
            // As with the flag, the callback is applied only to new rows, so a setCallback made
            // after rows exist does not reach the recycled ones.
            itemView.setActionListener(callback);
        } else {
            itemView = (VideoGroupItemView) convertView;
        }
        // Recycled rows keep the flag and callback from their creation and get only the new item
        // here.
        itemView.bind(getItem(position));
        return itemView;
    }
}
