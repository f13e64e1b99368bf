/*
 * A header that shows a user's avatar, name, play count, video count and description. initViews
 * inflates the layout and looks up the views, and the constructor calls it. Subclasses override
 * initViews (calling super first), bindInfo and the empty onDetach, and use the protected
 * followButton and fansText.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.UgcUserDetailInfo;

public class UserDetailHeaderWidget extends LinearLayout {
    private ImageView headerImage;
    private TextView titleText;
    private TextView playNumText;
    protected TextView fansText;
    private TextView descText;
    protected TextView followButton;

    public UserDetailHeaderWidget(Context context) {
        this(context, (byte) 0);
    }

    public UserDetailHeaderWidget(Context context, byte b) {
        super(context, null);
        // initViews is overridable and runs during construction, before any subclass field
        // initializers.
        initViews();
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_follow_detail_header, this);
        headerImage = (ImageView) findViewById(R.id.follow_detail_header_image);
        titleText = (TextView) findViewById(R.id.follow_detail_header_title);
        playNumText = (TextView) findViewById(R.id.follow_detail_header_playnum);
        fansText = (TextView) findViewById(R.id.follow_detail_header_fansnum);
        descText = (TextView) findViewById(R.id.follow_detail_header_desc);
        followButton = (TextView) findViewById(R.id.follow_detail_header_btn);
    }

    public void bindInfo(UgcUserDetailInfo detailInfo) {
        // A null info leaves every view as it was.
        if (detailInfo != null) {
            ImageLoader.loadWithEffect(headerImage, detailInfo.headImg, R.mipmap.default_face, true);
            titleText.setText(detailInfo.name);
            playNumText.setText(getContext().getString(R.string.item_playamount, detailInfo.playCount));
            // fansText receives the video count here, and subclasses may overwrite it.
            fansText.setText(getContext().getString(R.string.uploader_videosamount, detailInfo.videoCount));
            // An empty or null description falls back to the user_detail_empty_message text.
            if (!TextUtils.isEmpty(detailInfo.desc)) {
                descText.setText(detailInfo.desc);
            } else {
                descText.setText(R.string.user_detail_empty_message);
            }
        }
    }

    public void onDetach() {

    }
}
