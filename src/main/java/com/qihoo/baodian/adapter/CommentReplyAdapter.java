/*
 * Lists a comment thread with two row kinds: items with a msgid render as CommentItemWidget rows,
 * and items with an empty or null msgid render as a static header inflated from a layout.
 * Declaring two view types makes the list hand back a recycled view only for a row of the same
 * kind, so the casts and the unbound header stay valid.
 */
package com.qihoo.baodian.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.baodian.R;
import com.qihoo.baodian.model.CommentList.CommentInfo;
import com.qihoo.baodian.widget.CommentItemWidget;
import com.qihoo.preference.ItemListAdapter;

public final class CommentReplyAdapter extends ItemListAdapter<CommentInfo> {

    @Override
    public final int getItemViewType(int position) {
        // Type 1 is the header; TextUtils.isEmpty treats null and "" alike, so either one marks a
        // header.
        return TextUtils.isEmpty(getItem(position).msgid) ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (getItemViewType(position) == 0) {
            CommentItemWidget commentWidget = (CommentItemWidget) view;

            if (commentWidget == null) {
                commentWidget = new CommentItemWidget(parent.getContext());
            }

            commentWidget.bind(getItem(position));
            view = commentWidget;
        } else if (view == null) {
            // The header carries no item data, so a recycled header view is returned as it is.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comment_replay_header, parent, false);
        }

        return view;
    }
}
