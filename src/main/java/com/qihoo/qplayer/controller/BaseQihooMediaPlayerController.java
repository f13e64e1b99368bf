/*
 * Drives one DynamicLoadMediaPlayer that draws into a VideoSurfaceView, and passes its events on
 * to the attached control views. Construction creates the player and a SurfaceManager, then
 * registers small receiver classes that each forward one player or surface callback to a
 * controller method. Playback opens only when a surface exists (mIsSurfaceOK, set by
 * SurfaceReceiver) and a data source is present. openVideo then sets the source, applies the
 * config and prepares asynchronously. The prepared callback starts playback, applies any pending
 * start time and pushes the duration to the views. Most operations check mInitSuccess first and do
 * nothing or return a default when construction failed.
 */
package com.qihoo.qplayer.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;

import com.qihoo.player.bean.IDrmInfo;
import com.qihoo.player.bean.IMediaPlayerConfig.VRMode;
import com.qihoo.player.bean.IVideoDataSource;
import com.qihoo.player.bean.Segment;
import com.qihoo.player.controller.BaseMediaPlayerController;
import com.qihoo.player.view.IVideoControlView;
import com.qihoo.qplayer.DynamicLoadMediaPlayer;
import com.qihoo.qplayer.OnCompletionListener;
import com.qihoo.qplayer.OnErrorListener;
import com.qihoo.qplayer.OnInfoListener;
import com.qihoo.qplayer.OnPrepareListener;
import com.qihoo.qplayer.OnProgressListener;
import com.qihoo.qplayer.OnStopListener;
import com.qihoo.qplayer.OnStreamErrorListener;
import com.qihoo.qplayer.PlayerState;
import com.qihoo.qplayer.callback.PlaybackControl;
import com.qihoo.qplayer.callback.SurfaceCallback;
import com.qihoo.qplayer.util.LogUtil;
import com.qihoo.qplayer.view.VideoSurfaceView;

import java.util.List;
import java.util.Map;

public class BaseQihooMediaPlayerController extends BaseMediaPlayerController implements
        PlaybackControl {

    private static final String CLASS_NAME = "BaseQihooMediaPlayerController";

    /**
     * Built in init over the same surface view and player. It reports surface creation and
     * destruction to surfaceHolderReceiver.
     */
    protected SurfaceManager mSurfaceManager;

    /**
     * True from onSurfaceCreated until onSurfaceDestroyed or reset. Both openVideo and start
     * require it.
     */
    protected boolean mIsSurfaceOK;

    /**
     * The single player instance, created in init with the application context. Every playback
     * call on this controller goes to it.
     */
    protected DynamicLoadMediaPlayer mMediaPlayer;

    protected VideoSurfaceView mSurfaceView;

    /**
     * Set only as the last step of a successful init. While false, the player, surface manager and
     * surface view fields stay null, so the guarded methods must return before touching them.
     */
    protected boolean mInitSuccess = false;

    protected Context mContext;

    /**
     * Pending start offset, in the same units passed to seekTo. 0 means no seek; prepared consumes
     * it once.
     */
    private int mStartTime = 0;

    public BaseQihooMediaPlayerController(IVideoControlView controlView, SurfaceView surfaceView) {
        super(controlView, surfaceView);
        LogUtil.debug(CLASS_NAME, "constructor", "................");
        init(surfaceView);
    }

    public BaseQihooMediaPlayerController(List<? extends IVideoControlView> controlViewList, SurfaceView surfaceView) {
        super(controlViewList, surfaceView);
        LogUtil.debug(CLASS_NAME, "constructor", "................");
        init(surfaceView);
    }

    private void init(SurfaceView surfaceView) {
        LogUtil.debug(CLASS_NAME, "init", "begin.....");
        // A null view is only logged here. It then fails the instanceof test below and ends in the
        // else branch, leaving the controller uninitialised.
        if (null == surfaceView) {
            LogUtil.error(CLASS_NAME, "init", "input surfaceView is null");
        }
        if (surfaceView instanceof VideoSurfaceView) {
            this.mSurfaceView = (VideoSurfaceView) surfaceView;
            mContext = mSurfaceView.getContext().getApplicationContext();
            mMediaPlayer = new DynamicLoadMediaPlayer(mContext);
            // The manager receives the player along with the view, so it can work on both when the
            // surface changes.
            this.mSurfaceManager = new SurfaceManager(mSurfaceView, this.mMediaPlayer);
            this.mSurfaceManager.setReadyListener(surfaceHolderReceiver);
            this.mSurfaceManager.setMediaController(this);
            initMediaPlayer();
            setUserCommandReceiver();
            // Set last, so every guarded method stays a no-op until the player, manager and
            // listeners are all in place.
            mInitSuccess = true;
        } else {
            LogUtil.error(CLASS_NAME, "init", "input surfaceView Illegal");
        }
        LogUtil.debug(CLASS_NAME, "init", "end.....");
    }

    /**
     * Each receiver keeps a reference to this controller and forwards a single callback. The
     * setter used here decides which player event reaches which controller method.
     */
    private void initMediaPlayer() {
        LogUtil.debug(CLASS_NAME, "initMediaPlayer", "begin...........");
        mMediaPlayer.setOnPositionChangeListener(new PositionChangeReceiver(this));
        mMediaPlayer.setOnInfoListener(new InfoReceiver(this));
        mMediaPlayer.setOnPreparedListener(new PreparedReceiver(this));
        mMediaPlayer.setOnSeekCompleteListener(new SeekCompleteReceiver(this));
        mMediaPlayer.setOnBufferingUpdateListener(new BufferingReceiver(this));
        mMediaPlayer.setOnErrorListener(new ErrorReceiver(this));
        mMediaPlayer.setOnCompletionListener(new CompletionReceiver(this));
        LogUtil.debug(CLASS_NAME, "initMediaPlayer", "end............");
    }

    /**
     * Field initialisers run after super(...) returns and before the constructor body calls init.
     * This field is therefore already non-null when init hands it to the SurfaceManager.
     */
    private SurfaceCallback surfaceHolderReceiver = new SurfaceReceiver(this);

    /**
     * Returns the only view type that init accepts. Any other SurfaceView leaves the controller
     * uninitialised.
     */
    public static SurfaceView newSuggestSurfaceView(Context context) {
        return new VideoSurfaceView(context);
    }

    @Override
    public void release() {
        LogUtil.debug(CLASS_NAME, "release", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "release", "current controller not init.");
            return;
        }
        // The player is stopped before it is released. Each control view is then released as well.
        this.mMediaPlayer.stop();
        this.mMediaPlayer.release();
        if (null != this.mControlViewList && this.mControlViewList.size() > 0) {
            for (IVideoControlView view : this.mControlViewList) {
                view.release();
            }
        }
        LogUtil.debug(CLASS_NAME, "release", "end...........");
    }

    @Override
    public void stop() {
        LogUtil.debug(CLASS_NAME, "stop", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "stop", "current controller not init.");
            return;
        }
        this.mMediaPlayer.stop();
        LogUtil.debug(CLASS_NAME, "stop", "end...........");
    }

    @Override
    public void suspend() {
        LogUtil.debug(CLASS_NAME, "suspend", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "suspend", "current controller not init.");
            return;
        }
        // Hides the video and tells each view to show its suspended state. resume reverses both
        // steps.
        this.mSurfaceView.setVisibility(View.GONE);
        if (null != this.mControlViewList && this.mControlViewList.size() > 0) {
            for (IVideoControlView view : this.mControlViewList) {
                view.showSuspend();
            }
        }
        LogUtil.debug(CLASS_NAME, "suspend", "end...........");
    }

    @Override
    protected void reset() {
        LogUtil.debug(CLASS_NAME, "reset", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "reset", "current controller not init.");
            return;
        }
        // Clearing the source and the surface flag makes openVideo return early until a new source
        // is supplied and a surface is reported again.
        this.mVideoDataSource = null;
        this.mIsSurfaceOK = false;
        this.mMediaPlayer.reset();
        // A GONE SurfaceView loses its surface and a VISIBLE one gets a new one. This toggle
        // therefore recreates the surface around the dimension reset.
        this.mSurfaceView.setVisibility(View.GONE);
        this.mSurfaceView.resetVideoDimension();
        this.mSurfaceView.setVisibility(View.VISIBLE);
        LogUtil.debug(CLASS_NAME, "reset", "end...........");
    }

    @Override
    public void resume() {
        LogUtil.debug(CLASS_NAME, "resume", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "resume", "current controller not init.");
            return;
        }
        this.mSurfaceView.setVisibility(View.VISIBLE);
        if (null != this.mControlViewList && this.mControlViewList.size() > 0) {
            for (IVideoControlView view : this.mControlViewList) {
                view.showResume();
            }
        }
        LogUtil.debug(CLASS_NAME, "resume", "end...........");
    }

    @Override
    public void replay() {

    }

    @Override
    public int updateOrientation(int angle) {
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "updateOrientation", "current controller not init.");
            return 0;
        }
        // Returns the player's result unchanged, or 0 when the controller is not initialised.
        return mMediaPlayer.updateOritation(angle);
    }

    @Override
    public int changeVRRenderMode(VRMode mode) {
        LogUtil.debug(CLASS_NAME, "changeVRRenderMode", "changeVRRenderMode" + mode);
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "changeVRRenderMode", "current controller not init.");
            return 0;
        }
        // Returns the player's result, or 0 when not initialised. setConfig applies the configured
        // mode again on the next open.
        return mMediaPlayer.changeVRRenderMode(mode);
    }

    @Override
    public void changeScaleType(Integer type) {
    }

    @Override
    public void changeQuality(Integer type) {
    }

    @Override
    public void setLowCacheTime(int sec) {
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "setLowCacheTime", "current controller not init.");
            return;
        }
        this.mMediaPlayer.setLowCacheTime(sec);
    }

    @Override
    public void setHeighCacheTime(int sec) {
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "setHeighCacheTime", "current controller not init.");
            return;
        }
        this.mMediaPlayer.setHeighCacheTime(sec);
    }

    @Override
    public Integer getCurrentScaleType() {
        return null;
    }
    @Override
    public List<Integer> getScaleTypeList() {
        return null;
    }
    @Override
    public Integer getQuality() {
        return null;
    }
    @Override
    public List<Integer> getQualityList() {
        return null;
    }
    @Override
    public void adClick() {
    }
    @Override
    public void skipAd() {
    }

    @Override
    protected void openVideo() {
        LogUtil.debug(CLASS_NAME, "openVideo", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "openVideo", "current controller not init.");
            return;
        }
        LogUtil.debug(CLASS_NAME, "openVideo", "mIsSurfaceOK = " + mIsSurfaceOK
                + ", mVideoDataSource = " + mVideoDataSource);
        // Reached from SurfaceReceiver when a surface appears. Without both a surface and a
        // source, nothing is opened and nothing is thrown.
        if (false == mIsSurfaceOK || null == mVideoDataSource) {
            LogUtil.debug(CLASS_NAME, "openVideo", "Does not meet the conditions of play ! ");
            return;
        }
        // 音乐播放监听广播通知
        Intent commandIntent = new Intent("com.android.music.musicservicecommand");
        commandIntent.putExtra("command", "pause");
        mContext.sendBroadcast(commandIntent);
        // The order is fixed: the source must be set and the config applied before prepareAsync is
        // called.
        setDataSource(mVideoDataSource);
        setConfig();
        prepareAsync();
        LogUtil.debug(CLASS_NAME, "openVideo", "end...........");
    }

    private void setDataSource(IVideoDataSource videoDataSource) {
        LogUtil.debug(CLASS_NAME, "setDataSource", "begin ................");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "setDataSource", "current controller not init.");
            return;
        }
        if (null == videoDataSource) {
            // This cannot fire from openVideo, which already checked for null. It covers any other
            // caller.
            throw new IllegalArgumentException();
        }
        // DRM info wins over everything else. A source with both DRM info and a path uses only the
        // DRM info, and the path and headers are ignored.
        if (null != videoDataSource.getDrmInfo()) {
            IDrmInfo drmInfo = videoDataSource.getDrmInfo();
            this.mMediaPlayer.setDrmInfo(drmInfo);
        } else if (null != videoDataSource.getPath() && videoDataSource.getPath().length() > 0) {
            String path = videoDataSource.getPath();
            Map<String, String> headers = videoDataSource.getHeader();
            this.mMediaPlayer.setDataSource(path, headers);
        } else {
            // Throws when there is no DRM info, no non-empty path and no segments, for example
            // path "" with segments null. SurfaceReceiver catches and logs this.
            if (null == videoDataSource.getSegments()) {
                LogUtil.error(CLASS_NAME, "setDataSource", "Dont't have effective video path! ");
                throw new IllegalArgumentException();
            }
            Segment[] segments = videoDataSource.getSegments();
            int offset = videoDataSource.getSegmentsOffset();
            Map<String, String> headers = videoDataSource.getHeader();
            // The segment offset from the source is passed through unchanged.
            this.mMediaPlayer.setDataSource(segments, offset, headers);
        }
        LogUtil.debug(CLASS_NAME, "setDataSource", "end ................");
    }

    private void setConfig() {
        LogUtil.debug(CLASS_NAME, "setConfig", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "setConfig", "current controller not init.");
            return;
        }
        // Defaults used when mConfig is null: hard decoding is not requested and the VR mode is
        // NORMAL.
        boolean isEnableHardDecode = false;
        VRMode vrRenderMode = VRMode.NORMAL;
        if (null != this.mConfig) {
            isEnableHardDecode = mConfig.enableHardDecode();
            vrRenderMode = mConfig.getVRRenderMode();
        }
        // enableHardDecode is called only with true. A config that disables it makes no call at
        // all.
        if (isEnableHardDecode) {
            this.mMediaPlayer.enableHardDecode(true);
        }
        mMediaPlayer.setVRRenderMode(vrRenderMode);
        LogUtil.debug(CLASS_NAME, "setConfig", "end...........");
    }

    private void prepareAsync() {
        LogUtil.debug(CLASS_NAME, "prepareAsync", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "prepareAsync", "current controller not init.");
            return;
        }
        // Returns at once. Completion arrives through PreparedReceiver, which calls prepared().
        this.mMediaPlayer.prepareAsync();
        LogUtil.debug(CLASS_NAME, "prepareAsync", "end...........");
    }

    @Override
    public void seekTo(int msec) {
        LogUtil.debug(CLASS_NAME, "seekTo", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "seekTo", "current controller not init.");
            return;
        }
        LogUtil.debug(CLASS_NAME, "seekTo", "msec = " + msec);
        this.mMediaPlayer.seekTo(msec);
        LogUtil.debug(CLASS_NAME, "seekTo", "end...........");
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (!isInitSuccess()) {
            LogUtil.error(CLASS_NAME, "isPlaying", "current controller not init.");
        } else {
            // Only the Started state counts as playing. Prepared, Paused or PlaybackCompleted all
            // give false.
            isPlaying = PlayerState.Started == mMediaPlayer.getState();
            LogUtil.debug(CLASS_NAME, "isPlaying", "isPlaying = " + isPlaying);
        }
        return isPlaying;
    }

    @Override
    public boolean isPaused() {
        boolean isPaused = false;
        if (!isInitSuccess()) {
            LogUtil.error(CLASS_NAME, "isPaused", "current controller not init.");
        } else {
            isPaused = PlayerState.Paused == mMediaPlayer.getState();
            LogUtil.debug(CLASS_NAME, "isPaused", "isPaused = " + isPaused);
        }
        return isPaused;
    }

    @Override
    public boolean isStoped() {
        boolean isStoped = false;
        if (!isInitSuccess()) {
            LogUtil.error(CLASS_NAME, "isPaused", "current controller not init.");
        } else {
            isStoped = PlayerState.Stopped == mMediaPlayer.getState();
            LogUtil.debug(CLASS_NAME, "isPaused", "isStoped = " + isStoped);
        }
        return isStoped;
    }

    @Override
    public boolean isCompleted() {
        boolean isCompleted = false;
        if (!isInitSuccess()) {
            LogUtil.error(CLASS_NAME, "isCompleted", "current controller not init.");
        } else {
            isCompleted = PlayerState.PlaybackCompleted == mMediaPlayer.getState();
            LogUtil.debug(CLASS_NAME, "isCompleted", "isCompleted = " + isCompleted);
        }
        return isCompleted;
    }

    @Override
    public void start() {
        LogUtil.debug(CLASS_NAME, "start", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "start", "current controller not init.");
            return;
        }
        // Without a surface the player is never told to start. The listener below then fires only
        // if the player was already in the Started state.
        if (mIsSurfaceOK) {
            LogUtil.debug(CLASS_NAME, "start", "will call mediaPlayer start. ");
            this.mMediaPlayer.start();
        }

        // onStart fires only when the player's state is Started after the call. A start that was
        // skipped, or did not move the state, sends no callback.
        if (mMediaPlayerCallbackListener != null && isPlaying()) {
            mMediaPlayerCallbackListener.onStart();
        }
        LogUtil.debug(CLASS_NAME, "start", "end...........");
    }

    @Override
    public void pause() {
        LogUtil.debug(CLASS_NAME, "pause", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "pause", "current controller not init.");
            return;
        }
        // Unlike start, pause is sent whether or not a surface exists. onPause fires only if the
        // state became Paused.
        this.mMediaPlayer.pause();

        if (mMediaPlayerCallbackListener != null && isPaused()) {
            mMediaPlayerCallbackListener.onPause();
        }
        LogUtil.debug(CLASS_NAME, "pause", "end...........");
    }

    @Override
    public boolean isHardDecoding() {
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "isHardDecoding", "current controller not init.");
            return false;
        }
        return this.mMediaPlayer.isHardDecoding();
    }

    @Override
    public int getDuration() {
        LogUtil.debug(CLASS_NAME, "getDuration", "begin............");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "getDuration", "current controller not init.");
            return 0;
        }
        int duration = 0;
        // Once initialisation has succeeded, init has always assigned mMediaPlayer, so the player
        // branch is the one taken here.
        if (null != this.mMediaPlayer) {
            LogUtil.debug(CLASS_NAME, "getDuration", " mMediaPlayer isn't null............");
            duration = this.mMediaPlayer.getDuration();
        } else {
            LogUtil.warn(CLASS_NAME, "getDuration", " mMediaPlayer is null............");
        }
        LogUtil.debug(CLASS_NAME, "getDuration", "end............");
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        if (!isInitSuccess()) {
            LogUtil.error(CLASS_NAME, "getCurrentPosition", "current controller not init.");
            // Returns -1 when not initialised, while getDuration returns 0 in the same case.
            return -1;
        }
        int currentPosition = this.mMediaPlayer.getCurrentPosition();
        LogUtil.debug(CLASS_NAME, "isCompleted", "currentPosition = " + currentPosition);
        return currentPosition;
    }

    @Override
    protected void prepared() {
        LogUtil.debug(CLASS_NAME, "prepared", "begin...........");
        if (!isInitSuccess()) {
            LogUtil.debug(CLASS_NAME, "prepared", "current controller not init.");
            return;
        }
        // Runs on every successful prepare because start is called directly here. Prepared video
        // always begins playing.
        showPrepared();
        start();// auto play video.
        // Seeks after starting. For example, after setStartTime(30000), playback starts,
        // seekTo(30000) follows, and the offset returns to 0, so a later prepare starts from the
        // beginning unless a new time is set.
        if (0 != mStartTime) {
            this.seekTo(mStartTime);
            mStartTime = 0;// reset the local startTime
        }
        // The duration is read after start and seek and given to each view before the base class
        // handles the prepared event.
        int duration = getDuration();
        LogUtil.debug(CLASS_NAME, "prepared", "duration = " + duration);
        if (null != mControlViewList && mControlViewList.size() > 0) {
            for (IVideoControlView view : mControlViewList) {
                view.setDuration(duration);
            }
        }
        super.prepared();
        LogUtil.debug(CLASS_NAME, "prepared", "end...........");
    }

    @Override
    protected void positionChange(int position, int bufferPosition) {
        // Each control view gets the play and buffer positions first, then the base class handles
        // them.
        if (null != mControlViewList && mControlViewList.size() > 0) {
            for (IVideoControlView view : mControlViewList) {
                view.updatePlayProgress(position, bufferPosition);
            }
        }
        super.positionChange(position, bufferPosition);
    }

    @Override
    protected void buffering(int percent) {
        // Each view gets the buffering percent before the base class handles it.
        if (null != mControlViewList && mControlViewList.size() > 0) {
            for (IVideoControlView view : mControlViewList) {
                view.updateBuffering(percent);
            }
        }
        super.buffering(percent);
    }

    @Override
    public void setStartTime(int startTime) {
        // Only stored here. It takes effect on the next prepared callback and is cleared there.
        this.mStartTime = startTime;
    }

    protected boolean isInitSuccess() {
        return mInitSuccess;
    }

    /**
     * Sets and clears mIsSurfaceOK as the SurfaceManager reports surface changes, and triggers
     * openVideo when a surface appears.
     */
    static final class SurfaceReceiver implements SurfaceCallback {
        final BaseQihooMediaPlayerController controller;

        SurfaceReceiver(BaseQihooMediaPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onSurfaceCreated() {
            // The flag is set before openVideo because openVideo checks it.
            this.controller.mIsSurfaceOK = true;
            if (controller.mMediaPlayer != null) {
                // Only a player in the Idle state is opened. A surface that comes back while the
                // player is prepared or playing does not reopen the video.
                if (PlayerState.Idle == controller.mMediaPlayer.getState()) {
                    // Any exception from opening, such as the IllegalArgumentException from
                    // setDataSource, is logged instead of escaping the surface callback.
                    try {
                        controller.openVideo();
                    } catch (Exception e) {
                        LogUtil.errorWithThrowable("BaseQihooMediaPlayerController",
                                "onSurfaceCreated", e);
                    }
                }
            }
        }

        @Override
        public final void onSurfaceDestroyed() {
            // Only clears the flag. The player is not paused or stopped here, so the next start
            // call will not reach the player.
            controller.mIsSurfaceOK = false;
        }
    }

    /**
     * Registered for position changes. Passes its two ints to positionChange as position and
     * bufferPosition.
     */
    static final class PositionChangeReceiver implements OnErrorListener {
        /**
         * Back reference to the owning controller. Every receiver class below holds one in the
         * same way.
         */
        final BaseQihooMediaPlayerController controller;

        PositionChangeReceiver(BaseQihooMediaPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onError(int currentPosition, int bufferPosition) {
            controller.positionChange(currentPosition, bufferPosition);
        }
    }

    /**
     * Registered as the info listener. It passes the info object to the controller's info method.
     */
    static final class InfoReceiver implements OnStreamErrorListener {
        final BaseQihooMediaPlayerController controller;

        InfoReceiver(BaseQihooMediaPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onStreamError(Object info) {
            controller.info(info);
        }
    }

    /**
     * Registered as the prepared listener. It clears the view background and then runs prepared().
     */
    static final class PreparedReceiver implements OnCompletionListener {
        final BaseQihooMediaPlayerController controller;

        PreparedReceiver(BaseQihooMediaPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onCompletion() {
            VideoSurfaceView surfaceView = this.controller.mSurfaceView;
            // A non-null background on a SurfaceView is drawn over the video, so it is made
            // transparent before playback starts.
            Drawable background = surfaceView.getBackground();
            if (null != background) {
                surfaceView.setBackgroundColor(Color.TRANSPARENT);
            }
            controller.prepared();
        }
    }

    /**
     * Registered as the seek-complete listener. It calls seekComplete on the controller.
     */
    static final class SeekCompleteReceiver implements OnStopListener {
        final BaseQihooMediaPlayerController controller;

        SeekCompleteReceiver(BaseQihooMediaPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onStop() {
            this.controller.seekComplete();
        }
    }

    /**
     * Registered as the buffering listener. It passes the percent to buffering, which updates each
     * view.
     */
    static final class BufferingReceiver implements OnProgressListener {
        final BaseQihooMediaPlayerController controller;

        BufferingReceiver(BaseQihooMediaPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onProgress(int percent) {
            controller.buffering(percent);
        }
    }

    /**
     * Registered as the error listener. It passes the what code and info object to error.
     */
    static final class ErrorReceiver implements OnInfoListener {
        final BaseQihooMediaPlayerController controller;

        ErrorReceiver(BaseQihooMediaPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onInfo(int what, Object info) {
            controller.error(what, info);
        }
    }

    /**
     * Registered as the completion listener. It calls completion on the controller.
     */
    static final class CompletionReceiver implements OnPrepareListener {
        final BaseQihooMediaPlayerController controller;

        CompletionReceiver(BaseQihooMediaPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onPrepare() {
            controller.completion();
        }
    }
}
