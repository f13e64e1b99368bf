/*
 * Lists video groups with join buttons. When the intent carries a data URI, pages come from
 * CircleSearchTask with the URI's "title" query as an extra parameter; otherwise they come from
 * CircleNearListTask, and the title comes from a "title" extra. Join taps go to VideoGroupManager,
 * which reports back through onResult while the activity is registered between onCreate and
 * onDestroy.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.baodian.adapter.VideoGroupAdapter;
import com.qihoo.baodian.api.ApiTask;
import com.qihoo.baodian.api.CircleNearListTask;
import com.qihoo.baodian.api.CircleSearchTask;
import com.qihoo.baodian.model.VideoGroupInfo;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.ResultCallback;
import com.qihoo.baodian.search.VideoGroupManager;
import com.qihoo.preference.ItemListAdapter;

import java.util.ArrayList;

public class VideoGroupListActivity extends BaseListActivity implements View.OnClickListener, ResultCallback<VideoGroupInfo> {
    private String title;
    /**
     * A non-null value selects the search loader and adds the title to the request parameters.
     */
    private Uri data;

    @Override
    protected final void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent != null) {
            this.data = intent.getData();
            if (this.data != null) {
                this.title = this.data.getQueryParameter("title");
            } else {
                this.title = intent.getStringExtra("title");
            }
            // An empty or missing title leaves the default title.
            if (!TextUtils.isEmpty(this.title)) {
                setTitle(this.title);
            }
        }
    }

    @Override
    public void onResult(boolean joined, VideoGroupInfo videoGroupInfo, boolean succeeded) {
        // Acts only when succeeded is true. Copies the join state onto the first listed item equal to
        // the changed group, then redraws.
        if (succeeded && this.adapter != null) {
            ArrayList items = this.adapter.getItems();
            if (items != null && items.size() > 0) {
                for (Object obj : items) {
                    if (((VideoGroupInfo) obj).equals(videoGroupInfo)) {
                        ((VideoGroupInfo) obj).isIn = videoGroupInfo.isIn;
                        break;
                    }
                }
            }
            // The list is redrawn even when no listed group matched.
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
    }

    @Override
    protected final String[] getRequestParams() {
        if (this.data != null) {
            // Offset, page size 20 and, for search, the title; offset 40 with title "cats" gives
            // {"40", "20", "cats"}. The title is null when the URI had no "title" parameter.
            return new String[] { String.valueOf(this.currentStart), "20", this.title };
        }
        return new String[] { String.valueOf(this.currentStart), "20" };
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a VideoGroupInfo act; a joined group is quit at once.
        VideoGroupInfo videoGroupInfo = (VideoGroupInfo) v.getTag();
        if (videoGroupInfo != null) {
            if (videoGroupInfo.isIn) {
                VideoGroupManager.getInstance().removeItem(videoGroupInfo);
            } else if (LoginManager.getInstance().hasUserInfo()) {
                VideoGroupManager.getInstance().addItem(videoGroupInfo);
            } else {
                // Without a logged-in user, nothing is joined here; the login page opens.
                LoginManager.getInstance().logout(this);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoGroupManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoGroupManager.getInstance().removeListener(this);
    }

    @Override
    protected ApiTask createLoader() {
        if (this.data != null) {
            return new CircleSearchTask();
        }
        return new CircleNearListTask();
    }

    @Override
    protected final ItemListAdapter createAdapter() {
        VideoGroupAdapter videoGroupAdapter = new VideoGroupAdapter();
        // Join buttons in each row call back into onClick.
        videoGroupAdapter.setClickListener(this);
        return videoGroupAdapter;
    }
}
