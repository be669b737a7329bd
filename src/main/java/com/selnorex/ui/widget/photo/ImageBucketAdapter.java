/*
 * Shows one row per ImageBucket with a cover image, the bucket name and the image count followed
 * by 张. The cover is the bucket's first image; for buckets built by AlbumHelper, that is its
 * newest image.
 */
package com.selnorex.ui.widget.photo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.DisplayImageOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册列表：封面、名称和张数
 */
public class ImageBucketAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<ImageBucket> mDataList;

    public ImageBucketAdapter(Activity activity, List<ImageBucket> dataList) {
        mActivity = activity;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates through the Activity's LayoutInflater, which is the only use of the stored
            // Activity.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
        }
        ImageBucket bucket = mDataList.get(position);
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
        // Empty buckets skip the cover load.
        if (bucket.imageList.size() > 0) {
            ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).thumbnailPath, iv_image,
                    DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading));
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bucket.bucketName);
        ((TextView) convertView.findViewById(R.id.count)).setText(bucket.count + "张");
        return convertView;
    }
}
