/*
 * Callback for taps on a tag; position is the adapter index bound to the tapped view in
 * TagCloudLayout.refreshViews.
 */
package com.zenveno.tagcloud.library;

public interface OnTagClickListener {
    void onTagClick(TagCloudLayout parent, int position);
}
