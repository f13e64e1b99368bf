/*
 * Process-wide singleton that fetches and installs the "bd1.0.0" player library. startLoad clears
 * old videolib_ entries and starts a LibDownloadTask; status 60 unpacks the archive into the
 * library directory and deletes it, status 50 does not, and either way the LoadListener is told
 * through the main handler.
 */
package com.qihoo.videolib;

import android.content.Context;

import com.qihoo.download2.BaseDownloadTask;
import com.qihoo.download2.DownloadCallback;
import com.qihoo.download2.DownloadTaskQueue;
import com.qihoo.download.util.FileDeleter;
import com.qihoo.qplayer.util.LibUtils;
import com.qihoo.qplayer.util.ZipUtils;
import com.qihoo.xstmcrack.util.MainHandler;

import java.io.File;

public class VideoLibManager extends DownloadTaskQueue {
	
	private static volatile VideoLibManager instance;
	
	LibDownloadTask loadTask;
	LoadListener listener;
	
	/**
	 * Negative means the task keeps its own retry setting.
	 */
	private int maxRetries = -1;
	
	private VideoLibManager() {}
	
	public static boolean needsDownload(Context context) {
        // Uses the same version string as LibDownloadTask and the unzip target; keep them in step.
        return !LibUtils.selectLibPath(context, "bd1.0.0");
    }
	
	private boolean clearOldCaches(Context context) {
        File cacheDir = context.getCacheDir();
        // Old entries are looked for in the parent of the cache directory, not in the cache
        // directory itself.
        String parent = cacheDir.getParent();
        
		String[] oldCaches = new File(parent).list(new VideoLibFileFilter(this));
		// A null listing, as when the directory cannot be read, skips the cleanup and returns
		// false.
		if (oldCaches == null) {
			return false;
		}
		int length = oldCaches.length;
        int i = 0;
        while (i < length) {
            String oldCache = oldCaches[i];
            // list() yields bare names, so resolve them against the scanned directory
            FileDeleter.deleteRecursively(new File(parent, oldCache).getAbsolutePath());
            ++i;
        }
        return true;
    }
	
	public static VideoLibManager getInstance() {
		// Double-checked locking; the volatile field makes the finished instance visible to other
		// threads.
		if (instance == null) {
			synchronized(VideoLibManager.class) {
				if (instance == null) {
					instance = new VideoLibManager();
				}
			}
		}
		return instance;
		
	}
	
	public final void setLoadListener(LoadListener listener) {
		this.listener = listener;
	}
	
	public final void startLoad(final Context context)
	{
		// Repeated calls while a load is pending do nothing.
		if (loadTask == null)
		{
			clearOldCaches(context);
			loadTask = new LibDownloadTask(context);
			if (maxRetries >= 0) {
				loadTask.setMaxRetries(maxRetries);
			}
			loadTask.setListener(new DownloadCallback() {

				@Override
				public void onTaskStatusChanged(final BaseDownloadTask t) {
					
					switch(t.getStatus())
					{
					// download finished: unpack the archive, then notify on the main thread
					case 60:
						ZipUtils.unzip(t.getSavePath(), LibUtils.getVideoLibDir(context, "bd1.0.0"));
						FileDeleter.deleteFile(t.getSavePath());
						
						MainHandler.getMainHandler().post(new Runnable()
						{
							@Override
							public void run() {
								if (listener != null)
								{
									listener.onSuccess();
								}
								// Cleared here rather than before posting, so startLoad cannot
								// begin a second load until the listener has been told.
								loadTask = null;
							}
							
						});
						break;
					// download failed
					case 50:
						MainHandler.getMainHandler().post(new Runnable()
						{
							@Override
							public void run() {
								if (listener != null)
								{
									listener.onError();
								}
								loadTask = null;
							}
							
						});
						break;
					}
					
				}

				@Override
				public void onTaskDownloadSizeChanged(BaseDownloadTask t) {
					
					// Size changes are posted with an empty body, so no progress reaches the
					// listener.
					MainHandler.getMainHandler().post(new Runnable()
					{
						@Override
						public void run() {
						}
						
					});
				}

				@Override
				public void onTaskSpeedChanged(BaseDownloadTask t) {
				}
				
			});
			loadTask.setDownloading();
		}
	}

}
