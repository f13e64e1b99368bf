/*
 * Two helpers for share payloads. One appends the current milliseconds to a string, which the
 * WeChat providers use to build request transaction ids. The other encodes a bitmap as JPEG at
 * quality 80 and can shrink it toward a 32 KB target.
 */
package com.qihoo.share.image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的工具方法
 */
public final class ShareUtils {
    
    /**
     * 在字符串后加上当前时间戳
     */
    public static String appendTimestamp(String string) {
        // String.valueOf turns a null argument into the prefix "null" rather than throwing.
        StringBuilder builder = new StringBuilder(String.valueOf(string));
        builder.append(System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * 把图片压缩为JPEG数据，需要时缩小到约32K字节
     * 
     * @param bitmap
     *            原始的图片
     * @param recycleOriginal
     *            是否回收原来的图片
     * @param compressToLimitSize
     *            是否压缩限制为32K
     * @return 压缩后的JPEG数据
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean recycleOriginal,
            boolean compressToLimitSize) {
        Bitmap tempBitmap;
        ByteArrayOutputStream baos;
        
        baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // 计算压缩后的尺寸如果超过了限制，就按这个宽高压缩后再压缩
        double imageWidth = bitmap.getWidth();
        double imageHeight = bitmap.getHeight();
        // 初始质量时大小
        double size = baos.size() / 1024.0;
        if (compressToLimitSize && (size > 32)) {
            // 这里计算还需要压缩的比例
            double ratio = (size / 32) + 1;
            // 先用row bitmap压缩到32k左右，再用jpg格式压缩
            double distance = Math.sqrt(ratio);
            // extractThumbnail scales and center-crops to the requested size. The temporary bitmap
            // is recycled right after it is encoded.
            tempBitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    (int) (imageWidth / distance), (int) (imageHeight / distance));

            // 关闭原来的流，用缩小后的图片重新压缩
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            baos = new ByteArrayOutputStream();
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            tempBitmap.recycle();
        }
        byte[] thumbData = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The original is recycled only after both encodings, because the scaling step still reads
        // it.
        if (recycleOriginal) {
            bitmap.recycle();
        }
        
        return thumbData;
    }

}
