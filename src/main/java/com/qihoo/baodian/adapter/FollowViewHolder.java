/*
 * Caches one follow row's avatar, text and button views, plus the owning adapter, for reuse when
 * the row is recycled.
 */
package com.qihoo.baodian.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class FollowViewHolder {
    final FollowListAdapter adapter;
    ImageView headerImage;
    TextView titleText;
    TextView descText;
    TextView followButton;

    FollowViewHolder(FollowListAdapter adapter) {
        this.adapter = adapter;
    }
}
