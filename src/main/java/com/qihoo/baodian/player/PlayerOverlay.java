/*
 * Type for player overlays that adds nothing to IVideoControlView; BasePlayerOverlay implements
 * it.
 */
package com.qihoo.baodian.player;

import com.qihoo.player.view.IVideoControlView;

public interface PlayerOverlay extends IVideoControlView {
	
}
