/*
 * Starts an AsyncTask on a pool that falls back to a fresh thread when the pool rejects work, and
 * on platforms before Honeycomb uses plain execute instead.
 */
package com.qihoo.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public abstract class CompatAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private static final Executor FALLBACK_POOL_EXECUTOR = new Executor() {
		@Override
		public void execute(Runnable command) {
			try {
				THREAD_POOL_EXECUTOR.execute(command);
			} catch (RejectedExecutionException e) {
				// A rejected command still runs, on its own new thread.
				new Thread(command).start();
			}
		}
	};

	@SafeVarargs
	@SuppressLint("NewApi")
	public final void executeTask(Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				super.executeOnExecutor(FALLBACK_POOL_EXECUTOR, params);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		} else {
			try {
				super.execute(params);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	}

}
