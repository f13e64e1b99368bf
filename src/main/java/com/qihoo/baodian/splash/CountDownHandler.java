/*
 * Ticks the owning splash screen's countdown once per second: GIF seconds are spent before
 * showDuration, and reaching zero opens the main screen.
 */
package com.qihoo.baodian.splash;

import android.os.Handler;
import android.os.Message;

public final class CountDownHandler extends Handler {
    final SplashBaseActivity owner;

    public CountDownHandler(SplashBaseActivity splashActivity) {
        this.owner = splashActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        new StringBuilder("CountDownHandler handleMessage mCountdownTextView:  ").append(owner.countdownView)
                .append(", msg: ").append(msg.what);
        if (owner.countdownView == null) {
            return;
        }

        // Example: gifDuration 3, showDuration 1.5 gives three GIF ticks, then 0.5 and -0.5,
        // finishing on the fifth tick.
        if (owner.gifDuration > 0) {
            owner.gifDuration--;
        } else {
            owner.showDuration--;
        }
        owner.updateCountdownView();

        if (owner.showDuration > 0) {
            owner.countdownHandler.sendEmptyMessageDelayed(owner.countdownMsgWhat, 1000);
        } else {
            owner.openMainActivity();
            owner.finish();
        }

    }
}
