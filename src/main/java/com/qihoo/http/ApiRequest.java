/*
 * Base for API calls that build an https URL from a subclass host and a path under "android/",
 * append shared device query parameters, and fetch the body by GET or POST. Responses are expected
 * as a 32-character signature followed by JSON; the fetch methods verify it, then return the whole
 * object or pick out its "data" member while copying "error" and "msg" into errorCode and
 * errorMessage.
 */
package com.qihoo.http;

import android.util.DisplayMetrics;

import com.qihoo.app.AppContext;
import com.qihoo.util.DeviceInfo;
import com.qihoo.util.Md5Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiRequest extends HttpTask
{
    public String errorMessage;
    public int errorCode;
    /**
     * Screen code shared by all requests; -1 means not yet computed, or that the last computation
     * matched nothing, in which case it is computed again.
     */
    private static int cachedScreenCode = -1;
    protected String path = null;

    public ApiRequest(String path)
    {
        super(AppContext.getInstance().getHttpClient());
        this.path = path;
    }

    protected abstract String getHost();

    protected final JSONObject parseSignedJson(String text) {

        JSONObject object = null;
        // Any transport status other than OK gives null before the text is looked at.
        if (!getResponseStatus().equals(ResponseStatus.HTTPRESPONE_OK)) return null;

        try {

            // A body of 32 signature characters then "{...}" is split so the JSON part is passed
            // to Md5Utils.md5 and compared with the prefix; a mismatch, short text or bad JSON
            // yields null.
            if (text != null && text.length() >= 32) {
                String signature = text.substring(0, 32);
                text = text.substring(32);
                if (signature.equals(Md5Utils.md5(text.getBytes()))) {
                    object = new JSONObject(text);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            e.getLocalizedMessage();
            e.toString();
            object = null;
        }
        return object;
    }

    protected final JSONObject parseData(JSONObject object) {
        JSONObject data = null;
        if (object != null) {
            errorCode = object.optInt("error");
            errorMessage = object.optString("msg");
            data = object.optJSONObject("data");
        }
        return data;
    }

    protected void setUpUrl() {
        setUrlParts("https", getHost(), "android/" + path);
        addCommonParams();
    }
    protected void addCommonParams() {
        if (cachedScreenCode == -1)
        {
            DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            int[] ws = new int[] { 320, 480, 640, 720 };
            int[] hs = new int[] { 480, 800, 960, 1280 };

            // Values below the smallest table entry are raised to it, so a 240-pixel width counts
            // as 320.
            if (w < ws[0])
                w = ws[0];
            if (h < hs[0])
                h = hs[0];
            int selW = -1;
            int selH = -1;
            for (int i = 0; i < 4; ++i)
            {
                if (ws[i] == w)
                {
                    selW = i + 1;
                    break;
                }
            }
            // Height is tried only when width matches nothing: 720x1280 gives 4 from the width,
            // 600x800 gives 2 from the height, and 1080x1920 gives -1.
            if (selW == -1)
            {
                for (int i = 0; i < 4; ++i)
                {
                    if (hs[i] == h)
                    {
                        selH = i + 1;
                        break;
                    }
                }
            }
            selW = selW != -1 ? selW : (selH != -1 ? selH : -1);
            cachedScreenCode = selW;
        }

        addQueryParam("ss", String.valueOf(cachedScreenCode));
        addQueryParam("token", DeviceInfo.getDeviceId(AppContext.getContext()));
        addQueryParam("ver", getVersion());
        addQueryParam("ch", DeviceInfo.getChannel(AppContext.getContext()));
    }

    protected String getVersion() {
        return String.valueOf(DeviceInfo.getVersionCode(AppContext.getContext()));
    }

    public final String fetchText() {
        setUpUrl();
        return super.executeGet();
    }

    /**
     * Same envelope handling as parseData, but with "data" read as an array.
     */
    public final JSONArray fetchArray() {
        String text = fetchText();
        JSONObject object = parseSignedJson(text);
        JSONArray array = null;
        if (object != null) {
            errorCode = object.optInt("error");
            errorMessage = object.optString("msg");
            array = object.optJSONArray("data");
        }
        return array;
    }

    public final JSONObject fetchObject() {
        return parseData(parseSignedJson(fetchText()));
    }

    public final JSONObject fetchSignedObject() {
        return parseSignedJson(fetchText());
    }

    /**
     * Form fields must be added through addFormParam before this call.
     */
    public final JSONObject fetchPostObject() {
        setUpUrl();
        return parseData(parseSignedJson(executePost()));
    }

}
