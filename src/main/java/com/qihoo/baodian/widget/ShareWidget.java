/*
 * A panel of five share buttons, one per Platform value from WXSession to QQZone, that all share
 * one ShareParam through the share framework. setShareParam stores the parameter, sets its message
 * type and starts an asynchronous image load that later fills in the image and thumbnail bytes. A
 * click picks the platform and checks that the provider is available, that a parameter is set and
 * that the network is up. It falls back to the launcher icon if no image bytes have arrived yet,
 * then shares and reports the result through the callback. Every click ends by calling the dismiss
 * listener, whether or not a share started.
 */
package com.qihoo.baodian.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qihoo.baodian.R;
import com.qihoo.share.framework.Platform;
import com.qihoo.share.framework.ShareCallback;
import com.qihoo.share.framework.ShareManager;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareProvider;
import com.qihoo.share.framework.ShareResult;
import com.qihoo.share.image.ShareUtils;
import com.qihoo.share.weibo.WeiboShareProvider;
import com.qihoo.util.NetworkUtils;

import java.lang.ref.WeakReference;

public class ShareWidget extends LinearLayout implements View.OnClickListener {
    private Platform platform;
    ShareParam shareParam;
    /**
     * The default callback shows a failure toast for result code -2 and a success toast for 0, and
     * nothing for other codes. setResultListener replaces it.
     */
    private ShareCallback resultListener = new ShareCallback() {
        @Override
        public final void onShareResult(final ShareResult result) {
            new StringBuilder("resultMsg:").append(result.resultMsg);

            if (result.resultCode == -2) {
                Toast.makeText(activityRef.get(), R.string.share_fail, Toast.LENGTH_SHORT).show();
            } else if (result.resultCode == 0) {
                Toast.makeText(activityRef.get(), R.string.share_sucess, Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * A weak reference, so this widget does not keep the Activity reachable. It is set only when
     * the context is an Activity and is null otherwise, and get() returns null once the activity
     * has been collected.
     */
    WeakReference<Activity> activityRef;

    public ShareWidget(final Activity activity) {
        this(activity, null);
    }

    public ShareWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            activityRef = new WeakReference<Activity>((Activity) context);
        }
        LayoutInflater.from(getContext()).inflate(R.layout.layout_share, this, true);

        setBackgroundColor(Color.WHITE);
        findViewById(R.id.share_to_wx_session).setOnClickListener(this);
        findViewById(R.id.share_to_wx_timeline).setOnClickListener(this);
        findViewById(R.id.share_to_sinaweibo).setOnClickListener(this);
        findViewById(R.id.share_to_qq).setOnClickListener(this);
        findViewById(R.id.share_to_qq_zone).setOnClickListener(this);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
    }

    private DismissListener dismissListener;

    public final void setDismissListener(final DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public final void setShareParam(final ShareParam param) {
        shareParam = param;
        if (shareParam != null) {
            shareParam.setMessageType(2);
            // load the share image as a bitmap, then fill in image and thumbnail data
            Glide.with(activityRef.get())
                    .load(shareParam.getImageUrl())
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public final void onResourceReady(final Object resource, final com.bumptech.glide.request.animation.GlideAnimation animation) {
                            // The load completes later, so a click before this point shares
                            // without these bytes and takes the launcher-icon fallback below. The
                            // two compressBitmap calls differ only in the third flag, which feeds
                            // image data for false and thumbnail data for true.
                            final Bitmap bitmap = (Bitmap) resource;
                            shareParam.setImageData(ShareUtils.compressBitmap(bitmap, false, false));
                            shareParam.setThumbData(ShareUtils.compressBitmap(bitmap, false, true));
                        }
                    });
        }
    }

    public final void setResultListener(final ShareCallback resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(final View view) {
        // WXSession is the default, and it stays for any view id not matched below.
        platform = Platform.WXSession;
        if (view.getId() == R.id.share_to_wx_session) {
            platform = Platform.WXSession;
        } else if (view.getId() == R.id.share_to_wx_timeline) {
            platform = Platform.WXTimeLine;
        } else if (view.getId() == R.id.share_to_sinaweibo) {
            platform = Platform.Weibo;
        } else if (view.getId() == R.id.share_to_qq) {
            platform = Platform.QQ;
        } else if (view.getId() == R.id.share_to_qq_zone) {
            platform = Platform.QQZone;
        }

        final ShareProvider provider = ShareManager.createShare(platform, activityRef.get());
        if (provider.isAvailable()) {
            if (shareParam == null) {
                Toast.makeText(activityRef.get(), "参数有误", Toast.LENGTH_SHORT).show();
            } else if (!NetworkUtils.isNetworkAvailable(activityRef.get())) {
                Toast.makeText(activityRef.get(), R.string.network_invaild, Toast.LENGTH_SHORT).show();
            } else {
                // When the async load has not filled image data yet, the launcher icon is
                // compressed instead, with the first flag true. This is skipped if the activity is
                // already gone.
                if (shareParam.getImageData() == null) {
                    final Activity activity = activityRef.get();
                    if (activity != null) {
                        final Bitmap srcBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
                        shareParam.setImageData(ShareUtils.compressBitmap(srcBitmap, true, false));
                    }
                }
                provider.setListener(resultListener);
                // For Weibo the description is overwritten with "~" on the shared parameter object
                // itself, so later shares from the same parameter also carry it.
                if (provider instanceof WeiboShareProvider) {
                    shareParam.setDescription("~");
                }

                provider.share(shareParam, activityRef.get());
            }
        } else {
            Toast.makeText(activityRef.get(), R.string.share_not_support, Toast.LENGTH_SHORT).show();
        }
        // Reached after every click, including the unsupported-platform, missing-parameter and
        // no-network paths.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
