/*
 * Drives the small-window player overlay. Playback state reported through the overlay callbacks
 * (preparing, buffering, progress, completion, error, suspend and resume) is shown on the play
 * checkbox, the seek bar and the loading, error and completion pages, and user input becomes
 * commands on the IUserCommandReceiver. Start and pause are only sent from onCheckedChanged, so
 * replay, double tap, play(), pause() and setPlaying all act by changing the checkbox. Touches go
 * to a PlayerGestureHandler whose callbacks adjust brightness, volume or a pending seek target
 * shown in the tip view, and the seek is sent when the gesture ends. showSuspend undoes the system
 * brightness mode and value that showResume records and changes.
 */
package com.qihoo.baodian.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.widget.CircleProgressBar;
import com.qihoo.baodian.widget.NetWorkErrorWidget;
import com.qihoo.player.receiver.IUserCommandReceiver;

/**
 * 小窗播放器控制视图
 */
public final class SmallPlayerControlView extends BasePlayerOverlay implements View.OnClickListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        GestureCallback, VolumeListener {

    public ImageView backButton;
    CheckBox playButton;

    public View topControl;
    public View bottomControl;
    public TextView titleView;
    private SeekBar seekBar;
    public View loadingPage;

    /**
     * 重试页
     */
    NetWorkErrorWidget errorPage;
    private View completeView;
    private ImageView fullScreenButton;

    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView bufferingText;

    /**
     * 当前屏幕亮度值
     */
    private int brightness;

    private PlayerControlTipView tipView;

    private CircleProgressBar loadingProgress;

    /**
     * Tells whether the last seek bar change came from the user; onStopTrackingTouch only seeks
     * when it is true.
     */
    private boolean isTracking = false;
    /**
     * Seek bar maximum given by setDuration; while it is 0, updatePlayProgress ignores reported
     * positions.
     */
    private int duration = 0;
    /**
     * True while the user drags the seek bar, so updateProgress leaves the thumb and the time text
     * alone.
     */
    private boolean isSeeking = false;
    /**
     * Set by showComplete. While it is true, checking the play button restarts from position 0 and
     * unchecking it sends nothing.
     */
    private boolean isCompleted = false;

    private IUserCommandReceiver userCommandReceiver;
    private OnFullScreenListener fullScreenListener;
    private OnBackListener backListener;

    /**
     * 缩略图
     */
    private ImageView coverImage;

    private PlayerGestureHandler touchHandler;
    private VolumeController volumeController;
    /**
     * 手势滑动位移值
     */
    private int pendingSeekPosition = -1;

    /**
     * True from showPreparing until showPrepared; it blocks seek gestures.
     */
    private boolean isPreparing = false;
    /**
     * 视频加载中标记
     */
    private boolean isLoading = false;

    /**
     * Set by lockTouch; it stops gesture mode changes, scrolls and gesture ends, but not single or
     * double taps.
     */
    private boolean isTouchLocked = false;

    /**
     * 当前视频是否允许 seek
     */
    private boolean isSeekable = true;

    /**
     * 用来标记当前是否是自动调整亮度模式
     */
    private boolean wasAutoBrightness = false;
    /**
     * 用来记录当前保存的亮度值
     */
    private int savedBrightness = -1;

    public SmallPlayerControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.player_small_controlview, this);
        topControl = findViewById(R.id.small_player_top_control);
        bottomControl = findViewById(R.id.small_player_bottom_control);
        loadingPage = findViewById(R.id.loadingPage);

        completeView = findViewById(R.id.complete_view);
        completeView.setOnClickListener(this);
        findViewById(R.id.complete_back).setOnClickListener(this);
        findViewById(R.id.btn_replay).setOnClickListener(this);
        errorPage = (NetWorkErrorWidget) findViewById(R.id.errorPage);
        errorPage.setPlayerStyle();
        errorPage.hideErrorImage();

        titleView = (TextView) findViewById(R.id.small_player_video_title);
        titleView.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.player_back_image);
        backButton.setOnClickListener(this);
        playButton = (CheckBox) findViewById(R.id.player_play_button);
        fullScreenButton = (ImageView) findViewById(R.id.small_full_screen_button);
        bufferingText = (TextView) findViewById(R.id.bufferTextView);
        seekBar = (SeekBar) findViewById(R.id.small_player_seekbar);
        currentTimeText = (TextView) findViewById(R.id.small_player_current_time);
        totalTimeText = (TextView) findViewById(R.id.small_player_total_time);

        playButton.setOnCheckedChangeListener(this);
        fullScreenButton.setOnClickListener(this);
        topControl.setOnClickListener(this);
        topControl.setOnTouchListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Starts from the stored brightness, or from the current system brightness when
        // getSavedBrightness returns -1; onBrightnessScroll keeps it within 0..255.
        int savedLight = BrightnessUtil.getSavedBrightness(this.context);
        brightness = savedLight == -1 ? BrightnessUtil.getBrightness(this.context) : savedLight;

        tipView = (PlayerControlTipView) findViewById(R.id.player_control_tipview);

        networkTipLayout = findViewById(R.id.network_3g_tip_layout);
        findViewById(R.id.close_network_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkTipLayout.setVisibility(View.GONE);
            }
        });

        loadingProgress = (CircleProgressBar)findViewById(R.id.loadingProgressbar);
        coverImage = (ImageView)findViewById(R.id.cover);

        // The mode-change, tap, scroll and gesture-end callbacks below come from this handler,
        // which onTouch feeds.
        touchHandler = new PlayerGestureHandler(this.context);
        touchHandler.setCallback(this);
        volumeController = new VolumeController(context, this);
        // Touches anywhere on the overlay, not only on the controls, reach onTouch.
        setOnTouchListener(this);
    }

    /**
     * 网络提示条
     */
    View networkTipLayout;

    public final void setFullScreenListener(OnFullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public final void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * The cover stays up until updatePlayProgress reports a position above 0.
     */
    public final void showCover(String url){
        coverImage.setVisibility(View.VISIBLE);
        ImageLoader.loadUrl(coverImage, url);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.player_play_button: {
                int loadingVisibility = isChecked ? GONE : VISIBLE;
                // While buffering, the loading page follows the button: it is shown while playing
                // and hidden while paused.
                if (isLoading) {
                    if (loadingVisibility == VISIBLE) {
                        loadingPage.setVisibility(GONE);
                    } else {
                        loadingPage.setVisibility(VISIBLE);
                    }
                }
                // Completion is checked first. After completion only a check (replay) acts: it
                // seeks to 0, starts, and re-enables the seek bar that showComplete disabled. An
                // uncheck sends nothing.
                if (isCompleted) {
                    if (isChecked) {
                        userCommandReceiver.seekTo(0);
                        userCommandReceiver.start();
                        seekBar.setEnabled(true);
                        isCompleted = false;
                    }
                } else {
                    // The receiver is null until setUserCommandReceiver is called; until then the
                    // button toggles without sending any command.
                    if (isChecked) {
                        if (userCommandReceiver != null) {
                            userCommandReceiver.start();
                        }
                    } else {
                        if (userCommandReceiver != null) {
                            userCommandReceiver.pause();
                        }
                    }
                }
                break;
            }
        }
        // Every toggle, whether from the user or from code through setChecked, restarts the hide
        // schedule.
        cancelHide();
        scheduleHide();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // 全屏按钮
            case R.id.small_full_screen_button:
                if (fullScreenListener != null) {
                    fullScreenListener.onFullScreenClick();
                }
                break;
            // The back image, the title and the completion back button all go to the same back
            // listener.
            case R.id.player_back_image:
            case R.id.small_player_video_title:
            case R.id.complete_back:
                if (backListener != null) {
                    backListener.onBack();
                }
                break;
            // showComplete left the button unchecked, so checking it here fires onCheckedChanged,
            // which seeks to 0 and starts playback.
            case R.id.btn_replay:
                completeView.setVisibility(View.GONE);
                playButton.setChecked(true);
                break;
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Separates drags from updateProgress calls that set the bar from code; only drags refresh
        // the time text here.
        isTracking = fromUser;
        if (fromUser) {
            currentTimeText.setText(formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
        cancelHide();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to where the thumb was let go only if the last change was made by the user.
        // isSeeking is cleared after that, so progress updates resume only once the seek has been
        // issued.
        seekAndResume(seekBar.getProgress(), isTracking);
        scheduleHide();
        isSeeking = false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Touches reported for the title or back image go to the back listener and are consumed;
        // all other touches go to the gesture handler.
        if (v.getId() == R.id.small_player_video_title || v.getId() == R.id.player_back_image) {
            if (backListener != null) {
                backListener.onBack();
            }
            return true;
        }
        return touchHandler.onTouch(event);
    }

    @Override
    public final void release() {
        // Releases the volume controller that the constructor created.
        volumeController.release();
    }

    @Override
    public final void setDuration(int duration) {
        // The seek bar maximum is the duration, so positions, buffer positions and seek targets
        // all use the same units.
        this.duration = duration;
        seekBar.setMax(duration);
        String time = formatTime(duration);
        totalTimeText.setText(time);
        // Gives the current-time label the total-time label's measured width, so both take the
        // same space.
        currentTimeText.setWidth(totalTimeText.getMeasuredWidth());
    }

    @Override
    public final void setUserCommandReceiver(IUserCommandReceiver ucr) {
        userCommandReceiver = ucr;
    }

    @Override
    public final void setViewEnabled(boolean enabled) {
        // Disabling the seek bar also turns off brightness, volume and seek gestures, since those
        // callbacks check seekBar.isEnabled().
        playButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        fullScreenButton.setEnabled(enabled);
    }

    @Override
    public final void show() {
        // Only an INVISIBLE title is revealed, the state that hide() and showSmallPlayLayout leave
        // it in; a GONE title stays hidden.
        if (titleView.getVisibility() == View.INVISIBLE) {
            titleView.setVisibility(View.VISIBLE);
            titleView.requestFocus();
        }
        topControl.setBackgroundResource(R.mipmap.player_topbar_bg);
        bottomControl.setVisibility(View.VISIBLE);
        // The play button stays hidden while the loading page covers the player.
        if (loadingPage.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.INVISIBLE);
        }
        scheduleHide();
    }

    @Override
    public final void show(int i) {
    }

    @Override
    public final void showAdControlView() {
        showPrepared();
    }

    @Override
    public final void showComplete() {
        // isCompleted is set before unchecking, so the onCheckedChanged that follows sends no
        // pause.
        isCompleted = true;
        playButton.setChecked(false);
        // Fills the bar to the end, unless the user is dragging.
        updateProgress(duration, duration);
        // The disabled seek bar also blocks brightness, volume and seek gestures until replay
        // enables it again.
        seekBar.setEnabled(false);
        tipView.setVisibility(View.GONE);

        completeView.setVisibility(View.VISIBLE);
        hide();
    }

    @Override
    public final void showError(Object msg) {
        // Clearing isLoading stops later play toggles from bringing the loading page back over the
        // error page.
        isLoading = false;
        loadingPage.setVisibility(GONE);
        errorPage.showNetworkError();
        hide();
    }

    @Override
    public final void showPrepared() {
        // Enables the controls again after showPreparing disabled them.
        setViewEnabled(true);
        isPreparing = false;
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        // hideLoadingState ends with hide(), so show() must come after it for the controls to stay
        // visible.
        hideLoadingState();
        show();
        completeView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showPreparing() {
        setViewEnabled(false);
        // The listener is detached while the button is checked, so no start command reaches the
        // receiver during preparation; it is attached again right after.
        playButton.setOnCheckedChangeListener(null);
        playButton.setChecked(true);
        playButton.setOnCheckedChangeListener(this);
        isLoading = false;
        isPreparing = true;
        showLoadingState();
        setBackgroundColor(context.getResources().getColor(R.color.transparent));
        completeView.setVisibility(View.GONE);
        bufferingText.setText(context.getResources().getString(R.string.video_preparing));
        errorPage.setVisibility(View.GONE);
        playButton.setVisibility(View.INVISIBLE);
        // Resets the bar and the time text to zero for the new video.
        updateProgress(0, 0);

        // The cover stays until updatePlayProgress reports a position above 0.
        coverImage.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showReplayed() {
    }

    @Override
    public final void showResume() {
        if (!isCompleted) {
            // Checking the button also sends start through onCheckedChanged. This is skipped after
            // completion, so a finished video does not restart.
            setPlaying(true);
        }

        // The system brightness and mode are recorded here so that showSuspend can put them back.
        savedBrightness = BrightnessUtil.getBrightness(context);

        wasAutoBrightness = BrightnessUtil.isAutoBrightness(context);

        /** 如果当前亮度模式是自动调整.需要先将自动调整模式设置为手动调整模式,否则不生效 **/
        if (wasAutoBrightness){
            Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        // A value of -1 means nothing is saved, and the system brightness is left as it is.
        int localBrightness = BrightnessUtil.getSavedBrightness(context);
        if (localBrightness != -1){
            BrightnessUtil.setBrightness(context, localBrightness);
        }
    }

    @Override
    public final void showSuspend() {
        // Unchecks the button, which sends pause to the receiver unless the video has completed.
        setPlaying(false);
        hide();

        /** 如果之前设置的自动调整模式，则恢复设置 **/
        if (wasAutoBrightness){
            Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }

        /** 恢复保存的亮度值 **/
        if (savedBrightness >= 0){
            // savedBrightness starts at -1, so a suspend before any resume leaves the brightness
            // untouched.
            BrightnessUtil.restoreBrightness(context, savedBrightness);
        }
    }

    @Override
    public final void updateBuffering(int percent) {
        // 100 or more ends loading, and 0 shows the plain loading text. Other values show a
        // percentage: for example, 42 gives the already-loading text followed by "  42%" and sets
        // the ring to 42.
        if (percent >= 100) {
            isLoading = false;
            hideLoadingState();
        } else if (percent == 0) {
            isLoading = true;
            bufferingText.setText(R.string.loading);
            showLoadingState();
        } else {
            isLoading = true;
            showLoadingState();
            bufferingText.setText(context.getString(R.string.already_loading) + "  " + percent + "%");
            // This must come after showLoadingState, which resets the ring to 0.
            loadingProgress.setProgress(percent);
        }
    }

    @Override
    public final void updatePlayProgress(int currentPosition, int bufferPosition) {
        // Positions of 0 and an unknown duration are ignored, so a zero report never rewinds the
        // bar. The cover is dropped at the first position above 0.
        if (currentPosition > 0 && seekBar != null && duration > 0) {
            updateProgress(currentPosition, bufferPosition);
        }
        if (currentPosition > 0 && coverImage.getVisibility() == View.VISIBLE) {
            coverImage.setVisibility(View.GONE);
        }
    }

    public final void showNetworkTip() {
        networkTipLayout.setVisibility(View.VISIBLE);
    }

    public final void showBigPlayLayout() {
        titleView.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.GONE);
        playButton.setButtonDrawable(R.drawable.player_playbtn_big_selector);
    }

    public final void showSmallPlayLayout() {
        // INVISIBLE rather than GONE, so show() will reveal the title again.
        titleView.setVisibility(View.INVISIBLE);
        fullScreenButton.setVisibility(View.VISIBLE);
        playButton.setButtonDrawable(R.drawable.player_playbtn_small_selector);
    }

    private void updateProgress(int currentPosition, int bufferPosition) {
        // Skipped during a drag, so reported positions do not pull the thumb away from the user's
        // finger.
        if (!isSeeking) {
            seekBar.setProgress(currentPosition);
            seekBar.setSecondaryProgress(bufferPosition);
            currentTimeText.setText(formatTime(currentPosition));
        }
    }

    private void seekAndResume(int position, boolean fromUser) {
        // When fromUser is false, no seek is sent, but the hide schedule still restarts.
        if (fromUser && userCommandReceiver != null) {
            try {
                userCommandReceiver.seekTo(position);
            } catch (IllegalStateException e) {
                // 这里会出现传递IllegalStateException异常
                e.printStackTrace();
            }
        }
        cancelHide();
        scheduleHide();
    }

    private void setPlaying(boolean playing) {
        // Acts only on a real change, because setChecked fires onCheckedChanged, which sends start
        // or pause. It also ends the loading state and enables the button again after preparation
        // disabled it.
        if (playing != playButton.isChecked()) {
            hideLoadingState();
            playButton.setEnabled(true);
            playButton.setChecked(playing);
        }
    }

    /**
     * 显示loading界面
     */
    private void showLoadingState() {
        // Resets the ring so each loading run starts from 0%.
        loadingProgress.setProgress(0);
        if (loadingPage.getVisibility() != View.VISIBLE) {
            loadingPage.setVisibility(View.VISIBLE);
        }
        errorPage.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
        playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 收起loading界面
     */
    private void hideLoadingState() {
        // Also calls hide(), so ending a loading run collapses the controls; showPrepared calls
        // show() afterwards to bring them back.
        loadingPage.setVisibility(View.GONE);
        hide();
    }

    @Override
    public void onGestureModeChanged(int mode) {
        // Gestures are ignored while the seek bar is disabled (preparing, completed or
        // disableControls) or while touch is locked.
        if (!seekBar.isEnabled() || isTouchLocked) {
            return;
        }

        switch (mode) {
            case GestureMode.BRIGHTNESS:
                tipView.showBrightnessTip();// 开始调节屏幕亮度，更换为亮度提示界面
                // Brightness runs from 0 to 255, so the tip shows a fraction; for example, 128
                // gives about 0.5.
                tipView.updateProgress(brightness / 255f);
                break;
            case GestureMode.VOLUME:
                tipView.showVolumeTip(); // 开始调节音量，更换为音量滚动图片
                tipView.updateProgress(volumeController.getVolumeRatio()); // 设置音量初始值
                break;
            case GestureMode.SEEK:
                // No seek tip is shown while preparing or when the video cannot seek.
                if (isPreparing || !isSeekable) {
                    break;
                }
                // Clears any old target, so only scrolls within this gesture lead to a seek at
                // onGestureEnd.
                pendingSeekPosition = -1;
                tipView.showFastForwardTip(); // 开始快进or回退，更换为快进进度提示图片
                // Shows the current progress as a fraction of the maximum; for example, 30000 of
                // 120000 gives 0.25.
                tipView.updateProgress((float) seekBar.getProgress() / seekBar.getMax());
                break;
            default:
                break;
        }
    }

    @Override
    public void onSingleTap() {
        // The visibility of the bottom controls decides whether the tap hides or shows them;
        // single taps ignore the touch lock.
        boolean isShow = bottomControl.getVisibility() == VISIBLE;
        if (isShow) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void onDoubleTap() {
        // Toggles playback through the checkbox, so onCheckedChanged sends the command; it is
        // ignored while the button is disabled.
        if (playButton.isEnabled()) {
            playButton.setChecked(!playButton.isChecked());
        }
    }

    @Override
    public void onSeekScroll(float delta) {
        // 拖动之前判断视频页和进度条是否可用
        if (!seekBar.isEnabled() || isTouchLocked || !isSeekable || isPreparing) {
            return;
        }
        // 设置目标时间
        int targetTime = (int) (delta / getWidth() * 300000.0F) + seekBar.getProgress();
        targetTime = Math.min(seekBar.getMax(), targetTime);
        targetTime = Math.max(0, targetTime);
        // The target is only stored and shown here; the seek itself is sent at onGestureEnd.
        pendingSeekPosition = targetTime;
        String time = formatTime(targetTime) + " / " + formatTime(seekBar.getMax());
        // targetTime / seekBar.getMax()是计算滚动时seekbar的进度位置
        tipView.showSeekTip(time, (float) targetTime / seekBar.getMax());

    }

    @Override
    public void onGestureEnd() {
        if (!seekBar.isEnabled() || isTouchLocked) {
            return;
        }
        // The tip is hidden after every gesture. A pending target is put on the bar, sent through
        // seekAndResume, and then reset to -1.
        tipView.setVisibility(View.GONE);
        if (pendingSeekPosition >= 0) {
            // A buffer value of 0 clears the secondary progress until the next position update.
            updateProgress(pendingSeekPosition, 0);
            seekAndResume(pendingSeekPosition, true);
            pendingSeekPosition = -1;
        }
    }

    @Override
    public void onVolumeScroll(float delta) {
        if (seekBar.isEnabled() && !isTouchLocked) {
            // Dragging 70% of the view height changes the ratio by 1. For example, height 1000 and
            // delta 350 add 0.5, and the result is then clamped to 0..1.
            float newRatio = volumeController.getVolumeRatio() + delta / (getHeight() * 0.7f);
            newRatio = Math.min(1, newRatio);
            newRatio = Math.max(0, newRatio);
            volumeController.setVolumeRatio(newRatio);
            tipView.updateProgress(newRatio);
        }
    }

    @Override
    public void onBrightnessScroll(float delta) {
        if (seekBar.isEnabled() && !isTouchLocked) {
            // The full view height maps to 255 levels; for example, height 510 and delta 10 give
            // 5. The int cast turns moves smaller than height/255 into 0, so they change nothing.
            int deltaLight = (int) (delta * 255 / getHeight());
            if (Math.abs(deltaLight) > 0){
                brightness += deltaLight;
                brightness = Math.max(0, Math.min(255, brightness));
                BrightnessUtil.setBrightness(getContext(), brightness);
                // The new value is stored under "shared_preferences_light" in the default
                // preferences, and commit writes it synchronously.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor edit = pref.edit();
                edit.putInt("shared_preferences_light",brightness);
                edit.commit();
                tipView.updateProgress((float) brightness / 255);
            }
        }
    }

    /**
     * 播放
     */
    public final void play() {
        // The button is checked only if it is unchecked, so onCheckedChanged and its start command
        // run only on a real change.
        if (!playButton.isChecked()) {
            playButton.setChecked(true);
        }
    }

    @Override
    public final void hideAdControlView() {
    }

    /**
     * 暂停
     */
    public final void pause() {
        // The button is unchecked only if it is checked, so pause is sent only on a real change,
        // and not at all after completion.
        if (playButton.isChecked()) {
            playButton.setChecked(false);
        }
    }

    /**
     * 禁用 UI 控件，seek bar，播放按钮等
     */
    public final void disableControls() {
        // Unlike setViewEnabled(false), this leaves the full-screen button enabled; the disabled
        // seek bar also stops gestures.
        seekBar.setEnabled(false);
        playButton.setEnabled(false);
    }

    /**
     * 锁屏
     */
    public final void lockTouch() {
        isTouchLocked = true;
    }

    /**
     * 解除锁屏
     */
    public final void unlockTouch() {
        isTouchLocked = false;
    }

    /**
     * 隐藏控件并停止计时器
     */
    @Override
    public final void hide() {
        // The title goes INVISIBLE rather than GONE, which show() relies on to reveal it again.
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.INVISIBLE);
        }
        topControl.setBackgroundColor(Color.TRANSPARENT);
        bottomControl.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        cancelHide();
    }

}
