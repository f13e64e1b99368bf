package com.qihoo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.app.AppContext;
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
        for (Class loaderClass : loaderClasses) {
            if (!tables.containsKey(loaderClass)) {
                try {
                    BaseLoader<?> loader = (BaseLoader<?>) loaderClass.newInstance();
                    loader.open(getDatabase(context));
                    tables.put(loaderClass, loader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The database file of the running application; opened again when the host has closed it or
     * runs another application (Robolectric: each test). Loaders make their tables in it.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        return getDatabase(AppContext.getContext());
    }

    private static SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()
                || !database.getPath().equals(context.getDatabasePath("baodian.db").getPath())) {
            database = context.openOrCreateDatabase("baodian.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public static synchronized <T> T getTable(Class<T> loaderClass) {
        return loaderClass.cast(tables.get(loaderClass));
    }
}
