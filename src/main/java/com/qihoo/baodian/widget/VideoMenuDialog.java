/*
 * A bottom menu for one video with two actions, btn_no_intrest and btn_report. Each opens
 * VideoReportActivity with type 2 or 1 respectively, plus the video id and category. setVideoInfo
 * has to be called before a click, or those extras are null. The menu closes after any click.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.baodian.R;
import com.qihoo.baodian.VideoReportActivity;

public final class VideoMenuDialog extends BottomDialog implements View.OnClickListener {
    public VideoMenuDialog(Context context) {
        super(context);
    }

    private String category;
    private String videoId;
    private String webUrl;

    @Override
    protected View createContentView(Context context) {
        // Inflated with a null parent because BottomDialog adds the view with its own layout
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_menu, null);
        view.findViewById(R.id.btn_no_intrest).setOnClickListener(this);
        view.findViewById(R.id.btn_report).setOnClickListener(this);
        return view;
    }

    public final void setVideoInfo(String videoId, String category, String webUrl) {
        this.videoId = videoId;
        this.category = category;
        this.webUrl = webUrl;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no_intrest: {
                Intent noIntrest = new Intent(getContext(), VideoReportActivity.class);
                noIntrest.putExtra("type", 2);
                noIntrest.putExtra("id", videoId);
                noIntrest.putExtra("cat", category);
                getContext().startActivity(noIntrest);
                break;
            }
            case R.id.btn_report: {
                Intent report = new Intent(getContext(), VideoReportActivity.class);
                report.putExtra("type", 1);
                report.putExtra("id", videoId);
                report.putExtra("cat", category);
                getContext().startActivity(report);
                break;
            }
            default:
                break;
        }
        // dismiss runs after the switch, so a click with any id closes the menu.
        dismiss();
    }
}
