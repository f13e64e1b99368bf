package com.qihoo.entity;

import android.content.Context;

import com.qihoo.db.DbManager;

/**
 * Entities' name for the loader registry, which is DbManager.
 */
public final class EntityManager {

    public static void init(Context context, Class[] loaderClasses) {
        DbManager.registerTables(context, loaderClasses);
    }

    public static <T> T getInstance(Class<T> loaderClass) {
        return DbManager.getTable(loaderClass);
    }
}
