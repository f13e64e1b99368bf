/*
 * Part of the server stand-in (see Main): the upgrade file as a package archive. A zip whose
 * AndroidManifest.xml (Android's binary XML) names the package, version code and version name of
 * the upgrade entry, so that a package manager reads it as that app's archive; its payload entry
 * holds the entry's declared size of bytes.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class PackageArchive {
    private PackageArchive() {
    }

    private static final int ANDROID_VERSION_CODE = 0x0101021b;
    private static final int ANDROID_VERSION_NAME = 0x0101021c;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_INT_DEC = 0x10;

    static byte[] build(String pkg, long verCode, String ver, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest(pkg, verCode, ver));
            zip.closeEntry();
            ZipEntry data = new ZipEntry("assets/payload");
            data.setMethod(ZipEntry.STORED);
            data.setSize(payload.length);
            CRC32 crc = new CRC32();
            crc.update(payload);
            data.setCrc(crc.getValue());
            zip.putNextEntry(data);
            zip.write(payload);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** <manifest xmlns:android=... android:versionCode android:versionName package/> */
    static byte[] manifest(String pkg, long verCode, String ver) {
        // attribute names with resource ids come first, as their ids are listed by position
        String[] strings = {"versionCode", "versionName", "android",
            "http://schemas.android.com/apk/res/android", "package", "manifest", pkg, ver};
        int versionCode = 0, versionName = 1, prefix = 2, uri = 3, packageAttr = 4, manifest = 5,
                pkgValue = 6, verValue = 7;

        ByteBuffer pool = le(4096);
        int headerSize = 28;
        int stringsStart = headerSize + 4 * strings.length;
        ByteBuffer data = le(4096);
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = data.position();
            data.putShort((short) strings[i].length());
            for (char c : strings[i].toCharArray()) {
                data.putShort((short) c);
            }
            data.putShort((short) 0);
        }
        while (data.position() % 4 != 0) {
            data.put((byte) 0);
        }
        pool.putShort((short) 0x0001).putShort((short) headerSize).putInt(stringsStart + data.position())
                .putInt(strings.length).putInt(0).putInt(0).putInt(stringsStart).putInt(0);
        for (int offset : offsets) {
            pool.putInt(offset);
        }
        pool.put(data.array(), 0, data.position());

        ByteBuffer body = le(8192);
        body.put(pool.array(), 0, pool.position());
        body.putShort((short) 0x0180).putShort((short) 8).putInt(16)
                .putInt(ANDROID_VERSION_CODE).putInt(ANDROID_VERSION_NAME);
        body.putShort((short) 0x0100).putShort((short) 16).putInt(24).putInt(1).putInt(-1)
                .putInt(prefix).putInt(uri);
        int attributes = 3;
        body.putShort((short) 0x0102).putShort((short) 16).putInt(36 + 20 * attributes).putInt(1).putInt(-1)
                .putInt(-1).putInt(manifest).putShort((short) 20).putShort((short) 20)
                .putShort((short) attributes).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        attribute(body, uri, versionCode, -1, TYPE_INT_DEC, (int) verCode);
        attribute(body, uri, versionName, verValue, TYPE_STRING, verValue);
        attribute(body, -1, packageAttr, pkgValue, TYPE_STRING, pkgValue);
        body.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1)
                .putInt(-1).putInt(manifest);
        body.putShort((short) 0x0101).putShort((short) 16).putInt(24).putInt(1).putInt(-1)
                .putInt(prefix).putInt(uri);

        ByteBuffer file = le(8 + body.position());
        file.putShort((short) 0x0003).putShort((short) 8).putInt(8 + body.position());
        file.put(body.array(), 0, body.position());
        return file.array();
    }

    private static void attribute(ByteBuffer b, int ns, int name, int raw, int type, int value) {
        b.putInt(ns).putInt(name).putInt(raw).putShort((short) 8).put((byte) 0).put((byte) type).putInt(value);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
