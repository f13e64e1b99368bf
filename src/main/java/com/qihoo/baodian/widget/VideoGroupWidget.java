/*
 * A list row for one video community: rounded cover, title, description, member and video counts,
 * and a join button. Tapping the row opens VideoGroupDetailActivity with the bound group as the
 * "groupInfo" extra. Taps on the join button go to a listener supplied by the owner, which can
 * read the group from the button's tag.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.VideoGroupDetailActivity;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.VideoGroupInfo;
import com.qihoo.util.DensityUtils;

public class VideoGroupWidget extends RelativeLayout implements View.OnClickListener {
    private ImageView coverImage;
    private TextView nameText;
    private TextView descText;
    private TextView memberNumText;
    private TextView videoNumText;
    private TextView joinButton;
    private VideoGroupInfo groupInfo;

    public VideoGroupWidget(Context context) {
        this(context, null);
    }

    public VideoGroupWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGroupWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.item_list_community, this);
        coverImage = (ImageView) findViewById(R.id.item_list_community_image);
        nameText = (TextView) findViewById(R.id.item_list_community_name_text);
        descText = (TextView) findViewById(R.id.item_list_community_desc_text);
        memberNumText = (TextView) findViewById(R.id.item_list_community_member_number_text);
        videoNumText = (TextView) findViewById(R.id.item_list_community_video_number_text);
        joinButton = (TextView) findViewById(R.id.item_list_community_join);
        // The row is its own click listener, and onClick ignores taps until a group has been
        // bound.
        setOnClickListener(this);
    }

    /**
     * Attached to the join button only inside bindGroupInfo, so it has to be set before binding. A
     * listener set later takes effect on the next bind.
     */
    private OnClickListener joinClickListener;

    public final void setJoinClickListener(OnClickListener joinClickListener) {
        this.joinClickListener = joinClickListener;
    }

    public final void bindGroupInfo(VideoGroupInfo groupInfo) {
        if (groupInfo != null) {
            ImageLoader.loadRounded(coverImage, groupInfo.headImg, R.mipmap.default_face,
                    DensityUtils.dip2px(getContext(), 12.0F));
            nameText.setText(groupInfo.title);
            descText.setText(groupInfo.desc);
            memberNumText.setText(groupInfo.memberNum);
            videoNumText.setText(groupInfo.videoNum);
            joinButton.setSelected(groupInfo.isIn);
            // The tag carries the group, so one shared join listener can tell which row's button
            // was tapped.
            joinButton.setTag(groupInfo);
            joinButton.setText(groupInfo.isIn ? R.string.video_community_joined
                    : R.string.video_community_join);
            if (joinClickListener != null) {
                joinButton.setOnClickListener(joinClickListener);
            }
            // Stored last. A null argument leaves the previous group and views in place, so the
            // row still opens the previous group.
            this.groupInfo = groupInfo;
        }
    }

    @Override
    public void onClick(View v) {
        if (groupInfo != null) {
            Intent intent = new Intent(getContext(), VideoGroupDetailActivity.class);
            intent.putExtra("groupInfo", groupInfo);
            getContext().startActivity(intent);
        }
    }
}
