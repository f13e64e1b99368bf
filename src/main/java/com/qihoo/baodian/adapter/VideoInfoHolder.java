/*
 * Caches the cover and text views of one video row, plus the owning adapter, so a recycled row is
 * rebound without view lookups.
 */
package com.qihoo.baodian.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class VideoInfoHolder {
    final VideoInfoAdapter adapter;
	ImageView coverImage;
	TextView titleText;
	TextView playAmountText;
	TextView commentAmountText;
	TextView lengthText;
	TextView createTimeText;

    VideoInfoHolder(VideoInfoAdapter adapter) {
        this.adapter = adapter;
    }
}
