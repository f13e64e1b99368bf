package com.net.dnscache;

import android.content.Context;

public final class PrefStore {
   public static String getPref(Context context, String key) {
      return context.getSharedPreferences("key_dnscache", Context.MODE_PRIVATE).getString(key, null);
   }

   public static void putPref(Context context, String key, String value) {
      context.getSharedPreferences("key_dnscache", Context.MODE_PRIVATE).edit().putString(key, value).commit();
   }
}
