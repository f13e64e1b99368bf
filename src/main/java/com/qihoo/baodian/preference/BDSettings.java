/*
 * Plain public preference fields, read by casting SettingsStore.getBaseObject();
 * VideoPlayerManager's autoPlay check decides whether mobile data pauses playback. Fields without
 * an initializer start at the Java defaults: false, 0 or null.
 */
package com.qihoo.baodian.preference;

import com.qihoo.settings.BaseSettings;

public class BDSettings extends BaseSettings {
    public boolean allowMobileDownload;
    public boolean allowMobilePlay;
    public boolean autoPlay;
    public int versionCode;
    public long lastPushTime;
    public boolean videoPush = true;
    public boolean wifiAutoPlay;
    public boolean wifiContinue;
    public int downloadDefaultQulity;
    public int playDefaultQulity;
    public long lastCheckUpgradeTime;
    public int notUpgradeVersion;
    public long notUpgradeTime;
    public boolean isShowDanmu = true;
    public int vrTipCount = 0;
    public boolean showVrGuide = true;
    public boolean isUpgrade;
    public boolean isFirstStart = true;
    public String imageHttpConf;
    public boolean showGuide;
    public int mDefaultSDCardType;
    public boolean isRetainLocalVideo;
}
