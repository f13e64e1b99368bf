/*
 * Background request that fetches the splash ad list from "static/welcome.json" and turns each
 * element of the response's data array into a SplashAdInfo. The device MAC address is sent as the
 * mac parameter, DES-encrypted when it is not empty. Each entry gets a fileName for its local
 * copy: the server fingerprint when there is one, otherwise the first ten hex characters of the
 * MD5 of the cover URL. The task returns null when no JSON comes back or data is missing or empty.
 * An error partway through the array keeps the entries parsed so far.
 */
package com.qihoo.baodian.splash;

import android.text.TextUtils;

import com.qihoo.baodian.api.BaseRequestTask;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.util.DesUtils;
import com.qihoo.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开屏数据拉取（网络数据）
 */
public final class SplashLoadTask extends BaseRequestTask {

    /**
     * 初始化
     */
    public SplashLoadTask() {
        super("static/welcome.json");
    }

    @Override
    protected final Object doInBackground(Object... params) {
        SplashAdList config = null;
        try {
            String mac = DeviceInfo.getMacAddress(BDApplication.getContext());

            // An empty or null MAC skips encryption and is passed to addParam unchanged.
            if (!TextUtils.isEmpty(mac)) {
                mac = DesUtils.encryptDes(mac, "YOUR_KEY");
            }

            addParam("mac", mac);

            JSONObject json = parseJson(requestText());

            if (json != null) {
                JSONArray dataArray = json.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {

                    config = new SplashAdList();

                    try {
                        for(int index = 0; index < dataArray.length(); index++) {
                            JSONObject item = dataArray.getJSONObject(index);

                            SplashAdInfo info = new SplashAdInfo();

                            // 设置指纹、封面、跳转、展示时间、pv地址、标题、副标题（无指纹时指纹置为"0"）
                            if(TextUtils.isEmpty(item.optString("fingerPrint"))) {
                                // Entries without a fingerprint all share "0", so their fileName
                                // is derived from the cover URL instead, which gives entries with
                                // different covers different names.
                                info.fingerPrint = "0";

                                info.coverUrl = item.optString("cover");
                                info.skipAdUri = item.optString("uri");
                                info.showDate = item.optString("date");
                                info.pvLink = item.optString("pv");
                                info.linkMainTitile = item.optString("title");
                                info.linkSubTitile = item.optString("subtitle");

                                // md5处理以后的文件名
                                String md5 = Md5Util.md5Hex(info.coverUrl.getBytes());

                                // optString returns "" for a missing cover, so coverUrl is never
                                // null here. An MD5 hex string has 32 characters, so normally the
                                // first 10 are kept; "no_name" is used only when Md5Util returned
                                // an empty string.
                                if(!TextUtils.isEmpty(md5)) {
                                    if(md5.length() > 10) {
                                        info.fileName = md5.substring(0, 10);
                                    } else {
                                        info.fileName = md5;
                                    }
                                } else {
                                    info.fileName = "no_name";
                                }
                            } else {

                                info.fingerPrint = item.optString("fingerPrint");

                                info.coverUrl = item.optString("cover");
                                info.skipAdUri = item.optString("uri");
                                info.showDate = item.optString("date");
                                info.pvLink = item.optString("pv");
                                info.linkMainTitile = item.optString("title");
                                info.linkSubTitile = item.optString("subtitle");

                                info.fileName = info.fingerPrint;
                            }

                            // A missing duration comes back as "", which makes parseDouble throw.
                            // The exception is caught, so showDuration keeps its default and the
                            // entry is still added.
                            String duration = item.optString("duration");

                            try {
                                info.showDuration = Double.parseDouble(duration);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            config.adInfos.add(info);
                        }
                    } catch (Exception e) {
                        // A malformed element ends the loop, but config is still returned with the
                        // entries added before it.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }
}
