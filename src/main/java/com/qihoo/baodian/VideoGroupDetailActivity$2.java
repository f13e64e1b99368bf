package com.qihoo.baodian;

import android.view.View;

final class VideoGroupDetailActivity$2 implements View.OnClickListener {
    final VideoGroupDetailActivity activity;

    VideoGroupDetailActivity$2(VideoGroupDetailActivity videoGroupDetailActivity) {
        this.activity = videoGroupDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        // The small title bar's back button closes the page.
        this.activity.finish();
    }
}
