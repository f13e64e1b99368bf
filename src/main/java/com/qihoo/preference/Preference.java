/*
 * Holds one settings row parsed from XML: its id, title, summary, icon and an optional activity to
 * open. It also carries flags for a check box, a right-side icon on the summary and title-only
 * display. PreferenceAdapter sets checkable and titleOnly from the tag name and reads the rest
 * through readAttributes.
 */
package com.qihoo.preference;

import android.content.res.XmlResourceParser;

/**
 * Preference配置
 * 
 */
public final class Preference {

    final PreferenceAdapter owner;
    // 标识
    public int id;
    /**
     * String resource sent as the "from" extra when a click opens targetClass; a value of 0 sends
     * no extra.
     */
    public int fromRes;

    // 资源型
    public int iconRes;// 标题图标
    public int titleRes;// 标题
    public int summaryRes;// 摘要
    public Class<?> targetClass;// 点击后打开的目标类
    public boolean showNext;// Summary显示三角形
    public boolean titleOnly;// 只显示标题

    // flag标记
    public boolean checkable;

    public Preference(PreferenceAdapter adapter) {
        owner = adapter;
        id = 0;
        fromRes = 0;
        iconRes = 0;
        titleRes = 0;
        summaryRes = 0;
        targetClass = null;
        showNext = false;
        checkable = false;
        titleOnly = false;
    }

    final void readAttributes(XmlResourceParser parser) {
        final int N = parser.getAttributeCount();
        for (int i = 0; i < N; i++) {
            String attr = parser.getAttributeName(i);
            if ("id".equals(attr)) {
                // A non-numeric id throws NumberFormatException, which parseXml does not catch.
                id = Integer.parseInt(parser.getAttributeValue(i));
            } else if ("title".equals(attr)) {
                titleRes = parser.getAttributeResourceValue(i, 0);
            } else if ("summary".equals(attr)) {
                summaryRes = parser.getAttributeResourceValue(i, 0);
            } else if ("icon".equals(attr)) {
                iconRes = parser.getAttributeResourceValue(i, 0);
            } else if ("from".equals(attr)) {
                fromRes = parser.getAttributeResourceValue(i, 0);
            } else if ("targetClass".equals(attr)) {
                String fullName = parser.getAttributeValue(i);
                if (fullName != null) {
                    try {
                        // An unknown class name leaves targetClass null, so a click opens nothing
                        // unless the listener handles it.
                        targetClass = Class.forName(fullName);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("showNext".equals(attr)) {
                // Any value other than true, in any letter case, gives false.
                showNext = Boolean.parseBoolean(parser.getAttributeValue(i));
            }
        }
    }

}
