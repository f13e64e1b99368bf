/*
 * Models one emoji as a name plus an optional bitmap. Identity is defined by the name alone, so
 * lists and hash maps treat two entries with equal names as the same.
 */
package com.qihoo.video.emoji.model;

import android.graphics.Bitmap;

public final class EmojiEntry {
    public String name;
    public Bitmap bitmap;
    public int cacheFlags = 0;

    public EmojiEntry(String name) {
        this.name = name;
    }

    /**
     * Wraps the name in the tag syntax EmojiManager matches, so "smile" gives "[:smile]".
     */
    public final String toTag() {
        return new StringBuffer().append("[:").append(name).append("]").toString();
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EmojiEntry other = (EmojiEntry) obj;
        // Two null names count as equal.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
}
