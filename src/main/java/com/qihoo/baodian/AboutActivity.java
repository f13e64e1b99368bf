/*
 * Shows the about screen: the app's version name formatted into a string resource, and a license
 * line that opens DeclareActivity when tapped. onCreate binds both views before it attaches the
 * click listener.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.util.DeviceInfo;

/**
 * 关于应用界面
 * 
 */
public class AboutActivity extends ActionBarTitleActivity implements View.OnClickListener {

    private TextView versionView = null;
    private TextView licenseView = null;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        // The "license" extra is the value DeclareActivity checks to pick the license asset and
        // title.
        case R.id.softwareLicenseTextView:
            Intent intent = new Intent(this, DeclareActivity.class);
            intent.putExtra("declare_type", "license");
            startActivity(intent);
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setLeftButtonBackIcon();
        setTitle(this.getTitle());

        versionView = (TextView) findViewById(R.id.versionTextView);
        licenseView = (TextView) findViewById(R.id.softwareLicenseTextView);
        licenseView.setOnClickListener(this);

        // 当前应用的版本名称
        versionView.setText(getResources().getString(R.string.fanqie_version, DeviceInfo.getVersionName(this.getApplicationContext())));

    }
}
