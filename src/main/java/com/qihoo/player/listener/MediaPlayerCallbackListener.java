package com.qihoo.player.listener;

/**
 * 播放器回调
 */
public interface MediaPlayerCallbackListener {

    /**
     * 视频开始加载
     * */
    void onPrepared();

    /**
     * 视频缓冲
     * @param percent 缓冲百分比
     * */
    void onBuffering(int percent);

    /**
     * 视频开始播放时回调
     * */
    void onStart();

    /**
     * 视频调用暂停方法时回调
     * */
    void onPause();

    /**
     * 视频播放完成
     * */
    void onCompletion();

    /**
     * 视频播放时的进度变化
     * @param current 当前进度
     * @param duration 视频总长度
     * */
    void onPositionChange(int current, int duration);

    /**
     * 播放异常
     * @param what 异常类型代码
     * @param extra 传递的其他信息
     * */
    void onError(int what, Object extra);

    /**
     * seek播放器位置时完成
     * */
    void onSeekComplete();

    /**
     * 播放器缓冲时的进度变化
     * */
    void onInfo(Object what);

    /**
     * 播放器加载广告
     * */
    void onAdLoading();

    /**
     * 加载图片广告时回调
     * @param url 图片广告地址
     * @param skipable 广告是否跳过
     * @param time 视频片头时间
     * */
    void onShowImageAd(String url, boolean skipable, int time);

    /**
     * 视频播放广告开始
     * */
    void onAdStarted();

    /**
     * 视频播放广告完成
     * */
    void onAdFinished();

    /**
     * 视频广告播放中倒计时
     * @param count 播放进度
     * */
    void onAdCountDown(int count);

    /**
     * 视频广告播放异常
     * @param extra 异常信息码
     * @param type 异常类型代码
     * */
    void onAdError(int extra, int type);
}
