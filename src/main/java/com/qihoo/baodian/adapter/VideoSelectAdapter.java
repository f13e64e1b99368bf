/*
 * Grid adapter for picking a video. Items with an icon resource show as an icon-and-title tile;
 * other items show a local video's thumbnail, duration and file size. A tile's holder is created
 * for its type when the tile is inflated and is read back from the tag when the tile is recycled.
 * After binding, every tile's height is set to one third of the grid width minus two margins.
 */
package com.qihoo.baodian.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.image.DurationFormatter;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.VideoSelectItem;

import java.io.File;
import java.text.DecimalFormat;

public final class VideoSelectAdapter extends ListBaseAdapter<VideoSelectItem> {
    
    /**
     * View type ids must stay below getViewTypeCount, which returns 2.
     */
    private final int typeIcon = 0, typeVideo = 1, typeOther = 2;
    
    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    @Override
    public final int getItemViewType(int position) {
        VideoSelectItem item = getItem(position);
        
        // An icon resource id above 0 marks an icon tile; getItem returns null out of range, so
        // position must be valid here.
        return item.iconResId > 0 ? typeIcon : typeVideo;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        VideoSelectViewHolder holder = null;
        View view = convertView;
        
        // The layout is chosen by this position's type; the list recycles views only within a
        // type, so a reused view's holder matches its layout.
        if (convertView == null) {
            holder = new VideoSelectViewHolder();
            
            int type = getItemViewType(position);
            
            if (type == typeIcon) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_thirdpart_video_select, parent, false);
                // An icon tile shows its title and icon in one TextView, so thumbnailImage and
                // sizeText stay null in its holder.
                holder.mainText = (TextView) view.findViewById(R.id.iconTextView);
                
                view.setTag(holder);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_shortvideo, parent, false);
                holder.thumbnailImage = (ImageView) view.findViewById(R.id.thumbnailImageView);
                holder.mainText = (TextView) view.findViewById(R.id.durationTextView);
                holder.sizeText = (TextView) view.findViewById(R.id.lengthTextView);
                
                view.setTag(holder);
            }
        } else {
            holder = (VideoSelectViewHolder) view.getTag();
        }
        
        if (holder != null) {
            int type = getItemViewType(position);
            
            if (type == typeIcon) {
                VideoSelectItem item = getItem(position);
                
                if (holder.mainText != null && item != null) {
                    if (item.titleId > 0) {
                        holder.mainText.setText(item.titleId);
                    }
                    
                    if (item.iconResId > 0) {
                        Drawable icon = holder.mainText.getResources().getDrawable(item.iconResId);
                        
                        if (icon != null) {
                            // setCompoundDrawables draws with the drawable's current bounds, so
                            // the bounds are set to its minimum size first; the icon sits above
                            // the text.
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                            
                            holder.mainText.setCompoundDrawables(null, icon, null, null);
                        }
                    }
                }
            } else {
                VideoSelectItem item = getItem(position);
                
                // The thumbnail comes from a file Uri built from the item's local path.
                Uri videoSource = Uri.fromFile(new File(getItem(position).filePath));
                
                if (videoSource != null) {
                    ImageLoader.loadUri(holder.thumbnailImage, videoSource);
                }
                
                holder.mainText.setText(DurationFormatter.formatDuration(item.duration));
                
                holder.sizeText.setText(formatFileSize(item.fileSize));
            }
        }
        
        final Resources resources = parent.getResources();
        
        final int cellMargin = resources.getDimensionPixelSize(R.dimen.common_10dp);
        // Example: if the margin resolves to 30px on a 1080px-wide grid, each tile is (1080 - 60)
        // / 3 = 340px tall.
        final int cellWidth = (parent.getWidth() - cellMargin * 2) / 3;
        
        // Only the height is fixed here; MATCH_PARENT leaves the width to the grid's columns.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellWidth));
        
        return view;
    }
    
    /** 1Byte */
	private static final long SIZE_UNITBYTE     = 1; 
	/** 1KB */
	private static final long SIZE_UNITKB      = SIZE_UNITBYTE  << 10;
	/** 1MB */
	private static final long SIZE_UNITMB      = SIZE_UNITKB    << 10; 
	/** 1GB */
	private static final long SIZE_UNITGB      = SIZE_UNITMB    << 10; 
	
	/**
	 * Always divides by the megabyte unit and formats with at most one decimal place; example:
	 * 1572864 bytes / 1048576 = 1.5, giving "1.5M", while 0 bytes gives "0M".
	 */
	private static String formatFileSize(long fileByte) {
		DecimalFormat df = new DecimalFormat("#.#");
		long default_unit = SIZE_UNITMB;
		String unit = "K";
		if (default_unit == SIZE_UNITMB) {
			unit = "M";
		}
		if (default_unit == SIZE_UNITGB) {
			unit = "G";
		}
		double size = ((new Long(fileByte)).doubleValue() / (new Long(default_unit)).doubleValue());
		return df.format(size) + unit;
	}
}
