/*
 * Forwards adapter change notifications to a TagCloudLayout, which rebuilds its child views on
 * each change.
 */
package com.zenveno.tagcloud.library;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {
    /**
     * The layout to rebuild, set once when TagCloudLayout.setAdapter registers this observer.
     */
    final TagCloudLayout layout;

    AdapterDataObserver(TagCloudLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public final void onChanged() {
        this.layout.refreshViews();
    }

    @Override
    public final void onInvalidated() {
        // Invalidation only calls the base method and leaves the current views in place.
        super.onInvalidated();
    }
}
