/*
 * Downloads the player library archive matching the device CPU into the app's files directory. The
 * URL is not known up front: launchThreads asks PlayerDownloadRequest for it, passing version and
 * ABI with this task as callback, and onResult then adds the URL and starts the transfer, or sets
 * status 50, which VideoLibManager reports through onError.
 */
package com.qihoo.videolib;

import android.content.Context;

import com.qihoo.download2.MultiUrlDownloadTask;
import com.qihoo.download.remote.PlayerDownloadRequest;
import com.qihoo.download.remote.SoInfo;
import com.qihoo.qplayer.util.CpuInfo;
import com.qihoo.qplayer.util.CpuUtils;
import com.qihoo.xstmcrack.request.ResultCallback;

final class LibDownloadTask extends MultiUrlDownloadTask implements ResultCallback {
	private String abi;
	private String zipPath;
	private String version;
	
	public LibDownloadTask(Context context) {
		CpuInfo cpuInfo = CpuUtils.getCpuInfo();
		String zipFileName = null;
		// ARMv7 with NEON picks the neon archive, ARMv7 without it the plain v7 one, and any other
		// CPU the armeabi one tagged arm-v6.
		if (cpuInfo.isArmV7) {
			if (cpuInfo.hasNeon) {
				zipFileName = "armeabi-v7a-neon.zip";
				abi = "arm-v7-neon";
			} else {
				zipFileName = "armeabi-v7a.zip";
				abi = "arm-v7";
			}
		} else {
			zipFileName = "armeabi.zip";
			abi = "arm-v6";
		}
		zipPath = new StringBuilder(String.valueOf(context.getFilesDir().getPath())).append('/').append(zipFileName).toString();
		version = "bd1.0.0";
	}

	@Override
	public final void onResult(Object result) {
		
		if (result != null && result instanceof String) {
			String url = (String) result;
			this.addUrl(url);
			initAndStart();
		} else {
			status = 50;
			notifyStatusChanged();
		}
	}
	
	@Override
	protected final String getBasePath() {
		return zipPath;
	}

	@Override
	protected final void launchThreads() {
		SoInfo soInfo = new SoInfo();
		soInfo.version = version;
		soInfo.type = abi;
		PlayerDownloadRequest pdRequest = new PlayerDownloadRequest();
		pdRequest.setListener(this);
		pdRequest.execute(soInfo);
	}

}
