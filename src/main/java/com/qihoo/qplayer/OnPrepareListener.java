/*
 * Single no-argument callback signalling preparation; it carries no result data.
 */
package com.qihoo.qplayer;

public interface OnPrepareListener {
	void onPrepare();
}
