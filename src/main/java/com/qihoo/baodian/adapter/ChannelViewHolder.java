/*
 * Holds the views of one inflated channel row, so HomeVideoAdapter can rebind a recycled row
 * without repeating findViewById lookups; the holder is stored as that row's tag.
 */
package com.qihoo.baodian.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class ChannelViewHolder {
    public View spaceView;
	public ImageView coverImage;
	public ImageView playImage;
	public TextView titleText;
	public TextView playCountText;
	public TextView durationText;
	public ImageView photoImage;
	public TextView nameText;
	public ImageView shareImage;
	public TextView commentText;
	public FrameLayout videoLayout;
	public TextView refreshText;
    public View uploaderLayout;
}
