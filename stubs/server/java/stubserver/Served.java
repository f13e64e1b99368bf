/*
 * Part of the server stand-in (see Main): files. Byte ranges for downloads, the placeholder
 * images of data/images, and the player library zip holding the player stand-in library.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
     * The player library zip for a so_type: one entry libmediaplayer-armeabi<suffix>.so holding
     * the file stub.player.lib names (the player stand-in library, built in stubs/player).
     */
    static void playerZip(Req r, String soType) throws IOException {
        String lib = System.getProperty("stub.player.lib", "");
        Path file = lib.isEmpty() ? null : Paths.get(lib);
        if (file == null || !java.nio.file.Files.isRegularFile(file)) {
            r.notFound();
            return;
        }
        String suffix = soType.equals("arm-v7-neon") ? "-v7a-neon" : soType.equals("arm-v7") ? "-v7a" : "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("libmediaplayer-armeabi" + suffix + ".so"));
            zip.write(java.nio.file.Files.readAllBytes(file));
            zip.closeEntry();
        }
        ranged(r, "application/zip", bos.toByteArray());
    }
}
