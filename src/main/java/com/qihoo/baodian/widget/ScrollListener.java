/*
 * Scroll listener for a RecyclerView that keeps a reference to its owning VideoGroupItemView but
 * passes both callbacks straight to the base class, adding no behaviour of its own.
 */
package com.qihoo.baodian.widget;

import android.support.v7.widget.RecyclerView;

final class ScrollListener extends RecyclerView.OnScrollListener
{
    final VideoGroupItemView owner;
    ScrollListener(VideoGroupItemView view)
    {
        super();
        owner = view;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
    }
}
