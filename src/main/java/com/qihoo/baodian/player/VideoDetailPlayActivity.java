/*
 * Plays one video and shows its details, related videos and comment pages in a single load-more
 * list. handleIntent resolves a video id and category, loadVideoDetail sends the detail request,
 * and onResult(HttpTask, Object) tells replies apart by comparing the task with the four request
 * fields. A detail reply fills the header, builds the related-video rows, then starts the
 * playback-address request and the first comment page. Each request field is non-null only while
 * its request is running and is cleared in onResult, so it also blocks duplicate requests. Network
 * changes arrive through update, which pauses on mobile data and resumes on Wi-Fi; it shares the
 * autoPaused flag with onLoad and the confirm dialog.
 */
package com.qihoo.baodian.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qihoo.baodian.ActionBarTitleActivity;
import com.qihoo.baodian.CommentListActivity;
import com.qihoo.baodian.FollowDetailActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.UgcUserDetailActivity;
import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.baodian.adapter.VideoDetailAdapter;
import com.qihoo.baodian.api.CommentMsgListTask;
import com.qihoo.baodian.api.CommentSendTask;
import com.qihoo.baodian.api.PlayVodTask;
import com.qihoo.baodian.api.VideoDetailTask;
import com.qihoo.baodian.api.VideoVoteTask;
import com.qihoo.baodian.api.report.BehaviorReportTask;
import com.qihoo.baodian.danmu.MyInputWidget;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.CommentHeadModel;
import com.qihoo.baodian.model.CommentList;
import com.qihoo.baodian.model.FollowInfo;
import com.qihoo.baodian.model.RelateTwoVideoInfo;
import com.qihoo.baodian.model.VideoContentBean;
import com.qihoo.baodian.model.VideoDetailBean;
import com.qihoo.baodian.model.VideoHeadModel;
import com.qihoo.baodian.model.VideoMoreModel;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.search.FollowManager;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.ResultCallback;
import com.qihoo.baodian.widget.ConfirmDialog;
import com.qihoo.baodian.widget.FinishCallback;
import com.qihoo.baodian.widget.LoadListener;
import com.qihoo.baodian.widget.LoadMoreListView;
import com.qihoo.baodian.widget.NetWorkErrorWidget;
import com.qihoo.baodian.widget.ShareDialog;
import com.qihoo.baodian.widget.ShareWidget;
import com.qihoo.baodian.widget.VideoMenuDialog;
import com.qihoo.core.NetworkMonitor;
import com.qihoo.core.NetworkState;
import com.qihoo.http.HttpTask;
import com.qihoo.http.ResponseStatus;
import com.qihoo.http.TaskResultListener;
import com.qihoo.settings.SettingsStore;
import com.qihoo.share.framework.ShareCallback;
import com.qihoo.share.framework.ShareResult;
import com.qihoo.util.NetworkUtils;
import com.qihoo.video.emoji.view.EmojiSendListener;
import com.qihoo.video.emoji.view.InputVisibilityListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity is the listener for its own HTTP tasks, follow changes, fullscreen and retry events
 * from the player, share results, comment sending and network state, so all of these callbacks run
 * here and share the fields below.
 */
public class VideoDetailPlayActivity extends ActionBarTitleActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ResultCallback, PlaybackStateListener, LoadListener,
        TaskResultListener, ShareCallback, EmojiSendListener, Observer {
    /**
     * When true, every comment page that arrives scrolls the list so the first comment is at the
     * top.
     */
    private boolean showComment;
    private String videoId;
    /**
     * Inline player height computed once in onCreate; onFullscreenExited puts it back after full
     * screen.
     */
    private int playerHeight;
    TwoPlayerControlViewWidget playerContainer;
    private String videoCat;
    /**
     * Set when a mobile-data change pauses playback. The Wi-Fi branch of update, the dialog's OK
     * button and onLoad clear it before resuming.
     */
    protected boolean autoPaused;
    MyMediaPlayerController mediaPlayerController;
    VideoContentBean videoContent;
    LoadMoreListView relateListView;
    VideoDetailAdapter relateAdapter;
    protected VideoDetailBean videoDetail;
    private TextView titleView;
    private TextView playInfoView;
    private TextView uploaderNameView;
    private TextView uploaderInfoView;
    private ImageView headImage;
    private ShareDialog shareDialog;
    private ShareWidget shareWidget;
    private View uploaderLayout;
    private TextView followButton;
    private CheckBox voteUpCheckBox;
    private CheckBox voteDownCheckBox;
    private ConfirmDialog mobileDataDialog;
    /**
     * Each of the four request fields is non-null only while its request is running. onResult
     * clears the matching field, and loadVideoDetail, loadComments and onEmojiSend start nothing
     * while theirs is set.
     */
    private VideoDetailTask detailLoader;
    private PlayVodTask contentLoader;
    private CommentMsgListTask commentLoader;
    private CommentSendTask commentPoster;
    /**
     * Offset sent with the next comment request. Zero marks the first page, which also adds a new
     * comment head to the list; loadVideoDetail resets it for every video.
     */
    private int commentOffset;
    private VideoMenuDialog moreDialog;
    protected TextView emptyCommentView;
    /**
     * One shared instance, so that removeItem in onItemClick finds the same object that onResult
     * added.
     */
    private VideoMoreModel moreModel = new VideoMoreModel();
    /**
     * Related videos grouped two per row, kept whole so the rows hidden behind moreModel can be
     * added later.
     */
    private ArrayList<RelateTwoVideoInfo> relatedVideos = new ArrayList<RelateTwoVideoInfo>();
    private CommentHeadModel commentHeadModel;
    MyInputWidget inputWidget;
    private View danmuSettingsLayout;
    /**
     * Text of the comment being sent, used to build the list item once the send succeeds.
     */
    private String pendingComment;
    /**
     * Number of comment items in the adapter. Because comments are always last, getCount() minus
     * this value is the adapter index of the first comment.
     */
    int loadedCommentCount;
    boolean completed;
    private NetWorkErrorWidget errorWidget;
    boolean noMoreComments = false;
    /**
     * Start position read from the "stime" extra. Zero or less plays from the beginning; it is
     * reset when a related video is chosen.
     */
    int startTime;

    /**
     * Reads the video from three sources in order: a serialized BaseVideoInfo extra, then the
     * query parameters of the intent URI, then plain "vid"/"cat" extras. loadVideoDetail runs in
     * every case, even when no id was found; onCreate checks videoId only afterwards.
     */
    private void handleIntent(Intent myIntent) {
        BaseVideoInfo videoInfo = (BaseVideoInfo) myIntent.getSerializableExtra("info");
        showComment = myIntent.getBooleanExtra("showComment", false);
        startTime = myIntent.getIntExtra("stime", 0);
        if (videoInfo != null) {
            videoId = videoInfo.id;
            videoCat = videoInfo.cat + "";
            // With a full info object the cover appears at once and any current playback stops
            // before the new detail arrives.
            playerContainer.controlView.showCover(videoInfo.cover);
            mediaPlayerController.stop();
        } else {
            Uri uri = myIntent.getData();
            if (uri != null) {
                videoId = uri.getQueryParameter("id");
                videoCat = uri.getQueryParameter("cat");
            } else {
                videoId = myIntent.getStringExtra("vid");
                videoCat = myIntent.getStringExtra("cat");
            }
        }
        loadVideoDetail();
    }

    /**
     * Changes the follow state only when the uploader is a wemedia account with an id. The button
     * itself is not touched here; it updates when FollowManager reports back through
     * onResult(boolean, Object, boolean).
     */
    private void updateFollow(boolean follow) {
        if (videoDetail != null && videoDetail.wemedia != null && !TextUtils.isEmpty(videoDetail.wemedia.id)) {
            if (follow) {
                FollowInfo followInfo = FollowManager.getInstance().createFollowInfo(videoDetail.wemedia.id, videoDetail.wemedia.name, videoDetail.wemedia.headImg, videoDetail.wemedia.desc);
                FollowManager.getInstance().addItem(followInfo);
            } else {
                FollowManager.getInstance().unfollow(videoDetail.wemedia.id);
            }
        }
    }

    /**
     * Needs videoDetail to be set. Any running address request is detached and cancelled first, so
     * a late reply for an earlier video cannot reach onResult and start the wrong stream.
     */
    private void loadVideoContent() {
        if (contentLoader != null) {
            contentLoader.setListener(null);
            contentLoader.cancel(true);
            contentLoader = null;
        }
        // On mobile data a tip is shown, but the request still goes out.
        if (NetworkUtils.isMobileNetwork(this)) {
            playerContainer.controlView.showNetworkTip();
        }
        playerContainer.showPreparingState();
        contentLoader = new PlayVodTask();
        contentLoader.setListener(this);
        contentLoader.request(videoDetail.id, videoDetail.cat, videoDetail.mediaId);
    }

    /**
     * Needs videoDetail, because its category goes into the request. Only one page request runs at
     * a time. When offline, the load-more footer is reset and set to the unknown-error state, so
     * the user can try again.
     */
    final void loadComments() {
        if (commentLoader == null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                commentLoader = new CommentMsgListTask();
                commentLoader.setListener(this);
                commentLoader.request(videoId, videoDetail.cat, commentOffset);
            } else {
                relateListView.resetLoading();
                relateListView.setFooterState(ResponseStatus.HTTPRESPONE_UNKNOWN);
            }
        }
    }

    /**
     * Comment paging is reset before the request, so the new video's comments start again from
     * offset zero. The reset happens even when a detail request is already running, in which case
     * no second request is sent.
     */
    private void loadVideoDetail() {
        relateListView.removeFooterView(emptyCommentView);
        commentOffset = 0;
        loadedCommentCount = 0;
        noMoreComments = false;

        if (detailLoader == null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                errorWidget.showLoading();
                detailLoader = new VideoDetailTask();
                detailLoader.setListener(this);
                detailLoader.request(videoId, videoCat);
            } else {
                // Without a network both the player area and the page overlay show an error;
                // onLoad is the retry path.
                playerContainer.showErrorState();
                errorWidget.showNetworkError();
            }
        }
    }

    @Override
    public final void onResult(HttpTask task, Object result) {
        // Replies are matched by identity against the current request fields. A reply from a
        // cancelled task has no listener, so it never gets here.
        if (task == detailLoader) {
            if (result != null && result instanceof VideoDetailBean) {
                errorWidget.hideAll();
                videoDetail = (VideoDetailBean) result;
                titleView.setText(videoDetail.title);
                // A missing comment count becomes "0" so the info line never shows an empty value;
                // the comment reply later replaces it with the real total.
                if (TextUtils.isEmpty(videoDetail.commentCount)) {
                    videoDetail.commentCount = "0";
                }
                playInfoView.setText(getResources().getString(R.string.video_info, videoDetail.playNum, videoDetail.commentCount));
                voteUpCheckBox.setText(videoDetail.voteUp);
                voteDownCheckBox.setText(videoDetail.voteDown);
                voteUpCheckBox.setChecked(false);
                voteDownCheckBox.setChecked(false);
                voteDownCheckBox.setEnabled(true);
                voteUpCheckBox.setEnabled(true);
                playerContainer.setTitle(videoDetail.title);
                if (videoDetail.wemedia != null) {
                    uploaderLayout.setVisibility(View.VISIBLE);
                    uploaderNameView.setText(videoDetail.wemedia.name);
                    uploaderInfoView.setText(getResources().getString(R.string.uploader_info, videoDetail.wemedia.fansCount, videoDetail.wemedia.videoCount));
                    // Glide centre-crops the avatar, then crops it to a circle before putting it
                    // into headImage.
                    Glide.with(this).load(videoDetail.wemedia.headImg).
                            asBitmap().transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(this), new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(this).getBitmapPool())}
                            ).into(headImage);
                    followButton.setVisibility(View.VISIBLE);
                } else if (videoDetail.userinfo != null) {
                    uploaderLayout.setVisibility(View.VISIBLE);
                    uploaderNameView.setText(videoDetail.userinfo.name);
                    if (TextUtils.isEmpty(videoDetail.userinfo.desc)) {
                        uploaderInfoView.setText(R.string.user_detail_empty_message);
                    } else {
                        uploaderInfoView.setText(videoDetail.userinfo.desc);
                    }
                    Glide.with(this).load(videoDetail.userinfo.headImg).
                            asBitmap().transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(this), new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(this).getBitmapPool())}
                            ).into(headImage);
                    // Ordinary users cannot be followed. INVISIBLE rather than GONE keeps the row
                    // layout the same as for wemedia uploaders.
                    followButton.setVisibility(View.INVISIBLE);
                } else {
                    uploaderLayout.setVisibility(View.GONE);
                }

                if (videoDetail.shareData != null) {
                    shareWidget.setVisibility(View.VISIBLE);
                } else {
                    shareWidget.setVisibility(View.GONE);
                }

                // The adapter is emptied for the new video, which also drops any comments from the
                // previous one.
                relateAdapter.clear();
                relateAdapter.setVideo(videoId, videoDetail.cat + "");
                relatedVideos.clear();
                if (videoDetail.blocks != null) {
                    // Group related videos in pairs, one pair per list row
                    Iterator<BaseVideoInfo> iter = videoDetail.blocks.iterator();
                    // Example: five blocks give three rows; the third row has only a left video
                    // and right stays null.
                    while (iter.hasNext()) {
                        RelateTwoVideoInfo twoVideoInfo = new RelateTwoVideoInfo();
                        twoVideoInfo.left = iter.next();
                        if (iter.hasNext()) {
                            twoVideoInfo.right = iter.next();
                        }
                        relatedVideos.add(twoVideoInfo);
                    }
                }

                // At most two rows are shown at first. Example: with three rows the list gets the
                // head, rows 0 and 1, then moreModel; with two or fewer, all rows go in and no
                // moreModel is added.
                if (relatedVideos.size() > 0) {
                    relateAdapter.addItem(new VideoHeadModel());
                    if (relatedVideos.size() > 2) {
                        relateAdapter.addItems(relatedVideos.subList(0, 2));
                        relateAdapter.addItem(moreModel);
                    } else {
                        relateAdapter.addItems(relatedVideos);
                    }
                }
                relateListView.setSelection(0);
                if (videoDetail.wemedia != null) {
                    boolean followed = FollowManager.getInstance().isFollowed(videoDetail.wemedia.id);
                    followButton.setSelected(followed);
                    if (followed) {
                        followButton.setText(R.string.followed);
                    } else {
                        followButton.setText(R.string.add_follow);
                    }
                }
                if (videoDetail.shareData != null) {
                    shareWidget.setShareParam(videoDetail.shareData.getShareParam());
                }
                // Both loads start only now, because each one reads videoDetail (its id, category
                // or media id).
                loadVideoContent();
                loadComments();
            } else {
                errorWidget.showLoadFailed();
                playerContainer.showErrorState();
            }
            // Cleared on success and on failure, so the next loadVideoDetail can send a request
            // again.
            detailLoader = null;
        } else if (task == contentLoader) {
            if (result != null && result instanceof VideoContentBean) {
                videoContent = (VideoContentBean) result;
                // A start time is applied only when it is positive; otherwise playback starts from
                // the beginning.
                if (startTime > 0) {
                    mediaPlayerController.setStartTime(startTime);
                }
                mediaPlayerController.playDataSource(videoContent.drmBean);
            } else {
                playerContainer.showErrorState();
            }
            contentLoader = null;
        } else if (task == commentLoader) {
            // Every comment reply, success or not, ends the list's loading state so load-more can
            // fire again.
            relateListView.resetLoading();
            List<Object> commentList = new ArrayList<Object>();
            // The first page creates a fresh comment head, so this head is added even when the
            // request failed.
            if (commentOffset == 0) {
                commentHeadModel = new CommentHeadModel();
                commentList.add(commentHeadModel);
            }
            if (result != null && result instanceof CommentList) {
                CommentList commentPage = (CommentList) result;
                if (commentOffset == 0) {
                    commentHeadModel.headTitle = getResources().getString(R.string.comment_count, commentPage.total);
                    playInfoView.setText(getResources().getString(R.string.video_info, videoDetail.playNum, commentPage.total + ""));
                    // Kept so a successful post can raise the head title by one without asking the
                    // server again.
                    totalComments = commentPage.total;
                }
                if (commentPage.list != null && commentPage.list.size() > 0) {
                    commentList.addAll(commentPage.list);
                    loadedCommentCount += commentPage.list.size();
                }
                // The reply's start is the offset of the next page.
                commentOffset = commentPage.start;
                // The footer stays while more comments remain. Example: start 20 with total 45
                // keeps it; start 60 with total 45 hides it.
                if (commentPage.start >= commentPage.total) {
                    relateListView.showFooter(false);
                } else {
                    relateListView.showFooter(true);
                }
                // With no comments at all, the empty-comment view becomes a list footer and the
                // load-more footer is removed.
                if (commentPage.total == 0) {
                    relateListView.addFooterView(emptyCommentView);
                    relateListView.removeFooter();
                }
            } else {
                if (commentLoader.errorCode == 1009) {
                    // no more comments to load
                    noMoreComments = true;
                    relateListView.getFooterLabel().setText("没有更多评论了");
                    relateListView.showFooter(false);
                } else if (commentLoader.errorCode == 1008) {
                    commentHeadModel.headTitle = getResources().getString(R.string.comment_count, 0);
                    relateListView.showFooter(false);
                    relateListView.addFooterView(emptyCommentView);
                    relateListView.removeFooter();
                } else {
                    // failed
                    if (commentOffset > 0) {
                        relateListView.setFooterState(ResponseStatus.HTTPRESPONE_UNKNOWN);
                    }
                }
            }
            relateAdapter.addItems(commentList);
            // The scroll is posted so it runs after the list has laid out the new items. It
            // targets the first comment, using the same index rule as loadedCommentCount.
            if (showComment) {
                relateListView.post(new Runnable() {
                    @Override
                    public void run() {
                        relateListView.setSelection(relateAdapter.getCount() - loadedCommentCount);
                    }
                });
            }
            commentLoader = null;
        } else if (task == commentPoster) {
            // A non-empty string reply is the new message id. The comment is then shown at once
            // from local login data instead of reloading the page.
            if (result != null && result instanceof String && !TextUtils.isEmpty((String) result)) {
                Toast.makeText(this, R.string.comment_success, Toast.LENGTH_LONG).show();
                CommentList.CommentInfo info = new CommentList.CommentInfo();
                info.uid = LoginManager.getInstance().getUserId();
                info.nickname = LoginManager.getInstance().getNickname();
                info.content = pendingComment;
                info.msgid = (String) result;
                info.time = getString(R.string.just);
                info.imageUrl = LoginManager.getInstance().getHeadImg();
                // New comments go above older ones. Example: video head, two rows, moreModel,
                // comment head and five comments make 10 items, so position is 10 - 5 = 5, the
                // first comment slot.
                final int position = relateAdapter.getCount() - loadedCommentCount;
                relateAdapter.insertItem(info, position);
                relateListView.post(new Runnable() {
                    @Override
                    public void run() {
                        relateListView.setSelection(position);
                    }
                });
                inputWidget.setVisibility(View.INVISIBLE);
                inputWidget.hidePanel();
                inputWidget.getEditText().setHint(R.string.danmu_tip);
                inputWidget.getEditText().setText("");
                // Raised after the insert, so count minus loaded still points at the first comment
                // (11 - 6 = 5 in the example).
                loadedCommentCount++;
                relateListView.removeFooterView(emptyCommentView);
                // Pre-increment, so the stored total and the head title both show the new count.
                commentHeadModel.headTitle = getResources().getString(R.string.comment_count, ++totalComments);
            } else {
                // On failure the input stays open with its text, so the user can send it again.
                Toast.makeText(this, commentPoster.errorMessage, Toast.LENGTH_SHORT).show();
            }
            commentPoster = null;
        }

    }

    @Override
    public final void onShareResult(ShareResult result) {
        // A report is sent only when the share result code is 0.
        if (result.resultCode == 0) {
            new BehaviorReportTask().request("share", videoDetail);
        }
    }

    @Override
    public final void onResult(boolean followed, Object followInfoObj, boolean succeeded) {
        FollowInfo info = (FollowInfo) followInfoObj;
        // The button changes only for successful results about this video's uploader; other
        // follow changes are ignored.
        if (videoDetail != null && videoDetail.wemedia != null && !TextUtils.isEmpty(videoDetail.wemedia.id)
                && succeeded && videoDetail.wemedia.id.equals(info.id)) {
            followButton.setSelected(followed);
            if (followed) {
                followButton.setText(R.string.followed);
            } else {
                followButton.setText(R.string.add_follow);
            }
        }
    }

    @Override
    public final void onFullscreenEntered() {
        danmuSettingsLayout.setVisibility(View.GONE);
        inputWidget.hidePanel();
        inputWidget.setVisibility(View.INVISIBLE);
        // In full screen the player fills the parent; onFullscreenExited restores the computed
        // playerHeight.
        playerContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerContainer.controlView.topControl.setVisibility(View.VISIBLE);
        // When getRatio() is above 1 the screen turns landscape, with sensor landscape where the
        // SDK supports it. Otherwise full screen stays portrait.
        if (mediaPlayerController.getRatio() > 1) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public final void onEmojiSend(final String content) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            Toast.makeText(this, R.string.input_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no access token the login screen opens and this comment is dropped; the user has to
        // send it again after logging in.
        if (TextUtils.isEmpty(LoginManager.getInstance().getAccessToken())) {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, R.string.not_login, Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoDetail != null) {
            pendingComment = content;
            if (commentPoster == null) {
                commentPoster = new CommentSendTask();
                commentPoster.setListener(this);
                commentPoster.request(videoId, videoDetail.cat, content);
            }
            new BehaviorReportTask().request("comment", videoDetail);
        }
    }

    @Override
    public final void onFullscreenExited() {
        // Reverses onFullscreenEntered: hides the top controls, shows the danmu settings again,
        // restores the inline height and returns to portrait.
        playerContainer.controlView.topControl.setVisibility(View.GONE);
        danmuSettingsLayout.setVisibility(View.VISIBLE);
        playerContainer.getLayoutParams().height = playerHeight;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private int totalComments;

    /**
     * Clears the flag that markCompleted sets when playback finishes.
     */
    final void onPlaybackStart() {
        completed = false;
    }

    public final void markCompleted() {
        this.completed = true;
        playerContainer.controlView.showComplete();
    }

    @Override
    public final void onLoad() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
        } else {
            playerContainer.showPreparingState();
            if (videoDetail == null) {
                loadVideoDetail();
            } else {
                if (autoPaused) {
                    autoPaused = false;
                    playerContainer.controlView.networkTipLayout.setVisibility(View.GONE);
                    if (mediaPlayerController != null && mediaPlayerController.isPaused()) {
                        mediaPlayerController.resume();
                    } else {
                        loadVideoContent();
                    }
                } else {
                    loadVideoContent();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.btn_follow) {
            if (!LoginManager.getInstance().hasUserInfo()) {
                LoginManager.getInstance().startLogin(this);
            } else {
                updateFollow(isChecked);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cbx_up:
                if (videoDetail != null) {
                    new VideoVoteTask().request("up", videoDetail.id, videoDetail.cat);
                    try {
                        int up = Integer.parseInt(videoDetail.voteUp);
                        voteUpCheckBox.setText(up + 1 + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    voteUpCheckBox.setEnabled(false);
                }
                break;
            case R.id.cbx_down:
                if (videoDetail != null) {
                    new VideoVoteTask().request("down", videoDetail.id, videoDetail.cat);
                    try {
                        int down = Integer.parseInt(videoDetail.voteDown);
                        voteDownCheckBox.setText(down + 1 + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    voteDownCheckBox.setEnabled(false);
                }
                break;
            case R.id.btn_follow:
                boolean loggedIn = LoginManager.getInstance().hasUserInfo();
                if (loggedIn) {
                    // The requested state is the opposite of the button's selected state, which
                    // onResult(boolean, Object, boolean) keeps in step with FollowManager.
                    updateFollow(!view.isSelected());
                } else {
                    LoginManager.getInstance().startLogin(this);
                }
                break;
            case R.id.btn_share:
                if (videoDetail != null && videoDetail.shareData != null) {
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(this);
                    }
                    shareDialog.setShareParam(videoDetail.shareData.getShareParam());
                    shareDialog.show();
                }
                break;
            case R.id.btn_more:
                if (videoDetail != null) {
                    if (moreDialog == null) {
                        moreDialog = new VideoMenuDialog(this);
                    }
                    // The menu gets an empty web URL when the video has no share data.
                    String weburl = "";
                    if (videoDetail.shareData != null) {
                        weburl = videoDetail.shareData.weburl;
                    }
                    moreDialog.setVideoInfo(videoDetail.id, videoDetail.cat + "", weburl);
                    moreDialog.show();
                }
                break;
            // A wemedia uploader opens its follow page; otherwise an ordinary user with an id
            // opens the user page; with neither, nothing happens.
            case R.id.head_img:
            case R.id.uploader_info_layout:
                if (videoDetail != null && videoDetail.wemedia != null && !TextUtils.isEmpty(videoDetail.wemedia.id)) {
                    Intent intent = new Intent(this, FollowDetailActivity.class);
                    intent.putExtra("id", videoDetail.wemedia.id);
                    startActivity(intent);
                } else {
                    if (videoDetail != null && videoDetail.userinfo != null && !TextUtils.isEmpty(videoDetail.userinfo.id)) {
                        Intent intent = new Intent(this, UgcUserDetailActivity.class);
                        intent.putExtra("id", videoDetail.userinfo.id);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail_play);
        relateListView = (LoadMoreListView) findViewById(R.id.listview_relate_video);
        View header = LayoutInflater.from(this).inflate(R.layout.layout_video_detail_header, relateListView, false);
        uploaderLayout = header.findViewById(R.id.uploader_layout);
        header.findViewById(R.id.uploader_info_layout).setOnClickListener(this);
        voteUpCheckBox = (CheckBox) header.findViewById(R.id.cbx_up);
        voteDownCheckBox = (CheckBox) header.findViewById(R.id.cbx_down);
        voteDownCheckBox.setOnClickListener(this);
        voteUpCheckBox.setOnClickListener(this);
        shareWidget = (ShareWidget) header.findViewById(R.id.share_widget);
        shareWidget.setResultListener(this);
        followButton = (TextView) header.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        titleView = (TextView) header.findViewById(R.id.video_title);
        playInfoView = (TextView) header.findViewById(R.id.play_info);
        uploaderNameView = (TextView) header.findViewById(R.id.txt_uploader_name);
        headImage = (ImageView) header.findViewById(R.id.head_img);
        headImage.setOnClickListener(this);
        uploaderInfoView = (TextView) header.findViewById(R.id.txt_uploader_info);
        relateListView.addHeaderView(header);
        relateAdapter = new VideoDetailAdapter();
        relateListView.setAdapter(relateAdapter);
        relateListView.setOnItemClickListener(this);
        // Runs when the list reaches its footer. The next page is requested only if the footer is
        // visible and at least one comment has loaded, so a list with an empty or failed first
        // page does not keep requesting.
        relateListView.setLoadMoreListener(new FinishCallback() {
            @Override
            public void onFinish() {
                if (noMoreComments) {
                    relateListView.getFooterProgress().setVisibility(View.GONE);
                } else {
                    if (relateListView.getFooterVisibility() == View.VISIBLE
                            && loadedCommentCount > 0) {
                        relateListView.setFooterState(ResponseStatus.HTTPRESPONE_OK);
                        loadComments();
                    }
                }
            }
        });
        // Inflated without a parent, because it is added and removed as a list footer as comment
        // results change.
        emptyCommentView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_comment_empty_view, null);
        errorWidget = (NetWorkErrorWidget) findViewById(R.id.error_widget);
        errorWidget.setRetryListener(this);
        inputWidget = (MyInputWidget) findViewById(R.id.emojiinput);
        inputWidget.setSendListener(this);
        // When the keyboard hides and the emoji panel is not open, the input bar hides too.
        inputWidget.setVisibilityListener(new InputVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visibility) {
                if (visibility == false
                        && inputWidget.getEmojiPanel().getVisibility() != View.VISIBLE) {
                    inputWidget.setVisibility(View.INVISIBLE);
                }
            }
        });
        inputWidget.showPanel();

        danmuSettingsLayout = findViewById(R.id.danmu_settings_layout);
        danmuSettingsLayout.setOnClickListener(this);
        findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputWidget.setFocusable(true);
                inputWidget.requestFocus();
                inputWidget.setVisibility(View.VISIBLE);
                inputWidget.requestKeyboard();
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        playerContainer = (TwoPlayerControlViewWidget) findViewById(R.id.player_container);
        // Player height follows a 180:101 aspect of the shorter screen side
        playerHeight = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        playerHeight = playerHeight * 101 / 180;
        playerContainer.showPreparingState();
        playerContainer.setBackgroundColor(Color.BLACK);
        playerContainer.setFullscreenListener(this);
        playerContainer.setExitListener(new OnBackListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });
        // The player starts in the inline layout; full screen is entered later through
        // onFullscreenEntered.
        playerContainer.exitFullscreen();
        playerContainer.setRetryListener(this);
        // The controller drives the container's views. Its callbacks go to
        // VideoDetailPlayCallback, which is given this activity.
        mediaPlayerController = new MyMediaPlayerController(playerContainer);
        mediaPlayerController.setMediaPlayerCallbackListener(new VideoDetailPlayCallback(this));
        handleIntent(getIntent());
        // No id means nothing can be shown, so the activity closes. Follow updates are only
        // registered when it stays open.
        if (TextUtils.isEmpty(videoId)) {
            finish();
        } else {
            FollowManager.getInstance().addListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mediaPlayerController != null) {
                mediaPlayerController.setMediaPlayerCallbackListener(null);
                mediaPlayerController.stop();
                mediaPlayerController.release();
                playerContainer.controlView.release();
                mediaPlayerController = null;

            }
        } catch (IllegalStateException exception) {
            mediaPlayerController = null;
            exception.printStackTrace();
        }
        if (inputWidget != null) {
            inputWidget.unregisterLayoutListener();
        }
        if (contentLoader != null) {
            contentLoader.setListener(null);
            contentLoader.cancel(true);
        }

        if (detailLoader != null) {
            detailLoader.setListener(null);
            detailLoader.cancel(true);
        }

        if (commentLoader != null) {
            commentLoader.setListener(null);
            commentLoader.cancel(true);
        }

        if (commentPoster != null) {
            commentPoster.setListener(null);
        }
        FollowManager.getInstance().removeListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position <= relateAdapter.getCount()) {
            // The list has a header view at position 0, so adapter items start at list position 1;
            // position - 1 maps the clicked list row back to the adapter index.
            Object object = relateAdapter.getItem(position - 1);
            if (object instanceof BaseVideoInfo) {
                BaseVideoInfo relateVideo = (BaseVideoInfo) object;
                // A related video replaces the current one in this activity. startTime is zeroed
                // so the new video starts from the beginning, and loadVideoDetail resets the
                // comment paging.
                videoId = relateVideo.id;
                videoCat = relateVideo.cat + "";
                mediaPlayerController.stop();
                startTime = 0;
                loadVideoDetail();
            } else if (object instanceof CommentHeadModel) {
                // The comment head opens the full comment list, passing the share parameters when
                // the video has them.
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("vid", videoId);
                intent.putExtra("cat", videoDetail.cat + "");
                if (videoDetail.shareData != null) {
                    intent.putExtra("shareparam", videoDetail.shareData.getShareParam());
                }
                startActivity(intent);
            } else if (object instanceof VideoMoreModel) {
                // Adds rows 2 onward. Example: with five rows, rows 2 to 4 are added. moreModel is
                // removed first, so this can happen only once per load.
                if (relatedVideos != null && relatedVideos.size() > 2) {
                    relateAdapter.removeItem(moreModel);
                    relateAdapter.addRelateVideos(relatedVideos.subList(2, relatedVideos.size()));
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the player first, then closes an open comment input and clears its
            // text. Only when neither uses it does the default action run.
            if (playerContainer.onKeyDown(keyCode, event)) {
                return true;
            } else if (inputWidget.getVisibility() == View.VISIBLE) {
                inputWidget.setVisibility(View.INVISIBLE);
                inputWidget.hidePanel();
                inputWidget.getEditText().setText("");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        playerContainer.controlView.showSuspend();
        NetworkMonitor.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerContainer.controlView.showResume();
        NetworkMonitor.getInstance().observeNetwork(this, false);
    }

    @Override
    public void update(Observable observable, Object object) {
        // Only NetworkState values are handled; anything else is ignored.
        if (object == null || !(object instanceof NetworkState)) {
            return;
        }
        NetworkState state = (NetworkState) object;
        switch (state) {
            // On Wi-Fi a missing detail is loaded. After an automatic pause the mobile-data dialog
            // is closed and playback resumes, or the address is requested again. Otherwise the
            // address is requested again only when the player is neither playing nor paused.
            case CONNECTED_WIFI:
                if (null == videoDetail) {
                    loadVideoDetail();
                } else {
                    if (autoPaused) {
                        autoPaused = false;
                        if (mobileDataDialog != null && mobileDataDialog.isShowing()) {
                            mobileDataDialog.dismiss();
                        }
                        if (mediaPlayerController != null && mediaPlayerController.isPaused()) {
                            mediaPlayerController.resume();
                        } else {
                            loadVideoContent();
                        }
                    } else {
                        if (!mediaPlayerController.isPlaying() && !mediaPlayerController.isPaused()) {
                            loadVideoContent();
                        }
                    }
                }
                break;
            case CONNECTED_3G:
                // On mobile data with auto-play turned off, playback pauses and a confirm dialog
                // asks the user whether to continue. With auto-play on, this event does nothing.
                if (!((BDSettings) SettingsStore.getBaseObject()).autoPlay) {
                    autoPaused = true;
                    if (mediaPlayerController != null) {
                        mediaPlayerController.pause();
                        if (mobileDataDialog == null) {
                            // The dialog is created once and reused. Its OK button clears
                            // autoPaused and resumes a paused player; cancelling it leaves
                            // playback paused until Wi-Fi returns or the user retries.
                            mobileDataDialog = new ConfirmDialog(this);
                            mobileDataDialog.setTitle(getString(R.string.network_3g_title));
                            mobileDataDialog.setContent(getString(R.string.network_3g_subtitle));
                            mobileDataDialog.setOkText(getString(R.string.network_3g_continue));
                            mobileDataDialog.setClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == DialogInterface.BUTTON_POSITIVE) {
                                        autoPaused = false;
                                        if (mediaPlayerController != null && mediaPlayerController.isPaused()) {
                                            mediaPlayerController.resume();
                                        }
                                    }
                                }
                            });
                            mobileDataDialog.setCancelable(true);
                        }
                        // Repeated mobile-data events do not open the dialog a second time while
                        // it is already showing.
                        if (!mobileDataDialog.isShowing()) {
                            mobileDataDialog.show();
                        }
                    }
                }
                break;
        }
    }
}
