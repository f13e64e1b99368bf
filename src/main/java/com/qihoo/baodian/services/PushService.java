/*
 * Keeps one push session open for the app. onStartCommand and network-change callbacks either
 * connect with the cached endpoint list or first fetch it through ListGetRequest. That request's
 * callback parses the list, registers this service as a network observer and connects. connect
 * replaces any existing MiopSession and forwards each received message body to PushManager. Losing
 * the network clears the endpoint list and the session, so the next connected state fetches the
 * list again.
 */
package com.qihoo.baodian.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.baodian.api.ListGetRequest;
import com.qihoo.baodian.search.PushManager;
import com.qihoo.core.NetworkMonitor;
import com.qihoo.core.NetworkState;
import com.qihoo.miop.MIOP6Message;
import com.qihoo.miop.MessageEntry;
import com.qihoo.miop.MessageParser;
import com.qihoo.miop.MiopSession;
import com.qihoo.miop.log.PushLogger;
import com.qihoo.net.Endpoint;
import com.qihoo.net.HostAddress;
import com.qihoo.net2.ConnectionCallback;
import com.qihoo.net2.FieldSerializer;
import com.qihoo.request.ApiTask;
import com.qihoo.request.ResultCallback;
import com.qihoo.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PushService extends Service implements Observer {

    /**
     * Read once in onCreate; while null or empty, onStartCommand and update start no fetch or
     * connection.
     */
    private String pushKey;

    /**
     * Set in onDestroy and checked by the server-list callback, so a response arriving afterwards
     * neither registers the observer nor opens a session.
     */
    private volatile boolean destroyed;

    /**
     * Current session or null; connect replaces it, while disconnect, onKick and onDisconnected
     * close it and set it to null.
     */
    MiopSession connection;
    ArrayList<Endpoint> serverList = new ArrayList<Endpoint>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If the meta-data value comes back as a null object, pushKey stays null, so the isEmpty
        // checks below start nothing.
        Object metaKey = DeviceInfo.getMetaData(PushService.this, "PUSH_KEY");
        pushKey = metaKey == null ? null : String.valueOf(metaKey);
    }

    /**
     * Fetches endpoints for pushKey and appends one HostAddress per "host:port" line; for
     * "a:80\nb\nc:x" only a:80 is added, since "b" has no colon and "c:x" fails the port parse and
     * is logged and skipped.
     */
    private void requestServerList() {
        ListGetRequest request = new ListGetRequest();
        request.product = pushKey;
        request.setCallback(new ResultCallback() {
            @Override
            public void onComplete(ApiTask task, Object result) {
                if (result != null && !destroyed) {
                    String[] allServerList = ((String) result).split("\n");
                    for (String item : allServerList) {
                        String[] tempList = item.split(":");
                        // A line needs at least one colon; fields after the second are ignored, so
                        // "a:80:z" yields port 80.
                        if (tempList != null && tempList.length > 1) {
                            try {
                                HostAddress address = new HostAddress(tempList[0], Integer.parseInt(tempList[1]));
                                serverList.add(address);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only once at least one endpoint has parsed does the service start watching
                    // the network and connect; otherwise it stays idle until the next start
                    // command or connected state.
                    if (serverList != null && serverList.size() > 0) {
                        NetworkMonitor.getInstance().addObserver(PushService.this);
                        connect();
                    }
                }
            }
        });
        request.execute();
    }

    final void connect() {
        // Start commands and network events can both call this, so the old session is closed
        // before a new one replaces it.
        disconnect();
        connection = new MiopSession(serverList, MIOP6Message.MIOP_VERSION_5);
        PushLogger.disable();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("push registid---").append(DeviceInfo.getDeviceId(PushService.this));
        // Registration key is the device id, "@", then the push key, e.g. "dev1@K".
        connection.setRegisterKey(DeviceInfo.getDeviceId(PushService.this) + "@" + pushKey);
        connection.setParser(new MessageParser());

        connection.setListener(new ConnectionCallback() {

            @Override
            public void onKick() {
                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append("push onKick").append(this);
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            }

            @Override
            public void onMessage(FieldSerializer message) {
                if (message != null) {
                    // Only MIOP6Message payloads are handled, each entry body going to PushManager
                    // in list order; other message types are ignored.
                    if (message instanceof MIOP6Message) {
                        MIOP6Message miopMessage = (MIOP6Message) message;
                        for (MessageEntry entry : miopMessage.getMessages()) {
                            StringBuilder stringBuilder1 = new StringBuilder();
                            stringBuilder1.append("push onMessage body--").append(entry.body);
                            PushManager.getInstance().onPushReceived(entry.body);
                        }
                    }
                }
            }

            @Override
            public void onDisconnected() {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            }
        });

        connection.open();

    }

    /**
     * Detaches the listener after closing, and logs rather than throws so onDestroy and connect
     * carry on.
     */
    private void disconnect() {
        try {
            if (connection != null) {
                connection.close();
                connection.setListener(null);
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Set before teardown so a server-list response still pending cannot reconnect a destroyed
        // service.
        destroyed = true;
        NetworkMonitor.getInstance().deleteObserver(this);
        disconnect();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!TextUtils.isEmpty(pushKey)) {
            if (serverList != null && serverList.size() > 0) {
                NetworkMonitor.getInstance().addObserver(PushService.this);
                connect();
            } else {
                requestServerList();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void update(Observable observable, Object data) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("push NetworkObservable--").append(data);
        if (data != null && data instanceof NetworkState) {
            NetworkState curState = (NetworkState) data;
            switch (curState) {
                case CONNECTED_3G:
                    if (!TextUtils.isEmpty(pushKey)) {
                        if (serverList != null && serverList.size() > 0) {
                            NetworkMonitor.getInstance().addObserver(PushService.this);
                            connect();
                        } else {
                            requestServerList();
                        }
                    }
                    break;
                case CONNECTED_WIFI:
                    if (!TextUtils.isEmpty(pushKey)) {
                        if (serverList != null && serverList.size() > 0) {
                            NetworkMonitor.getInstance().addObserver(PushService.this);
                            connect();
                        } else {
                            requestServerList();
                        }
                    }
                    break;
                case DISCONNECTED:
                    // 置为空 网络恢复时再请求服务器列表
                    serverList.clear();
                    // The service stays registered as an observer here, so the next connected
                    // state reaches this method and triggers the refetch.
                    disconnect();
                    break;
                default:
                    break;
            }
        }
    }
}
