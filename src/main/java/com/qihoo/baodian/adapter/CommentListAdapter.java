/*
 * Shows comment items as CommentItemWidget rows, reusing the recycled widget the list passes in
 * and creating a new one only when there is none.
 */
package com.qihoo.baodian.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.qihoo.baodian.model.CommentList.CommentInfo;
import com.qihoo.baodian.widget.CommentItemWidget;
import com.qihoo.preference.ItemListAdapter;

public final class CommentListAdapter extends ItemListAdapter<CommentInfo> {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views being CommentItemWidget rows made by this method.
        CommentItemWidget view = (CommentItemWidget) convertView;

        if (view == null) {
            view = new CommentItemWidget(parent.getContext());
        }

        // Binding on every call, not just at creation, is what makes a reused widget show the
        // comment now at this position.
        view.bind(getItem(position));

        return view;
    }
}
