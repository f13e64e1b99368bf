/*
 * Part of the server stand-in (see Main): files. Byte ranges for downloads, the placeholder
 * images of data/images, and the player library zips.
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Served {
    private Served() {
    }

    /** The whole file (200) or the asked "bytes=a-[b]" range of it (206). */
    static void ranged(Req r, String type, byte[] file) throws IOException {
        String range = r.ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.find()) {
            r.bytes(200, type, file);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? file.length - 1 : Math.min(file.length - 1, Long.parseLong(m.group(2)));
        if (from >= file.length || from > to) {
            r.ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            r.bytes(416, type, new byte[0]);
            return;
        }
        r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        byte[] part = java.util.Arrays.copyOfRange(file, (int) from, (int) to + 1);
        r.bytes(206, type, part);
    }

    static void image(Store s, Req r, String name) throws IOException {
        r.bytes(200, "image/png", java.nio.file.Files.readAllBytes(s.dataDir.resolve("images").resolve(name)));
    }

    /**
     * The player library zip the build makes for an ABI (stubs/player, zipped into
     * stub.player.dir as armeabi-v7a-neon.zip, armeabi-v7a.zip and armeabi.zip).
     */
    static void playerZip(Req r, String abi) throws IOException {
        Path file = Paths.get(System.getProperty("stub.player.dir", "target/player"), abi + ".zip");
        if (!abi.matches("[a-z0-9-]+") || !java.nio.file.Files.isRegularFile(file)) {
            r.notFound();
            return;
        }
        ranged(r, "application/zip", java.nio.file.Files.readAllBytes(file));
    }
}
