/*
 * Binds a user's published products to list rows. Each row shows the publish date, name and
 * introduction, edit and check buttons, and the product's images laid out as thumbnails. The
 * listener is supplied after construction through setIAdapterClickListener, and button taps are
 * dropped until it is set. The thumbnail rows are rebuilt from scratch on every bind, while the
 * row itself is reused through the Holder in its tag.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.DateTimeUtil;
import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.listener.IAdapterClickListener;

import java.util.List;

public class ProductPublishAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ProductEnitity> mDataList;

    private IAdapterClickListener mIAdapterClickListener;

    /**
     * A single params object shared by every thumbnail: a square of (screen width - dip2px(140)) /
     * 3, with right and bottom margins of dip2px(5).
     */
    private LinearLayout.LayoutParams mLpTag;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    public void setIAdapterClickListener(IAdapterClickListener listener) {
        this.mIAdapterClickListener = listener;
    }

    public ProductPublishAdapter(Context context, List<ProductEnitity> list) {
        this.mContext = context;
        this.mDataList = list;
        this.mLayoutInflater = LayoutInflater.from(mContext);

        // For example, a 1080-pixel screen where dip2px(140) is 420 gives (1080 - 420) / 3 = 220
        // pixels per thumbnail.
        int width = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(140)) / 3;

        this.mLpTag = new LinearLayout.LayoutParams(width, width);
        mLpTag.setMargins(0, 0, ScreenUtil.dip2px(5), ScreenUtil.dip2px(5));

        this.mImageLoader = ImageLoader.getInstance();
        this.mDisplayImageOptions = DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since getCount, getItem and getView read it without a check.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_product_publish, null);
            mHolder = new Holder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        ProductEnitity enitity = mDataList.get(position);

        // add_time is treated as seconds and scaled by 1000L. The long multiplication keeps large
        // second values from overflowing int before DateTimeUtil.getTime formats them.
        mHolder.tv_date.setText(DateTimeUtil.getTime(enitity.getAdd_time() * 1000L, DateTimeUtil.DATE_FORMAT_MONTH));

        mHolder.tv_name.setText(enitity.getGoods_name());
        mHolder.tv_introduce.setText(enitity.getIntroduction());

        Drawable hot = mContext.getResources().getDrawable(R.drawable.ic_edit_product);
        // The bounds are needed because setCompoundDrawables draws with them; the icon is
        // dip2px(18) on each side, left of the edit text.
        hot.setBounds(0, 0, ScreenUtil.dip2px(18), ScreenUtil.dip2px(18));
        mHolder.tv_edit.setCompoundDrawables(hot, null, null, null);

        // The edit and check listeners are replaced on each bind and capture the final position,
        // so a recycled row reports its current index along with the tapped view's id.
        mHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIAdapterClickListener != null) {
                    mIAdapterClickListener.adapterClick(v.getId(), position);
                }
            }
        });

        mHolder.tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIAdapterClickListener != null) {
                    mIAdapterClickListener.adapterClick(v.getId(), position);
                }
            }
        });

        // A recycled row still holds the previous product's thumbnail rows, so without clearing,
        // the images would pile up.
        mHolder.ll_pic.removeAllViews();
        // images are laid out three per row
        int rows = enitity.getImages().size() % 3 == 0 ? enitity.getImages().size() / 3 : enitity.getImages().size() / 3 + 1;
        // rows is the ceiling of the image count over 3: 7 images give 3 rows with 3, 3 and 1
        // columns, and an empty image list adds no rows.
        for (int i = 0; i < (rows); i++) {
            LinearLayout ll = new LinearLayout(mContext);

            int colume = (enitity.getImages().size() - i * 3) >= 3 ? 3 : (enitity.getImages().size() - i * 3);
            for (int j = 0; j < colume; j++) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // i * 3 + j walks the image list in order: row 1, column 0 is image 3.
                mImageLoader.displayImage(enitity.getImages().get(i * 3 + j).getGoods_image(), iv, mDisplayImageOptions);

                // Every thumbnail reuses mLpTag, so all of them get the same size and margins.
                ll.addView(iv, mLpTag);
            }

            mHolder.ll_pic.addView(ll);
        }

        return convertView;
    }

    /**
     * Caches the row's text views and the thumbnail container so that rebinding skips
     * findViewById.
     */
    class Holder {
        TextView tv_date;
        TextView tv_name;
        TextView tv_introduce;
        TextView tv_edit;
        TextView tv_check;
        LinearLayout ll_pic;

        public Holder(View view) {
            this.ll_pic = (LinearLayout) view.findViewById(R.id.ll_pic);
            this.tv_date = (TextView) view.findViewById(R.id.tv_date);
            this.tv_edit = (TextView) view.findViewById(R.id.tv_edit);
            this.tv_check = (TextView) view.findViewById(R.id.tv_check);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
        }
    }
}
