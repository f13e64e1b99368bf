/*
 * Scans the app assets once, at construction. Each file in the emoji asset directory becomes an
 * entry named after its file name without the extension, and holds the decoded bitmap. Each file
 * in the hash-map asset directory is read as text into a list of JSON sources. Both directory
 * names come from the EmojiStorage singleton, and EmojiManager.load reads the results through the
 * count, indexed and list accessors.
 */
package com.qihoo.video.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.video.emoji.model.EmojiEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEmojiLoader {
	
	/** uses entries of given emojiDirname of {@link EmojiStorage} */
    protected List<EmojiEntry> entries;
	protected List<String> jsonSources;
	
	private Context context;

	public AbstractEmojiLoader(final Context context) {
		this.context = context;
		entries = new ArrayList<EmojiEntry>();
		jsonSources = new ArrayList<String>();
		
		// With a null context both lists stay empty.
		loadEntries(context);
	}
		private void loadEntries(final Context context) {
		if(context != null) {
			try {
				String[] fileStrings = context.getAssets().list(EmojiStorage.getInstance(context).emojiDirName);
				for (String fileString : fileStrings) {
					if(!TextUtils.isEmpty(fileString)) {
						// For "smile.png" the entry name is "smile"; the scan runs in one try
						// block, so an exception on one file ends the loop for the files after it.
						EmojiEntry entry = new EmojiEntry(fileString.substring(0, fileString.lastIndexOf(".")));
						entry.bitmap = EmojiStorage.loadBitmap(context, EmojiStorage.getInstance(context).emojiDirName + File.separator + fileString);
						// Entries compare by name only, so a second file with the same base name
						// is skipped.
						if(!entries.contains(entry)) { 
							entries.add(entry);
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadJsonSources(context);
		}
	}
	
	private void loadJsonSources(final Context context) {
		if(context != null) {
			try {
				String[] fileStrings = context.getAssets().list(EmojiStorage.getInstance(context).emojiHashMapDirName);
				for (String fileString : fileStrings) {
					if(!TextUtils.isEmpty(fileString)) {
						jsonSources.add(EmojiStorage.readAssetText(context
								, EmojiStorage.getInstance(context).emojiHashMapDirName + File.separator + fileString));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final int getCount() {
		return entries.size();
	}

	public final EmojiEntry getEntry(int index) {
		return entries.get(index);
	}
	
	public final List<String> getJsonSources() {
		return jsonSources;
	}

}
