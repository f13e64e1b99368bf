/*
 * Sends a video display or play-time report. The action name picks the target URL, and the
 * VideoReportData fields a, c and source are sent with the device id, app version and fixed
 * channel values. The response text from requestText is returned, or null.
 */
package com.qihoo.baodian.api.report;

import com.qihoo.baodian.api.ApiTask;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.model.VideoReportData;
import com.qihoo.util.DeviceInfo;

/**
 * 播放视频上报相关的Task
 */
public final class VideoShowReportTask extends ApiTask {

    public VideoShowReportTask() {
        super(null);
    }


    @Override
    protected final Object doInBackground(Object... params) {
        String result = null;
        // At least two arguments are needed; any after the second are ignored.
        if (params != null && params.length > 1) {
            String act = (String) params[0];
            String target;
            // video_show and video_ptime share one target, and every other action goes to a
            // separate endpoint.
            if ("video_show".equals(act)) {
                target = "http://res.stats.example/reader/disp.gif";
            } else if ("video_ptime".equals(act)) {
                target = "http://res.stats.example/reader/disp.gif";
            } else {
                target = "http://api.look.example/srv/c";
            }
            VideoReportData data = (VideoReportData) params[1];
            setUrl(target);
            // Here uid carries the device id, not a logged-in user id.
            addParam("uid",DeviceInfo.getDeviceId(BDApplication.getContext()));
            addParam("sign", "YOUR_SIGN");
            addParam("version",String.valueOf(DeviceInfo.getVersionName(BDApplication.getContext())));
            addParam("device","0");
            addParam("channel","youlike");
            addParam("a",data.a);
            addParam("c",data.c);
            addParam("source",data.source);
            addParam("act",act);
            result = requestText();
        }
        return result;
    }

}
