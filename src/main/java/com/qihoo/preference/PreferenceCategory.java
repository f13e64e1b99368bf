/*
 * One group of the settings list: a title resource read from the XML title attribute, plus the
 * preferences PreferenceAdapter collects into it. Its preference count doubles as the list view
 * type.
 */
package com.qihoo.preference;

import android.content.res.XmlResourceParser;

import java.util.ArrayList;

/**
 * Preference分类
 * 
 */
public final class PreferenceCategory {

    final PreferenceAdapter owner;
    public ArrayList<Preference> preferences;
    // 资源型
    public int titleRes;// 标题

    public PreferenceCategory(PreferenceAdapter adapter) {
        owner = adapter;
        preferences = new ArrayList<Preference>();
    }

    public int getPreferenceCount() {
        return preferences != null ? preferences.size() : 0;
    }

    public final void readAttributes(XmlResourceParser parser) {
        final int N = parser.getAttributeCount();
        for (int i = 0; i < N; i++) {
            String attr = parser.getAttributeName(i);
            // Other attributes are ignored, and a title that is not a resource reference reads as
            // 0.
            if ("title".equals(attr)) {
                titleRes = parser.getAttributeResourceValue(i, 0);
            }
        }
    }

}
