/*
 * Merges the control-view, media-player and user command receiver interfaces into the single type
 * that controllers implement.
 */
package com.qihoo.player.controller;

import com.qihoo.player.receiver.IControlViewCommandReceiver;
import com.qihoo.player.receiver.IMediaPlayerCommandReceiver;
import com.qihoo.player.receiver.IUserCommandReceiver;

public interface IMediaPlayerController extends IControlViewCommandReceiver, IMediaPlayerCommandReceiver,
		IUserCommandReceiver {
}
