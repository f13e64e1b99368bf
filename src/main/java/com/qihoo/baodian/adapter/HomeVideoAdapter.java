/*
 * Renders the home video feed: each row shows a cover, title, play count, duration, uploader
 * avatar and name, a share icon, a comment count and an optional refresh marker. Rows keep a
 * ChannelViewHolder as their tag. getView stores on each clickable view, under keyed tags, the
 * data its tap needs (position, player frame, cover, bean or author). The single onClick reads
 * those tags back by view id and forwards the tap to a HomeVideoListener. New items can be
 * prepended, which places the refresh marker on the last new row, just above the older items.
 */
package com.qihoo.baodian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.HomeVideoBean;

import java.util.ArrayList;
import java.util.List;

public final class HomeVideoAdapter extends ListBaseAdapter<HomeVideoBean> implements View.OnClickListener {
	private HomeVideoListener listener;
	
	/**
	 * -1 means no marker; prependItems sets it to the index of the last prepended item.
	 */
	private int highlightPosition = -1;

	/**
	 * Returns the live backing list, not a copy, so changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public final ArrayList<HomeVideoBean> getItems() {
		return items;
	}
	
	public final void setListener(final HomeVideoListener listener) {
		this.listener = listener;
	}
	
	public final void prependItems(List<HomeVideoBean> beans) {
        // Null or empty input changes nothing and leaves the marker where it was.
        if (items != null && beans != null && beans.size() > 0) {
        	// Example: prepending 5 beans puts them at indexes 0..4 and sets the marker on index
        	// 4, the last new row before the older items.
        	highlightPosition = beans.size() - 1;
        	
        	items.addAll(0, beans);
            
            notifyDataSetChanged();
        }
    }
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ChannelViewHolder holder = null;
		View layout;
		
		// A recycled view without a holder tag is treated as unusable, and a fresh row is inflated
		// in its place.
		if (convertView == null || convertView.getTag() == null) {
			layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_channel, parent, false);
			holder = new ChannelViewHolder();
			holder.spaceView = layout.findViewById(R.id.layout_space);
			// Listeners are attached once at inflation; the data each tap needs is refreshed on
			// every bind through tags instead.
			holder.spaceView.setOnClickListener(this);
			holder.coverImage = (ImageView) layout.findViewById(R.id.layout_channel_imageview);
			holder.playImage = (ImageView) layout.findViewById(R.id.layout_channel_play_image);
			holder.photoImage = (ImageView) layout.findViewById(R.id.layout_channel_photo_image);
			holder.titleText = (TextView) layout.findViewById(R.id.layout_channel_title_text);
			holder.playCountText = (TextView) layout.findViewById(R.id.layout_channel_playcount_text);
			holder.durationText = (TextView) layout.findViewById(R.id.layout_channel_duration_text);
			holder.nameText = (TextView) layout.findViewById(R.id.layout_channel_name_text);
			holder.shareImage = (ImageView) layout.findViewById(R.id.layout_channel_share_text);
			holder.commentText = (TextView) layout.findViewById(R.id.layout_channel_comment_text);
			holder.videoLayout = (FrameLayout) layout.findViewById(R.id.layout_channel_video_layout);
            holder.refreshText = (TextView) layout.findViewById(R.id.refresh_tag);
            holder.refreshText.setOnClickListener(this);
			holder.uploaderLayout = layout.findViewById(R.id.uploader_layout);
			holder.uploaderLayout.setOnClickListener(this);
			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ChannelViewHolder) layout.getTag();
		}
		
		// Reads the list directly, so position must be in range; unlike getItem, this throws
		// rather than returning null.
		final HomeVideoBean channelBean = items.get(position);
		
		holder.titleText.setText(channelBean.title);
		holder.playCountText.setText(channelBean.playNum + "播放");
		holder.durationText.setText(channelBean.getDurationStr());
		
		ImageLoader.loadUrl(holder.coverImage, channelBean.cover);
		// Without uploader info, the avatar falls back to the default face and the name is
		// cleared, so a recycled row does not keep the previous uploader.
		if (channelBean.wemedia != null) {
		    ImageLoader.loadWithEffect(holder.photoImage, channelBean.wemedia.headImg, R.mipmap.default_face, true);
            holder.nameText.setText(channelBean.wemedia.name);
		} else {
            ImageLoader.loadWithEffect(holder.photoImage, null, R.mipmap.default_face, true);
            holder.nameText.setText(null);
		}
		
		// The play button carries its position, the frame that will host the player and the cover
		// image, each under its own tag key.
		holder.playImage.setTag(R.id.tag_first, Integer.valueOf(position));
		holder.playImage.setTag(R.id.tag_second, holder.videoLayout);
        holder.playImage.setTag(R.id.tag_third, holder.coverImage);
		holder.playImage.setOnClickListener(this);
		
		holder.shareImage.setTag(channelBean);
		holder.shareImage.setOnClickListener(this);

		// Stores null when the bean has no uploader; onClick then ignores taps on the uploader
		// area.
		holder.uploaderLayout.setTag(R.id.tag_first, channelBean.wemedia);

		// The comment count and the blank space both carry the cover as source view and the bean,
		// under the same two keys onClick reads for either view.
		holder.commentText.setTag(R.id.tag_first, holder.coverImage);
		holder.commentText.setTag(R.id.tag_second, channelBean);
		holder.commentText.setText(channelBean.commentCount);
		holder.commentText.setOnClickListener(this);

		holder.spaceView.setTag(R.id.tag_first, holder.coverImage);
		holder.spaceView.setTag(R.id.tag_second, channelBean);

		// The test highlightPosition > 0 means index 0 never shows the marker, so prepending a
		// single item (highlightPosition 0) shows none.
		if (highlightPosition > 0 && highlightPosition == position) {
            holder.refreshText.setVisibility(View.VISIBLE);
        } else {
            // Hiding the marker explicitly clears one left on a recycled row.
            holder.refreshText.setVisibility(View.GONE);
        }

		return layout;
	}
	
	@Override
	public final void onClick(final View v) {
		// Every clickable view in a row shares this handler; the view id tells which one was
		// tapped, and its tags carry the data.
		int id = v.getId();
		
		if (id == R.id.layout_channel_play_image) {
			new StringBuilder("【onClick】：").append(listener);
			
			// With no listener set, taps are ignored.
			if (this.listener != null) {
				// The player's height is taken from the video frame's current height.
				listener.onPlayClick(
					(ViewGroup) v.getTag(R.id.tag_second),
					new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						((View) v.getTag(R.id.tag_second)).getHeight()),
					((Integer) v.getTag(R.id.tag_first)).intValue());
			}
		} else if (id == R.id.layout_channel_share_text) {
			if (this.listener != null && v.getTag() != null) {
				listener.onShareClick((HomeVideoBean) v.getTag());
			}
		} else if (id == R.id.uploader_layout) {
			if (this.listener != null) {
				// A null author tag means the bean had no uploader, so the tap is dropped.
				if (v.getTag(R.id.tag_first) != null) {
					listener.onAuthorClick((HomeVideoBean.VideoAuthor) v.getTag(R.id.tag_first));
				}
			}
		} else if (id == R.id.layout_channel_comment_text) {
			if (this.listener != null) {
				// The comment count and the blank space both report the same action with the cover
				// as source; only the comment tap passes true to go to comments.
				listener.onVideoAction(
					(View) v.getTag(R.id.tag_first),
					(HomeVideoBean) v.getTag(R.id.tag_second),
					true);
			}
		} else if (id == R.id.layout_space) {
			if (this.listener != null) {
				listener.onVideoAction(
					(View) v.getTag(R.id.tag_first),
					(HomeVideoBean) v.getTag(R.id.tag_second),
					false);
			}
		} else if (id == R.id.refresh_tag) {
			// The tapped marker is hidden before the listener is asked to refresh.
			v.setVisibility(View.GONE);
			
            if (listener != null) {
                listener.onRefreshClick();
            }
		}
	}
}
