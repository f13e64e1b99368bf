package com.qihoo.player.listener;

/**
 * VideoPlayController调用VideoBaseView的监听方法
 * */
public interface PlayerControllerListener {

    /**
     * 异常恢复正常时，如果播放前有广告则先供广告播放
     * */
    void onPlayerResume();

    /**
     * 播放异常时重新载入视频
     * */
    void onPlayerError();

}
