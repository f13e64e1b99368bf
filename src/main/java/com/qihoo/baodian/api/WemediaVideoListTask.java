/*
 * Lists a publisher's videos through UgcVideoListTask, changing only the endpoint to
 * wemedia/videolist.
 */
package com.qihoo.baodian.api;

/**
 * 微媒体播主视频列表接口
 */
public final class WemediaVideoListTask extends UgcVideoListTask {
    public WemediaVideoListTask() {
        super("wemedia/videolist");
    }
}
