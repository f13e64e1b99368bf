/*
 * Callbacks HomeVideoAdapter raises when a row's play button, share icon, uploader area, comment
 * count, blank space or refresh marker is tapped.
 */
package com.qihoo.baodian.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.qihoo.baodian.model.HomeVideoBean;

public interface HomeVideoListener {
	public void onPlayClick(final ViewGroup videoLayout, final ViewGroup.LayoutParams params, final int playIndex);
	public void onShareClick(final HomeVideoBean channel);
	public void onVideoAction(final View sourceView, final HomeVideoBean channel, final boolean toComments);
	public void onAuthorClick(final HomeVideoBean.VideoAuthor author);
    public void onRefreshClick();
}
