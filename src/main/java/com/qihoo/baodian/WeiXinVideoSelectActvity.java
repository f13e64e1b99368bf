/*
 * Sets up the local video picker with its own search hint, an empty default list and the video
 * directory built below. For example, the directory is the external storage root followed by
 * /tencent/MicroMsg. When the list is empty, the empty view hides the loading tip and both
 * shortcut layouts.
 */
package com.qihoo.baodian;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;

import com.qihoo.baodian.model.VideoSelectItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 微信视频选择Activity。
 */
public class WeiXinVideoSelectActvity extends LocalVideoSelectActvity {

    @Override
    protected final String getSearchHint() {
        return getString(R.string.video_select_search_weixin);
    }

    @Override
    protected final String getLocalVideoDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "tencent" + File.separator + "MicroMsg";
    }

    @Override
    protected final ArrayList<VideoSelectItem> getDefaultItems() {
        return new ArrayList<VideoSelectItem>();
    }

    @Override
    protected final void showEmptyView() {
        super.showEmptyView();
        // INVISIBLE hides the tip but keeps its space in the layout.
        loadingTipView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // emptyView is used only after super.onCreate returns, and both shortcut layouts inside it
        // are removed from view on this screen.
        emptyView.findViewById(R.id.weixinLayout).setVisibility(View.GONE);
        emptyView.findViewById(R.id.weiboLayout).setVisibility(View.GONE);
    }
}
