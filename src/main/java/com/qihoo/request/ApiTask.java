/*
 * Runs one HTTP API call off the UI thread and hands the parsed result to a callback.
 * doInBackground chooses GET, form POST or multipart upload from the mode that setPostMode or
 * setUploadMode set. Each transfer method draws its URL, params, headers and files from the
 * abstract hooks and returns the raw body, or null on failure. parseResult turns that body into a
 * model object. onPreExecute and onPostExecute show and dismiss an optional ProgressDialog tied to
 * an Activity context, and the callback then receives the task and its result. resultCode records
 * how the transfer ended.
 */
package com.qihoo.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.qihoo.account.util.ResponseReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class ApiTask extends BaseAsyncTask {

    /**
     * Transfer modes. mode starts as GET and changes only through setPostMode or setUploadMode,
     * which must be called before execute because doInBackground reads it.
     */
    private static final int MODE_GET = 0;
    private static final int MODE_POST = 1;
    private static final int MODE_UPLOAD = 2;
    /**
     * Outcome of the last transfer: 0 means a body was read, -1 a GET or POST exception, -2 an
     * upload timeout, -4 an upload non-200 reply or other upload error.
     */
    public int resultCode = 0;
    protected Context context;
    private int mode = MODE_GET;
    private ResultCallback callback;
    private TaskMarker listener;
    /**
     * Running byte count across every file of an upload. It is never reset between files, so each
     * report is the total sent so far.
     */
    private int progress;
    /**
     * Optional and assigned from outside. It is shown before the request and dismissed after it.
     */
    public ProgressDialog progressDialog;

    /**
     * 执行get
     *
     * @return
     */
    private String executeGet() {
        String queryString;
        DefaultHttpClient httpClient = null;
        try {
            // Params go into a separate builder with no scheme, authority or path, so it builds
            // only the percent-encoded ?key=value&... part.
            Uri.Builder paramsBuilder = new Uri.Builder();
            Map<String, String> params = getParams();
            final Set<String> keys = params.keySet();
            for (final String key : keys) {
                String value = params.get(key);
                paramsBuilder.appendQueryParameter(key, value);
            }

            Uri.Builder builder = buildUrl();

            queryString = builder.build().toString();
            queryString += paramsBuilder.build().toString();

            HttpGet get = new HttpGet(queryString);

            Map<String, String> headers = getHeaders();
            final Set<String> headerKeys = headers.keySet();
            for (final String headerKey : headerKeys) {
                String value = headers.get(headerKey);
                get.addHeader(headerKey, value);
            }
            // Each call creates a fresh client, and the finally block shuts its connection manager
            // down so no connection outlives the request.
            httpClient = createHttpClient();

            HttpResponse response = httpClient.execute(get);
            new StringBuilder("----").append(response);
            String result = ResponseReader.readResponse(response);
            // Any reply that is read, whatever its HTTP status, counts as 0; only an exception
            // sets -1.
            resultCode = 0;
            return result;
        } catch (Exception e) {
            // Any exception leads to a null return, so parseResult must accept null.
            resultCode = -1;
            e.printStackTrace();
            new StringBuilder("----").append(e.getMessage());
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * 执行POST
     *
     * @return
     */
    private String executePost() {
        new StringBuilder("requestPost url: ").append(buildUrl().build().toString());
        DefaultHttpClient httpClient = null;
        try {
            HttpPost post = new HttpPost(buildUrl().build().toString());
            Map<String, String> headers = getHeaders();
            final Set<String> headerKeys = headers.keySet();
            for (final String headerKey : headerKeys) {
                String value = headers.get(headerKey);
                post.addHeader(headerKey, value);
            }
            // UrlEncodedFormEntity sends the params as an application/x-www-form-urlencoded UTF-8
            // body, so the URL carries none of them.
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            Map<String, String> params = getParams();
            final Set<String> keys = params.keySet();
            for (final String key : keys) {
                String value = params.get(key);
                pairs.add(new BasicNameValuePair(key, value));
            }
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

            httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(post);
            String result = ResponseReader.readResponse(response);
            resultCode = 0;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = -1;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * 文件上传
     * #1. HTTP请求Header，包含Content-type信息；
     * #2. HTTP请求的一些参数
     * #3. HTTP请求参数之间的分割线；
     * #4. 要上传的文件内容
     *
     * @return
     */
    private String uploadFile() {
        new StringBuilder("doPostForUploadFile  actionUrl = ").append(buildUrl().build().toString());
        String result;
        DataOutputStream dos = null;
        HttpURLConnection conn = null;
        // 数据分割线 BOUNDARY
        String BOUNDARY = "*****";
        String PREFIX = "--";
        String LINE_END = "\r\n";
        try {
            URL url = new URL(buildUrl().build().toString());
            conn = (HttpURLConnection) url.openConnection();
            // The same 30-second value serves as both the connect timeout and the read timeout.
            int readTimeoutMillis = 30000;
            conn.setConnectTimeout(readTimeoutMillis);
            conn.setReadTimeout(readTimeoutMillis);
            // 允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The boundary in this header must match the one written into the body below.
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);
            // 先写入普通参数，再写入文件
            StringBuilder sb = new StringBuilder();
            // Each param becomes one part: prefix and boundary, CRLF, a Content-Disposition line
            // naming the field, a blank line, the value, CRLF. For example, versionCode=5 gives
            // --*****, then name="versionCode", a blank line, 5.
            Map<String, String> params = getParams();
            if (params != null) {
                final Set<String> keys = params.keySet();
                for (final String key : keys) {
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n\r\n");
                    sb.append(params.get(key));
                    sb.append("\r\n");
                }
            }
            // All the plain params are written in one block before any file part, as the comment
            // above requires.
            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(sb.toString().getBytes());
            ArrayList<UploadFile> files = getFiles();
            // Each file part carries the field name and the file name in Content-Disposition and
            // the file's MIME type, then the raw bytes, then a CRLF that closes the part.
            if (files != null && files.size() > 0) {
                for (UploadFile file : files) {
                    String fileName = file.getName();
                    String type = file.getMimeType();
                    StringBuilder partHeader = new StringBuilder();
                    String contentDisposition = "Content-Disposition: form-data;" + "name=\"" + file.getFieldName() + "\";filename=\"" + fileName + "\"" + "\r\n";
                    String contentType = "Content-Type: " + type + "\r\n\r\n";
                    partHeader.append(PREFIX + BOUNDARY + LINE_END);
                    partHeader.append(contentDisposition);
                    partHeader.append(contentType);
                    dos.write(partHeader.toString().getBytes());
                    // 读取文件
                    FileInputStream is = new FileInputStream(file);
                    try {
                        // Reads 1 KB at a time. Each chunk is added to progress and published
                        // before it is written, so listeners see a running total.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            progress += len;
                            publishProgress(progress);
                            dos.write(buffer, 0, len);
                        }
                    } finally {
                        // Closed in finally, so a failed write does not leave the file open.
                        is.close();
                    }
                    dos.write("\r\n".getBytes());
                }
            }
            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + "\r\n").getBytes();
            dos.write(end_data);
            dos.flush();
            // Blocks until the server answers; a timeout here ends in the SocketTimeoutException
            // branch with -2.
            int rspCode = conn.getResponseCode();
            // 取得返回的字符串
            if (rspCode == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                int nextByte;
                // Collects every byte first and decodes the whole body as UTF-8 at the end, so no
                // multi-byte character is split.
                while ((nextByte = input.read()) != -1) {
                    responseBytes.write(nextByte);
                }
                result = responseBytes.toString("UTF-8");
                dos.close();
                conn.disconnect();
                resultCode = 0;
                return result;
            } else {
                // A non-200 reply returns null with -4, without reading the body.
                resultCode = -4;
                return null;
            }

        } catch (SocketTimeoutException ee) {
            // A connect or read timeout is reported as -2, apart from the other failures.
            resultCode = -2;
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = -4;
        } finally {
            // Runs on every path, so the stream and connection are released after an exception as
            // well.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Builds an Apache HttpClient with 30-second connect and read timeouts, an optional user agent
     * from getClientOptions, and a thread-safe connection manager with plain HTTP on port 80 and
     * TlsSocketFactory for HTTPS on port 443.
     */
    private DefaultHttpClient createHttpClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        Map<String, String> options = getClientOptions();
        int readTimeoutMillis = 30000;
        int connectTimeoutMillis = 30000;
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeoutMillis);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                readTimeoutMillis);
        // The OS release is URL-encoded with + turned into %20, so "4.4 W" becomes 4.4+W and then
        // 4.4%20W before it replaces the OSVer token in the user agent.
        String osVersion = Build.VERSION.RELEASE;
        if (osVersion != null) {
            try {
                osVersion = URLEncoder.encode(osVersion, "UTF-8");
                osVersion = osVersion.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // BaseRequest2 returns an empty options map, so its requests set no user agent here.
        if (options.get("userAgent") != null) {
            HttpProtocolParams.setUserAgent(httpClient.getParams(),
                    options.get("userAgent").replace("OSVer", osVersion));
        }

        // These params, which already hold the timeouts and the user agent, carry over to the
        // client returned below; the first client serves only to build them.
        HttpParams params = httpClient.getParams();
        TlsSocketFactory sf = null;
        try {
            // Loading with a null stream gives an empty KeyStore, which is passed to
            // TlsSocketFactory.
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            trustStore.load(null, null);
            sf = new TlsSocketFactory(trustStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        registry.register(new Scheme("https", sf, 443));

        // The connection manager gets the same params and the registry, and the returned client is
        // built on both.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
                registry);

        return new DefaultHttpClient(ccm, params);
    }

    /**
     * Returns the URL without a query. GET appends the params to it; POST and upload send the
     * params in the body.
     */
    public abstract Uri.Builder buildUrl();

    /**
     * Receives the raw body, or null after a failed transfer, and returns the object handed to the
     * callback.
     */
    public abstract Object parseResult(String str);

    /**
     * When set, it must be an Activity, because the dialog checks cast it to Activity.
     * BaseRequest2 also reads it to add versionCode.
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Called once per transfer. GET and POST iterate the map and so need it non-null; upload skips
     * a null map.
     */
    public abstract Map<String, String> getParams();

    public final void setUploadMode() {
        mode = MODE_UPLOAD;
    }

    public final void setPostMode() {
        mode = MODE_POST;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object response;
        switch (mode) {
            case MODE_GET:
                response = parseResult(executeGet());
                break;
            case MODE_POST:
                response = parseResult(executePost());
                break;
            case MODE_UPLOAD:
                response = parseResult(uploadFile());
                break;
            default:
                response = parseResult(executeGet());
                break;
        }
        return response;
    }

    /**
     * Applied to GET and POST requests; upload sends none of these headers.
     */
    public abstract Map<String, String> getHeaders();

    public abstract Map<String, String> getClientOptions();

    /**
     * Read only in upload mode. A null or empty list sends the params with the closing boundary
     * and no file parts.
     */
    public abstract ArrayList<UploadFile> getFiles();

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (context != null) {
            if (progressDialog != null && !((Activity) context).isFinishing() && progressDialog.isShowing()) {
                try {
                    progressDialog.hide();
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ee) {
                    getClass().toString();
                    new StringBuilder("Exception = ").append(ee)
                            .append(" message = ").append(ee.getMessage())
                            .append(" getLocalizedMessage = ").append(ee.getLocalizedMessage());
                }
            }
        }
        if (callback != null) {
            callback.onComplete(this, result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null) {
            if (progressDialog != null && !((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (listener != null) {
            ((Integer) values[0]).intValue();
        }
    }

}
