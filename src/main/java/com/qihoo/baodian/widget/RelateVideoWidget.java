/*
 * A list row for one related video. The constructor inflates item_relate_video_info into this view
 * and caches its title, length, play-count and cover views. setVideoInfo keeps the info for
 * getVideoInfo and fills the views. The cover goes through ImageLoader with
 * video_horizontal_default as the fallback image.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.BaseVideoInfo;

/**
 * 列表中的相关视频展示项
 */
public class RelateVideoWidget extends RelativeLayout {

    private ImageView coverImage;
    private TextView lengthText;
    private TextView titleText;
    private TextView playAmountText;

    private BaseVideoInfo videoInfo;

    public RelateVideoWidget(Context context) {
        // Passes null attributes so both constructors inflate the same layout.
        this(context, null);
    }

    public RelateVideoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.item_relate_video_info, this);

        coverImage = (ImageView) findViewById(R.id.cover);
        lengthText = (TextView) findViewById(R.id.video_length);
        titleText = (TextView) findViewById(R.id.video_title);
        playAmountText = (TextView) findViewById(R.id.play_amount);
    }

    public final BaseVideoInfo getVideoInfo(){
        return videoInfo;
    }
    public final void setVideoInfo(BaseVideoInfo videoInfo){
        // videoInfo must not be null, because its fields are read right away.
        this.videoInfo = videoInfo;
        titleText.setText(videoInfo.title);
        // playNum is the format argument of the item_playamount string.
        playAmountText.setText(getContext().getResources().getString(R.string.item_playamount, videoInfo.playNum));
        lengthText.setText(videoInfo.getDurationStr());
        ImageLoader.loadWithEffect(coverImage, videoInfo.cover, R.mipmap.video_horizontal_default, false);
    }
}
