/*
 * Extends the video item with an upload status from four constants, a checked flag, a progress
 * value and a locally measured duration. Each status helper tests one constant, and getDurationStr
 * prefers the local duration until the video is online.
 */
package com.qihoo.baodian.model;

import com.qihoo.baodian.image.DurationFormatter;
import com.qihoo.entity.FieldMarker;

import org.json.JSONObject;

public class MyUploadVideoInfo extends BaseVideoInfo {

    public static final int STATUS_UPLOAD = 1;

    public static final int STATUS_MEDIA = 2;

    public static final int STATUS_ONLINE = 3;

    public static final int STATUS_ERROR = 4;

    //1 上传中; 2 媒资化; 3 上线成功; 4 上线失败
    public int status;

    //标记位
    @FieldMarker
    public boolean mChecked;

    //本地刚生成时候的视频时长
    @FieldMarker
    public long cacheDuration;

    //上传进度
    @FieldMarker
    public int process;

    public MyUploadVideoInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String getDurationStr() {

        // Until status is STATUS_ONLINE, a positive cacheDuration in milliseconds is formatted
        // directly, so 65000 gives 01:05. Otherwise the server's lable text is used.
        if (!isSuccess() && cacheDuration > 0) {
            return DurationFormatter.formatDuration(cacheDuration);
        }

        return super.getDurationStr();
    }

    public boolean isUploading() {
        return status == STATUS_UPLOAD;
    }

    public boolean isHandling() {
        return status == STATUS_MEDIA;
    }

    public boolean isSuccess() {
        return status == STATUS_ONLINE;
    }

    public boolean isErrored() {
        return status == STATUS_ERROR;
    }
}
