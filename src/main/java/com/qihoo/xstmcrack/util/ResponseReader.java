/*
 * Reads an HTTP response body into a UTF-8 string and unzips it when the first two bytes are the
 * gzip magic number. Both methods return null when reading fails.
 */
package com.qihoo.xstmcrack.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;

/**
 * Helper class to read an http response as a string, dealing with compressed streams when required
 **/
public final class ResponseReader {

  private static String readStream(InputStream inputstream) {
    String text = null;
    BufferedInputStream bufferedStream = null;
    InputStream stream = null;
    InputStreamReader reader = null;
    try {
     
      bufferedStream = new BufferedInputStream(inputstream);
      
      // Marking before the peek lets reset rewind the two header bytes, so the gzip stream or the
      // plain reader still sees them.
      bufferedStream.mark(2);
      
      byte[] header = new byte[2];
      int result = bufferedStream.read(header);
      bufferedStream.reset();
      
      // For a gzip body, 0x1f shifted left 8 gives 0x1f00, and OR with 0x8b gives 0x1f8b. If only
      // one byte was read, header[1] stays 0 and there is no match.
      int headerData = (header[0] << 8) | header[1] & 0xFF;
      // gzip streams start with the bytes 1f 8b
      if (result != -1 && headerData == 0x1f8b) {
          stream = new GZIPInputStream(bufferedStream);
      } else {
          stream = bufferedStream;
      }
      reader = new InputStreamReader(stream, "utf-8");
      char[] tempchars = new char[100];
      int charread;
      StringBuffer sb = new StringBuffer();
      // Text is read in 100-character chunks until the reader reports the end.
      while ((charread = reader.read(tempchars)) > 0) { 
        sb.append(tempchars, 0, charread);   
      }
      text = sb.toString();
      bufferedStream.close();
      reader.close();
      stream.close();
    } catch (Exception e) { 
        e.printStackTrace();
    }
    return text;
  }
  
  /**
   * Any failure, including a response with no entity, is printed and yields null.
   */
  public static String readResponse(HttpResponse response) {
    String buffer = null;
    try {
      InputStream input = response.getEntity().getContent();

      buffer = readStream(input);
      input.close();
    } catch (Exception e) {
      e.printStackTrace();

    }
    return buffer;
  }
}
