/*
 * Converts an emoji between three forms: the text tag [:name], a single mapped character, and an
 * image span. load must run first. It fills the name-to-entry map from a loader and the two
 * character/code maps from the loader's JSON sources, and the other methods only read those maps.
 * One shared instance comes from getInstance, the only synchronized method.
 */
package com.qihoo.video.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.qihoo.video.emoji.model.EmojiEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public final class EmojiManager {

	/**
	 * Matches the shortest run of word characters between "[:" and "]", and group 1 is the bare
	 * name.
	 */
	private Pattern emojiPattern = Pattern.compile("\\[:(\\w+?)\\]");
	/** imgCode -> EmojiEntry */
	private LinkedHashMap<String, EmojiEntry> entriesByName;
	/** char -> imgCode */
	private HashMap<Character, String> charToCode;
	/** imgCode -> char */
	private HashMap<String, Character> codeToChar;
	private List<String> jsonList;

	private static EmojiManager instance = null;

	private EmojiManager() {
		entriesByName = new LinkedHashMap<String, EmojiEntry>();
		charToCode = new HashMap<Character, String>();
		codeToChar = new HashMap<String, Character>();
	}

	public static synchronized EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
		}

		return instance;
	}
	
	private Boolean containsChar(Character ch) {
        new StringBuilder("char: ").append(String.format("%x", (int) ch.charValue()));
        return charToCode.containsKey(ch);
    }

	/**
	 * 获取字符串显示长度，其中[:xx]算作一个字符的长度
	 * @param src
	 * @return
	 */
	public final int getDisplayLength(final CharSequence src) {
	    if(TextUtils.isEmpty(src)) {
	        return 0;
	    } else {
    	    Matcher matcher = emojiPattern.matcher(src);
    		List<EmojiMatch> emojiMatches = null;
    		int length = 0;
    		int collapsed = 0;
    		length = src.length();
    		while (matcher.find()) {
    			emojiMatches = emojiMatches == null ? new ArrayList<EmojiMatch>()
    					: emojiMatches;
    			EmojiMatch match = new EmojiMatch();
    			match.name = matcher.group(0);
    			match.start = matcher.start();
    			match.end = matcher.end();
    
    			EmojiEntry entry = entriesByName.get(matcher.group(1));
    			if (entry != null) {
    				// Only tags whose name is loaded collapse to one character. For "ab[:smile]"
    				// (10 chars) with smile loaded, the 8-char tag shrinks by 7, giving 3.
    				collapsed += match.end - match.start - 1;
    			}
    			// 能正确解析/表情，记录为一个字符的长度
    
    		}
    		return length - collapsed;
	    }

	}

	/**
	 * 将字符串中的unicode表情字符替换成Image
	 * @param context
	 * @param str
	 * @param height 小于等于0时使用图片原始大小
	 * @return
	 */
	public final SpannableStringBuilder toImageSpannable(Context context,
			String str, int height) {
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		// Unmapped characters are copied through, and mapped ones become a one-character string
		// carrying an ImageSpan. A mapped character whose entry is missing or has no bitmap adds
		// nothing to the output.
		for (int i = 0; i < str.length(); i++) {
			Character ch = str.charAt(i);
			if (containsChar(ch)) {
				String code = charToCode.get(ch);
				if (entriesByName != null) {
					// The stored code has the tag form, so substring(2, length-1) turns "[:smile]"
					// into "smile".
					EmojiEntry entry = entriesByName.get(code.substring(2,
							code.length() - 1));
					if (entry != null && entry.bitmap != null) {
						SpannableString spanStr = null;
						String tagName = entry.toTag();
						if (tagName != null) {
							Bitmap target = entry.bitmap;
							String charText = String.valueOf(ch);
							if (!TextUtils.isEmpty(charText)) {
								Bitmap bitmap;
								if (height > 0) {
									BitmapDrawable drawable = new BitmapDrawable(
											context.getResources(), target);
									// Height 40 with a 64x32 drawable yields an 80x40 bitmap,
									// keeping the aspect ratio.
									bitmap = Bitmap.createScaledBitmap(target,
											height
													* drawable
															.getIntrinsicWidth()
													/ drawable
															.getIntrinsicHeight(),
											height, true);
								} else {
									bitmap = Bitmap.createScaledBitmap(target,
											target.getWidth(),
											target.getHeight(), true);
								}
								ImageSpan span = new ImageSpan(context, bitmap);
								spanStr = new SpannableString(charText);
								spanStr.setSpan(span, 0, 1,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							spannable.append(spanStr);
						}
					}
				}
			} else {
				spannable.append(str.charAt(i));
			}
		}
		return spannable;
	}

	/**
	 * Each mapped character is turned back into its stored code string, and other characters are
	 * left as they are.
	 */
	public final String replaceCharsWithCodes(final String src) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
		    Character ch = src.charAt(i);
			if (containsChar(ch)) {
				result.append(charToCode.get(ch));
			} else {
				result.append(ch);
			}
		}
		return result.toString();
	}

	public final List<EmojiMatch> findEmojiMatches(final Context context,
			final CharSequence input, final Object... obj) {
		// Returns null for empty input, before any entries are loaded, or when no tag resolves.
		// Otherwise the list holds only tags with a loaded name, in text order.
		if (TextUtils.isEmpty(input) || entriesByName == null
				|| entriesByName.isEmpty()) {
			return null;
		}
		Matcher matcher = emojiPattern.matcher(input);

		List<EmojiMatch> emojiMatches = null;
		while (matcher.find()) {
			emojiMatches = emojiMatches == null ? new ArrayList<EmojiMatch>()
					: emojiMatches;
			EmojiMatch match = new EmojiMatch();
			match.name = matcher.group(1);
			match.start = matcher.start();
			match.end = matcher.end();

			EmojiEntry entry = entriesByName.get(match.name);
			if (entry != null) {
				EmojiDrawableSpan span = new EmojiDrawableSpan(context, entry);
				// The first extra argument must be an Integer height, and zero or less keeps the
				// intrinsic size.
				int height = (Integer) obj[0];
				if (height > 0)
					span.setHeight((Integer) obj[0]);
				match.span = span;
				emojiMatches.add(match);
			}
		}
		return emojiMatches;
	}

	public final void load(final AbstractEmojiLoader loader) {
		for (int i = 0; i < loader.getCount(); i++) {
			// A later entry with the same name replaces the value but keeps the key's original
			// position.
			entriesByName.put(loader.getEntry(i).name, loader.getEntry(i));
		}
		jsonList = loader.getJsonSources();

		JSONArray jsondata;
		StringBuilder s = new StringBuilder();
		for (int j = 0; jsonList != null && j < jsonList.size(); j++) {
			try {
				String json = jsonList.get(j);
				jsondata = new JSONArray(json);
				for (int i = 0; i < jsondata.length(); i++) {
					// Each source is an array of objects. uniCode goes through Integer.decode,
					// which accepts forms such as 0x-prefixed hex or decimal, and is then narrowed
					// to a 16-bit char.
					Character unicode = (char) Integer.decode(
							jsondata.getJSONObject(i).optString("uniCode"))
							.intValue();

					s = s.append(jsondata.getJSONObject(i).optString("imgCode"));
					String code = s.toString();
					charToCode.put(unicode, code);
					codeToChar.put(code, unicode);
					s.delete(0, s.length());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed source aborts load, so later sources are not read.
				return;
			}
		}
	}

	public final Character getCharForCode(final String code) {
		Character unicode = codeToChar.get(code);
		if (unicode == null) {
			unicode = (char) 0xf002;
		}
		return unicode;
	}

	public final Map<String, EmojiEntry> getEntries() {
		// Returns the live map, so changes made by callers alter later lookups.
		return entriesByName;
	}

}
