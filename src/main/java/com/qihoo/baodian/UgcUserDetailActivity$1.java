package com.qihoo.baodian;

import android.view.View;
import android.widget.AbsListView;

final class UgcUserDetailActivity$1 implements AbsListView.OnScrollListener {
    final UgcUserDetailActivity activity;

    UgcUserDetailActivity$1(UgcUserDetailActivity ugcUserDetailActivity) {
        this.activity = ugcUserDetailActivity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While row 0 (the header) is at the top, the title stays blank and the divider hidden.
        // Past it, the user's name and the divider appear. Nothing changes until the user detail
        // has loaded.
        if (this.activity.userInfo != null) {
            this.activity.setTitle(firstVisibleItem == 0 ? "" : this.activity.userInfo.name);
            this.activity.setDividerVisibility(firstVisibleItem == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
