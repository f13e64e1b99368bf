/*
 * Lets the user rotate and clip an image whose path arrives in the starting intent, then writes
 * the clipped bitmap to a temporary JPEG and returns its absolute path under RESULT_IMAGE_PATH.
 * onCreate decodes the file into the ClipSelectWidget, onClick drives rotation and saving, and
 * onDestroy releases the widget's bitmap. Every path out of the OK button finishes the screen, but
 * only a successful save sets RESULT_OK. Otherwise the caller gets Android's default canceled
 * result.
 */
package com.qihoo.baodian.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.qihoo.baodian.ActionBarTitleActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.search.StorageDirs;
import com.qihoo.baodian.widget.ClipSelectWidget;
import com.qihoo.util.BitmapUtils;

import java.io.File;

/**
 * 调整头像
 */
public class AccountCropAvatarActivity extends ActionBarTitleActivity implements View.OnClickListener {
    /** 参数(Extra)：从中读取裁剪前图像地址 */
    public static final String EXTRA_IMAGE_PATH = "extra_image_path";

    /** 返回值：裁剪后图像 */
    public static final String RESULT_IMAGE_PATH = "crop_image_path";

    /**
     * Path of the source image, read from the intent in onCreate and used only there to check the
     * file and decode it.
     */
    private String imagePath;

    private ClipSelectWidget clipWidget;

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rotate:
                if (clipWidget != null) {
                    clipWidget.rotateImage();
                }
                break;
            case R.id.btn_ok:
                // Any exception while clipping or saving still closes the screen, with no result
                // set.
                try {
                    Bitmap bitmap = clipWidget.getClippedBitmap();

                    /* 保存裁剪后图像 */
                    File imageFile = new File(StorageDirs.getInstance().getTempDir(), "corp.jpg");
                    // Each confirmation writes to the same name in the temp directory, so a later
                    // crop overwrites the earlier file. A null bitmap or a failed save skips
                    // setResult, and finish below still runs.
                    if (bitmap != null) {
                        if (BitmapUtils.saveBitmap(bitmap, imageFile)) {
                            Intent result = new Intent();
                            result.putExtra(RESULT_IMAGE_PATH, imageFile.getAbsolutePath());
                            setResult(RESULT_OK, result);
                        }
                    }

                    finish();
                } catch (Exception e) {
                    finish();
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_corpavatar);

        clipWidget = (ClipSelectWidget) findViewById(R.id.clip_layout);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);

        setTitle(getString(R.string.account_photo_scale));

        try {
            imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
            // A missing or empty path closes the screen with no message.
            if (TextUtils.isEmpty(imagePath)) {
                finish();
                return;
            }

            File file = new File(imagePath);
            if (!file.exists()) {
                Toast.makeText(getBaseContext(), R.string.account_no_image, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Window window = getWindow();
                // The whole file is decoded at once, so a large image can throw OutOfMemoryError,
                // which the catch below turns into a failure toast.
                clipWidget.setBitmap(BitmapFactory.decodeFile(imagePath), window);
            }

        } catch (OutOfMemoryError e) {
            Toast.makeText(getBaseContext(), R.string.account_process_image_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clipWidget is assigned before any early finish in onCreate, so it is set here even when
        // loading was abandoned.
        clipWidget.releaseBitmap();
    }
}
