/*
 * Shows a centred, full-width dialog that pages through a list of image URLs, with a row of dots
 * and a one-based "n/total" label that follow the current page. The inner pager adapter inflates
 * one page per URL and loads it with Universal Image Loader, acting as the loader's listener so
 * each loaded bitmap is scaled to the screen width. Tapping a page closes the dialog.
 * Long-pressing a page opens a SelectItemDialog with one entry that saves that page's image, taken
 * from the memory cache, the disk cache or a fresh load, in that order. mSelectedPos is shared by
 * onCreate, the page listener and the dot row.
 */
package com.selnorex.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseDialog;
import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.FileUtil;
import com.framework.util.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnorex.app.SdcardConfig;
import com.selnorex.logic.listener.ISelectItemListener;
import com.selnorex.ui.widget.custom.CustomViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureBrowserDialog extends BaseDialog {
    /**
     * Kept by reference. The dot count, the label and the save lookup read this list, while the
     * adapter works from its own copy made in onCreate.
     */
    private List<String> mImageUrls;
    private CustomViewPager mImagesViewpager;
    private LinearLayout mLlContainer;
    private Activity mActivity;

    /**
     * Index of the current page and of the highlighted dot. It must lie within the list's range,
     * because onPageSelected casts and uses the dot at this index.
     */
    private int mSelectedPos = 0;
    /**
     * Read once when the dialog object is built. toScaleWidth scales every loaded bitmap to this
     * width.
     */
    private int mScreenWidth = ScreenUtil.getScreenWidth();

    private MyImagesPageAdapter mImagesPageAdapter;

    public PictureBrowserDialog(Activity activity, List<String> imageUrls, int selectedPos) {
        super(activity, R.style.Alert_Dialog_Style);
        this.mActivity = activity;
        this.mImageUrls = imageUrls;
        this.mSelectedPos = selectedPos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picture_browser);
        mImagesViewpager = (CustomViewPager) findViewById(R.id.images_viewpager);
        // Pages touch with no gap. One page is kept on each side of the current one, and
        // destroyItem removes pages beyond that.
        mImagesViewpager.setPageMargin(0);
        mImagesViewpager.setOffscreenPageLimit(1);
        mImagesPageAdapter = new MyImagesPageAdapter(mActivity);
        // setBanners copies the URLs before the adapter is attached, so getCount is already right
        // on the first layout.
        mImagesPageAdapter.setBanners(mImageUrls);
        mImagesViewpager.setAdapter(mImagesPageAdapter);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Each dot is 6dp square with 3dp of margin on each side, so neighbouring dots are 6dp
        // apart.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(6),
                ScreenUtil.dip2px(6));

        lp.setMargins(ScreenUtil.dip2px(3), 0, ScreenUtil.dip2px(3), 0);

        // Adds one dot per URL in order, so a dot's child index in mLlContainer equals its page
        // index; onPageSelected depends on this.
        for (int i = 0; i < mImageUrls.size(); i++) {
            ImageView view = new ImageView(mActivity);
            if (i == mSelectedPos) {
                view.setImageResource(R.drawable.ic_welcome_cur_dot);

            } else {
                view.setImageResource(R.drawable.ic_welcome_dot);
            }
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            mLlContainer.addView(view, lp);

        }

        // Called after setAdapter so the pager can jump to the chosen page. The listener is
        // attached only afterwards, so this jump does not run onPageSelected.
        mImagesViewpager.setCurrentItem(mSelectedPos);
        final TextView positionTxt = (TextView)findViewById(R.id.tv_position);
        // The label is one-based: position 2 in a list of 5 URLs reads "3/5".
        positionTxt.setText((mSelectedPos + 1) + "/" + mImageUrls.size());

        mImagesViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // mSelectedPos still holds the old page here, so the old dot is cleared first,
                // then the new one is lit, and only then is the field updated.
                ImageView cur_dot = (ImageView)mLlContainer.getChildAt(mSelectedPos);
                cur_dot.setImageResource(R.drawable.ic_welcome_dot);
                cur_dot = (ImageView)mLlContainer.getChildAt(position);
                cur_dot.setImageResource(R.drawable.ic_welcome_cur_dot);
                mSelectedPos = position;
                positionTxt.setText((mSelectedPos + 1) + "/" + mImageUrls.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // The window attributes are set after setContentView: centred, fully opaque, and as wide
        // as the screen.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.alpha = 1.0f;
        params.width = ScreenUtil.getScreenWidth();
        window.setAttributes(params);
    }

    /**
     * pos indexes mImageUrls. The adapter's long-click handler passes the page's position.
     */
    private void saveBitmap(final int pos) {
        ArrayList<String> list = new ArrayList<String>();
        // The menu has a single entry, so onSelectItem does not examine its position argument.
        list.add("保存图片");
        SelectItemDialog item = new SelectItemDialog(mActivity, new ISelectItemListener() {
            @Override
            public void onSelectItem(int position) {
                String url = mImageUrls.get(pos);
                // The name keeps its leading slash: ".../photos/a.jpg" gives "/a.jpg".
                // File(parent, name) in saveMyBitmap still puts it inside PHOTO_FOLDER.
                final String filename = url.substring(url.lastIndexOf("/"));
                // Tries the cheapest source first. The decoded bitmap in the memory cache is used
                // before the cached file on disk, which is used before a new network load.
                Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(url);
                if (bitmap == null) {
                    File file = ImageLoader.getInstance().getDiskCache().get(url);
                    if (file != null) {
                        // The cached file's bytes are copied as they are, with no decoding or
                        // re-encoding.
                        FileUtil.copyFile(file.getAbsolutePath(), SdcardConfig.PHOTO_FOLDER + "/" + filename);
                        showToast("图片已经保存到" + SdcardConfig.PHOTO_FOLDER);
                    } else {
                        // No target view is given, so the result arrives only through this
                        // listener. Failure, cancellation and a null bitmap each show the failure
                        // toast.
                        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                showToast("图片保存失败!");
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage == null) {
                                    showToast("图片保存失败!");
                                } else {
                                    // Writing goes ahead only when external storage reports
                                    // MEDIA_MOUNTED; otherwise a no-SD-card toast is shown.
                                    String sdCardPhase = Environment.getExternalStorageState();
                                    if (Environment.MEDIA_MOUNTED.equals(sdCardPhase)) {
                                        // saveMyBitmap re-encodes as PNG, so the file holds PNG
                                        // data whatever extension the URL's name has.
                                        if (saveMyBitmap(filename, loadedImage)) {
                                            showToast("图片已经保存到" + SdcardConfig.PHOTO_FOLDER);
                                        } else {
                                            showToast("图片保存失败!");
                                        }
                                    } else {
                                        showToast("检测到没有SD卡!");
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                showToast("图片保存失败!");
                            }
                        });
                    }
                } else {
                    String sdCardPhase = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(sdCardPhase)) {
                        if (saveMyBitmap(filename, bitmap)) {
                            showToast("图片已经保存到" + SdcardConfig.PHOTO_FOLDER);
                        } else {
                            showToast("图片保存失败!");
                        }
                    } else {
                        showToast("检测到没有SD卡!");
                    }
                }

            }
        });
        item.setListItem(list);
        item.show();
    }
    /**
     * Writes the bitmap as PNG into PHOTO_FOLDER under fileName, creating the folder and the file
     * when the file is missing. Returns false if the stream cannot be opened or flushing fails.
     * PNG is lossless, so the quality of 100 is ignored.
     */
    private boolean saveMyBitmap(String fileName, Bitmap mBitmap) {
        File f = new File(SdcardConfig.PHOTO_FOLDER, fileName);
        FileOutputStream fOut = null;
        try {
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            fOut = new FileOutputStream(f);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null stream means creating or opening the file threw; the error has already been
        // printed.
        if (fOut == null) {
            return false;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        // The stream is closed even when flush throws.
        try (FileOutputStream out = fOut) {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void showToast(String toast) {
        Toast.makeText(mActivity, toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Serves one page per entry of mBanners. Because it is also the image-loading listener for
     * every page, each callback's view is that page's focus_image ImageView.
     */
    public class MyImagesPageAdapter extends PagerAdapter implements ImageLoadingListener{
        private List<String> mBanners = new ArrayList<String>();
        private LayoutInflater mInflater;
        private Context mContext;
        private View mParent;

        public MyImagesPageAdapter(Context context) {
            this.mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, which instantiateItem returns.
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;

            // Releases the ImageView's drawing cache before the page's root is detached from the
            // pager.
            View v = view.findViewById(R.id.focus_image);
            if (v != null && v instanceof ImageView) {
                ImageView imgView = (ImageView) v;
                imgView.destroyDrawingCache();
            }
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (mParent == null) {
                mParent = container;
            }
            // Inflated without a parent, so the root's XML layout params are not applied;
            // container.addView below gives it the container's defaults.
            View view = mInflater.inflate(R.layout.item_dialog_picture_browser, null);
            // Any exception while binding is printed, and the view is still returned even if it
            // was never added to the container.
            try {
                String downloadUrl = mBanners.get(position);
                RelativeLayout rlBack = (RelativeLayout)view.findViewById(R.id.rl_back);
                ImageView bannerImage = (ImageView)view.findViewById(R.id.focus_image);
                // Tapping either the back area or the image closes the dialog.
                rlBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                bannerImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // Returning true consumes the long press, so the image's click listener does not
                // also dismiss the dialog.
                bannerImage.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        saveBitmap(position);
                        return true;
                    }
                });
                // The options show ic_default_loading while loading. Passing this adapter routes
                // the load callbacks below to it.
                ImageLoader.getInstance().displayImage(downloadUrl,
                        bannerImage,DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading),this);
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Copies the entries, so later changes to the caller's list reach the pager only through
         * another setBanners call.
         */
        public void setBanners(List<String> banners) {
            this.mBanners.clear();
            this.mBanners.addAll(banners);
        }

        /**
         * POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
         * so a new list from setBanners is shown in full.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Scales uniformly so the width equals mScreenWidth and the aspect ratio is kept: a
         * 540x960 bitmap on a 1080-pixel-wide screen gets scale 2.0 and becomes 1080x1920. On
         * OutOfMemoryError it asks for garbage collection and tries once more; if that also fails,
         * it returns null.
         */
        public Bitmap toScaleWidth(Bitmap bitmap){
            Matrix matrix = new Matrix();
            // The division is done in floating point. Integer division would give 0 for any bitmap
            // wider than the screen.
            double temp = (mScreenWidth * 1.0) / (bitmap.getWidth() * 1.0);
            float scale = (float)temp;
            matrix.postScale(scale, scale); //长和宽放大缩小的比例
            Bitmap resizeBmp = null;
            try {
                resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError err) {
                System.gc();
                try {
                    resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }catch (OutOfMemoryError err1) {
                }
            }
            if (bitmap == null) {
                Bitmap.createBitmap(1,1, Bitmap.Config.ALPHA_8);
            }
            return resizeBmp;
        }

        /**
         * While loading, and after a failure or a cancel, the placeholder is drawn at its own
         * size, centred.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ImageView bannerImage = (ImageView)view;
            bannerImage.setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ImageView bannerImage = (ImageView)view;
            bannerImage.setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null result falls back to the ic_default_loading drawable, scaled to screen width
            // and stretched with FIT_XY. A real image keeps the CENTER scale type set in
            // onLoadingStarted, and because it is already screen-wide it spans the page
            // horizontally.
            if (loadedImage == null) {
                try {
                    ImageView bannerImage = (ImageView)view;
                    bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(),
                            R.drawable.ic_default_loading);
                    Bitmap result = toScaleWidth(bmp);
                    bannerImage.setImageBitmap(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bitmap result = toScaleWidth(loadedImage);
                ImageView bannerImage = (ImageView)view;
                bannerImage.setImageBitmap(result);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            ImageView bannerImage = (ImageView)view;
            bannerImage.setScaleType(ImageView.ScaleType.CENTER);
        }

    }

}
