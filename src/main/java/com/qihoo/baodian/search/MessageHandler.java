/*
 * Android Handler through which LoginManager queues two kinds of message, a load message and a
 * clear message, which are handled later on the handler's thread. The no-argument Handler
 * constructor binds it to the looper of the thread that creates it. sendLoadMessage first removes
 * any load message still waiting, so repeated calls before handling collapse into one. Clear
 * messages are not collapsed.
 */
package com.qihoo.baodian.search;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    final LoginManager loginManager;
    private final int whatLoad;
    private final int whatClear;

    private MessageHandler(LoginManager loginmanager) {
        super();
        loginManager = loginmanager;
        // These values must stay equal to the literal case labels 1 and 2 that handleMessage
        // switches on.
        whatLoad = 1;
        whatClear = 2;
    }

    /**
     * The byte argument is ignored; this constructor only delegates.
     */
    MessageHandler(LoginManager loginmanager, byte byte0) {
        this(loginmanager);
    }

    void sendClearMessage() {
        Message message = Message.obtain(this, whatClear);
        message.arg1 = 0;
        sendMessage(message);
    }

    void sendLoadMessage() {
        // keep at most one pending load message
        removeMessages(whatLoad);
        sendMessage(Message.obtain(this, whatLoad));
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1:
            if (loginManager.observers != null) {
                for (int i = 0; i < loginManager.observers.size(); i++) {
                    loginManager.observers.get(i);
                }

            }
            break;

        case 2:
            if (loginManager.observers != null) {
                for (int k = 0; k < loginManager.observers.size(); k++) {
                    loginManager.observers.get(k);
                }

            }
            break;
        }
    }

}
