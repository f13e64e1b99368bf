/*
 * Lists followed accounts, each row with an avatar, name, description and a button that unfollows.
 * Rows keep a FollowViewHolder as their tag. Each button carries its row's FollowInfo as a tag, so
 * the single click handler knows which account to drop. The handler asks FollowManager to unfollow
 * it and then asks the list to redraw.
 */
package com.qihoo.baodian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.FollowInfo;
import com.qihoo.baodian.search.FollowManager;
import com.qihoo.preference.ItemListAdapter;

public final class FollowListAdapter extends ItemListAdapter<FollowInfo> implements View.OnClickListener {
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FollowViewHolder holder = null;
        View layout = null;

        // A null convertView is the only case that inflates; any recycled view is assumed to carry
        // a FollowViewHolder tag.
        if (convertView == null) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_follow_list_item, parent, false);
            holder = new FollowViewHolder(this);
            holder.headerImage = (ImageView) layout.findViewById(R.id.follow_list_header_image);
            holder.titleText = (TextView) layout.findViewById(R.id.follow_list_title);
            holder.descText = (TextView) layout.findViewById(R.id.follow_list_desc);
            holder.followButton = (TextView) layout.findViewById(R.id.follow_list_btn);
            layout.setTag(holder);
        } else {
            layout = convertView;
            holder = (FollowViewHolder) layout.getTag();
        }

        FollowInfo item = getItem(position);
        ImageLoader.loadWithEffect(holder.headerImage, item.headImg, R.mipmap.default_face_small, true);
        holder.titleText.setText(item.name);
        holder.descText.setText(item.desc);
        // Registering the same listener on every bind is harmless, and it covers rows created on
        // an earlier call.
        holder.followButton.setOnClickListener(this);
        // Rebinding the tag on every call keeps a recycled button pointing at the item now shown,
        // not the one it held before.
        holder.followButton.setTag(item);

        return layout;
    }

    @Override
    public final void onClick(View v) {
        FollowInfo info = (FollowInfo) v.getTag();

        // A button with no item tag does nothing.
        if (info != null) {
            FollowManager.getInstance().unfollow(info.id);

            // This method does not remove the item from the adapter's own list;
            // notifyDataSetChanged only asks the rows to redraw from the current data.
            notifyDataSetChanged();
        }
    }
}
