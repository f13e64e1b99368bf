/*
 * Passes media player events on to the detail activity and its player container. Start and pause
 * keep the container's control view in step, and completion and errors go to the activity and the
 * container. Played positions are stored in the activity's startTime. On prepare, it sends each
 * monitoring URL of the current video content and a "view" behavior report. Ad, buffering and info
 * events are ignored.
 */
package com.qihoo.baodian.player;

import com.qihoo.baodian.api.StringResultTask;
import com.qihoo.baodian.api.report.BehaviorReportTask;
import com.qihoo.player.listener.MediaPlayerCallbackListener;

/**
 * 详情页视频播放监听器
 */
public final class VideoDetailPlayCallback implements MediaPlayerCallbackListener {

    final VideoDetailPlayActivity activity;

    public VideoDetailPlayCallback(VideoDetailPlayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        activity.onPlaybackStart();
        activity.playerContainer.controlView.play();
        activity.playerContainer.controlView.hide();
    }

    @Override
    public final void onPrepared() {
        // The content and its URL list may each be null. Each URL gets its own task, and the view
        // report is sent either way.
        if (activity.videoContent != null && activity.videoContent.statUrls != null) {
            for (String url : activity.videoContent.statUrls) {
                //上报播放监控信息
                new StringResultTask().send(url);
            }
        }
        //视频信息上报
        new BehaviorReportTask().report("view", activity.videoDetail);
    }

    @Override
    public final void onCompletion() {
        activity.markCompleted();
    }

    @Override
    public final void onAdStarted() {
    }
    @Override
    public final void onBuffering(int percent) {
    }

    @Override
    public final void onError(int errorCode, Object object) {
        activity.playerContainer.showErrorState();
    }
    @Override
    public final void onInfo(Object what) {
    }
    @Override
    public final void onPause() {
        activity.playerContainer.controlView.pause();
    }

    @Override
    public final void onPositionChange(int playedTime, int bufferPosition) {
        // Only the played time is kept; the buffer position is dropped.
        activity.startTime = playedTime;
    }

    @Override
    public final void onAdCountDown(int totalTime) {
    }

    @Override
    public final void onAdFinished() {
    }

    @Override
    public final void onAdLoading() {
    }

    @Override
    public final void onAdError(int arg0, int arg1) {
    }

    @Override
    public final void onShowImageAd(String arg0, boolean arg1, int arg2) {
    }

    @Override
    public final void onSeekComplete() {
        new StringBuilder("onSeekComplete--seekto():").append(activity.mediaPlayerController.getCurrentPosition());
    }
}
