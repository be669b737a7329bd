/*
 * Binds products to single-row list items. Each row shows the image, name, a shortened view count
 * under an icon, and the price with a smaller currency sign. A store badge is added for products
 * whose is_entity value is 1. getView reuses rows through the Holder kept in each row's tag, and
 * the adapter sets no click listeners.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.app.SelnorexApplication;
import com.selnorex.data.enitity.ProductEnitity;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private List<ProductEnitity> mDataList;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    public ProductListAdapter(List<ProductEnitity> list) {
        this.mContext = SelnorexApplication.getInstance();
        this.mDataList = list;
        this.mLayoutInflater = LayoutInflater.from(mContext);

        this.mImageLoader = ImageLoader.getInstance();
        this.mDisplayImageOptions = DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading);
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null, because getCount, getItem and
        // getView all read it without a check.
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
            // A row is inflated only when none is offered for reuse, and its Holder rides in the
            // tag for later binds.
            convertView = mLayoutInflater.inflate(R.layout.item_product_list, null);
            mHolder = new Holder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        ProductEnitity enitity = mDataList.get(position);

        mImageLoader.displayImage(enitity.getGoods_image(), mHolder.iv_product, mDisplayImageOptions);
        mHolder.tv_product_name.setText(enitity.getGoods_name());

        // Only a value of 1 shows the badge. Any other value hides both the badge text and its
        // companion view, which a recycled row may still be showing.
        if (enitity.getIs_entity() == 1) {
            mHolder.tv_shop_enitity.setVisibility(View.VISIBLE);
            mHolder.view_shop_enitity.setVisibility(View.VISIBLE);

            // setCompoundDrawables draws with the drawable's own bounds, so a 16dp-square box
            // (dip2px(16)) is set first.
            Drawable hot = mContext.getResources().getDrawable(R.drawable.ic_browse_shop);
            hot.setBounds(0, 0, ScreenUtil.dip2px(16), ScreenUtil.dip2px(16));
            mHolder.tv_shop_enitity.setCompoundDrawables(hot, null, null, null);
            mHolder.tv_shop_enitity.setText("实体店");
        } else {
            mHolder.view_shop_enitity.setVisibility(View.GONE);
            mHolder.tv_shop_enitity.setVisibility(View.GONE);
        }

        String number = "";
        // Traces: 999 stays "999"; 2345 becomes 2345 / 100 = 23, then 2.3, giving "2.3k"; 12345
        // becomes 12345 / 1000 = 12, giving "12k". Integer division truncates, so 9999 gives
        // "9.9k".
        if (enitity.getViewed() < 1000) {
            number += enitity.getViewed();
        } else if (enitity.getViewed() < 10000) {
            int temp = enitity.getViewed() / 100;
            number += String.format("%.1f", (double) (temp) / 10) + "k";
        } else {
            number += (enitity.getViewed() / 1000) + "k";
        }

        Drawable hot = mContext.getResources().getDrawable(R.drawable.ic_product_goods);
        // The icon sits above the count text, in a box of dip2px(32) on each side.
        hot.setBounds(0, 0, ScreenUtil.dip2px(32), ScreenUtil.dip2px(32));
        mHolder.tv_product_number.setCompoundDrawables(null, hot, null, null);
        mHolder.tv_product_number.setText(number);

        SpannableString price = new SpannableString("¥  " + enitity.getGoods_price());
        // The span covers only index 0, the currency sign, and sets it to 14 dip because the
        // second argument is true; the rest of the text keeps the TextView's size.
        price.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mHolder.tv_product_price.setText(price);

        return convertView;
    }

    /**
     * Caches the row's child views so that rebinding skips findViewById.
     */
    class Holder {
        ImageView iv_product;
        TextView tv_product_name;
        TextView tv_product_number;
        TextView tv_shop_enitity;
        TextView tv_product_price;
        View view_shop_enitity;

        public Holder(View view) {
            this.iv_product = (ImageView) view.findViewById(R.id.iv_product);
            this.view_shop_enitity = view.findViewById(R.id.view_shop_enitity);
            this.tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
            this.tv_product_number = (TextView) view.findViewById(R.id.tv_product_number);
            this.tv_shop_enitity = (TextView) view.findViewById(R.id.tv_shop_enitity);
            this.tv_product_price = (TextView) view.findViewById(R.id.tv_product_price);
        }
    }
}
