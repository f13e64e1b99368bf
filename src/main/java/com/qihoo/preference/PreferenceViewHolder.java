/*
 * Views of one settings row plus the preference bound to them; onClick expects this holder as the
 * clicked view's tag.
 */
package com.qihoo.preference;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 
 *         项ViewHolder
 */
public final class PreferenceViewHolder {

    public CheckBox checkBox;
    public TextView summaryView;
    public TextView titleView;
    public Preference preference;
}
