/*
 * Part of the server stand-in (see Main): the push server. It speaks the app's MIOP frames over
 * TCP, big-endian: short version, short op, short propLen, the properties ("key:value" lines),
 * and for a message an int dataLen with entries {long time, int type, int length, body}. A client
 * that registers (op 2) is sent every message of the data's "push" list (op 3, one entry each,
 * numbered by a property); its acks (op 4) are recorded; a ping (op 0) needs no answer. A later
 * registration under the same key kicks the session that held it (op 8, a bare version and op).
 */
package stubserver;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class PushServer {
    private final Store store;
    /** The session holding each register key. */
    private final Map<String, DataOutputStream> sessions = new HashMap<>();

    PushServer(Store store) {
        this.store = store;
    }

    void listen(String ip, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(ip, port));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket) {
        String key = null;
        DataOutputStream out = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            while (true) {
                short version = in.readShort();
                short op = in.readShort();
                byte[] prop = new byte[in.readShort()];
                in.readFully(prop);
                String props = new String(prop, StandardCharsets.UTF_8);
                System.out.println("push op " + op + " [" + props + "]");
                if (op == 2) {
                    key = props;
                    kickHolder(key, version, out);
                    sendMessages(version, out);
                } else if (op == 4) {
                    Map<String, String> ack = new HashMap<>();
                    ack.put("_kind", "push/ack");
                    ack.put("prop", props);
                    synchronized (store) {
                        store.records.add(ack);
                    }
                }
            }
        } catch (IOException e) {
            synchronized (sessions) {
                if (key != null) {
                    sessions.remove(key, out);
                }
            }
        }
    }

    private void kickHolder(String key, short version, DataOutputStream out) throws IOException {
        DataOutputStream holder;
        synchronized (sessions) {
            holder = sessions.put(key, out);
        }
        if (holder != null && holder != out) {
            try {
                frame(holder, version, (short) 8, null, null);
            } catch (IOException e) {
                // the old session is gone already
            }
        }
    }

    private void sendMessages(short version, DataOutputStream out) throws IOException {
        int n = 0;
        for (JsonElement message : store.arr("push")) {
            n++;
            byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            DataOutputStream e = new DataOutputStream(entry);
            e.writeLong(System.currentTimeMillis());
            e.writeInt(1);
            e.writeInt(body.length);
            e.write(body);
            frame(out, version, (short) 3, ":" + n, entry.toByteArray());
        }
    }

    /** Writes a frame in one write, as the client reads whole frames. */
    private static void frame(DataOutputStream out, short version, short op, String props, byte[] data)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(bytes);
        f.writeShort(version);
        f.writeShort(op);
        if (props != null) {
            byte[] prop = props.getBytes(StandardCharsets.UTF_8);
            f.writeShort(prop.length);
            f.write(prop);
            f.writeInt(data.length);
            f.write(data);
        }
        synchronized (out) {
            out.write(bytes.toByteArray());
            out.flush();
        }
    }
}
