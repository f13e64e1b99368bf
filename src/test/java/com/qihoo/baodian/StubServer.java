package com.qihoo.baodian;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the server stand-in (stubs/server, class stubserver.Main) once per JVM, in a JVM of its
 * own: an HTTPS server inside Robolectric's JVM fails under its Conscrypt provider. It listens on
 * the stub.ip address (ports 80 and 443) and stops when this JVM exits. Its output goes to
 * target/stub-server.log. If a server already answers on that address (another run in the same
 * worktree), that one is used.
 */
public final class StubServer {
    private static Process process;
    private static boolean started;

    private StubServer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        if (!answers(ip)) {
            List<String> cmd = new ArrayList<>();
            cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
            cmd.add("-cp");
            cmd.add(System.getProperty("java.class.path"));
            cmd.add("-Dstub.ip=" + ip);
            cmd.add("-Dstub.data=" + System.getProperty("stub.data", "stubs/server/data"));
            cmd.add("-Dstub.keystore=" + System.getProperty("stub.keystore", "target/stub-keys/keystore.p12"));
            cmd.add("-Dstub.player.dir=" + System.getProperty("stub.player.dir", "target/player"));
            cmd.add("stubserver.Main");
            File log = new File("target", "stub-server.log");
            try {
                process = new ProcessBuilder(cmd).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the server stand-in", e);
            }
            final Process p = process;
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            long deadline = System.currentTimeMillis() + 30000;
            while (!answers(ip)) {
                if (!p.isAlive() || System.currentTimeMillis() > deadline) {
                    p.destroy();
                    throw new IllegalStateException("the server stand-in did not start on " + ip + ", see " + log);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        started = true;
    }

    /** True when an HTTP server answers on ip:80. */
    private static boolean answers(String ip) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, 80), 500);
            socket.setSoTimeout(2000);
            OutputStream out = socket.getOutputStream();
            out.write("GET / HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = socket.getInputStream();
            byte[] head = new byte[5];
            return in.read(head) == 5 && new String(head, StandardCharsets.US_ASCII).equals("HTTP/");
        } catch (IOException e) {
            return false;
        }
    }
}
