/*
 * A SurfaceView that shrinks one measured side so the view keeps the stored video's aspect ratio.
 * setVideoDimension stores the size, and onMeasure reads it on the next measure pass.
 * resetVideoDimension zeroes the size, which skips correction so the measured size comes straight
 * from the specs.
 */
package com.qihoo.qplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;

import com.qihoo.qplayer.util.LogUtil;

public final class VideoSurfaceView extends SurfaceView {
    
    private static String TAG = "QihooSurfaceView";
    
    private int videoWidth;
    
    private int videoHeight;
    
    /**
     * Starts true and is only ever set to true, so correction applies whenever both stored
     * dimensions are positive.
     */
    private boolean aspectCorrection = true;

    public VideoSurfaceView(Context context) {
        super(context);
        
        // Fills with black only when no background was already set.
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
    }
    
    public final void enableAspectCorrection() {
        this.aspectCorrection = true;
    }
    
    public final void setVideoDimension(int width, int height) {
    	LogUtil.debug(TAG, "setVideoDimension", "........");
        this.videoWidth = width;
        this.videoHeight = height;
    }
    
    public final void resetVideoDimension() {
    	LogUtil.debug(TAG, "resetVideoDimension", "........");
        this.videoWidth = 0;
        this.videoHeight = 0;
    }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	LogUtil.debug(TAG, "onMeasure", "being.....");
        // this should give us the intended width of the display on the view
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, and falls back to the
        // stored video dimension only for UNSPECIFIED.
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (aspectCorrection && videoWidth > 0 && videoHeight > 0) {
            // Compares ratios by cross-multiplying instead of dividing. For a 1920x1080 video
            // measured at 1000x1000: 1920*1000 > 1080*1000, so height becomes 1000*1080/1920 =
            // 562.
            if (videoWidth * height > videoHeight * width) {
            	LogUtil.debug(TAG, "onMeasure", "image too tall, correcting");
                // video is too tall, correct it
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < videoHeight * width) {
            	// For a 720x1280 video at 1000x1000: 720*1000 < 1280*1000, so width becomes
            	// 1000*720/1280 = 562.
            	LogUtil.debug(TAG, "onMeasure", "image too wide, correcting");
                // video is too wide, correct it
                width = height * videoWidth / videoHeight;
            } else {
            	LogUtil.debug(TAG, "onMeasure", "aspect ratio is correct: " + width + "/" + height + "=" + videoWidth + "/" + videoHeight);
            }
        }
        
        LogUtil.debug(TAG, "onMeasure", "setting size: " + width + "x" + height);
        setMeasuredDimension(width, height);
        LogUtil.debug(TAG, "onMeasure", "end.....");
    }
    
}
