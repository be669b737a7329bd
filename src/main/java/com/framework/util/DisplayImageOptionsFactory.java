/*
 * Builds Universal Image Loader options that cache in memory and on disk, optionally with one
 * placeholder image.
 */
package com.framework.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载选项：内存和磁盘缓存
 */
public class DisplayImageOptionsFactory {

    /**
     * Builds a new options object on every call; RGB_565 uses 2 bytes per pixel and has no alpha.
     */
    public static DisplayImageOptions getInstance() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * resId 为加载中、出错和地址为空时显示的图
     */
    public static DisplayImageOptions getInstance(int resId) {
        // Same caching and pixel format as the no-argument version, plus the placeholder.
        return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageOnFail(resId).showImageForEmptyUri(resId)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
