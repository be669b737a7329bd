/*
 * Process-wide singleton that reads images from the external MediaStore and groups them into
 * ImageBucket objects by parent folder. init must run with a Context before the first
 * getImagesBucketList, because the query uses the stored ContentResolver. The result is cached in
 * mBucketList until a refresh is requested.
 */
package com.selnorex.ui.widget.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取手机相册：按所在文件夹把图片分组
 */
public class AlbumHelper {

    private static AlbumHelper sInstance;

    private ContentResolver mResolver;
    private List<ImageBucket> mBucketList;

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized AlbumHelper getHelper() {
        if (sInstance == null) {
            sInstance = new AlbumHelper();
        }
        return sInstance;
    }

    public void init(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * refresh 为 false 时用上次读到的结果
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // Builds on first use even when refresh is false.
        if (refresh || mBucketList == null) {
            mBucketList = buildImagesBucketList();
        }
        return mBucketList;
    }

    private List<ImageBucket> buildImagesBucketList() {
        // LinkedHashMap keeps folders in first-seen order. Rows arrive newest first, so the folder
        // holding the latest image comes first.
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        // Sorted by DATE_ADDED descending, so each bucket's images are also newest first.
        Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File folder = new File(cursor.getString(1)).getParentFile();
                // Keyed by full folder path, so two folders with the same name stay separate
                // buckets that share a bucketName.
                ImageBucket bucket = buckets.get(folder.getPath());
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = folder.getName();
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(folder.getPath(), bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                // No separate thumbnail is queried; thumbnailPath is the full image path itself.
                item.thumbnailPath = item.imagePath;
                bucket.imageList.add(item);
                // Incremented once per added item, so count always equals imageList's size.
                bucket.count++;
            }
            cursor.close();
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }
}
