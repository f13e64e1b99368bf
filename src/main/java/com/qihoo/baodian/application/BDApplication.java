/*
 * Application startup: after the base AppContext setup, onCreate initialises the settings store
 * with BDSettings and calls getInstance on several singletons, so each exists from launch. It also
 * registers ImageUrlLoaderFactory with Glide for GlideUrl to InputStream loads and loads the
 * default emoji set into EmojiManager.
 */
package com.qihoo.baodian.application;

import com.bumptech.glide.Glide;
import com.qihoo.app.AppContext;
import com.qihoo.baodian.image2.ImageUrlLoaderFactory;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.SearchHistory;
import com.qihoo.baodian.search.UserCenter;
import com.qihoo.baodian.storage.SDCardManager;
import com.qihoo.baodian.upload.UploadInfoStore;
import com.qihoo.settings.SettingsStore;
import com.qihoo.video.emoji.DefaultEmojiLoader;
import com.qihoo.video.emoji.EmojiManager;

import java.io.InputStream;

public class BDApplication extends AppContext {

    @Override
    public void onCreate() {
        super.onCreate();
        SettingsStore.getInstance().init(getContext(), BDSettings.class);
        com.c.a.b_2.a().a = getApplicationContext();
        SDCardManager.getInstance();
        LoginManager.getInstance();
        UserCenter.getInstance();
        SearchHistory.getInstance();
        // Glide requests that load a GlideUrl as an InputStream go through ImageUrlLoaderFactory
        // from here on.
        Glide.get(this).register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new ImageUrlLoaderFactory());
        UploadInfoStore.getInstance();

        DefaultEmojiLoader defaultEmojiLoader = new DefaultEmojiLoader(this);
        EmojiManager emojiManager = EmojiManager.getInstance();
        emojiManager.load(defaultEmojiLoader);
    }
}
