/*
 * Turns an HTTP response body into a UTF-8 string and gunzips it when it starts with the gzip
 * magic bytes. readResponse takes the entity stream and hands it to readStream, which peeks at the
 * header. Both methods return null on any exception.
 */
package com.qihoo.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;

public final class HttpResponseReader {

    private static String readStream(InputStream insm) {
		String content = null;
		try {
		    BufferedInputStream bis = new BufferedInputStream(insm);
		    // mark(2) lets the two header bytes be read and then rewound, so the decoder or reader
		    // still sees the stream from its first byte.
		    bis.mark(2);
		    byte[] header = new byte[2];
		    int result = bis.read(header);
		    // reset输入流到开始位置
		    bis.reset();
		    // Builds a big-endian 16-bit value: 0x1f << 8 | 0x8b is 0x1f8b, the gzip signature. An
		    // empty stream makes the read return -1, so it is read as plain text.
		    int headerData = (header[0] << 8) | (header[1] & 0xFF);
		    InputStream is = null;
		    if (result != -1 && headerData == 0x1f8b) {
		        is = new GZIPInputStream(bis);
		    } else {
		        is = bis;
		    }
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			char[] dataBuf = new char[1000];
			int len = 0;
			StringBuffer strBuf = new StringBuffer();
			while ((len = isr.read(dataBuf)) > 0) {
				strBuf.append(dataBuf, 0, len);
			}
			content = strBuf.toString();
			bis.close();
			isr.close();
            is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 读取服务端返回的内容，若为GZIP压缩则解压成正常的字符串
	 */
    public static String readResponse(HttpResponse response) {
    	
		String result = null;
		try {
		    InputStream insm = response.getEntity().getContent();
		    result = readStream(insm);
		    insm.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return result;
	}	
}
