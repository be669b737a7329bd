/*
 * Shows product categories as a two-column grid of square cells, where each adapter row is a
 * container holding two cells for list indices 2r and 2r+1. Each cell shows the category name, its
 * goods count in parentheses, and an image loaded through the shared ImageLoader. A tap and a long
 * press on a cell both go to the IAdapterClickListener with the flat index from a tag. They are
 * told apart only by the id passed: R.id.rl_container for a tap, R.id.iv_product for a long press.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.app.SelnorexApplication;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.listener.IAdapterClickListener;

import java.util.List;

public class ProductManageAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private List<ProductEnitity> mDataList;

    private IAdapterClickListener mIAdapterClickListener;

    private int mMarginLeft = 0;
    private int mMarginRight = 0;
    private int mMarginTop = 0;

    /**
     * Side of each square cell: half the screen width less the left and right margins, for example
     * 540 - 30 = 510 on a 1080-pixel screen with 15-pixel margins.
     */
    private int mItemSize = 0;

    /**
     * scaledDensity, used by getTextWidth to turn a size in sp into pixels for measuring.
     */
    private float mDeviceDensity = 0f;

    private Resources mResources;

    /**
     * Derived in the constructor as the cell side less dip2px(22).
     */
    private int mTagWidth = 0;

    private static final int TAG_KEY = -8;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public ProductManageAdapter(List<ProductEnitity> data, IAdapterClickListener listener) {
        this.mDataList = data;
        this.mContext = SelnorexApplication.getInstance();
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mResources = mContext.getResources();
        this.mIAdapterClickListener = listener;

        this.mMarginLeft = ScreenUtil.dip2px(5);
        this.mMarginTop = ScreenUtil.dip2px(5);
        this.mMarginRight = ScreenUtil.dip2px(5);

        this.mItemSize = ScreenUtil.getScreenWidth() / 2 - mMarginLeft - mMarginRight;
        this.mTagWidth = mItemSize - ScreenUtil.dip2px(22);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        this.mDeviceDensity = dm.scaledDensity;

        this.mImageLoader = ImageLoader.getInstance();
        this.mOptions = DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_product);
    }

    @Override
    public Object getItem(int position) {
        // Takes a flat list index; getView reads the list directly by computed index.
        return mDataList == null ? null : mDataList.get(position);
    }

    public float getTextWidth(String text, float Size) {// text 为传入的文本， Size 为字体大小
        TextPaint FontPaint = new TextPaint();
        FontPaint.setTextSize(mDeviceDensity * Size);
        return FontPaint.measureText(text);
    }

    @Override
    public int getCount() {
        // Rounds up so that an odd last product still gets a row: 3 categories give 2 rows, and a
        // null list gives 0.
        return (((mDataList == null ? 0 : mDataList.size()) + 1) / 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold[] holder;
        if (convertView == null) {
            ViewGroup[] viewGroups = new ViewGroup[2];
            holder = new ViewHold[2];
            // The container and its two cells are built once. The ViewHold pair is kept in the
            // container's tag, so a recycled row only needs rebinding.
            convertView = mLayoutInflater.inflate(R.layout.item_container_product, null);

            for (int i = 0; i < 2; i++) {
                // attachToRoot false with the container as parent gives the cell layout params of
                // the container's type, which setLayoutParams casts to MarginLayoutParams.
                viewGroups[i] = (ViewGroup) mLayoutInflater.inflate(R.layout.item_product_manage, (ViewGroup) convertView, false);
                holder[i] = new ViewHold(viewGroups[i]); // 将根据新的视图构造为一个ViewHolder

                setLayoutParams(i, viewGroups[i]);

                ((ViewGroup) convertView).addView(viewGroups[i]);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHold[]) convertView.getTag();
        }

        for (int i = 0; i < 2; i++) {
            ProductEnitity enitity = null;

            // Row r uses indices 2r and 2r+1; an index past the end leaves enitity null.
            int pos = position * 2 + i;
            if (mDataList.size() > pos) {
                enitity = mDataList.get(pos);
            }

            // Rewritten on each bind, since a recycled row can stand for other indices; both
            // listeners read this tag at event time.
            holder[i].rl_container.setTag(TAG_KEY, position * 2 + i);

            View itemView = ((ViewGroup) convertView).getChildAt(i);
            itemView.setTag(enitity);

            if (enitity == null) {
                // Hides the empty trailing cell when the list has an odd length; the else branch
                // restores visibility when the row is rebound to a full pair.
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                // Shows the count from getTotalGoods wrapped in parentheses with a fixed suffix.
                holder[i].tv_number.setText("(" + enitity.getTotalGoods() + "个商品)");
                holder[i].tv_name.setText(enitity.getCategory_name());

                mImageLoader.displayImage(enitity.getGoods_image(), holder[i].iv_product, mOptions);

                holder[i].rl_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIAdapterClickListener != null) {
                            // The constant container id is passed, not v.getId(), so the listener
                            // can tell this tap from the long press.
                            mIAdapterClickListener.adapterClick(R.id.rl_container, Integer.parseInt(v.getTag(TAG_KEY).toString()));
                        }
                    }
                });

                // Reports R.id.iv_product even though the event comes from the container.
                // Returning true consumes the long press, so no ordinary click follows it.
                holder[i].rl_container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mIAdapterClickListener != null) {
                            mIAdapterClickListener.adapterClick(R.id.iv_product, Integer.parseInt(v.getTag(TAG_KEY).toString()));
                        }

                        return true;
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Mirrors the margins between the even and odd cell and sets the top margin. Height equals
     * width, which makes every cell a square of mItemSize. The params object is changed in place
     * before the cell is added.
     */
    private ViewGroup.MarginLayoutParams setLayoutParams(int index, ViewGroup viewGroup) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        if (index % 2 == 0) {
            layoutParams.leftMargin = mMarginLeft;
            layoutParams.rightMargin = mMarginRight;
        } else {
            layoutParams.leftMargin = mMarginRight;
            layoutParams.rightMargin = mMarginLeft;
        }

        layoutParams.topMargin = mMarginTop;
        layoutParams.width = mItemSize;
        layoutParams.height = mItemSize;

        return layoutParams;
    }

    /**
     * Caches the container, image and two text views of one cell for rebinding.
     */
    class ViewHold {
        RelativeLayout rl_container;
        ImageView iv_product;
        TextView tv_number;
        TextView tv_name;

        public ViewHold(View view) {
            this.rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
            this.iv_product = (ImageView) view.findViewById(R.id.iv_product);
            this.tv_number = (TextView) view.findViewById(R.id.tv_number);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
