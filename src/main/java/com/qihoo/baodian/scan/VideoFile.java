/*
 * Holds metadata for one video file, read with MediaMetadataRetriever and from the file system,
 * and orders videos newest first by modification time.
 */
package com.qihoo.baodian.scan;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 视频文件类
 * 
 *
 */
public final class VideoFile implements Comparable {
    
    public String title = null;

    public String mimeType = null;
    
    public String codec = null;

    public String path = null;
    
    public long duration = 0;
    
    public int width = 0;
    
    public int height = 0;
    
    public long fileSize = 0;
    
    public long lastModified = 0;
    
    public long sortKey = 0;
    
    public VideoFile(){}
    
    /**
     * Missing metadata keys leave the defaults (null or 0). A non-numeric value makes
     * Integer.valueOf or Long.valueOf throw NumberFormatException, and setDataSource may throw for
     * unreadable files, so callers must catch exceptions. The retriever is released in finally
     * whichever way the block exits.
     */
    public VideoFile(String path) throws IOException{
        if (path!=null) {
            this.path = path;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
            mmr.setDataSource(path);
            title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String str_width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(str_width)) {
                width = Integer.valueOf(str_width);
            }
            String str_height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(str_height)) {
                height = Integer.valueOf(str_height);
            }
            String str_duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(str_duration)) {
                duration = Long.valueOf(str_duration);
            }
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    fileSize = file.length();
                    lastModified = file.lastModified();
                }
            }
            } finally {
                mmr.release();
            }
        }
    }

    @Override
    public final int compareTo(Object another) {
        VideoFile other = (VideoFile) another;
        // Descending by lastModified: if this file is at 100 and the other is at 200, interval is
        // 100 and the result is 1, so the newer file sorts first.
        long interval = other.lastModified - lastModified;
        return (interval > 0)?1:
            (interval < 0) ? -1 : 0;
    }
}
