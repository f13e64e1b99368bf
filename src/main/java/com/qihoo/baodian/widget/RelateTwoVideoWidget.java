/*
 * A list row that holds two related-video cells side by side. bind always fills the left cell and
 * fills the right one only when the pair has a right video. A click on either cell opens
 * VideoDetailPlayActivity with that cell's video as the "info" extra. Without a network
 * connection, a toast is shown instead and nothing opens.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo.baodian.R;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.RelateTwoVideoInfo;
import com.qihoo.baodian.player.VideoDetailPlayActivity;
import com.qihoo.util.NetworkUtils;

public final class RelateTwoVideoWidget extends RelativeLayout implements View.OnClickListener {
    private RelateVideoWidget leftVideo;
    private RelateVideoWidget rightVideo;

    public RelateTwoVideoWidget(Context context) {
        this(context, (byte) 0);
    }

    private RelateTwoVideoWidget(Context context, byte b) {
        super(context, null);
        LayoutInflater.from(getContext()).inflate(R.layout.item_relate_two_video_info, this);

        leftVideo = (RelateVideoWidget) findViewById(R.id.video_left);
        rightVideo = (RelateVideoWidget) findViewById(R.id.video_right);
        leftVideo.setOnClickListener(this);
        rightVideo.setOnClickListener(this);
    }

    public final void bind(final RelateTwoVideoInfo info) {
        leftVideo.setVideoInfo(info.left);
        // With no right video, the right cell is set INVISIBLE, which, unlike GONE, keeps its
        // space in the layout.
        if (info.right != null) {
            rightVideo.setVideoInfo(info.right);
            rightVideo.setVisibility(VISIBLE);
        } else {
            // The right cell is hidden here and shown again by a later bind with a right video.
            rightVideo.setVisibility(INVISIBLE);
        }
    }


    @Override
    public final void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.network_invaild, Toast.LENGTH_SHORT).show();
            return;
        }
        // The cast holds because this listener is attached only to the two RelateVideoWidget
        // cells.
        BaseVideoInfo info = ((RelateVideoWidget) v).getVideoInfo();

        Intent intent = new Intent(getContext(), VideoDetailPlayActivity.class);
        intent.putExtra("info", info);
        getContext().startActivity(intent);
    }
}
