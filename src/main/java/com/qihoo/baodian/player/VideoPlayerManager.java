/*
 * Drives playback of one video widget. attachTo or playVideo resets the position, cancels any
 * pending PlayVodTask and starts a new one, and onResult then either hands the returned DRM data
 * to the controller or shows the error state. The widget's fullscreen callbacks move it between
 * the inline container and the host's layout, and may set the activity orientation. Controller
 * callbacks track playPosition, fire stat URLs on prepare and report completion to the host. As a
 * NetworkMonitor observer (added by resumeOnForeground, removed by suspend), it resumes on Wi-Fi
 * and, unless autoPlay is set, pauses on mobile data behind a confirm dialog.
 */
package com.qihoo.baodian.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.baodian.R;
import com.qihoo.baodian.api.PlayVodTask;
import com.qihoo.baodian.api.StringResultTask;
import com.qihoo.baodian.api.report.BehaviorReportTask;
import com.qihoo.baodian.api.report.VideoShowReportTask;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.HomeVideoBean;
import com.qihoo.baodian.model.VideoContentBean;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.widget.ConfirmDialog;
import com.qihoo.baodian.widget.LoadListener;
import com.qihoo.core.NetworkMonitor;
import com.qihoo.core.NetworkState;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.qihoo.player.listener.MediaPlayerCallbackListener;
import com.qihoo.settings.SettingsStore;
import com.qihoo.util.DensityUtils;
import com.qihoo.util.NetworkUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Owns one player widget and its controller, and moves the widget between an inline container
 * and the host's layout (while full screen). It also pauses or resumes playback on network
 * changes.
 */
public final class VideoPlayerManager implements PlaybackStateListener, LoadListener, TaskResultListener,MediaPlayerCallbackListener, Observer {

    /**
     * Last position reported by onPositionChange, reset to 0 by playVideo; onResult passes it to
     * setStartTime when above 0, so a reload after reaching position 42000 calls
     * setStartTime(42000).
     */
    private int playPosition = 0;
    /**
     * Item being played; playCurrent starts a PlayVodTask only while this is non-null.
     */
    private BaseVideoInfo videoInfo;
    /**
     * Result of the last successful load; onPrepared reads its statUrls.
     */
    private VideoContentBean videoContent;
    /**
     * Direct source from playUrl; playCurrent falls back to it only when no load can start,
     * because a load is already running or there is no videoInfo.
     */
    private String dataSource;
    /**
     * Set by onDetach and never cleared; while true, update ignores every network change.
     */
    private boolean detached = false;

    /**
     * Set only by enableOrientationLock; when true, the fullscreen callbacks also request an
     * orientation, which needs the widget's context to be an Activity.
     */
    private boolean fullScreenEnabled = false;

    /**
     * The single widget that moves between the container and the host layout; release sets it to
     * null.
     */
    private TwoPlayerControlViewWidget videoLayout;
    MyMediaPlayerController mediaController;

    private PlayerHost host;

    /**
     * Inline parent from attachTo; it is null after detachFromContainer or release, and
     * onFullscreenExited then puts the widget in no inline parent.
     */
    private ViewGroup container;
    private ViewGroup.LayoutParams containerParams;

    /**
     * Load in flight, or null; older loads are cancelled and lose this listener so their results
     * cannot reach onResult.
     */
    private PlayVodTask dataLoader;

    /**
     * True after update paused playback for a mobile connection; cleared by playVideo, the
     * dialog's OK button or a return to Wi-Fi.
     */
    boolean pausedForNetwork;
    /**
     * Built on the first mobile-data pause and reused afterwards.
     */
    private ConfirmDialog networkDialog;

    /**
     * Wires this object as the widget's fullscreen and retry listener and as the controller's
     * callback listener; the widget gets no parent here.
     */
    public VideoPlayerManager(Context context, PlayerHost host) {
        super();

        this.host = host;
        this.videoLayout = new TwoPlayerControlViewWidget(context);
        this.videoLayout.setBackgroundColor(Color.BLACK);
        this.videoLayout.setFullscreenListener(this);
        // Starts inline; enterFixedFullscreen switches to fullscreen and attachTo switches back.
        this.videoLayout.exitFullscreen();
        this.videoLayout.setRetryListener(this);
        this.videoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaController = new MyMediaPlayerController(videoLayout);
        mediaController.setMediaPlayerCallbackListener(this);
    }

    public final void onDetach() {
        detached = true;
    }

    /**
     * Stops playback and pulls the widget out of the previous container, if any, before switching
     * to the new one.
     */
    public final void attachTo(final ViewGroup container, final ViewGroup.LayoutParams params, BaseVideoInfo baseVideoInfo) {
        if (this.container != null) {
            mediaController.stop();
            this.container.removeView(this.videoLayout);
        }

        // The widget is not added here; onFullscreenExited adds it to this container with these
        // params.
        // baseVideoInfo must be non-null.
        this.container = container;
        this.containerParams = params;
        this.videoLayout.exitFullscreen();
        // The cover is shown first so it stays visible while the load runs.
        this.videoLayout.controlView.showCover(baseVideoInfo.cover);

        playVideo(baseVideoInfo);
    }

    /**
     * Any running load is cancelled first because playCurrent only starts a load when dataLoader
     * is null; without this, the new video would not load.
     */
    public final void playVideo(BaseVideoInfo baseVideoInfo) {
        pausedForNetwork = false;
        playPosition = 0;
        videoInfo = baseVideoInfo;
        if (dataLoader != null) {
            dataLoader.cancel(true);
            dataLoader.setListener(null);
            dataLoader = null;
        }

        this.videoLayout.setTitle(videoInfo.title);
        // Mobile-network tip is shown before playback starts, in addition to the preparing state.
        if (NetworkUtils.isMobileNetwork(videoLayout.getContext())) {
            videoLayout.controlView.showNetworkTip();
        }
        videoLayout.showPreparingState();
        playCurrent();

        // A view report is sent on each call; the extra show report goes only to a HomeVideoBean
        // that has extData.
        BehaviorReportTask reportTask = new BehaviorReportTask();
        reportTask.report("view", videoInfo);

        if (videoInfo instanceof HomeVideoBean) {
            if (((HomeVideoBean) videoInfo).extData != null) {
                VideoShowReportTask showReportTask = new VideoShowReportTask();
                showReportTask.report("video_play", ((HomeVideoBean) videoInfo).extData);
            }
        }
    }

    /**
     * Makes the widget fullscreen, calls its disableOrientation and gives backListener to the
     * control view.
     */
    public final void enterFixedFullscreen(final OnBackListener backListener) {
        this.videoLayout.enterFullscreen();
        this.videoLayout.disableOrientation();
        this.videoLayout.controlView.setBackListener(backListener);
    }

    @Override
    public final void onResult(HttpTask task, Object result) {
        // Anything other than a VideoContentBean, including null, shows the error state instead of
        // playing.
        if (result != null && result instanceof VideoContentBean) {
            this.videoContent = (VideoContentBean) result;

            if (this.playPosition > 0) {
                this.mediaController.setStartTime(this.playPosition);
            }

            this.mediaController.playDataSource(this.videoContent.drmBean);
        } else {
            this.videoLayout.showErrorState();
        }

        // Clearing the loader lets a later playCurrent, such as a retry through onLoad, start a
        // new load.
        this.dataLoader = null;
    }

    /**
     * The stored source lets playCurrent replay this URL later when no load can start.
     */
    public final void playUrl(String url) {
        this.dataSource = url;
        this.videoLayout.showPreparingState();
        this.mediaController.playDataSource(this.dataSource);
    }

    private void playCurrent() {
        if (this.dataLoader == null && this.videoInfo != null) {
            this.dataLoader = new PlayVodTask();
            this.dataLoader.setListener(this);
            this.dataLoader.load(this.videoInfo.id, this.videoInfo.cat, this.videoInfo.mediaId);
        } else if (!TextUtils.isEmpty(this.dataSource)) {
            this.mediaController.playDataSource(this.dataSource);
        }
    }

    /**
     * Only the back key is forwarded, and the widget's own answer decides whether it was consumed.
     */
    public final boolean handleKeyDown(final int keyCode, final KeyEvent event) {
        new StringBuilder("VideoLayoutHelper--mVideoLayout: ").append(videoLayout);
        // The null check covers calls after release.
        return keyCode == KeyEvent.KEYCODE_BACK && videoLayout != null
                && this.videoLayout.onKeyDown(keyCode, event);
    }

    /**
     * Called by the widget as its fullscreen listener: it restyles the controls, may set
     * orientation, moves the widget into the host layout and then notifies the host.
     */
    @Override
    public final void onFullscreenEntered() {
        SmallPlayerControlView controlView = this.videoLayout.controlView;
        controlView.backButton.setVisibility(View.VISIBLE);
        controlView.backButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.videoLayout.controlView.showBigPlayLayout();

        if (fullScreenEnabled) {
            // Ratio above 1 asks for landscape, otherwise portrait; e.g. 1.78 gives landscape and
            // 0.56 gives portrait.
            if (this.mediaController.getRatio() > 1) {
                // On API 8 and lower plain landscape is requested, since sensor landscape exists
                // only from API 9.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
                    ((Activity) this.videoLayout.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ((Activity) this.videoLayout.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                ((Activity) this.videoLayout.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // A view can have only one parent, and addView would throw if the widget were still in the
        // inline container.
        if (container != null) {
            container.removeView(videoLayout);
        }

        // getPlayerLayout must return non-null. In a LinearLayout, index 0 places the widget
        // first.
        ViewGroup layout = host.getPlayerLayout();
        if (layout instanceof LinearLayout) {
            layout.addView(videoLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            layout.addView(videoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        host.onFullscreenEntered();
    }

    /**
     * Reverse of onFullscreenEntered: it restores the small controls, may force portrait, puts the
     * widget back into the container and then notifies the host.
     */
    @Override
    public final void onFullscreenExited() {
        SmallPlayerControlView controlView = this.videoLayout.controlView;
        controlView.backButton.setVisibility(View.INVISIBLE);
        // While inline, the hidden back button keeps a 10 dp width, converted to pixels for the
        // screen density.
        controlView.backButton.getLayoutParams().width = DensityUtils.dip2px(controlView.getContext(), 10.0F);
        this.videoLayout.controlView.showSmallPlayLayout();

        if (fullScreenEnabled) {
            ((Activity) this.videoLayout.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // removeView does nothing if the widget is not a child. It takes effect only if
        // getPlayerLayout returns the same layout as in onFullscreenEntered.
        host.getPlayerLayout().removeView(videoLayout);

        // Removing before adding keeps addView from failing when the widget is already a child of
        // this container.
        if (container != null) {
            container.removeView(videoLayout);
            container.addView(videoLayout, containerParams);
        }

        host.onFullscreenExited();
    }

    /**
     * No method clears this flag once it is set.
     */
    public final void enableOrientationLock() {
        fullScreenEnabled = true;
    }

    /**
     * Returns true only when there was a container; playback stops and the widget stays out of
     * every parent until the next attachTo.
     */
    public final boolean detachFromContainer() {
        boolean isContainerAttached = false;

        if (container != null) {
            isContainerAttached = true;
            mediaController.stop();
            container.removeView(videoLayout);
            container = null;
        }

        return isContainerAttached;
    }

    /**
     * Network changes are no longer observed until resumeOnForeground registers again.
     */
    public final void suspend() {
        this.videoLayout.controlView.showSuspend();
        NetworkMonitor.getInstance().deleteObserver(this);
    }

    /**
     * Retry callback: it replays the current item, and because playPosition is kept, a new load
     * resumes where playback stopped.
     */
    @Override
    public final void onLoad() {
        this.videoLayout.showPreparingState();
        playCurrent();
    }

    public final void resumeOnForeground() {
        this.videoLayout.controlView.showResume();
        NetworkMonitor.getInstance().observeNetwork(this, false);
    }

    public final boolean isPlaying() {
        return this.mediaController.isPlaying();
    }

    /**
     * Cancels the load, drops the widget and container, and stops and releases the controller; of
     * the methods here, only handleKeyDown checks for the dropped widget, so the object should not
     * be used afterwards.
     */
    public final void release() {
        if (dataLoader != null) {
            dataLoader.cancel(true);
            dataLoader.setListener(null);
            dataLoader = null;
        }

        this.videoLayout = null;
        this.mediaController.stop();
        this.mediaController.release();
        this.container = null;
    }

    public final int getCurrentPosition() {
        return this.mediaController.getCurrentPosition();
    }

    public final boolean isFullscreen() {
        return this.videoLayout.isFullscreen();
    }

    /**
     * The ad, buffering, info, seek and image-ad callbacks are left empty; only start, pause,
     * prepare, position, completion and error drive the UI.
     */
    @Override
    public final void onAdCountDown(int arg0) {

    }

    @Override
    public final void onAdError(int arg0, int arg1) {

    }

    @Override
    public final void onAdFinished() {

    }

    @Override
    public final void onAdLoading() {

    }

    @Override
    public final void onAdStarted() {

    }

    @Override
    public final void onBuffering(int arg0) {

    }

    /**
     * The widget leaves fullscreen before the host hears of completion.
     */
    @Override
    public final void onCompletion() {
        if (this.videoLayout.isFullscreen()) {
            this.videoLayout.exitFullscreen();
        }
        host.onPlaybackCompleted();
    }

    /**
     * From the error state the user can retry, which reaches onLoad.
     */
    @Override
    public final void onError(int arg0, Object arg1) {
        this.videoLayout.showErrorState();
    }

    @Override
    public final void onInfo(Object arg0) {

    }

    @Override
    public final void onPause() {
        this.videoLayout.controlView.pause();
    }

    @Override
    public final void onPositionChange(int currentPosition, int bufferPosition) {
        this.playPosition = currentPosition;
    }

    /**
     * Each stat URL is requested once per prepare with its own StringResultTask, and the responses
     * are not used here.
     */
    @Override
    public final void onPrepared() {
        if (this.videoContent != null && this.videoContent.statUrls != null) {
            for (String str : this.videoContent.statUrls) {
                new StringResultTask().request(str);
            }
        }
    }

    @Override
    public final void onSeekComplete() {

    }

    @Override
    public final void onShowImageAd(String arg0, boolean arg1, int arg2) {

    }

    @Override
    public final void onStart() {
        this.videoLayout.controlView.play();
        this.videoLayout.controlView.hide();
    }

    /**
     * Acts only on NetworkState values, and only before onDetach.
     */
    @Override
    public final void update(Observable observable, Object o) {
        if (!detached && (o != null && o instanceof NetworkState)) {
            switch ((NetworkState) o) {
                // Wi-Fi while attached: after a network pause it dismisses the dialog and resumes,
                // or replays if the controller is not paused; when idle (neither playing nor
                // paused), it starts playback.
                case CONNECTED_WIFI:
                    if (container != null) {
                        if (pausedForNetwork) {
                            pausedForNetwork = false;
                            if (networkDialog != null && networkDialog.isShowing()) {
                                networkDialog.dismiss();
                            }
                            if (mediaController != null && mediaController.isPaused()) {
                                mediaController.resume();
                            } else {
                                playCurrent();
                            }
                        } else if (!mediaController.isPlaying() && !mediaController.isPaused()) {
                            playCurrent();
                        }
                    }

                    break;
                // Mobile data pauses playback and asks the user only when the autoPlay setting is
                // off.
                case CONNECTED_3G:
                    if (!((BDSettings) SettingsStore.getBaseObject()).autoPlay) {
                        pausedForNetwork = true;
                        if (mediaController != null) {
                            mediaController.pause();

                            if (networkDialog == null) {
                                networkDialog = new ConfirmDialog(videoLayout.getContext());
                                networkDialog.setTitle(videoLayout.getContext().getString(R.string.network_3g_title));
                                networkDialog.setContent(videoLayout.getContext().getString(R.string.network_3g_subtitle));
                                networkDialog.setOkText(videoLayout.getContext().getString(R.string.network_3g_continue));
                                networkDialog.setClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        // Only the positive button resumes; a cancel leaves
                                        // playback paused with pausedForNetwork set, so a later
                                        // Wi-Fi connection resumes it.
                                        if (i == DialogInterface.BUTTON_POSITIVE) {
                                            pausedForNetwork = false;
                                            if (mediaController != null && mediaController.isPaused()) {
                                                mediaController.resume();
                                            }
                                        }
                                    }
                                });
                                networkDialog.setCancelable(true);
                            }

                            // Repeated mobile-network events do not show the dialog a second time
                            // while it is open.
                            if (!networkDialog.isShowing()) {
                                networkDialog.show();
                            }
                        }
                    }

                    break;
                // Other states, such as a lost connection, change nothing.
                default:
                    break;
            }
        }
    }
}
