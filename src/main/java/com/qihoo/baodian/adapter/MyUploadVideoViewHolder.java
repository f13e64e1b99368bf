/*
 * Caches one upload-list row's child views. MyUploadVideoAdapter.getView stores it as the row's
 * tag and rebinds recycled rows through it.
 */
package com.qihoo.baodian.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class MyUploadVideoViewHolder {
    final MyUploadVideoAdapter adapter;
    CheckBox checkBox;
    ImageView cover;
    TextView title;
    TextView playAmount;
    TextView commentAmount;
    TextView createTime;
    TextView length;

    ProgressBar uploadProgress;

    MyUploadVideoViewHolder(MyUploadVideoAdapter myUploadVideoAdapter) {
        this.adapter = myUploadVideoAdapter;
    }
}
