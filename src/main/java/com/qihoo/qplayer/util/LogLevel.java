/*
 * Ordered from least to most verbose; LogUtil compares ordinals, so reordering changes which calls
 * pass.
 */
package com.qihoo.qplayer.util;

public enum LogLevel {

	ERROR, WARN, DEBUG;
}
