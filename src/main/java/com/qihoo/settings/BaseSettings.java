package com.qihoo.settings;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Settings object whose public fields are the settings. The field initialisers are the defaults;
 * SettingsStore.init loads the stored values over them, and sync() stores the current ones.
 */
public class BaseSettings {

    private SharedPreferences preferences;

    final void load(SharedPreferences prefs) {
        preferences = prefs;
        for (Field field : getClass().getFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || !prefs.contains(name)) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                if (type == boolean.class) {
                    field.setBoolean(this, prefs.getBoolean(name, false));
                } else if (type == int.class) {
                    field.setInt(this, prefs.getInt(name, 0));
                } else if (type == long.class) {
                    field.setLong(this, prefs.getLong(name, 0));
                } else if (type == String.class) {
                    field.set(this, prefs.getString(name, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sync() {
        SharedPreferences.Editor editor = preferences.edit();
        for (Field field : getClass().getFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                if (type == boolean.class) {
                    editor.putBoolean(name, field.getBoolean(this));
                } else if (type == int.class) {
                    editor.putInt(name, field.getInt(this));
                } else if (type == long.class) {
                    editor.putLong(name, field.getLong(this));
                } else if (type == String.class) {
                    editor.putString(name, (String) field.get(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }
}
