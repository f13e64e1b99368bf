/*
 * Declares no methods; MyMediaPlayerController.setPlayerControllerListener takes it as its
 * parameter type.
 */
package com.qihoo.baodian.player;

public interface PlayerControllerListener2 {
}
