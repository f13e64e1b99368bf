/*
 * Shows each video group in a VideoGroupWidget, creating one only when no recycled view is
 * offered. On every bind it passes the shared join click listener and the group data to the
 * widget.
 */
package com.qihoo.baodian.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.qihoo.baodian.model.VideoGroupInfo;
import com.qihoo.baodian.widget.VideoGroupWidget;
import com.qihoo.preference.ItemListAdapter;

public final class VideoGroupAdapter extends ItemListAdapter<VideoGroupInfo> {
    private View.OnClickListener clickListener;

    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        if (convertView == null) {
            itemView = new VideoGroupWidget(parent.getContext());
        } else {
            itemView = convertView;
        }
        VideoGroupWidget widget = (VideoGroupWidget) itemView;
        VideoGroupInfo info = getItem(position);
        // The listener is applied on every bind, so a later setClickListener reaches each row when
        // it is next bound.
        widget.setJoinClickListener(clickListener);
        widget.bindGroupInfo(info);

        return itemView;
    }
}
