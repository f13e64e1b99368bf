/*
 * Runs the delayed hide the controller posts as message 1 when the keyboard closes over a
 * placeholder panel.
 */
package com.qihoo.video.emoji.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

final class PanelHideHandler extends Handler {
  final EmojiPanelController owner;

  PanelHideHandler(EmojiPanelController controller) {
    super();
    owner = controller;
  }

  @Override
  public final void handleMessage(Message message) {
    switch (message.what) {
      default:
        break;
      case 1:
        // Removes the placeholder and returns the window to resize mode; other message codes are
        // ignored.
        owner.host.getEmojiPanel().setVisibility(View.GONE);
        owner.host.getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
  }
}
