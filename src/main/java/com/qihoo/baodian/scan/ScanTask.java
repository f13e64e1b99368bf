/*
 * Recursively scans a directory tree for MP4 files as an async task and hands the resulting
 * VideoFile list to registered listeners. collectVideos fills the shared results list inside
 * doInBackground, and onPostExecute then passes that same list to each listener. A listener added
 * after the task has finished is called back at once with the stored list.
 */
package com.qihoo.baodian.scan;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.http.CompatAsyncTask;

import java.io.File;
import java.util.ArrayList;

final class ScanTask extends CompatAsyncTask<Object, Object, Object> {

    /**
     * Filled in place by doInBackground and handed to every listener, so all listeners receive
     * this same list object.
     */
    private ArrayList<VideoFile> results = new ArrayList<VideoFile>();
    
    private ArrayList<ScanListener> listeners = new ArrayList<ScanListener>();
    
    ScanTask(){
        
    }
    
    /**
     * Depth-first walk: skips hidden entries and names starting with a dot, recurses into
     * subdirectories, and adds files whose path ends in "mp4" ignoring case; a file whose
     * VideoFile constructor throws is simply left out.
     */
    private void collectVideos(File dir, ArrayList<VideoFile> results){
        if (dir!=null&&dir.isDirectory()&&results!=null) {
            File[] subs = dir.listFiles();
            // 无法读取的目录返回null
            if (subs == null) {
                return;
            }
            for (File sub : subs) {
                if (sub.isHidden()||sub.getAbsolutePath().startsWith(".")||sub.getName().startsWith(".")) {
                    continue;
                }
                if(sub.isDirectory()){
                    collectVideos(sub, results);
                }
                else if(sub.isFile()&&sub.getAbsolutePath().toLowerCase().endsWith("mp4")){
                    try {
                        VideoFile vf = new VideoFile(sub.getAbsolutePath());
                        results.add(vf);
                    }catch(Exception e) {
                    }
                }
            }
        }
    }
    
    public final void clearListeners(){
        if (listeners!=null) {
            listeners.clear();
        }
    }

    /**
     * Adding the same listener twice has no effect. If the scan has already finished, the listener
     * is called immediately, so a late caller still gets the results.
     */
    public final void addListener(ScanListener listener){
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (this.getStatus()==AsyncTask.Status.FINISHED) {
            listener.onScanComplete(results);
        }
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
        // Only a single String argument is accepted; anything else returns null, and onPostExecute
        // then notifies nobody. An empty path, or one that is not a directory, returns the results
        // list without scanning.
        if (params.length==1&&params[0] instanceof String) {
            String path = (String)params[0];
            if (!TextUtils.isEmpty(path)) {
                File dir = new File(path);
                if (dir.isDirectory()) {
                    results.clear();
                    collectVideos(dir, results);
                }
            }
            return results;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The identity check against results filters out the null returned for bad arguments.
        if (listeners!=null&&result==results) {
            for (ScanListener listener : listeners) {
                listener.onScanComplete(results);
            }
        }
    }
}
