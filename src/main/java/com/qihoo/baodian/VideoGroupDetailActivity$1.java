package com.qihoo.baodian;

import android.view.View;

final class VideoGroupDetailActivity$1 implements View.OnClickListener {
    final VideoGroupDetailActivity activity;

    VideoGroupDetailActivity$1(VideoGroupDetailActivity videoGroupDetailActivity) {
        this.activity = videoGroupDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        // Tapping the small title expands the header and jumps back to the top of the list.
        this.activity.expandHeader();
        this.activity.listView.setSelection(0);
    }
}
