package com.qihoo.qplayer.util;

import com.qihoo.player.bean.Segment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AgreementUtil {
	public static String generateJSON(String url, Map<String, String> headerMap) {
		String jsonStr = "";
		LogUtil.debug("AgreementUtil", "generateJSON", "url = " + url);
		// A null URL yields an empty string and a warning carrying that empty value.
		if (url != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("duration", 0);
				JSONObject header = generateHeader(headerMap);
				obj.put("header", header);
				JSONArray videoArray = new JSONArray();
				JSONObject videosObj = new JSONObject();
				videosObj.put("duration", 0);
				videosObj.put("url", url);
				videoArray.put(videosObj);
				obj.put("videos", videoArray);
				jsonStr = "json://" + obj.toString();
			} catch (JSONException e) {
				jsonStr = "";
				LogUtil.errorWithThrowable("AgreementUtil", "generateJSON", e);
			} 
			LogUtil.debug("AgreementUtil", "generateJSON",
					(new StringBuilder("jsonStr = ")).append(jsonStr).toString());
		} else {
			LogUtil.warn(
					"AgreementUtil",
					"generateJSON",
					(new StringBuilder("jsonStr = "))
							.append(jsonStr).toString());
		}
		return jsonStr;
	}
	
	public static String generateSegmentJSON(Segment[] segments,
			int startIndex, Map<String, String> headerMap) {
		String jsonStr = "";
		if (segments == null) {
			jsonStr = "";
			LogUtil.warn("AgreementUtil", "generateSegmentJSON",
					"segments Illegal");
		} else {
			try {
				JSONObject obj = new JSONObject();
				Map<String, Object> map = generateSegmentsAndDuration(segments);
				obj.put("videos", map.get("segments"));
				obj.put("duration", ((Float) map.get("duration")).floatValue());
				// startIndex is written only when positive, so 0 or a negative index leaves the
				// key out.
				if (startIndex > 0) {
					obj.put("startIndex", startIndex);
				}
				obj.put("header", generateHeader(headerMap));
				jsonStr = "json://" + obj.toString();
				return jsonStr;
			} catch (IllegalArgumentException e) {
				jsonStr = "";
				LogUtil.errorWithThrowable("AgreementUtil",
						"generateSegmentJSON", e);
			} catch (JSONException e) {
				jsonStr = "";
				LogUtil.errorWithThrowable("AgreementUtil",
						"generateSegmentJSON", e);
			} catch (IllegalAccessException e) {
				jsonStr = "";
				LogUtil.errorWithThrowable("AgreementUtil",
						"generateSegmentJSON", e);
			} catch (Exception e) {
				jsonStr = "";
				LogUtil.errorWithThrowable("AgreementUtil",
						"generateSegmentJSON", e);
			}
		}
		return jsonStr;
	}
	
	/**
	 * Copies every declared field of each segment by name, private ones included through
	 * setAccessible, and returns the JSONArray under "segments" and the Float total under
	 * "duration". Negative durations are written as 0 and left out of the sum: durations 10.5, -1
	 * and 4 give a total of 14.5 and a middle entry of 0. The null check throws
	 * IllegalArgumentException, though generateSegmentJSON checks for null before calling.
	 */
	private static Map<String, Object> generateSegmentsAndDuration(
			Segment[] segments) throws IllegalAccessException, JSONException {
		Map<String, Object> map = new HashMap<String, Object>(2);
		JSONArray segArray = new JSONArray();
		if (segments != null) {
			float durationOfVideos = 0.0F;
    		int count = segments.length;
    		for (int i = 0; i < count;) {
    			Segment seg = segments[i];
    			
    			JSONObject obj = new JSONObject();
    			
    			for (Field field : seg.getClass().getDeclaredFields()) {
    				field.setAccessible(true);
    				
    				if (field.getName().equals("duration")) {
    					
    					float duration = field.getFloat(seg);
    					if (duration < 0.0F) {
    						LogUtil.warn("AgreementUtil",
    								"generateSegmentsAndDuration",
    								"duration is illegality");
    						obj.put(field.getName(), 0);
    					} else {
    						durationOfVideos += duration;
    						obj.put(field.getName(), field.get(seg));
    					}
    				} else {
    					obj.put(field.getName(), field.get(seg));
    				}
    			}
    			
    			segArray.put(obj);
    			i++;
    		}

    		map.put("duration", Float.valueOf(durationOfVideos));
    		map.put("segments", segArray);
		} else {
			throw new IllegalArgumentException("input param segemnts is null");
		}
		return map;
	}
	
	/**
	 * Copies each header entry as a string pair; a null or empty map gives an empty object, so
	 * both callers always write a header key.
	 */
	private static JSONObject generateHeader(Map<String, String> headerMap)
			throws JSONException {
		LogUtil.debug("AgreementUtil", "generateHeader", ".....");
		JSONObject header = new JSONObject();
		if (headerMap != null && headerMap.size() > 0) {
			Map.Entry entry;
			for (Iterator iterator = headerMap.entrySet().iterator(); iterator
					.hasNext();) {
				entry = (Map.Entry) iterator.next();
				header.put((String) entry.getKey(), (String) entry.getValue());
			}
		}
		return header;
	}
}
