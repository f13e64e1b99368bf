package com.qihoo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.loader.BaseLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the loaders (one table each) of the app's database.
 */
public final class DbManager {

    private static SQLiteDatabase database;
    private static final Map<Class<?>, BaseLoader<?>> tables = new HashMap<Class<?>, BaseLoader<?>>();

    public static synchronized void registerTables(Context context, Class[] loaderClasses) {
        if (database == null) {
            database = context.openOrCreateDatabase("baodian.db", Context.MODE_PRIVATE, null);
        }
        for (Class loaderClass : loaderClasses) {
            if (!tables.containsKey(loaderClass)) {
                try {
                    BaseLoader<?> loader = (BaseLoader<?>) loaderClass.newInstance();
                    loader.open(database);
                    tables.put(loaderClass, loader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized <T> T getTable(Class<T> loaderClass) {
        return loaderClass.cast(tables.get(loaderClass));
    }
}
