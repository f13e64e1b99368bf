/*
 * Adapts the base Qihoo controller to a VideoContainer's controls and surface. State queries read
 * mMediaPlayer.getState() directly, the position is cached, and the last nonzero duration is kept
 * as a fallback. openVideo stamps a time that prepared() turns into a timing tag, and prepared()
 * also applies any offset stored by setStartTime, so setStartTime has to run before preparation
 * completes. buffering() times each stall from its 0 percent report to its 100 percent report in
 * the same way.
 */
package com.qihoo.baodian.player;

import com.qihoo.qplayer.PlayerState;
import com.qihoo.qplayer.controller.BaseQihooMediaPlayerController;
import com.qihoo.qplayer.util.LibUtils;

public class MyMediaPlayerController extends BaseQihooMediaPlayerController {

	private boolean isTaste;

	/**
	 * Updated by getCurrentPosition and positionChange, and reset to 0 on completion.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Last nonzero duration, returned when the player reports 0.
	 */
	private int mDuration = 0;
	
	/**
	 * Pending start offset in ms, where 0 means none; prepared() applies it and clears it.
	 */
	private int mStartTime = 0;
    
    private final int CACHE_SIZE = 1*1024*1024;
    /**
     * Wall-clock ms stamped in openVideo and read in prepared().
     */
    private long mPrepareStartTime = 0;
    /**
     * Wall-clock ms stamped when buffering reports 0 percent.
     */
    private long mBufferStartTime = 0;
	
    public MyMediaPlayerController(VideoContainer player) {
		super(player.getControls(), player.getSurfaceView());
    }
    
    private void tag(String kv) {
    }
    

    /**
     * 视频缓冲中
     */
    @Override
    protected void buffering(int percent){
        super.buffering(percent); 
        // Only 0 and 100 are timed; the percentages in between just go to the base class.
        if (percent == 0) {
            mBufferStartTime = System.currentTimeMillis();    	
        } else if (percent == 100){
	        // Whole seconds, bucketed as under 10, under 60, or 60 and over: a 12500 ms stall
	        // gives 12 and the "player_buffer_10" tag.
	        long bufferCost = (System.currentTimeMillis() - mBufferStartTime)/1000;
	        if (bufferCost < 10) {
	        	tag("player_buffer_1");
	        } else if (bufferCost < 60) {
	        	tag("player_buffer_10");
	        } else {
	        	tag("player_buffer_60");
	        }
	        
        } 
    }
    
    
    /**
     * 视频播放完毕
     */
    @Override
    public void completion() {
        // Cleared so the cached position does not keep the end of the finished video.
        mCurrentPosition = 0;

        showComplete();
        super.completion();

       
    }
    
    /**
     * 播放过程中出错
     */
    @Override
    public void error(int kind, Object msg) {

    	tag("player_error");
        // Shows the error first, then notifies the base class's listener field when one is set.
        showError(msg);
        
        if (mPlayerControllerListener != null)
            mPlayerControllerListener.onPlayerError();
    }
    
    /**
     * 获取当前的播放位置
     */
    @Override
    public int getCurrentPosition() {
    	// Reads the live position on each call and stores it as the cached value.
    	mCurrentPosition = mMediaPlayer.getCurrentPosition();
        return mCurrentPosition;
    }

    /**
     * 获取播放器的播放总时长
     */
    @Override
    public int getDuration() {
        int duration = 0;
        try {
            // An UnsatisfiedLinkError from the base call is logged and treated as a duration of 0.
            duration = super.getDuration();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        // 0 falls back to the cached value, so after a report of 120000 a later 0 still returns
        // 120000.
        if (duration == 0) {
            duration = mDuration;
        } else {
            mDuration = duration;
        }
        return duration;
    }

    public float getRatio() {
        float w, h, r = 1;

        // Stays 1 when there is no player, LibUtils.isLoaded() is false, or the height is 0, which
        // also avoids dividing by zero; 1280 by 720 gives about 1.78.
        if (mMediaPlayer != null && LibUtils.isLoaded() && mMediaPlayer.getVideoHeight() != 0) {
            w = mMediaPlayer.getVideoWidth();
            h = mMediaPlayer.getVideoHeight();
            r = w / h;
        }
        return r;
    }

    /**
     * 播放过程中播放信息的回调
     */
    @Override
    public void info(Object playerInfo) {
    	super.info(playerInfo);
    }

    /**
     * Each state check compares against one PlayerState and dereferences mMediaPlayer, so it must
     * not be null.
     */
    @Override
    public boolean isCompleted() {
        return mMediaPlayer.getState() == PlayerState.PlaybackCompleted;
    }

    /**
     * 判断是否处于暂停状态
     */
    @Override
    public boolean isPaused() {
        return mMediaPlayer.getState() == PlayerState.Paused;
    }

    /**
     * 判断是否处于播放状态
     */
    @Override
    public boolean isPlaying() {
        return mMediaPlayer.getState() == PlayerState.Started;
    }

    public boolean isStop() {
        return mMediaPlayer.getState() == PlayerState.Stopped;
    }

    public void onPause() {
    }

    public void onResume() {
    }
    
    @Override
	protected void openVideo() {
    	// Cache times are set only when LibUtils.isLoaded() is true, and before the base class
    	// opens the video.
    	if (LibUtils.isLoaded()) {
			mMediaPlayer.setLowCacheTime(1000);
			mMediaPlayer.setHeighCacheTime(2000);
		    }
    	// Stamped before super.openVideo so the time counted in prepared() covers the whole open.
    	mPrepareStartTime = System.currentTimeMillis();
    	super.openVideo();
	}

	@Override
    public void pause() {
    	try {
    		// A pause in a state the player rejects is ignored instead of being thrown to the
    		// caller.
    		super.pause();
    	} catch (IllegalStateException e) {
    		
    	}
    }

    @Override
    protected void positionChange(int curPos, int bufPos) {
    	super.positionChange(curPos, bufPos);
    	// Keeps the cached position in step with progress reports.
    	mCurrentPosition = curPos;
    }

    /**
     * 视频准备完毕可以开始播放时的回调
     */
    @Override
    protected void prepared() {

        super.prepared();
        // Called to cache a nonzero duration in mDuration; the return value is not needed here.
        getDuration();
        
        // The stored offset is used once and then cleared, so a later prepare starts from the
        // beginning.
        if (mStartTime != 0) {
            seekTo(mStartTime);
            mStartTime = 0;
        }
        // 视频调整显示
        mSurfaceView.requestLayout();
        
        // Same bucketing as buffering: 9900 ms gives 9 and the "player_prepare_1" tag.
        long cost = ((System.currentTimeMillis() - mPrepareStartTime)/1000);
        if (cost < 10) {
        	tag("player_prepare_1");
        } else if (cost < 60) {
        	tag("player_prepare_10");
        } else {
        	tag("player_prepare_60");
        }
    }

    @Override
    public void release() {
        super.release();

    }
    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void seekComplete() {
        super.seekComplete();

    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
    }

    public void setPlayerControllerListener(
            PlayerControllerListener2 playerControllerListener) {

    }

    /**
     * 设置需要从头开始播放的时间
     */
    @Override
    public void setStartTime(int time) {
        // Only stored here; it takes effect at the next prepared().
        mStartTime = time;
    }

    @Override
    public void showComplete() {
    	super.showComplete();
    }

    @Override
    public void showError(Object errMsg) {
    	super.showError(errMsg);
    }
    

    @Override
    public void start() {
    	new StringBuilder("state:").append(mMediaPlayer.getState());
        // A completed video is rewound to 0 before it starts again.
        switch (mMediaPlayer.getState()) {
            case PlaybackCompleted:
                seekTo(0);
                super.start();
                break;
            // There is no break, so after notifying the listener Paused falls through to Prepared
            // and starts playback; states such as Started or Stopped make start() do nothing.
            case Paused: {
        			if (mPlayerControllerListener != null)
        				mPlayerControllerListener.onPlayerResume();
            }
            case Prepared:
            	try {
                	super.start();
            	} catch (IllegalStateException e) {
            		e.printStackTrace();
            	}
            break;
            default:
                break;
        }
    }

    @Override
    public void suspend() {
    	super.suspend();
    }

}
