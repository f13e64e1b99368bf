package com.qihoo.xstmcrack;

/**
 * 解析类型：play 时从策略文件的 control 字段读取解析优先级，其它从 dcontrol 字段读取
 */
public enum CrackType {
	/**
	 * 用于播放的解析
	 */
	play,
	/**
	 * 用于下载的解析
	 */
	download;
}
