/*
 * Serializable holder of the ad records that the splash screen caches, selects from and refreshes.
 */
package com.qihoo.baodian.splash;

import java.util.ArrayList;
import java.util.List;

/**
 * 目前保存在本地的广告闪屏数据列表
 */
public final class SplashAdList implements SplashAdListType {
    public List<SplashAdInfo> adInfos = new ArrayList<SplashAdInfo>();
}
