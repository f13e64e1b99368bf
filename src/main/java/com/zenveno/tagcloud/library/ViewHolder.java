/*
 * Caches the tag TextView on an inflated view, so TagAdapter.getView can skip findViewById when it
 * reuses that view.
 */
package com.zenveno.tagcloud.library;

import android.widget.TextView;

final class ViewHolder {
    TextView title;

    ViewHolder() {
        super();
    }
}
