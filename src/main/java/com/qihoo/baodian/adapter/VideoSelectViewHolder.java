/*
 * Caches a picker tile's views; icon tiles fill only mainText, while video tiles fill all three.
 */
package com.qihoo.baodian.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class VideoSelectViewHolder {
    ImageView thumbnailImage;
    TextView mainText;
    TextView sizeText;
}
