/*
 * Reads an HTTP response body into a String, decoding it as UTF-8 and first unpacking it when it
 * starts with the GZIP magic bytes. readResponse takes the entity stream and passes it to
 * readStream, and either method returns null if reading throws.
 */
package com.qihoo.account.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;

public final class ResponseReader {
	private static String readStream(InputStream input) {
		String responseData = null;

		try {
			BufferedInputStream bis = new BufferedInputStream(input);
			// Two bytes are peeked and the stream is reset, so the text decoder still sees them.
			// For example, 0x1f and 0x8b combine to 0x1f8b and select GZIPInputStream. An empty
			// body reads -1 and is read as plain text.
			bis.mark(2);
			byte[] header = new byte[2];
			int headerRead = bis.read(header);
			bis.reset();
			int headerData = ((header[0] << 8)) | (header[1]&0xff);
			InputStream in = bis;
			// 0x1f8b 为 GZIP 头
			if (headerRead != -1 && headerData == 0x1f8b) {
				in = new GZIPInputStream(bis);
			}

			InputStreamReader streamReader = new InputStreamReader(in, "utf-8");
			char[] buf = new char[100];
			int len = -1;
			StringBuffer stringBuffer = new StringBuffer();
			// Reads in 100-char chunks until read returns -1, appending only the chars actually
			// filled in each pass.
			while ((len = streamReader.read(buf)) > 0) {
				stringBuffer.append(buf, 0, len);
			}
			
			responseData = stringBuffer.toString();
			bis.close();
			streamReader.close();
			in.close();
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return responseData;
	}
	
	public static String readResponse(HttpResponse response) {
		String result = null;
		try {
			InputStream is = response.getEntity().getContent();
			result = readStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
