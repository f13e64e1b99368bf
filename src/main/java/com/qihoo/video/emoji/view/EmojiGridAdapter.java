/*
 * Adapter that fills the emoji grid with emoji images, a delete key and invisible padding cells,
 * and turns touches on the delete key into repeated delete callbacks. A press posts a message that
 * fires after tapDelay. If it fires, the first delete happens there, and repeatHandler keeps
 * deleting until release. Releasing before it fires deletes once. Both handlers share the message
 * code emojiMessage and the longPressFired flag, which together decide whether release still owes
 * a delete.
 */
package com.qihoo.video.emoji.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qihoo.video.emoji.EmojiAttrs;
import com.qihoo.video.emoji.EmojiDrawableRes;
import com.qihoo.video.emoji.EmojiIdRes;

import java.util.List;

public final class EmojiGridAdapter extends BaseAdapter implements View.OnTouchListener {

	/**
	 * What code of every press and repeat message, so removeMessages on release cancels all
	 * pending ones.
	 */
	private final int emojiMessage = 291;
	private List<EmojiItem> items;
	private LayoutInflater inflater;
	EmojiClickListener itemClickListener;
	/**
	 * Gap between the first long-press delete and the first repeat; tapDelay is both the press
	 * threshold and the repeat interval. Holding for 650 ms deletes at 100, 400, 500 and 600 ms.
	 */
	long longPressDelay = 300L;
	long tapDelay = 100L;
	protected boolean longPressFired;

	/**
	 * Fires when the finger is still down after tapDelay: marks the press as long, deletes once
	 * and starts the repeat chain.
	 */
	private Handler longPressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			longPressFired = true;
			Message message = obtainMessage(emojiMessage);
			message.what = emojiMessage;
			message.obj = msg.obj;
			// 发送delete
			if (itemClickListener != null) {
				itemClickListener.onEmojiClick((ImageView) message.obj);
			}
			repeatHandler.sendMessageDelayed(message, longPressDelay);
		}
	};

	Handler repeatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stops rescheduling once release has reset longPressFired, even if a message was
			// already taken from the queue.
			if (itemClickListener != null && longPressFired) {
				itemClickListener.onEmojiClick((ImageView) msg.obj);

				Message message = obtainMessage(emojiMessage);
				message.what = emojiMessage;
				message.obj = msg.obj;
				repeatHandler.sendMessageDelayed(message, tapDelay);
			}
		}
	};

	private float downX;
	private float downY;
	private float upX;
	private float upY;

	public EmojiGridAdapter(Context context, List<EmojiItem> data) {
		inflater = LayoutInflater.from(context);
		items = data;
	}

	public final void setItemClickListener(EmojiClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		EmojiViewHolder holder;
		EmojiItem item = items.get(position);

		// Rows are recycled, so the holder rides on the view tag and visibility is restored on
		// each bind.
		if (convertView == null) {
			holder = new EmojiViewHolder(this);
			convertView = inflater.inflate(EmojiAttrs.gridItemLayout, null);
			holder.imageView = (ImageView) convertView.findViewById(EmojiIdRes.emojiImage);
			convertView.setTag(holder);
		} else {
			holder = (EmojiViewHolder) convertView.getTag();
		}

		holder.imageView.setVisibility(View.VISIBLE);
		switch (item.getType()) {
		case EMOJI:
			// The item is stored on the image so onTouch can tell the delete key from emojis.
			holder.imageView.setTag(item);
			holder.imageView.setImageBitmap(item.emoji.bitmap);
			break;
		case DELETE:
			holder.imageView.setTag(item);
			holder.imageView.setImageResource(EmojiDrawableRes.deleteIcon);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			break;
		case EMPTY:
			holder.imageView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

		holder.imageView.setOnTouchListener(this);
		return convertView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Only the delete key is handled; returning false for other cells leaves their touches to
		// normal handling.
		if (((EmojiItem) v.getTag()).getType() == EmojiItemType.DELETE) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// 手指按下
				v.setBackgroundResource(EmojiDrawableRes.deletePressedBg);
				Message handlerMessage = longPressHandler.obtainMessage();
				handlerMessage.what = emojiMessage;
				handlerMessage.obj = v;
				longPressHandler.sendMessageDelayed(handlerMessage, tapDelay);
				downX = event.getX();
				downY = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 手指松开
				v.setBackgroundResource(android.R.color.transparent);
				// Removing both queues on release or cancel ends a pending press check and the
				// repeat chain.
				repeatHandler.removeMessages(emojiMessage);
				longPressHandler.removeMessages(emojiMessage);
				upX = event.getX();
				upY = event.getY();
				double moved = Math.sqrt((downX - upX) * (downX - upX) + (downY - upY) * (downY - upY));
				// A tap released before 100 ms deletes once here. After a long press the handler
				// has already deleted, so release adds no extra delete. A cancel never deletes.
				if (event.getAction() == MotionEvent.ACTION_UP && itemClickListener != null && longPressFired == false) {
					itemClickListener.onEmojiClick((ImageView) v);
				}
				// Reset on every release so the next press starts as a tap.
				longPressFired = false;
				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}
}
