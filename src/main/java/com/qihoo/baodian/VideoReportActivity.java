/*
 * Shows a list of reasons to report a video or mark it as not interesting, chosen by the type
 * extra. It then submits the picked reason with the content id and category taken from the intent.
 * Type 1, the default, uses the report titles and reasons, and any other value uses the
 * not-interested ones.
 */
package com.qihoo.baodian;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.api.CommonLogTask;
import com.qihoo.baodian.api.CommonReportTask;

/**
 * 视频举报/不感兴趣原因选择Activity。
 */
public class VideoReportActivity extends ActionBarTitleActivity implements View.OnClickListener {

    private RadioGroup reasonGroup;
    private String[] reasonTexts;
    private int reportType;

    private String contentId;
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_report);
        setLeftButtonBackIcon();
        reportType = getIntent().getIntExtra("type", 1);
        contentId = getIntent().getStringExtra("id");
        category = getIntent().getStringExtra("cat");
        TextView textView = (TextView) findViewById(R.id.txt_small_title);
        if (reportType == 1) {
            setTitle(R.string.title_report);
            textView.setText(R.string.title_report_short);
            reasonTexts = getResources().getStringArray(R.array.report_reasons);
        } else {
            setTitle(R.string.title_notinstrest);
            textView.setText(R.string.title_notinstrest);
            reasonTexts = getResources().getStringArray(R.array.nointrest_reasons);
        }
        reasonGroup = (RadioGroup) findViewById(R.id.reasons_group);
        for (int i = 0; i < reasonTexts.length; i++) {
            // Inflated against the group without attaching, so the group's layout params apply
            // before addView.
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.item_reasons, reasonGroup, false);
            radioButton.setText(reasonTexts[i]);
            // Each button's id is its index in reasonTexts, so the checked id maps straight back
            // to the chosen text. When none is checked the id is -1.
            radioButton.setId(i);
            reasonGroup.addView(radioButton);
        }
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int checked = reasonGroup.getCheckedRadioButtonId();
        if (checked < 0) {
            Toast.makeText(this, R.string.please_choose_reason, Toast.LENGTH_SHORT).show();
        } else {
            String reason = reasonTexts[checked];
            (reportType == 2 ? new CommonLogTask() : new CommonReportTask()).report(contentId, category, reason);
            Toast.makeText(this, R.string.commit_sucess, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
