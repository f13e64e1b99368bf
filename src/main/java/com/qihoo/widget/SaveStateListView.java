package com.qihoo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

public class SaveStateListView extends ListView {

	public SaveStateListView(Context context) {
		super(context);
	}

	public SaveStateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SaveStateListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SaveStateListView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
    public Parcelable onSaveInstanceState() {
      Parcelable state =  super.onSaveInstanceState();
      if (state != null) {
      try {
                Field f = state.getClass().getDeclaredField("firstId");
                f.setAccessible(true);
                if (f.getLong(state) < 0) {
                    f.setLong(state, 0);
            Field viewTopField = state.getClass().getDeclaredField("viewTop");
            viewTopField.setAccessible(true);
            int viewTop = viewTopField.getInt(state);
            if (getChildCount() > 0 && viewTop == 0) {
                  View child = getChildAt(0);
                  if (child != null) {
                        viewTopField.setInt(state, child.getTop());
                  }
            }
                }

      } catch (Exception e) {
                e.printStackTrace();
      }
      }
      return state;
    }

}
