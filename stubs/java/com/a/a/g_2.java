// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a;

import android.app.Activity;
import android.content.Context;

import com.a.a.d.c.d;
import com.a.a.d.c.p;
import com.a.a.d.c.q;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import static java.util.Arrays.asList;

/**
 * Stand-in for the obfuscated image-loading library's entry point: a small loader that decodes
 * file, resource, content and URL images off the main thread and hands them to image views and
 * targets on the main thread. URLs go through the model loader registered for (d, InputStream),
 * else straight over HTTP.
 */
public class g_2 {

    private static g_2 instance;

    private final Map<List<Class<?>>, q<?, ?>> factories = new HashMap<List<Class<?>>, q<?, ?>>();
    private final Map<q<?, ?>, p<?, ?>> loaders = new HashMap<q<?, ?>, p<?, ?>>();

    final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The request each image view waits for; a newer request for the view replaces the older. */
    final Map<Object, b> viewRequests = new java.util.WeakHashMap<Object, b>();

    public static synchronized g_2 a(Context context) {
        if (instance == null) {
            instance = new g_2();
        }
        return instance;
    }

    public static k a(Activity activity) {
        return b(activity);
    }

    public static k b(Context context) {
        return new k(a(context), context);
    }

    /**
     * Registers the factory of the model loader for models of modelClass giving dataClass.
     */
    public synchronized <T, Y> void a(Class<T> modelClass, Class<Y> dataClass, q<T, Y> factory) {
        factories.put(asList(modelClass, dataClass), factory);
    }

    synchronized p<d, InputStream> urlLoader(Context context) {
        q<d, InputStream> factory = (q<d, InputStream>) factories.get(asList(d.class, InputStream.class));
        if (factory == null) {
            return null;
        }
        p<d, InputStream> loader = (p<d, InputStream>) loaders.get(factory);
        if (loader == null) {
            loader = factory.a(context, null);
            loaders.put(factory, loader);
        }
        return loader;
    }
}
