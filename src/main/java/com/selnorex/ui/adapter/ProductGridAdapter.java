/*
 * Shows a product list as a two-column grid, where each adapter row is one container view holding
 * two product cells. getCount halves the list, and getView maps row r to list indices 2r and 2r+1.
 * The constructor sizes the cells once from the screen width, and getView fills each cell through
 * the shared ImageLoader. Taps go to the IAdapterClickListener with the flat list index read from
 * a view tag. The flag set through setIsSelectMode decides whether the selection marker is shown,
 * so it takes effect the next time rows are bound.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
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
import com.selnorex.logic.listener.IAdapterClickListener;

import java.util.List;

public class ProductGridAdapter extends BaseAdapter {
    /**
     * Application-wide context from SelnorexApplication; it supplies the inflater and the display
     * metrics, so the adapter keeps no reference to a screen's context.
     */
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private List<ProductEnitity> mDataList;

    private IAdapterClickListener mIAdapterClickListener;

    /**
     * Cell margins; the constructor sets all three to ScreenUtil.dip2px(5), and setLayoutParams
     * applies them to each cell.
     */
    private int mMarginLeft = 0;
    private int mMarginRight = 0;
    private int mMarginTop = 0;

    private int mItemWidth = 0;
    private int mItemHeight = 0;

    private float mDeviceDensity = 0f;

    private boolean mIsSelectMode = false;

    /**
     * Two separate keys let the product image and the select marker each carry the flat list index
     * that their own click handler reads back.
     */
    private static final int TAG_KEY = -8;
    private static final int TAG_KEY_CONTAINER = -18;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public ProductGridAdapter(List<ProductEnitity> data, IAdapterClickListener listener) {
        this.mDataList = data;
        this.mContext = SelnorexApplication.getInstance();
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mIAdapterClickListener = listener;

        this.mMarginLeft = ScreenUtil.dip2px(5);
        this.mMarginTop = ScreenUtil.dip2px(5);
        this.mMarginRight = ScreenUtil.dip2px(5);

        // The width is half the screen less both margins, and the height is half the screen plus
        // dip2px(72) for the text under the image. For example, a 1080-pixel screen with 15-pixel
        // margins gives a width of 540 - 30 = 510.
        this.mItemWidth = ScreenUtil.getScreenWidth() / 2 - mMarginLeft - mMarginRight;
        this.mItemHeight = ScreenUtil.getScreenWidth() / 2 + ScreenUtil.dip2px(72);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        this.mDeviceDensity = dm.scaledDensity;

        this.mImageLoader = ImageLoader.getInstance();
        this.mOptions = DisplayImageOptionsFactory.getInstance(R.drawable.bg_common_wood);
    }

    public void setIsSelectMode(boolean mode) {
        this.mIsSelectMode = mode;
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    @Override
    public Object getItem(int position) {
        // Takes a flat list index, not a grid row, while getView reads the list directly by
        // computed index.
        return mDataList == null ? null : mDataList.get(position);
    }

    public float getTextWidth(String text, float Size) {// text 为传入的文本， Size 为字体大小
        TextPaint FontPaint = new TextPaint();
        // The given size is multiplied by scaledDensity, so the width is measured as if the size
        // were in sp units.
        FontPaint.setTextSize(mDeviceDensity * Size);
        return FontPaint.measureText(text);
    }

    @Override
    public int getCount() {
        // Rounds up: 5 products give (5 + 1) / 2 = 3 rows, the last with one empty cell, and a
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
            // On first use the container is inflated and two cells are added to it. The ViewHold
            // pair is stored in the container's tag, so a recycled row skips inflation and view
            // lookups.
            convertView = mLayoutInflater.inflate(R.layout.item_container_product, null);

            for (int i = 0; i < 2; i++) {
                // Inflating against the container with attachToRoot false gives the cell layout
                // params of the container's type, which setLayoutParams then casts to
                // MarginLayoutParams.
                viewGroups[i] = (ViewGroup) mLayoutInflater.inflate(R.layout.item_product_grid, (ViewGroup) convertView, false);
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

            // Row 2 covers indices 4 and 5. With 5 products, index 5 is past the end, so enitity
            // stays null and that cell is hidden below.
            int pos = position * 2 + i;
            if (mDataList.size() > pos) {
                enitity = mDataList.get(pos);
            }

            // The index tags are rewritten on every bind because a recycled row may now stand for
            // different list indices.
            holder[i].iv_product.setTag(TAG_KEY_CONTAINER, position * 2 + i);
            holder[i].iv_select.setTag(TAG_KEY, position * 2 + i);

            View itemView = ((ViewGroup) convertView).getChildAt(i);
            // The cell's plain tag holds the bound product, or null for the empty trailing cell.
            itemView.setTag(enitity);

            if (enitity == null) {
                // Hides the trailing cell of an odd-length list; the else branch makes it visible
                // again when the recycled row is next bound to a full pair.
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                // The image is forced to a square of the cell width, which leaves the extra cell
                // height for the price and name.
                ViewGroup.LayoutParams lp = holder[i].iv_product.getLayoutParams();
                lp.width = mItemWidth;
                lp.height = mItemWidth;

                holder[i].iv_product.setLayoutParams(lp);

                mImageLoader.displayImage(enitity.getGoods_image(), holder[i].iv_product, mOptions);

                holder[i].tv_price.setText("¥" + enitity.getGoods_price());
                holder[i].tv_name.setText(enitity.getGoods_name() + "\n");

                if (mIsSelectMode) {
                    holder[i].iv_select.setVisibility(View.VISIBLE);

                    if (enitity.isSelect()) {
                        holder[i].iv_select.setImageResource(R.drawable.view_select);
                    } else {
                        holder[i].iv_select.setImageResource(R.drawable.view_unselect);
                    }

                    // A fresh listener is set on each bind. It reads the index from the tag at
                    // click time and reports the marker's own view id.
                    holder[i].iv_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mIAdapterClickListener != null) {
                                mIAdapterClickListener.adapterClick(v.getId(), Integer.parseInt(v.getTag(TAG_KEY).toString()));
                            }
                        }
                    });
                } else {
                    // Outside select mode the marker is GONE, so it takes no taps even though a
                    // listener from an earlier bind may still be attached.
                    holder[i].iv_select.setVisibility(View.GONE);
                }

                // An image tap reports the image view's id and the index from TAG_KEY_CONTAINER;
                // with no listener set, taps are ignored.
                holder[i].iv_product.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIAdapterClickListener != null) {
                            mIAdapterClickListener.adapterClick(v.getId(), Integer.parseInt(v.getTag(TAG_KEY_CONTAINER).toString()));
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * The params are changed in place on the inflated cell: an even index gets left and right
     * margins as given, and an odd index gets them swapped. With all margins equal, both cells end
     * up with the same spacing. The method also sets the top margin and the fixed cell size.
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
        layoutParams.width = mItemWidth;
        layoutParams.height = mItemHeight;

        return layoutParams;
    }

    /**
     * Caches the four child views of one cell so that rebinding needs no findViewById.
     */
    class ViewHold {
        ImageView iv_product;
        ImageView iv_select;
        TextView tv_price;
        TextView tv_name;

        public ViewHold(View view) {
            this.iv_product = (ImageView) view.findViewById(R.id.iv_product);
            this.iv_select = (ImageView) view.findViewById(R.id.iv_select);
            this.tv_price = (TextView) view.findViewById(R.id.tv_price);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
