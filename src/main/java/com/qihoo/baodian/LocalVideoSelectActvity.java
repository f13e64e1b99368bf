/*
 * Scans a local camera folder for videos through the ScanTaskManager singleton and shows the
 * results in a grid after two fixed import entries. onCreate requires a group id, starts the scan
 * and shows a loading dialog, and onScanComplete fills the adapter or shows the empty view.
 * Tapping a scanned file opens PublishVideoActivity after checks on existence and size, while the
 * import entries and matching buttons open WeiXinVideoSelectActvity or WeiboVideoSelectActvity.
 * Every screen opened from here gets the same "id" group value.
 */
package com.qihoo.baodian;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.adapter.VideoSelectAdapter;
import com.qihoo.baodian.model.VideoSelectItem;
import com.qihoo.baodian.scan.ScanListener;
import com.qihoo.baodian.scan.ScanTaskBase;
import com.qihoo.baodian.scan.ScanTaskManager;
import com.qihoo.baodian.scan.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地视频
 *
 */

public class LocalVideoSelectActvity extends BaseLoadingActivity
        implements AdapterView.OnItemClickListener, ScanListener {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; a file of exactly this size is still accepted,
     * because onItemClick rejects only sizes strictly greater.
     */
    public final int maxFileSize = 100 * 1024 * 1024;
    protected ViewGroup emptyView;
    protected View loadingTipView;
    private String groupId;
    private TextView tipTextView;
    private GridView gridView = null;
    private VideoSelectAdapter videoAdapter = null;

    @Override
    public final void onScanComplete(ArrayList<VideoFile> videoFiles) {
        dismissLoading();
        tipTextView.setVisibility(View.VISIBLE);
        if (videoFiles != null) {
            new ScanTaskBase() {
            };
            // Sorting a copy leaves the list handed over by the scanner in its original order.
            ArrayList<VideoFile> files = new ArrayList<VideoFile>();
            for (VideoFile file : videoFiles) {
                files.add(file);
            }
            if (files.size() > 0) {
                // Uses the natural ordering of VideoFile.
                Collections.sort(files);
                // The two default entries come first, so grid positions 0 and 1 are always the
                // import entries and scanned files start at position 2.
                ArrayList<VideoSelectItem> items = getDefaultItems();
                for (VideoFile file : files) {
                    items.add(new VideoSelectItem(file));
                }
                if (videoAdapter != null) {
                    videoAdapter.setItems(items);
                }
                // Returning here skips the empty view; a null list or an empty list falls through
                // to showEmptyView.
                return;
            }
        }
        showEmptyView();
    }

    protected String getSearchHint() {
        return getString(R.string.video_select_search_local);
    }

    /**
     * Prefers a folder named "相机" under external storage, then "DCIM", and returns null when
     * neither exists as a directory; the same value is used to request, restart and cancel the
     * scan.
     */
    protected String getLocalVideoDir() {
        // 获得图库
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "相机";
        if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM";
            if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
                path = null;
            }
        }
        return path;
    }

    /**
     * A fresh list is built on every call because onScanComplete appends the scanned files to it.
     */
    protected ArrayList<VideoSelectItem> getDefaultItems() {
        ArrayList<VideoSelectItem> items = new ArrayList<VideoSelectItem>();
        items.add(new VideoSelectItem(R.mipmap.icon_weixin, R.string.upload_weixin_video));
        items.add(new VideoSelectItem(R.mipmap.icon_weibo, R.string.upload_weibo_video));
        return items;
    }

    protected void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelling the loading dialog closes the whole screen instead of leaving an empty grid
     * behind it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finish();
    }

    /**
     * The two layout buttons open the same import screens as the grid entries but pass only the
     * group id. The rescan button repeats the UI reset from onCreate and calls restartScan instead
     * of requestScan.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weixinLayout: {
                // 从微信视频中上传
                Intent intent = new Intent(this, WeiXinVideoSelectActvity.class);
                intent.putExtra("id", groupId);
                startActivity(intent);
            }
            break;
            case R.id.weiboLayout: {
                // 从微博视频中上传
                Intent intent = new Intent(this, WeiboVideoSelectActvity.class);
                intent.putExtra("id", groupId);
                startActivity(intent);
            }
            break;
            case R.id.reScanTextView:
                // 重新扫描
                showLoadingDialog(getSearchHint());
                tipTextView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.GONE);
                ScanTaskManager.getInstance().restartScan(getLocalVideoDir(), this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.video_select);
        setLeftButtonBackIcon();
        setContentView(R.layout.activity_videoselect);
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("id");
        }
        // Without a group id the screen closes before any view lookup or scan starts.
        if (TextUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        tipTextView = (TextView) findViewById(R.id.video_select_tip_text);
        gridView = (GridView) findViewById(R.id.videoselectgridivew);
        emptyView = (ViewGroup) findViewById(R.id.video_select_empty_view);
        loadingTipView = findViewById(R.id.textView4);

        videoAdapter = new VideoSelectAdapter();
        gridView.setAdapter(videoAdapter);
        gridView.setOnItemClickListener(this);

        showLoadingDialog(getSearchHint());
        tipTextView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.GONE);
        // The result arrives later through onScanComplete, which dismisses the dialog shown above.
        ScanTaskManager.getInstance().requestScan(getLocalVideoDir(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The directory is worked out again the same way as in onCreate; this also runs when
        // onCreate finished early without a group id.
        ScanTaskManager.getInstance().cancelScan(getLocalVideoDir());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (videoAdapter == null) {
            return;
        }

        VideoSelectItem item = videoAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // 获取激活Activity
        Class<?> activityClass = PublishVideoActivity.class;
        // Items are told apart by titleId: the two import entries match their string ids, and
        // scanned files fall to default and keep PublishVideoActivity.
        switch (item.titleId) {
            case R.string.upload_weixin_video:
                // 从微信视频中上传
                activityClass = WeiXinVideoSelectActvity.class;
                break;
            case R.string.upload_weibo_video:
                // 从微博视频中上传
                activityClass = WeiboVideoSelectActvity.class;
                break;
            default:
                break;
        }
        if (activityClass == PublishVideoActivity.class) {
            String filePath = item.filePath;
            // 视频不存在
            if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
                Toast.makeText(this, R.string.select_video_no_exist, Toast.LENGTH_SHORT).show();
                return;
            }
            //视频大小超过限制
            if (item.fileSize > maxFileSize) {
                Toast.makeText(this, R.string.select_video_tips2, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // All three target screens receive the tapped item and the group id under the same keys.
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("VideoSelectItem", item);
        intent.putExtra("id", groupId);
        startActivity(intent);
    }
}
