package com.qihoo.qplayer;

/**
 * Lifecycle states. DynamicLoadMediaPlayer sets Error when prepare throws after a library
 * download.
 */
public enum PlayerState {
	// / Idle: on reset() stop() _release();
	Idle,
	// / Initialized: after setDataSources();
	Initialized,
	// / Preparing: in prepareAsync();
	Preparing,
	// / Prepared: in onPrepared();
	Prepared,
	// / Started: in start();
	Started,
	// / Paused: in pause();
	Paused,
	// / Stopped: in stop();  entered after stop() but before prepare()
	Stopped,
	// / PlaybackCompleted: on onCompletion();
	PlaybackCompleted,
	// / Error: on onError();
	Error,
	End,
}
