/*
 * Callback interface that receives the list of video files found by a directory scan.
 */
package com.qihoo.baodian.scan;

import java.util.ArrayList;

/**
 * 扫描监听接口
 *
 */
public interface ScanListener {
    
    void onScanComplete(ArrayList<VideoFile> results);
    
}
