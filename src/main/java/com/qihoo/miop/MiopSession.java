/*
 * Runs one MIOP push connection on top of BaseConnection: register sends the registration frame,
 * heartbeat sends a ping, and receive turns incoming bytes into MIOP6Message objects and
 * dispatches them through handleMessage. User messages (0x03) go to the listener and are answered
 * with an ack, and a kick (0x08) marks the connection disconnected before notifying the listener.
 * Every outgoing frame uses the protocol version given to the constructor, and setParser passes
 * the same version to the parser.
 */
package com.qihoo.miop;

import com.qihoo.miop.log.PushLogger;
import com.qihoo.net.Endpoint;
import com.qihoo.net.SocketThread;
import com.qihoo.net2.BaseConnection;

import java.util.List;

public final class MiopSession extends BaseConnection {

    private String registerKey = null;
    /**
     * Sent as text in the registration frame, and never reassigned in this class.
     */
    private long heartbeatInterval = 300;
    private short version = MIOP6Message.MIOP_VERSION_6;

    /**
     * While it is null, receive treats each byte chunk as exactly one frame.
     */
    private MessageParser parser;

    public MiopSession(List<Endpoint> endpoints, short version) {
        super(endpoints);
        this.version = version;
    }

    private void handleMessage(SocketThread socket, MIOP6Message msg) {
        if (socket == null || msg == null) return;
        PushLogger.log("" + msg);
        // Opcodes other than 0x03 and 0x08 cause nothing beyond the log line above.
        switch (msg.mOperation) {
            case 0x03: {
                // 接收消息
                if (listener != null) listener.onMessage(msg);
                // 发送ack消息
                MIOP6Message ack = new MIOP6Message(version);
                // The ack uses this session's version and copies the received message's property,
                // and the listener has already seen the message before the ack is sent.
                ack.buildAckMessage(msg);
                byte[] bytes = ack.getBytes();
                if (msg != null) {
                    PushLogger.log("" + ack);
                    socket.send(bytes);
                }
                break;
            }
            case 0x06: // ack消息
                if (listener != null) {
                }
                break;
            case 0x08: // 踢号
                // notifyDisconnected runs before the listener receives onKick.
                notifyDisconnected();
                if (listener != null) {
                    PushLogger.log("收到账号被踢消息并通知上层....");
                    listener.onKick();
                }
                break;
        }
    }

    @Override
    public final void onDisconnected() {
        if (listener != null) listener.onDisconnected();
    }

    @Override
    public final void register(SocketThread socket) {
        if (socket == null || registerKey == null) return;
        MIOP6Message message = new MIOP6Message(version);
        message.buildRegisterMessage(registerKey, heartbeatInterval);
        byte[] bytes = message.getBytes();
        int trySend = 0;
        boolean sent = false;
        // Up to 3 attempts with a 10-second sleep after each failure, so a socket that never sends
        // blocks this thread for about 30 seconds.
        while (trySend < 3 && !sent) {
            PushLogger.log(":发送注册消息" + message);
            sent = socket.send(bytes);
            if (sent) break;
            trySend++;
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // If all attempts fail, the listener gets onDisconnected directly, and then
        // notifyDisconnected runs whether or not a listener is set.
        if (!sent) {
            if (listener != null) {
                new IllegalStateException("failed to send message for registing!!!!!");
                listener.onDisconnected();
            }
            notifyDisconnected();
        }
    }

    @Override
    public final void receive(SocketThread socket, byte[] bytes) {
        // Null or empty input is rejected with a NullPointerException whose message includes the
        // socket, the array and its size.
        if (socket == null || bytes == null || bytes.length == 0) {
            throw new NullPointerException(socket + " bytes:" + bytes + " size:" + (bytes != null ? bytes.length : 0));
        }
        PushLogger.log("");
        if (parser != null) {
            // The byte dump is built only when logging is on, and it prints each byte as a signed
            // decimal value.
            if (PushLogger.enabled) {
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) sb.append(" " + b);
                PushLogger.log("用消息缓冲池解析....bytes:" + sb.toString());
            }
            // The parser returns a list, so one chunk can produce zero, one or several messages.
            List<MIOP6Message> messages = parser.parseMessages(bytes);
            if (messages == null || messages.size() == 0) return;
            for (MIOP6Message msg : messages) {
                handleMessage(socket, msg);
            }
        } else {
            PushLogger.log("用消息对象解析----");
            MIOP6Message msg = new MIOP6Message(version);
            // The consumed count is not used, so the message is handled with whatever fields were
            // read, even when parseMessage returned 0.
            msg.parseMessage(bytes);
            handleMessage(socket, msg);
        }
    }

    public final void setParser(MessageParser parser) {
        this.parser = parser;
        // A null parser throws here. The parser is given this session's version so it parses
        // frames with the same version used for sending.
        parser.setProtocolVersion(version);
    }

    public final void setRegisterKey(String k) {
        registerKey = k;
    }

    @Override
    public final void heartbeat(SocketThread socket) {
        if (socket == null) return;
        MIOP6Message message = new MIOP6Message(version);
        message.buildPingMessage();
        byte[] bytes = message.getBytes();
        if (bytes != null) {
            PushLogger.log(">>>> 定时发送一次心跳 message:" + message + "<<<<<<<<<");
            socket.send(bytes);
        }
    }
}
