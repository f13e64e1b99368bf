/*
 * Shows a video group page: a header with cover, title, counts and join button above a paged list
 * of group items whose rows can play video inline and take comments. Group info either arrives as
 * a serialized "groupInfo" extra, or is fetched by id with CircleInfoTask before the list loads.
 * List pages come from the loader made by createLoader with the parameters from getRequestParams;
 * results from that loader stop inline playback and are then passed to the base class. Inline
 * playback also stops when the playing row scrolls out of view. Join state is kept by
 * VideoGroupManager, which calls onRefresh to update the button, and the header switches between
 * an expanded and a collapsed form alongside a small title bar.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.baodian.adapter.VideoGroupItemAdapter;
import com.qihoo.baodian.api.ApiTask;
import com.qihoo.baodian.api.CircleInfoTask;
import com.qihoo.baodian.api.CircleMiniListTask;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.VideoGroupInfo;
import com.qihoo.baodian.model.VideoGroupItemInfo;
import com.qihoo.baodian.player.InputActivity;
import com.qihoo.baodian.player.PlayerHost;
import com.qihoo.baodian.player.VideoPlayerManager;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.RefreshListener;
import com.qihoo.baodian.search.VideoGroupManager;
import com.qihoo.baodian.widget.MyPullAndLoadListView;
import com.qihoo.baodian.widget.OnInputListener;
import com.qihoo.http.HttpTask;
import com.qihoo.preference.ItemListAdapter;
import com.qihoo.util.DensityUtils;

public class VideoGroupDetailActivity extends BaseListActivity implements View.OnClickListener, AbsListView.OnScrollListener, RefreshListener, PlayerHost,
        OnInputListener {
    private VideoGroupInfo groupInfo;
    /**
     * True while the full header is shown and the small title bar is hidden; onScroll collapses
     * only from this state.
     */
    private boolean isExpanded;
    private View headerView;
    private View titleBarSmall;
    /**
     * Pixel threshold set in onCreate; the header collapses once its top has scrolled above minus
     * this value.
     */
    private int titleBarHeight;
    String groupId;
    /**
     * Row position tracked for inline playback, with -1 meaning no row. onScroll compares it with
     * each visible child's Integer tag.
     */
    private int selectedPosition = -1;
    private VideoPlayerManager playerController;
    /**
     * Item id waiting for the InputActivity result, matched in onActivityResult.
     */
    private String pendingId;
    private TextView detailText;
    private TextView fullTitleText;
    private ImageView coverImage;
    private TextView joinButton;
    private TextView smallTitle;

    /**
     * Package-private so SmallTitleClickListener can call it. The expanded header height comes
     * from dip2px for 104, compared with 48 for the collapsed one.
     */
    final void expandHeader() {
        this.isExpanded = true;
        this.titleBarSmall.setVisibility(View.GONE);
        this.headerView.getLayoutParams().height = DensityUtils.dip2px(this, 104.0f);
    }

    private void collapseHeader() {
        this.isExpanded = false;
        this.titleBarSmall.setVisibility(View.VISIBLE);
        this.headerView.getLayoutParams().height = DensityUtils.dip2px(this, 48.0f);
    }

    private void stopPlayback() {
        // Resets selectedPosition to -1 as well, which turns off the visibility search in
        // onScroll.
        if (this.playerController != null) {
            this.playerController.detachFromContainer();
        }
        this.selectedPosition = -1;
    }

    private void bindGroupInfo() {
        // The two counts are joined with a single space, so 12 members and 30 videos read "12 30".
        this.detailText.setText(this.groupInfo.memberNum + " " + this.groupInfo.videoNum);
        this.smallTitle.setText(this.groupInfo.title);
        this.fullTitleText.setText(this.groupInfo.title);
        ImageLoader.loadUrl(this.coverImage, this.groupInfo.banner);
        // A joined group gets the collapsed header with a selected "joined" button; otherwise the
        // header expands and the button offers to join.
        if (this.groupInfo.isIn) {
            collapseHeader();
            this.joinButton.setSelected(true);
            this.joinButton.setText(R.string.joined_group);
            return;
        }
        expandHeader();
        this.joinButton.setSelected(false);
        this.joinButton.setText(R.string.join_group);
    }

    @Override
    public final ViewGroup getPlayerLayout() {
        // The player is placed in the first child of the window's content frame, the root of the
        // inflated layout.
        return (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public final void onResult(HttpTask httpTask, Object obj) {
        // The list loader is matched by identity, so only page results go to the base class, after
        // playback is stopped.
        if (httpTask == this.loader) {
            stopPlayback();
            super.onResult(httpTask, obj);
        } else if (httpTask instanceof CircleInfoTask) {
            // A failed CircleInfoTask shows the network error and loads nothing. On success the
            // list is requested and the header bound; groupId was already set in loadData.
            if (obj == null || !(obj instanceof VideoGroupInfo)) {
                this.errorWidget.showNetworkError();
                return;
            }
            this.groupInfo = (VideoGroupInfo) obj;
            loadList(false);
            bindGroupInfo();
        }
    }

    @Override
    public final void onCommentRequested(String id, String category) {
        // The id is kept so the reply can be matched to its row; request code 111 is the one
        // onActivityResult checks.
        this.pendingId = id;
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("cat", category);
        startActivityForResult(intent, 111);
    }

    @Override
    public final void onFullscreenEntered() {
    }

    @Override
    public final void onFullscreenExited() {
    }

    @Override
    protected final void loadData() {
        // A passed-in group is bound and listed at once. Otherwise the id comes from the URI "id"
        // parameter or the "id" extra, and an empty id finishes the activity.
        this.groupInfo = (VideoGroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (this.groupInfo == null) {
            Uri data = getIntent().getData();
            if (data != null) {
                this.groupId = data.getQueryParameter("id");
            } else {
                this.groupId = getIntent().getStringExtra("id");
            }
            if (TextUtils.isEmpty(this.groupId)) {
                finish();
                return;
            }
            this.errorWidget.showLoading();
            // The fetch result comes back through onResult as a CircleInfoTask.
            CircleInfoTask circleInfoTask = new CircleInfoTask();
            circleInfoTask.setListener(this);
            circleInfoTask.executeTask(this.groupId);
            return;
        }
        this.groupId = this.groupInfo.id;
        bindGroupInfo();
        this.errorWidget.showLoading();
        loadList(false);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_video_group_detail;
    }

    @Override
    public final void onPlaybackCompleted() {
        stopPlayback();
    }

    @Override
    protected final void initViews() {
        super.initViews();
        this.listView.setOnScrollListener(this);
        // titleBarSmall must be found before collapseHeader runs, because that method sets its
        // visibility. The header starts collapsed until bindGroupInfo picks the final form.
        this.smallTitle = (TextView) findViewById(R.id.txt_title_small);
        this.smallTitle.setOnClickListener(new SmallTitleClickListener(this));
        findViewById(R.id.btn_back_small).setOnClickListener(new SmallBackClickListener(this));
        findViewById(R.id.btn_upload).setOnClickListener(new UploadClickListener(this));
        this.titleBarSmall = findViewById(R.id.titlebar_small);
        collapseHeader();
    }

    @Override
    public final void onRefresh() {
        // Called back by VideoGroupManager after a join change. It rechecks the stored status and
        // updates the button only; the header size is not changed here.
        if (this.groupInfo != null) {
            this.groupInfo.checkJoinStatus();
            this.joinButton.setSelected(this.groupInfo.isIn);
            this.joinButton.setText(this.groupInfo.isIn ? R.string.joined_group : R.string.join_group);
        }
    }

    @Override
    protected final void initListView() {
        this.listView = (MyPullAndLoadListView) findViewById(R.id.list_view);
        // Inflated with the list as parent but not attached, so its layout params fit a list row;
        // it is then added as the list header.
        this.headerView = getLayoutInflater().inflate(R.layout.video_group_titlebar_full, this.listView, false);
        this.detailText = (TextView) this.headerView.findViewById(R.id.detail);
        this.fullTitleText = (TextView) this.headerView.findViewById(R.id.txt_title);
        this.coverImage = (ImageView) this.headerView.findViewById(R.id.cover);
        this.headerView.findViewById(R.id.btn_back).setOnClickListener(this);
        this.joinButton = (TextView) this.headerView.findViewById(R.id.btn_join);
        this.joinButton.setOnClickListener(this);
        this.listView.addHeaderView(this.headerView);
        ((MyPullAndLoadListView) this.listView).initFooterView(this);
    }

    @Override
    protected final boolean isListEmpty() {
        // Counts adapter items only, so the header row never makes the list look non-empty.
        return this.adapter.getCount() == 0;
    }

    @Override
    protected final String[] getRequestParams() {
        // Group id, current offset and a page size of 10; for example {id, "10", "10"} for the
        // second page.
        return new String[] { this.groupId, String.valueOf(this.currentStart), "10" };
    }

    @Override
    protected final void showEmptyView() {
        super.showEmptyView();
        // The list stays visible with the empty view so its header, with the group info and join
        // button, remains on screen.
        this.listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected final int getEmptyImageRes() {
        return R.mipmap.empty_my_video_icon;
    }

    @Override
    protected final int getEmptyTextRes() {
        return R.string.empty_video_group;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request 111 with RESULT_OK. The comment goes to the first item whose
        // id matches pendingId.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            String message = data.getStringExtra("msg");
            for (Object item : this.adapter.getItems()) {
                VideoGroupItemInfo videoGroupItemInfo = (VideoGroupItemInfo) item;
                if (videoGroupItemInfo.id.equals(this.pendingId)) {
                    videoGroupItemInfo.addCommentInfo(message);
                    this.adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_join:
                // A joined group is quit at once. Joining needs a logged-in user; otherwise the
                // login page opens.
                if (this.groupInfo.isIn) {
                    VideoGroupManager.getInstance().removeItem(this.groupInfo);
                } else if (LoginManager.getInstance().hasUserInfo()) {
                    VideoGroupManager.getInstance().addItem(this.groupInfo);
                } else {
                    LoginManager.getInstance().logout(this);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getSupportActionBar().hide();
        // Header collapse threshold, 56 passed through dip2px.
        this.titleBarHeight = DensityUtils.dip2px(this, 56.0f);
        this.playerController = new VideoPlayerManager(this, this);
        // Registered here and removed in onDestroy, so join changes reach onRefresh only while the
        // activity exists.
        VideoGroupManager.getInstance().addRefreshListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.playerController != null) {
            this.playerController.release();
        }

        VideoGroupManager.getInstance().removeRefreshListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is first offered to the player; if the player consumes it, the activity does not
        // handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.playerController != null && this.playerController.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.playerController != null) {
            // Playback is suspended on pause and resumed through resumeOnForeground in onResume.
            this.playerController.suspend();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.playerController != null) {
            this.playerController.resumeOnForeground();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Looks for a visible child whose Integer tag equals selectedPosition. If none matches and
        // the player is not fullscreen, playback stops. For example, with selectedPosition 5 and
        // visible rows tagged 7 to 12, the loop runs out and playback stops.
        if (this.selectedPosition != -1) {
            int childCount = view.getChildCount();
            int childIndex = 0;
            while (childIndex < childCount) {
                View child = view.getChildAt(childIndex);
                if (child.getTag() == null || !(child.getTag() instanceof Integer) || ((Integer) child.getTag()).intValue() != this.selectedPosition) {
                    childIndex++;
                } else {
                    break;
                }
            }
            if (childIndex == childCount && this.playerController != null && !this.playerController.isFullscreen()) {
                stopPlayback();
            }
        }
        // Collapses only while the header is the first visible item and its top has moved up by at
        // least titleBarHeight; with a threshold of 168 px, a top of -170 collapses it.
        if (firstVisibleItem == 0 && this.headerView.getTop() <= (-this.titleBarHeight) && this.isExpanded) {
            collapseHeader();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    protected final ApiTask createLoader() {
        return new CircleMiniListTask();
    }

    @Override
    protected final ItemListAdapter createAdapter() {
        VideoGroupItemAdapter videoGroupItemAdapter = new VideoGroupItemAdapter();
        // Rows report comment requests and player events back to this activity.
        videoGroupItemAdapter.setCallback(this);
        return videoGroupItemAdapter;
    }

    static final class SmallTitleClickListener implements View.OnClickListener {
        final VideoGroupDetailActivity activity;

        SmallTitleClickListener(VideoGroupDetailActivity videoGroupDetailActivity) {
            this.activity = videoGroupDetailActivity;
        }

        @Override
        public final void onClick(View view) {
            // Expands the header, then scrolls the list back to its first row.
            this.activity.expandHeader();
            this.activity.listView.setSelection(0);
        }
    }

    static final class SmallBackClickListener implements View.OnClickListener {
        final VideoGroupDetailActivity activity;

        SmallBackClickListener(VideoGroupDetailActivity videoGroupDetailActivity) {
            this.activity = videoGroupDetailActivity;
        }

        @Override
        public final void onClick(View view) {
            this.activity.finish();
        }
    }

    static final class UploadClickListener implements View.OnClickListener {
        final VideoGroupDetailActivity activity;

        UploadClickListener(VideoGroupDetailActivity videoGroupDetailActivity) {
            this.activity = videoGroupDetailActivity;
        }

        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(this.activity, LocalVideoSelectActvity.class);
            // Passes the group id on to the local video picker.
            intent.putExtra("id", this.activity.groupId);
            this.activity.startActivity(intent);
        }
    }
}
