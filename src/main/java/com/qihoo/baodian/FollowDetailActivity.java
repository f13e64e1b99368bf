/*
 * Reuses the UgcUserDetailActivity screen flow for a followed account by supplying a
 * FollowDetailHeaderWidget header, a WemediaHomeTask for the detail request and a
 * WemediaVideoListTask for the video list.
 */
package com.qihoo.baodian;

import com.qihoo.baodian.api.UgcHomeTask;
import com.qihoo.baodian.api.UgcVideoListTask;
import com.qihoo.baodian.api.WemediaHomeTask;
import com.qihoo.baodian.api.WemediaVideoListTask;
import com.qihoo.baodian.widget.FollowDetailHeaderWidget;
import com.qihoo.baodian.widget.UserDetailHeaderWidget;

public class FollowDetailActivity extends UgcUserDetailActivity {

    @Override
    protected final UserDetailHeaderWidget createHeaderView() {
        return new FollowDetailHeaderWidget(this);
    }

    @Override
    protected final UgcHomeTask createDetailTask() {
        return new WemediaHomeTask();
    }

    @Override
    protected final UgcVideoListTask createListTask() {
        return new WemediaVideoListTask();
    }
}
