package com.qihoo.settings;

import android.content.Context;

/**
 * Holds the one settings object of the process, loaded from the preferences file named after
 * its class.
 */
public class SettingsStore {

    private static SettingsStore instance;
    private BaseSettings settings;

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public void init(Context context, Class<? extends BaseSettings> type) {
        try {
            BaseSettings loaded = type.newInstance();
            loaded.load(context.getSharedPreferences(type.getSimpleName(), Context.MODE_PRIVATE));
            settings = loaded;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + type, e);
        }
    }

    public static BaseSettings getBaseObject() {
        return getInstance().settings;
    }

    public static BaseSettings getSettings() {
        return getBaseObject();
    }
}
