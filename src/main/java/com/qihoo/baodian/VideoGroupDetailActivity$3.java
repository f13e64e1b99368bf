package com.qihoo.baodian;

import android.content.Intent;
import android.view.View;

final class VideoGroupDetailActivity$3 implements View.OnClickListener {
    final VideoGroupDetailActivity activity;

    VideoGroupDetailActivity$3(VideoGroupDetailActivity videoGroupDetailActivity) {
        this.activity = videoGroupDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        // Opens local video selection for upload, passing this group's id as "id".
        Intent intent = new Intent(this.activity, LocalVideoSelectActvity.class);
        intent.putExtra("id", this.activity.groupId);
        this.activity.startActivity(intent);
    }
}
