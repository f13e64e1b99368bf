/*
 * FrameLayout whose surface and controls MyMediaPlayerController's constructor passes to its base
 * controller. Both accessors return null in this class, so a subclass has to override them to
 * supply real views.
 */
package com.qihoo.baodian.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.qihoo.player.view.IVideoControlView;

import java.util.List;

public class VideoContainer extends FrameLayout {

    public VideoContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SurfaceView getSurfaceView() {
    	return null;
    }

    public List<IVideoControlView> getControls() {
    	return null;
    }

	public VideoContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoContainer(Context context) {
		super(context);
	}

}
