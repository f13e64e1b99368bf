/*
 * Reports a user action on a video. It takes the action name and a BaseVideoInfo, points the task
 * at a fixed stats URL through setUrl instead of an API name, and fills in device, user and video
 * fields. It sends them with sendReport and returns that string, or null.
 */
package com.qihoo.baodian.api.report;

import com.qihoo.baodian.api.ApiTask;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.util.DeviceInfo;

/**
 * 上报行为数据（相关操作的上报）
 */
public final class BehaviorReportTask extends ApiTask {

    public BehaviorReportTask() {
        super(null);
    }


    @Override
    protected final Object doInBackground(Object... params) {
        String result = null;
        // Exactly two arguments are required, and the second must be a BaseVideoInfo or the cast
        // throws.
        if (params != null && params.length ==2) {
            String act = (String) params[0];
            String target = "http://s.videostats.example/vdorec.gif";
            BaseVideoInfo data = (BaseVideoInfo) params[1];
            setUrl(target);
            addParam("guid",DeviceInfo.getDeviceId(BDApplication.getContext()));
            // uid is sent only when a user is logged in; guid, the device id, is sent every time.
            if(LoginManager.getInstance().hasUserInfo()){
                addParam("uid",LoginManager.getInstance().getUserId());
            }
            addParam("platform","android_bd");
            addParam("behavior",act);
            addParam("vid",data.vid);
            addParam("catid",data.catid);
            addParam("sub_catid",data.sub_catid);
            // createline is the current epoch time in milliseconds, sent as text.
            addParam("createline",""+System.currentTimeMillis());
            addParam("ver",""+DeviceInfo.getVersionCode(BDApplication.getContext()));
            result = sendReport();
        }
        return result;
    }

}
