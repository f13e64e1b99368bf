/*
 * Lists videos with their cover, title, play and comment counts, duration and publish date.
 * getView inflates a row once and caches its views in a VideoInfoHolder tag. It then hands the
 * filling of the row to bindVideoInfo, which subclasses can override to change how a row is bound.
 */
package com.qihoo.baodian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.preference.ItemListAdapter;
import com.qihoo.util.DensityUtils;

public class VideoInfoAdapter extends ItemListAdapter<BaseVideoInfo> {
	
	/**
	 * layout is used only to reach resources and a context, so any view attached to the same
	 * context works.
	 */
	protected void bindVideoInfo(VideoInfoHolder holder, BaseVideoInfo videoInfo, View layout) {
		holder.titleText.setText(videoInfo.title);
        // The counts are formatted through string resources, so the wording and where the number
        // sits come from the resources.
        holder.playAmountText.setText(layout.getResources().getString(R.string.item_playamount, videoInfo.playNum));
        holder.commentAmountText.setText(layout.getResources().getString(R.string.item_commentamount, videoInfo.commentCount));
        holder.lengthText.setText(videoInfo.getDurationStr());
        holder.createTimeText.setText(videoInfo.pubdate);
        // The cover's corner radius is 2dp converted to pixels for the screen's density, with a
        // default horizontal image shown until it loads.
        ImageLoader.loadRounded(holder.coverImage, videoInfo.cover, R.mipmap.video_horizontal_default, DensityUtils.dpToPx(layout.getContext(), 2.0F));
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		VideoInfoHolder holder = null;
        View layout = null;
        
        // A null convertView is the only case that inflates; any recycled view is assumed to carry
        // a VideoInfoHolder tag.
        if (convertView == null) {
			layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_base_video_info, parent, false);
			
			holder = new VideoInfoHolder(this);
			
			holder.coverImage = (ImageView) layout.findViewById(R.id.cover);
			holder.titleText = (TextView) layout.findViewById(R.id.video_title);
			holder.playAmountText = (TextView) layout.findViewById(R.id.play_amount);
			holder.commentAmountText = (TextView) layout.findViewById(R.id.comment_amount);
			holder.lengthText = (TextView) layout.findViewById(R.id.video_length);
			holder.createTimeText = (TextView) layout.findViewById(R.id.create_time);
			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (VideoInfoHolder)convertView.getTag();
		}
        
        BaseVideoInfo videoInfo = getItem(position);

        // The parent is passed as the layout argument; bindVideoInfo uses it only for resources
        // and context, which the parent supplies as well.
        bindVideoInfo(holder, videoInfo, parent);

		return layout;
    }
}
