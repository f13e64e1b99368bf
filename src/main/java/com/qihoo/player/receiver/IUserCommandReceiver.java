/*
 * Minimal playback commands from a control view: pause, start, seek.
 */
package com.qihoo.player.receiver;

public interface IUserCommandReceiver {
	void pause();
	void start();
	void seekTo(int msec);
}
