package com.qihoo.player.receiver;

/**
 * A narrower set than IVideoControlView that only switches between the preparing, prepared, error
 * and complete states.
 */
public interface IControlViewCommandReceiver {
	// prepared to play a media(on resume /replay)
	void showPreparing();
	void showPrepared();
	// on playing error
	void showError(Object data);
	// on playing complete
	void showComplete();
}
