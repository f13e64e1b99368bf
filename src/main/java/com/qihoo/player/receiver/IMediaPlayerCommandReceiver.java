/*
 * Declares the commands a media player backend accepts. A source can be loaded from a path (with
 * or without request headers), from DRM info, or from segment arrays with optional headers and
 * start offset. The rest covers playback control, state queries, scale-type and quality switching,
 * seeking, cache limits, VR render mode, configuration and skipping ads.
 */
package com.qihoo.player.receiver;

import com.qihoo.player.bean.IDrmInfo;
import com.qihoo.player.bean.IMediaPlayerConfig;
import com.qihoo.player.bean.Segment;

import java.util.List;
import java.util.Map;

public interface IMediaPlayerCommandReceiver {
    void playDataSource(String path);
    void playDataSource(String path, Map<String, String> headers);
    void playDataSource(IDrmInfo drmInfo);
    void setStartTime(int msec);
	/**
	 * Segment-array overloads come in four forms: with or without headers, each with or without a
	 * start offset in milliseconds.
	 */
	void playDataSource(Segment[] segmentUrl);
	void playDataSource(Segment[] segmentUrl, Map<String, String> headers);
	void playDataSource(Segment[] segmentUrl, int msec);
	void playDataSource(Segment[] segmentUrl, Map<String, String> headers, int msec);
    void start();
    int getCurrentPosition();
    void suspend();
    void resume();
    void pause();
    boolean isPlaying();
    int getDuration();
    void stop();
    boolean isStoped();
    boolean isPaused();
    void replay();
    boolean isCompleted();
    void release();
    Integer getCurrentScaleType();
    void changeScaleType(Integer stype);
    int updateOrientation(int degrees);
    List<Integer> getScaleTypeList();
    Integer getQuality();
    void changeQuality(Integer quality);
    List<Integer> getQualityList();
    boolean isHardDecoding();
    void seekTo(int msec);
    /**
     * Cache limits take seconds, while seekTo, setStartTime and the position getters work in
     * milliseconds.
     */
    void setHeighCacheTime(int sec);
    void setLowCacheTime(int sec);
    int changeVRRenderMode(IMediaPlayerConfig.VRMode mode);
    void setMediaPlayerConfig(IMediaPlayerConfig config);
    void skipAd();
}
