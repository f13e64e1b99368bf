/*
 * Holds one push message parsed from JSON. It is Serializable so PushManager can put it in an
 * Intent extra. Top-level keys that are missing leave zero or null, while the text fields inside
 * "content" become "" when that object exists but lacks the key. compareTo orders newer messages
 * first. retryTime is not read from JSON; BitmapLoadTarget uses it to count cover-load retries.
 */
package com.qihoo.baodian.search;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessage implements Serializable, Comparable {

    public long time;
	public int onlyWifi;
	public ArrayList<Integer> verCodes;
	public ArrayList<String> channels;
	public int noSound;
	public String title;
	public String subtitle;
	public String cover;
	public String coverText1;
	public String coverText2;
	public String uri;
	/**
	 * Starts at 0 in both constructors; BitmapLoadTarget allows a reload only while it is 0.
	 */
	public int retryTime;

	public PushMessage() {
	}

	/**
	 * Throws JSONException when the string is not a JSON object; missing numeric keys read as 0.
	 */
	public PushMessage(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);

		time = json.optLong("time");
		onlyWifi = json.optInt("onlyWifi");
		noSound = json.optInt("noSound");

		JSONArray verlist = json.optJSONArray("verlist");// 版本号
		parseVersions(verlist);

		JSONArray chlist = json.optJSONArray("chlist");// 渠道
		parseChannels(chlist);

		JSONObject content = json.optJSONObject("content");
		if (content != null) {
			title = content.optString("title");
			subtitle = content.optString("subtitle");
			cover = content.optString("cover");
			coverText1 = content.optString("covertxt1");
			coverText2 = content.optString("covertxt2");
			uri = content.optString("uri");
			if (!TextUtils.isEmpty(uri)) {
				uri = uri.replaceAll(" ", "");
			}
		}
	}

	@Override
	public String toString() {
		return "MessageBean [time=" + time + ", title=" + title + ", subtitle="
				+ subtitle + ", uri=" + uri + "]";
	}

	/**
	 * Sorts by descending time. With this.time 5 and other.time 8, diff is 3 and the result is 1,
	 * so this message sorts after the newer one. An argument that is not a PushMessage throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		long diff = ((PushMessage) o).time - time;
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}

	/**
	 * Each entry is converted with toString and parsed, so both 120 and "120" are accepted;
	 * entries that are empty or not numeric are skipped.
	 */
	private void parseVersions(JSONArray versions) throws JSONException {
		if (versions != null) {
			int length = versions.length();
			verCodes = new ArrayList<Integer>(length);
			for (int i = 0; i < length; i++) {
				Object value = versions.get(i);
				String versionString = value.toString();
				if (versionString != null && !"".equals(versionString)) {
					try {
						verCodes.add(Integer.parseInt(versionString));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Each entry must be a JSON string; a number or other type there throws ClassCastException.
	 */
	private void parseChannels(JSONArray channels) throws JSONException {
		if (channels != null) {
			int length = channels.length();
			this.channels = new ArrayList<String>(length);
			for (int i = 0; i < length; i++) {
				String value = (String) channels.get(i);
				this.channels.add(value);
			}
		}
	}
}
