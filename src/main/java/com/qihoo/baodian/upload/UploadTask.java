/*
 * Base upload thread that sends one local file in numbered segments and reports status and
 * progress to a single listener. run hashes the file if no MD5 is stored, counts the segments and
 * calls prepare. It then reads each segment, posts it as a multipart part to the URL from
 * getSegmentUrl and hands the reply to handleSegmentResponse; finishUpload then decides between
 * ended and error. The request entity reports bytes sent through onProgress. Subclasses supply the
 * four abstract steps and can use doGet and parseSignedJson.
 */
package com.qihoo.baodian.upload;

import android.text.TextUtils;

import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.baodian.image.Md5Utils;
import com.qihoo.http.ResponseStatus;
import com.qihoo.util.HttpResponseReader;
import com.net.dnscache.DnsResolver;
import com.net.util.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

public abstract class UploadTask extends Thread implements ProgressListener {

  /**
   * Upper bound on a single read; a larger segment is read in several passes.
   */
  private final int maxBlockSize = 100 * 1024;
  protected HttpUploadFileInfo fileInfo;
  /**
   * File offset just past the last segment read; readNextSegment advances it and onProgress
   * derives totals from it.
   */
  protected long startOffset = 0;
  protected long uploadedBytes = 0;
  protected long fileLength = 0;
  /**
   * Index of the next segment to send, seeded from the stored info so an upload can resume.
   */
  protected int segmentIndex = 0;
  protected int segmentCount = 0;
  protected int currentSegmentSize = 0;
  private FileInputStream fileStream = null;
  private UploadStatus status = UploadStatus.HTTP_UPLOAD_STATUS_PENDDING;
  private UploadListener listener = null;
  private HttpClient httpClient = null;
  protected ResponseStatus responseState = ResponseStatus.HTTPRESPONE_OK;

  private boolean openFileStream() {
    try {
      new StringBuilder("openFileStream mHttpUploadInfo: ").append(this.fileInfo);
      if (this.fileInfo != null && !TextUtils.isEmpty(this.fileInfo.localFilePath)) {
        new StringBuilder("mHttpUploadInfo.localFilePath: ").append(this.fileInfo.localFilePath);
        File file = new File(this.fileInfo.localFilePath);
        if (!file.isFile())
          return false;
        this.fileStream = new FileInputStream(file);
        // Resume: segmentIndex 3 with blockSize 102400 skips 307200 bytes. An offset at or past
        // the end leaves the stream at 0, and run has already reset such an index.
        if (this.segmentIndex > 0 && this.segmentIndex * this.fileInfo.blockSize < this.fileLength) {
          long size = this.segmentIndex * this.fileInfo.blockSize;
          // skip may move fewer bytes than asked, so the remainder is requested again.
          while (size > 0L) {
            long n = this.fileStream.skip(size);
            if (n >= size) {
              break;
            }
            size -= n;
          }
          this.startOffset = this.segmentIndex * this.fileInfo.blockSize;
        }
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  private boolean closeFileStream() {
    boolean success = true;
    if (this.fileStream != null) {
      try {
        this.fileStream.close();
        this.fileStream = null;
      } catch (IOException e) {
        e.printStackTrace();
        success = false;
      }
    }
    return success;
  }

  /**
   * available() is the end test; a null stream or an I/O error also means no more data.
   */
  private boolean hasMoreData() {
    try {
      if (this.fileStream != null && this.fileStream.available() > 0)
        return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  private byte[] readNextSegment() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      baos.reset();
      byte[] buffer = new byte[maxBlockSize];
      int count = 0;
      // One segment is up to blockSize bytes, read in pieces of at most maxBlockSize. With
      // blockSize 256000 that is 102400, 102400 and 51200; end of file stops early and gives a
      // short last segment.
      int left = fileInfo.blockSize - count;
      if (left > maxBlockSize)
        left = maxBlockSize;
      while (left > 0) {
        int n = fileStream.read(buffer, 0, left);
        if (n <= 0) {
          break;
        }
        baos.write(buffer, 0, n);
        count += n;
        left = fileInfo.blockSize - count;
        if (left > maxBlockSize)
          left = maxBlockSize;
      }
      // The size is recorded and startOffset moved past the segment before it is sent, which
      // onProgress relies on.
      currentSegmentSize = baos.size();
      startOffset += baos.size();
      return baos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // null here makes run fail the task.
    return null;
  }

  UploadTask(HttpClient httpClient) {
    this.httpClient = httpClient;
  }

  @Override
  public final void onProgress(long bytesWritten) {
    if (startOffset >= currentSegmentSize)
      uploadedBytes = startOffset - currentSegmentSize +
          (bytesWritten > currentSegmentSize ? currentSegmentSize : bytesWritten);
    else
      uploadedBytes = startOffset +
          (bytesWritten > currentSegmentSize ? currentSegmentSize : bytesWritten);
    fileInfo.uploadSize = uploadedBytes;
    if (listener != null) {
      listener.onProgressChanged(this, fileInfo);
    }
  }

  final void setListener(UploadListener listener) {
    // A non-null listener is told the current status at once; null detaches it without a notice
    // and does not stop the thread.
    this.listener = listener;
    if (this.listener != null) {
      this.listener.onStatusChanged(this, fileInfo);
    }
  }

  public final UploadStatus getStatus() {
    return status;
  }

  /**
   * Runs on the upload thread before the file is opened; false fails the task.
   */
  protected abstract boolean prepare();

  /**
   * Called with segmentIndex already advanced past the segment just read; an empty URL fails the
   * task.
   */
  protected abstract String getSegmentUrl(byte[] uploadData);

  /**
   * Receives doPost's reply, which is null after a failed request; false stops the upload with an
   * error.
   */
  protected abstract boolean handleSegmentResponse(String response);

  /**
   * Called after the last segment and after the file is closed; its result chooses ended or error.
   */
  protected abstract boolean finishUpload();

  public final void setFileInfo(HttpUploadFileInfo info) {
    if (info != null) {
      fileInfo = info;
      // A stored index of 0 or less leaves segmentIndex as it is.
      if (fileInfo.segmentIndex > 0)
        segmentIndex = fileInfo.segmentIndex;
    }
  }

  public final String doGet(String url) {
    String response = null;
    if (httpClient != null && url != null) {
      DnsResolver dnsResolver = new DnsResolver();
      HttpGet httpGet = new HttpGet(url);
      HttpResponse httpResponse = null;
      String body = null;
       try {
         httpGet.addHeader("Accept-Encoding", "gzip");
         httpResponse = httpClient.execute(httpGet);
         // A non-200 reply still returns its body, but the failure state makes parseSignedJson
         // reject it.
         if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
           responseState = ResponseStatus.HTTPRESPONE_FAILURE;
         }
         body = HttpResponseReader.readResponse(httpResponse);

         // A body that fails the checksum is fetched again through the cached-IP path; an empty
         // retry falls back to the first body.
         if (HashUtils.isChecksumInvalid(body)) {
           response = dnsResolver.fetchByCachedIp(httpGet);
           if (!TextUtils.isEmpty(response)) {
             return response;
           }
         }
       } catch (Exception e) {
         e.printStackTrace();
         // With no response at all, a request that also fails by cached IP sets the timeout state.
         // An exception after a response sets the unknown state and returns any body already read.
         if (null == httpResponse) {
           response = dnsResolver.fetchByCachedIp(httpGet);
           if (TextUtils.isEmpty(response)) {
             response = body;
           }
           if (TextUtils.isEmpty(response)) {
             responseState = ResponseStatus.HTTPRESPONE_TIMEOUT;
           }
           return response;
         }
         responseState = ResponseStatus.HTTPRESPONE_UNKNOWN;
       }
      response = body;
    }
    return response;
  }

  /**
   * Checks neither status code nor checksum. On failure with no response it retries by cached IP
   * and turns an empty result into null and the timeout state.
   */
  private String doPost(final HttpPost httpPost) {
    String response = null;
    if (httpClient != null) {
      DnsResolver dnsResolver = new DnsResolver();
      HttpResponse httpResponse = null;
      try {
        httpPost.addHeader("Accept-Encoding", "gzip");
        httpResponse = httpClient.execute(httpPost);
        response = HttpResponseReader.readResponse(httpResponse);
      } catch (Exception e) {
          e.printStackTrace();
          if (null == httpResponse) {
            String resolvedResponse = dnsResolver.fetchByCachedIp(httpPost);
            if (TextUtils.isEmpty(resolvedResponse)) {
              resolvedResponse = null;
            }
            response = resolvedResponse;
            if (TextUtils.isEmpty(resolvedResponse)) {
              responseState = ResponseStatus.HTTPRESPONE_TIMEOUT;
            }
          } else {
            responseState = ResponseStatus.HTTPRESPONE_UNKNOWN;
          }
      }
    }
    return response;
  }

  // The first 32 characters are the MD5 of the JSON body that follows.
  protected final JSONObject parseSignedJson(final String in) {
    // A non-OK state left by doGet or doPost gives null, as do input shorter than 32 characters, a
    // signature mismatch and bad JSON.
    if (responseState != ResponseStatus.HTTPRESPONE_OK) {
      return null;
    } else {
      String body;
      try {
        if (in == null || in.length() < 32) {
          return null;
        }
        String signature = in.substring(0, 32);
        body = in.substring(32);
        if (signature.equals(Md5Utils.md5(body.getBytes())))
          return new JSONObject(body);
      } catch (Exception e) {
          e.printStackTrace();
          return null;
      }
      return null;
    }
  }

  public final HttpUploadFileInfo getFileInfo() {
    return fileInfo;
  }

  public final boolean matchesFromId(String fromId) {
    if (!TextUtils.isEmpty(fromId) && fileInfo != null && fromId.equals(fileInfo.fromid)) {
      return true;
    }
    return false;
  }

  @Override
  public void run() {
    super.run();
    if (!TextUtils.isEmpty(fileInfo.localFilePath)) {
      File file = new File(fileInfo.localFilePath);
      if (file.exists()) {
        if (TextUtils.isEmpty(fileInfo.fileMd5)) {
          String md5 = null;
          if (!file.isFile()) {
            md5 = null;
          } else {
            // Files over 2000 * 1024 bytes use computeMd5, smaller ones computeMd5Mapped; an MD5
            // already stored is kept.
            if (file.length() > 2000 * 1024) {
              md5 = Md5Utils.computeMd5(file);
            } else {
              md5 = Md5Utils.computeMd5Mapped(file);
             }
            }
          fileInfo.fileMd5 = md5;
         }
        fileInfo.fileSize = file.length();
        // fileLength stays 0 when the path is empty or the file is missing.
        fileLength = fileInfo.fileSize;
      }
    }
    // Ceiling division: 250000 bytes in blocks of 102400 give 2 full segments plus 1 partial, so
    // 3; a stored index of 3 or more restarts at 0.
    segmentCount = (int) (fileLength / fileInfo.blockSize);
    if (fileLength % fileInfo.blockSize != 0)
      segmentCount += 1;
    if (segmentCount <= segmentIndex)
      segmentIndex = 0;
    if (prepare()) {
        boolean opened = openFileStream();
        if (!opened) {
          status = UploadStatus.HTTP_UPLOAD_STATUS_ERROR;
          if (listener != null) {
            listener.onStatusChanged(this, fileInfo);
          }
          return;
        }
        while (hasMoreData()) {
          byte[] uploadData = readNextSegment();
          // The stored index names the segment being sent, so a resume re-sends it. The part name
          // uses the advanced index, so the first part is part1_ followed by the file name.
          fileInfo.segmentIndex = segmentIndex;
          segmentIndex++;
          String url = getSegmentUrl(uploadData);
          boolean succ = false;
          if (!TextUtils.isEmpty(url) && uploadData != null) {
            HttpPost httpPost = new HttpPost(url);
            // The entity reports bytes written to onProgress while doPost sends it.
            ProgressHttpEntity entity = new ProgressHttpEntity();
            entity.setListener(this);
            entity.addPart(
                "file",
              new ByteArrayBody(uploadData, String.format("part%d_%s", Integer.valueOf(segmentIndex),
                      fileInfo.getLocalFileName())));
            httpPost.setEntity(entity);
            String response = doPost(httpPost);
            succ = handleSegmentResponse(response);
          }
          // A null segment, an empty URL or a rejected reply closes the file and ends in error;
          // later segments are not sent.
          if (!succ) {
            closeFileStream();
            status = UploadStatus.HTTP_UPLOAD_STATUS_ERROR;
            if (listener != null) {
              listener.onStatusChanged(this, fileInfo);
            }
            return;
          }
        }
        closeFileStream();
        if (!finishUpload()) {
          status = UploadStatus.HTTP_UPLOAD_STATUS_ERROR;
          if (listener != null) {
            listener.onStatusChanged(this, fileInfo);
          }
        } else {
          status = UploadStatus.HTTP_UPLOAD_STATUS_ENDING;
          if (listener != null) {
            listener.onStatusChanged(this, fileInfo);
          }
        }
    } else {
      status = UploadStatus.HTTP_UPLOAD_STATUS_ERROR;
      if (listener != null) {
        listener.onStatusChanged(this, fileInfo);
      }
    }
  }

  @Override
  public synchronized void start() {
    // Without file info nothing starts. Otherwise the task is marked running and the listener told
    // before the thread begins. Like any Thread it can start only once, so restartUpload builds a
    // new task.
    if (fileInfo != null) {
      status = UploadStatus.HTTP_UPLOAD_STATUS_RUNING;
      if (listener != null) {
        listener.onStatusChanged(this, fileInfo);
      }
      super.start();
    }
  }
}
