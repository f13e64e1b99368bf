package com.qihoo.player.view;

import com.qihoo.player.receiver.IUserCommandReceiver;

/**
 * A playback control view. It passes user actions to the IUserCommandReceiver set on it and
 * reflects player state through its show methods.
 */
public interface IVideoControlView {
	
	void show(int waitTime);

	void show();
	
	void hide();

	void showAdControlView();

	void hideAdControlView();

	void setUserCommandReceiver(IUserCommandReceiver invoker);

    void setViewEnabled(boolean enabled);
	
	void setDuration(int duration);
	
	void updatePlayProgress(int currentPosition, int progress);
	
	void updateBuffering(int precent);

	// prepared to play a new media
	void showPreparing();
	void showPrepared();
	void showReplayed();
	// when user suspend the play
	void showSuspend();
	// when return to playing from suspend
	void showResume();
	// on playing error
	void showError(Object data);
	// on playing complete
	void showComplete();
	// release some resource
	void release();
}
