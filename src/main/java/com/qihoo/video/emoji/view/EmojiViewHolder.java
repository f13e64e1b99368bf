/*
 * Holds the image view of one grid cell, stored as its row's tag.
 */
package com.qihoo.video.emoji.view;

import android.widget.ImageView;

final class EmojiViewHolder {
  public ImageView imageView;
  final EmojiGridAdapter owner;

  EmojiViewHolder(EmojiGridAdapter adapter) {
    owner = adapter;
  }
}
