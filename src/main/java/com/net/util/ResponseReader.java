/*
 * Reads an Apache HttpResponse entity into a UTF-8 string, inflating it when the stream begins
 * with the gzip magic bytes. readResponse opens the entity stream and delegates to readStream.
 * readStream peeks at two bytes, picks either a plain stream or a GZIPInputStream, and reads in
 * 100-character chunks. Errors are printed and give null.
 */
package com.net.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;

public final class ResponseReader {
  private static String readStream(final InputStream input) {
    String text = null;
    try {
      InputStream in = null;
      final BufferedInputStream buffered = new BufferedInputStream(input);
      // mark(2) lets reset rewind after the two-byte peek, so the chosen stream still sees the
      // full content, header included.
      buffered.mark(2);
      final byte[] headers = new byte[2];
      final int headerResult = buffered.read(headers);
      buffered.reset(); // 重置
      // Combines the two bytes big-endian; masking the second byte keeps its sign bits out, so
      // 0x1f, 0x8b gives 0x1f8b.
      final int magic = (headers[0] << 8) | (headers[1] & 0xff);
      // gzip header bytes 1f 8b
      if (headerResult != -1 && magic == 0x1f8b) {
        in = new GZIPInputStream(buffered);
      } else {
        in = buffered;
      }
      final InputStreamReader ir = new InputStreamReader(in, "utf-8");
      char[] tmp = new char[100];
      StringBuffer b = new StringBuffer();
      int n;
      // The reader returns -1 at end of stream and otherwise at least one character, so the loop
      // ends only at end of input.
      while ((n = ir.read(tmp)) > 0) {
        b.append(tmp, 0, n);
      }
      text = b.toString();
      if (buffered != null)
        buffered.close();
      if (ir != null)
        ir.close();
      if (in != null)
        in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return text;
  }

  public static String readResponse(final HttpResponse response) {
    String responseBody = null;
    try {
      InputStream in = response.getEntity().getContent();
      responseBody = readStream(in);
      if (in != null)
        in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return responseBody;
  }

}
