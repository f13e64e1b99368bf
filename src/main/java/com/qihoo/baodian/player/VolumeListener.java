/*
 * Declares no methods; VolumeController only stores the instance it is given.
 */
package com.qihoo.baodian.player;

public interface VolumeListener {
}
