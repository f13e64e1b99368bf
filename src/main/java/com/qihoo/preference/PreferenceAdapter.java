/*
 * Builds a grouped settings list from an XML resource. The constructor parses PreferenceCategory
 * tags into categories, and the Preference, CheckBoxPreference and TitlePreference tags inside
 * them into Preference objects. Each category is one list row: one holding preferences uses its
 * preference count as the view type and goes to createViewForType, and an empty one goes to
 * createView. Subclasses build the views and call bindView to fill a PreferenceViewHolder, which
 * onClick and onCheckedChanged later read back from view tags. Clicks and check changes go to the
 * listener, and a PreferenceStateProvider can supply check states and summaries.
 */
package com.qihoo.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 分组列表的基类
 * 
 */
public abstract class PreferenceAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ArrayList<PreferenceCategory> categories;

    /**
     * This is optional; without it every check box shows unchecked and summaries come from
     * resources.
     */
    protected PreferenceStateProvider stateProvider;

    private boolean debug = false;

    /**
     * This is optional; when it is absent, a click falls back to opening targetClass.
     */
    protected OnPreferenceActionListener listener;

    /**
     * 
     * @param resources
     *            xml文件的上下文
     * @param id
     *            xml文件的id
     */
    public PreferenceAdapter(Resources resources, int id) {
        // Parsing happens in the constructor, so the categories are fixed from then on.
        parseXml(resources, id);
    }

    private void parseXml(Resources resources, int id) {
        XmlResourceParser parser = resources.getXml(id);
        try {
            int eventType = parser.getEventType();
            PreferenceCategory category = null;
            Preference preference = null;
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlResourceParser.START_DOCUMENT:
                    // 文档开始事件,可以进行数据初始化
                    categories = new ArrayList<PreferenceCategory>();
                    break;
                case XmlResourceParser.START_TAG:
                    // 开始元素事件
                    String tagName = parser.getName();
                    // Any other tag name creates no object.
                    if ("PreferenceCategory".equals(tagName)) {
                        category = new PreferenceCategory(this);
                        category.readAttributes(parser);
                    } else if ("CheckBoxPreference".equals(tagName)) {
                        preference = new Preference(this);
                        preference.checkable = true;
                    } else if ("Preference".equals(tagName)) {
                        preference = new Preference(this);
                    } else if ("TitlePreference".equals(tagName)) {
                        preference = new Preference(this);
                        preference.titleOnly = true;
                    }
                    if (preference != null) {
                        preference.readAttributes(parser);
                    }
                    break;
                case XmlResourceParser.END_TAG:
                    tagName = parser.getName();
                    if ("PreferenceCategory".equals(tagName)) {
                        // The category is added at its end tag, after its child preferences have
                        // been collected.
                        categories.add(category);
                        category = null;
                    } else if ("CheckBoxPreference".equals(tagName) || "Preference".equals(tagName) || "TitlePreference".equals(tagName)) {
                        // 只有没有标题的分类才收集子项
                        if (category != null && category.titleRes == 0) {
                            if (category.preferences != null && preference != null) {
                                category.preferences.add(preference);
                            }
                        }
                        preference = null;
                    }
                    break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Parse errors are only logged, and categories built before the error stay in the
            // list.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 最后关闭parser
            parser.close();
        }
    }

    public final void setListener(OnPreferenceActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置Check状态提供者
     * 
     * @param stateProvider
     */
    public final void setStateProvider(PreferenceStateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    /**
     * Preference绑定到视图
     * 
     * @param holder
     * @param preference
     */
    protected final void bindView(PreferenceViewHolder holder, Preference preference) {
        // 设置标题
        holder.titleView.setText(preference.titleRes);

        if (preference.showNext) {
            // When showNext is set, the subclass icon goes to the right of the summary. Otherwise
            // any earlier right icon is cleared, since holders are reused.
            Drawable drawable = createIcon(holder.summaryView.getContext());
            holder.summaryView.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder.summaryView.setCompoundDrawables(null, null, null, null);
        }

        // 设置摘要
        bindSummary(holder, preference);

        // 设置图标
        Context context = holder.summaryView.getContext().getApplicationContext();
        Resources resources = context.getResources();
        // An iconRes of 0 gives no icon, which also clears one left on a reused holder.
        Drawable drawable = preference.iconRes > 0 ? resources.getDrawable(preference.iconRes) : null;
        if (null != drawable) {
            // setCompoundDrawables needs bounds set beforehand, so the icon uses its minimum width
            // and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        holder.titleView.setCompoundDrawables(drawable, null, null, null);

        // 设置CheckBox
        if (preference.checkable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is removed before setChecked, so restoring the stored state on a reused
            // view does not report a change.
            holder.checkBox.setOnCheckedChangeListener(null);
            boolean checked = false;
            if (stateProvider != null) {
                checked = stateProvider.isItemChecked(preference.id);
            }
            holder.checkBox.setChecked(checked);
            // The tag lets onCheckedChanged find which preference the box belongs to.
            holder.checkBox.setTag(preference);
            holder.checkBox.setOnCheckedChangeListener(this);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
            // Clearing the tag makes onCheckedChanged ignore this hidden box.
            holder.checkBox.setTag(null);
        }

        // 更新绑定
        holder.preference = preference;
    }

    /**
     * 创建摘要右侧显示的图标
     * 
     * @param context
     */
    protected abstract Drawable createIcon(Context context);

    protected void bindSummary(PreferenceViewHolder holder, Preference preference) {
        // A provider returning true from interceptSummary has set the text itself. It receives the
        // summary string resource as its second argument.
        if (preference.summaryRes > 0) {
            boolean intercept = false;
            if (stateProvider != null) {
                intercept = stateProvider.interceptSummary(holder.summaryView, preference.summaryRes);
            }
            if (!intercept) {
                holder.summaryView.setText(preference.summaryRes);
            }
        } else {
            // Clearing the text keeps a reused holder from showing an old summary.
            holder.summaryView.setText(null);
        }
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories != null && categories.size() > position ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is the category's preference count, for example 3 for a category holding three
        // preferences and 0 for one holding none.
        PreferenceCategory item = (PreferenceCategory) getItem(position);
        return item != null ? item.getPreferenceCount() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;

        PreferenceCategory item = (PreferenceCategory) getItem(position);
        final int type = getItemViewType(position);

        if (type > 0) {
            v = createViewForType(convertView, parent, item, type);
        } else {
            v = createView(convertView, parent, item);
        }

        return v;
    }

    /**
     * 针对type类型创建对应的视图
     * 
     * @param convertView
     *            缓存视图
     * @param type
     *            布局的类型
     * @return 创建的视图
     */
    protected abstract View createViewForType(View convertView, ViewGroup parent, PreferenceCategory item, int type);

    /**
     * 创建普通视图
     * 
     * @param convertView
     *            缓存视图
     * @return 创建的视图
     */
    protected abstract View createView(View convertView, ViewGroup parent, PreferenceCategory item);

    @Override
    public int getViewTypeCount() {
        // Every view type must stay below this value, so it also covers the largest preference
        // count of any category, and is never below 1.
        int max = 0;
        for (int i = 0; i < getCount(); i++) {
            PreferenceCategory item = (PreferenceCategory) getItem(i);
            if (item != null && item.getPreferenceCount() > max) {
                max = item.getPreferenceCount();
            }
        }
        // For example, three categories holding 0, 4 and 2 preferences give max 4 and return
        // max(6, 5) = 6, so types 0 to 4 all fit.
        return Math.max(getCount() * 2, max + 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // bindView set this tag, and a box bound as non-checkable has a null tag and is ignored.
        Preference item = (Preference) buttonView.getTag();
        if (item != null && item instanceof Preference) {
            int itemId = item.id;
            if (listener != null) {
                listener.onItemChecked(itemId, isChecked);
            }
            if (debug) {
                String tag = this.getClass().getSimpleName();
                StringBuilder sb = new StringBuilder();
                sb.append("Button id = ").append(String.valueOf(itemId)).append(" status = ").append(String.valueOf(isChecked));
            }
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == null)
            return;
        // Only a view whose tag is a PreferenceViewHolder with a bound preference responds; any
        // other view is ignored.
        PreferenceViewHolder holder = (PreferenceViewHolder) v.getTag();
        if (holder == null || !(holder instanceof PreferenceViewHolder) || holder.preference == null) {
            return;
        }
        int itemId = holder.preference.id;
        if (debug) {
            String tag = this.getClass().getSimpleName();
            StringBuilder sb = new StringBuilder();
            sb.append("onItemClick View = ").append(v).append(" itemId = ").append(String.valueOf(itemId));
        }

        boolean handled = false;
        if (null != listener) {
            // A listener returning true stops the default action of opening targetClass.
            handled = listener.onItemClick(v, itemId);
        } else {
            handled = false;
        }
        if (!handled) {
            if (holder.preference.targetClass != null) {
                Intent intent = new Intent(v.getContext(), holder.preference.targetClass);
                if (holder.preference.fromRes > 0) {
                    intent.putExtra("from", holder.preference.fromRes);
                }
                v.getContext().startActivity(intent);
            }
        }
    }
}
