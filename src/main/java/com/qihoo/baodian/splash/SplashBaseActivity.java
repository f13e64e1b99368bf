/*
 * Base splash screen. onCreate picks today's ad from the cached list and shows its stored file (a
 * GIF through Glide or a decoded bitmap) or the bundled background, taking the ad's duration. It
 * then starts SplashLoadTask, whose onResult deletes stored files no fetched ad names, downloads
 * missing ones and saves the fetched list for the next launch. CountDownHandler reads
 * countdownView, gifDuration and showDuration on each tick and calls updateCountdownView. It ends
 * by calling the subclass's openMainActivity.
 */
package com.qihoo.baodian.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.baodian.BaseActionBarActivity;
import com.qihoo.baodian.R;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 启动页
 */
public abstract class SplashBaseActivity extends BaseActionBarActivity implements TaskResultListener {
    /**
     * 闪屏时间间隔
     **/
    protected double showDuration = 1.5f;

    public ImageView adImageView = null;
    private RelativeLayout linkLayout;
    private TextView mainTitleView;
    private TextView subTitleView;

    TextView countdownView = null;

    private LinearLayout logoLayout;
    private SplashAdList adList;
    /**
     * Seconds counted down before showDuration starts to fall; set to 3 only for GIF ads, and
     * while above zero the countdown text is hidden.
     */
    int gifDuration;
    private int splashBgResId;


    /**
     * The one message code used for ticks, so removeMessages with it cancels the pending tick.
     */
    protected final int countdownMsgWhat = 1;
    /**
     * Created with this activity; the back key and the subclass's onPause remove its messages so
     * no tick fires after the user leaves.
     */
    protected Handler countdownHandler = new CountDownHandler(this);
    SplashAdInfo adInfo = null;

    /**
     * Called by the handler when the countdown ends and by the ad click handler before opening the
     * ad link.
     */
    public abstract void openMainActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashBgResId = R.mipmap.splash_bg;

        new StringBuilder("ResId: ").append(splashBgResId);

        adImageView = (ImageView) findViewById(R.id.mainView);
        new StringBuilder("mainView: ").append(adImageView);
        countdownView = (TextView) findViewById(R.id.tv_timer);
        new StringBuilder("mCountdownTextView: ").append(countdownView);

        this.linkLayout = (RelativeLayout) findViewById(R.id.linkLayout);
        this.logoLayout = (LinearLayout) findViewById(R.id.logo_id);
        this.mainTitleView = (TextView) findViewById(R.id.mainTitle);
        this.subTitleView = (TextView) findViewById(R.id.subTitle);

        adList = SplashConfigCache.getInstance(this.getApplicationContext()).loadConfig();
        adInfo = selectAdInfo(adList);
        if (adInfo != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            // Resolved through resolveSplashFile, so a name pointing outside the splash directory
            // yields null and the background is shown.
            File file = resolveSplashFile(SplashFileStore.getInstance(this.getApplicationContext()).dir,
                    String.valueOf(adInfo.fileName));
            if (file != null && file.exists()) {
                Bitmap bm;
                boolean isGif = false;
                try {
                    // GIF is detected by the cover URL suffix, not the file contents; the file is
                    // loaded with disk caching off and a loop count of 1.
                    if (!TextUtils.isEmpty(adInfo.coverUrl) && adInfo.coverUrl.endsWith(".gif")) {
                        Glide.with(this).load(file).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(adImageView, 1));
                        gifDuration = 3;
                        isGif = true;

                        // A null bitmap with isGif true keeps the code below from replacing the
                        // GIF with the background.
                        bm = null;
                    } else {
                        FileInputStream in = new FileInputStream(file);
                        try {
                            // RGB_565 uses two bytes per pixel and drops alpha, halving the memory
                            // of the default ARGB_8888.
                            bm = BitmapFactory.decodeStream(in, null, opts);
                        } finally {
                            in.close();
                        }
                        if (this.adInfo != null) {
                            // Click-through is set up only for static images that have both a link
                            // and a main title; the subtitle is optional.
                            if (!TextUtils.isEmpty(this.adInfo.skipAdUri) &&
                                    !TextUtils.isEmpty(this.adInfo.linkMainTitile)) {
                                mainTitleView.setText(this.adInfo.linkMainTitile);
                                if (!TextUtils.isEmpty(this.adInfo.linkSubTitile)) {
                                    subTitleView.setText(this.adInfo.linkSubTitile);
                                }

                                if (linkLayout != null) {
                                    this.logoLayout.setVisibility(View.VISIBLE);
                                    adImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                openMainActivity();
                                                Intent linkIntent = new Intent();
                                                Uri tmpUri = Uri.parse(SplashBaseActivity.this.adInfo.skipAdUri);
                                                Uri linkUri = tmpUri.buildUpon().appendQueryParameter("startfrom", "inside").build();
                                                linkIntent.setData(linkUri);
                                                SplashBaseActivity.this.startActivity(linkIntent);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while decoding or setting up deletes the stored file, so
                    // onResult downloads it anew if the ad is still listed, and the bundled
                    // background is decoded in its place.
                    e.printStackTrace();
                    file.delete();
                    bm = BitmapFactory.decodeResource(this.getResources(),
                            splashBgResId, opts);
                }
                // decodeStream returns null for data it cannot decode; then the background is
                // shown unless a GIF is playing.
                if (bm != null) {
                    adImageView.setImageBitmap(bm);
                } else if (!isGif) {
                    showSplashBackground();
                }

            } else {
                showSplashBackground();
            }
            // Only a positive ad duration replaces the default 1.5 seconds.
            if (adInfo.showDuration > 0) {
                showDuration = adInfo.showDuration;
            }
            new StringBuilder("TomatoGifDrawable showDuration: ").append(showDuration).append(", mGifDuration: ")
                    .append(gifDuration);
        } else {
            showSplashBackground();
        }
        /** 加载网络数据 **/
        SplashLoadTask loadTask = new SplashLoadTask();
        loadTask.setListener(this);
        loadTask.start();
    }

    /**
     * Returns the first ad whose showDate equals today as yyyy-MM-dd; failing that, the first with
     * an empty fileName or fingerPrint "0"; otherwise null. For [A dated another day, B with empty
     * fileName], B is returned.
     */
    private static SplashAdInfo selectAdInfo(SplashAdList list) {
        Date now = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String nowStr = dateFormat.format(now);

        if (list != null && list.adInfos != null && list.adInfos.size() > 0) {
            int index = 0;
            for (SplashAdInfo adInfo : list.adInfos
                    ) {
                if (nowStr.equals(adInfo.showDate)) {
                    return adInfo;
                } else {
                    index++;
                }
            }


            /**
             * 当天没有匹配的数据时，改选文件名为空或 fingerPrint 为 "0" 的广告
             */
            if (index >= list.adInfos.size()) {
                for (SplashAdInfo adInfo : list.adInfos
                        ) {
                    if (TextUtils.isEmpty(adInfo.fileName)
                            || adInfo.fingerPrint.equals("0")) {
                        return adInfo;
                    }
                }
            }
        }
        return null;
    }

    private void showSplashBackground() {
        Glide.with(this).load(Integer.valueOf(splashBgResId)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(adImageView);
    }

    /**
     * 返回 dir 目录下名为 name 的文件，若其路径不在该目录之内则返回 null
     */
    private static File resolveSplashFile(String dir, String name) {
        if (name == null) {
            return null;
        }
        File file = new File(dir, name);
        try {
            // The trailing separator stops a sibling such as "splashfile2/x" from passing the
            // prefix test. Canonical form catches ".." names: with dir "/f/splashfile", "../x"
            // becomes "/f/x" and yields null. An empty name resolves to the directory itself and
            // also yields null.
            String basePath = new File(dir, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Syncs the splash directory with the fetched list in two passes: first it deletes each stored
     * file whose name contains no fetched fileName, then it downloads the cover of each ad that no
     * remaining file name contains. Matching is by substring, so stored "ab.jpg" is kept for
     * fileName "ab". The list is cached afterwards even if a step threw, since exceptions are
     * caught and logged.
     */
    @Override
    public void onResult(HttpTask task, Object result) {
        if (result != null && task instanceof SplashLoadTask) {
            SplashAdList fetchedList = (SplashAdList) result;
            SplashFileStore splashFileStore = SplashFileStore.getInstance(this
                    .getApplicationContext());
            try {
                File oldTmpFolder = new File(splashFileStore.dir);
                if (!oldTmpFolder.exists()) {
                    oldTmpFolder.mkdirs();
                }
                File[] tmpFiles = oldTmpFolder.listFiles();
                // listFiles returns null on I/O error; that is treated as an empty directory.
                if (tmpFiles == null) {
                    tmpFiles = new File[0];
                }
                for (File tmpFile : tmpFiles) {
                    int i = 0;
                    for (; i < fetchedList.adInfos.size(); i++) {
                        if (fetchedList.adInfos.get(i).fileName != null
                                && tmpFile.getName().contains(fetchedList.adInfos.get(i).fileName)) {
                            break;
                        }
                    }
                    // i reaches the list size only when no fetched name matched this file.
                    if (i >= fetchedList.adInfos.size()) {
                        tmpFile.delete();
                    }
                }

                // Listed again so the second pass sees only the files kept by the first.
                File tmpFolder = new File(splashFileStore.dir);
                File[] files = tmpFolder.listFiles();
                if (files != null && files.length > 0) {
                    for (int j = 0; j < fetchedList.adInfos.size(); j++) {
                        int i = 0;
                        for (; i < files.length; i++) {
                            if (fetchedList.adInfos.get(j).fileName != null
                                    && files[i].getName().contains(fetchedList.adInfos.get(j).fileName)) {
                                break;
                            }
                        }
                        if (i >= files.length) {
                            File target = resolveSplashFile(splashFileStore.dir,
                                    fetchedList.adInfos.get(j).fileName);
                            // Null when fileName is null or escapes the directory; that ad is then
                            // not downloaded.
                            if (target != null) {
                                Runnable fetchTask = SplashFileFetcher.getInstance()
                                        .createFetchTask(fetchedList.adInfos.get(j).coverUrl, target);
                                SplashFileFetcher.getInstance().execute(fetchTask);
                            }
                        }
                    }
                } else {
                    int i = 0;
                    while (i < fetchedList.adInfos.size()) {
                        File target = resolveSplashFile(splashFileStore.dir,
                                fetchedList.adInfos.get(i).fileName);
                        if (target != null) {
                            Runnable fetchTask = SplashFileFetcher.getInstance()
                                    .createFetchTask(fetchedList.adInfos.get(i).coverUrl, target);
                            SplashFileFetcher.getInstance().execute(fetchTask);
                        }
                        i++;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Saved right after the fetch tasks are handed to SplashFileFetcher; an ad selected
            // next launch whose file is missing falls back to the background.
            adList = (SplashAdList) result;
            SplashConfigCache.getInstance(this.getApplicationContext())
                    .saveConfig(adList);
        }
    }

    /**
     * Hidden for fingerPrint "0" ads and during GIF seconds; the text is ceil(showDuration), so
     * 1.5 shows "2" and 0.5 shows "1", and at zero or below the last text stays.
     */
    final void updateCountdownView() {
        if ((adInfo != null && "0".equals(adInfo.fingerPrint)) || gifDuration > 0) {
            countdownView.setVisibility(View.GONE);
        } else {
            countdownView.setVisibility(View.VISIBLE);
        }
        if (showDuration > 0) {
            countdownView.setText((int) Math.ceil(showDuration) + "");
        }
    }

    protected final void startCountdown() {
        new StringBuilder("startCountDown mCountdownTextView:  ").append(countdownView);
        if (countdownView == null) {
            return;
        }
        updateCountdownView();
        // Removing first keeps repeated onResume calls from scheduling two ticks; the first tick
        // comes one second later.
        countdownHandler.removeMessages(countdownMsgWhat);
        countdownHandler.sendEmptyMessageDelayed(countdownMsgWhat, 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press all pending ticks are removed so the countdown won't open the
        // main screen after the user leaves; super then handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (countdownHandler != null) {
                countdownHandler.removeCallbacksAndMessages(null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
