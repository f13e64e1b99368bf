/*
 * Supplies Handlers for posting work: one shared main-thread Handler, plus background
 * HandlerThreads looked up by name. Each named thread and its Handler are created once, on first
 * request, then reused from the two maps. The thread is started before its looper is read.
 * getDefaultHandler returns the Handler of the thread named "defaultThreadHandler".
 */
package com.qihoo.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 基本线程插入池
 * 
 */
public class ThreadHandlerPool {

	private static Handler mainHandler = null;

	/**
	 * One Handler per thread name, bound to the looper of the same-named thread in threads.
	 */
	private HashMap<String, Handler> handlers = new HashMap<String, Handler>();
	private HashMap<String, HandlerThread> threads = new HashMap<String, HandlerThread>();
	private static volatile ThreadHandlerPool instance;

	public static ThreadHandlerPool getInstance() {
		if (instance == null) {
			synchronized (ThreadHandlerPool.class) {
				if (instance == null) {
					instance = new ThreadHandlerPool();
				}
			}
		}
		return instance;
	}

	/**
	 * Class-level synchronization keeps concurrent first calls from creating two main Handlers.
	 */
	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private ThreadHandlerPool() {
	}

	private Handler obtainHandler(String name) {
		Handler handler = null;
		// An empty name yields null, not a Handler.
		if (!"".equals(name)) {
			synchronized (handlers) {
				handler = handlers.get(name);
				if (handler == null) {
					HandlerThread thread = obtainThread(name);
					// A thread is started only in state NEW, because calling start twice throws
					// IllegalThreadStateException.
					if (thread.getState() == Thread.State.NEW) {
						thread.start();
					}
					// getLooper blocks until the started thread has prepared its looper.
					handler = new Handler(thread.getLooper(), null);
					handlers.put(name, handler);
				}
			}
		}
		return handler;
	}

	private HandlerThread obtainThread(String name) {
		HandlerThread thread = null;
		if (TextUtils.isEmpty(name)) {
			thread = null;
		} else {
			synchronized (threads) {
				thread = threads.get(name);
				if (thread == null) {
					thread = new HandlerThread(name);
					threads.put(name, thread);
				}
			}
		}
		return thread;
	}

	public final Handler getDefaultHandler() {
		return obtainHandler("defaultThreadHandler");
	}
}
