/*
 * Holds its target only through a SoftReference and passes each message, together with the target,
 * to handleReferentMessage, which subclasses implement. Once the target has been cleared, messages
 * are dropped silently.
 */
package com.qihoo.baodian.player;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * 自定义handler，接受的是一个软引用对象，处理消息时，判断该软引用对象是否存在，存在处理引用对象代表的事件，否则不处理
 */
public abstract class SoftReferenceHandler<T> extends Handler {
    private SoftReference<T> referent;

    public SoftReferenceHandler(T referent) {

        this.referent = new SoftReference<T>(referent);
    }

    @Override
    public void handleMessage(Message msg) {
        // The reference is read once, so the target cannot be cleared between the null check and
        // its use.
        T referentImpl = referent.get();
        if (referentImpl != null) {
            handleReferentMessage(msg, referentImpl);
        }
    }

    /**
     * 应用中的抽象方法，用来处理message
     * @param msg
     * @param referent
     */
    protected abstract void handleReferentMessage(Message msg, T referent);

}
