/*
 * Tip panel shown during volume, brightness and seek gestures, built from an inflated layout with
 * an icon, a time text and a progress bar. Each show method makes the panel visible and picks an
 * icon; the volume and brightness tips hide the text, and showFastForwardTip shows it for seeking.
 * updateProgress records the last value, and showSeekTip compares each new ratio with that value
 * to pick the forward or backward icon.
 */
package com.qihoo.baodian.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;

public class PlayerControlTipView extends RelativeLayout {

    private ImageView tipImage;
    private TextView progressText;
    private ProgressBar progressBar;
	/**
	 * Written by updateProgress; showSeekTip reads it but never changes it.
	 */
	private float lastValue;

    public PlayerControlTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PlayerControlTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlayerControlTipView(Context context) {
        super(context);
        initViews();
    }
    
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.player_control_tipview, this);
        tipImage = (ImageView) findViewById(R.id.tip_img);
        progressText = (TextView) findViewById(R.id.progress_txt);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        setBackgroundColor(getResources().getColor(R.color.player_panel_background_color));
    }

	public final void showVolumeTip() {
		setVisibility(View.VISIBLE);
		tipImage.setImageResource(R.mipmap.volume_icon);
		progressText.setVisibility(View.GONE);
	}
	
	public final void updateProgress(float pos) {
		// Fractions become whole percents by truncation, so 0.456 sets 45.
		progressBar.setProgress((int) (pos*100));
		lastValue = pos;
	}
	
	/**
	 * Does not change visibility, so the panel must already be showing, for example through
	 * showFastForwardTip.
	 */
	public final void showSeekTip(String timestamp, float ratio) {
		// Every seek is judged against the last updateProgress value rather than the previous
		// ratio, and a ratio equal to it shows the backward icon.
		if (ratio > lastValue) {
			tipImage.setImageResource(R.mipmap.fastforward_icon);
		} else {
			tipImage.setImageResource(R.mipmap.fastbackward_icon);
		}
		progressBar.setProgress((int) (ratio*100));
		progressText.setText(timestamp);
	}

	public final void showBrightnessTip() {
		setVisibility(View.VISIBLE);
		tipImage.setImageResource(R.mipmap.bright_icon);
		progressText.setVisibility(View.GONE);
	}

	public final void showFastForwardTip() {
		setVisibility(View.VISIBLE);
		tipImage.setImageResource(R.mipmap.fastforward_icon);
		progressText.setVisibility(View.VISIBLE);
	}
}
