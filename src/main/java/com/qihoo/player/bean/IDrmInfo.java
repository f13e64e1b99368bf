/*
 * Getters describing a video's DRM needs, carried by an IVideoDataSource.
 */
package com.qihoo.player.bean;

public interface IDrmInfo {

	String getVid();

	String getDrmType();

	boolean needDrm();

	String getData();
}
