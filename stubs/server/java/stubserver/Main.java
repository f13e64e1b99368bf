/*
 * Stand-in for every server the app talks to: the main API, the account host, the
 * stats, DNS-map, push-list, DRM-licence, player-library, image and upload hosts. One program in
 * its own JVM, HTTP on <stub.ip>:80 and HTTPS on <stub.ip>:443; every reply is computed from the
 * data files (stubs/server/data/*.json) and the in-memory state in Store.
 *
 * System properties: stub.ip (default 127.0.0.1), stub.data (data folder), stub.keystore (PKCS12,
 * password "stubpass", made by the build), stub.player.dir (the player library zips the build
 * makes from stubs/player).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {
    public static void main(String[] args) throws Exception {
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        Store store = new Store(Paths.get(System.getProperty("stub.data", "stubs/server/data")), ip);
        Router router = new Router(store);

        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 64);
        http.createContext("/", router::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("stub.keystore"))));
        https.createContext("/", router::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        // The push server listens on each port of app.json "pushServers", the entries that
        // md.openapi.example/list/get hands out.
        PushServer push = new PushServer(store);
        for (JsonElement e : store.arr("pushServers")) {
            push.listen(ip, e.getAsJsonObject().get("port").getAsInt());
        }

        System.out.println("stub server ready on " + ip + " (80, 443)");
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private Main() {
    }

    static void log(HttpExchange ex, int status) {
        System.out.println(status + " " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI());
    }
}
