/*
 * Caches the keyword TextView of one hot-word row as that row's tag.
 */
package com.qihoo.baodian.adapter;

import android.widget.TextView;

final class HotWordViewHolder {
    TextView keywordText;
}
