/*
 * Turns touches on an ImageView into zoom and pan of its image: a ScaleGestureDetector handles
 * pinch, a GestureDetector handles drag, double tap and single tap, and both edit mSuppMatrix.
 * mBaseMatrix holds the fit-to-view transform from update, and applyMatrix combines the two into
 * mDrawMatrix and pushes it to the view, which is put in MATRIX scale type for that. Single taps
 * inside the drawn image are reported to OnPhotoTapListener as fractions of the image size.
 */
package com.selnorex.ui.widget.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片缩放：双指缩放、拖动、双击放大/还原，单击回调 OnPhotoTapListener
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    /**
     * Scales are relative to the fitted image: 1.0 is the fit from update, 4.0 is four times that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 4.0f;

    private ImageView mImageView;
    /**
     * mBaseMatrix fits the drawable into the view, mSuppMatrix is the user's zoom and pan on top
     * of it, and mDrawMatrix is their product, which the view draws with.
     */
    private Matrix mBaseMatrix = new Matrix();
    private Matrix mSuppMatrix = new Matrix();
    private Matrix mDrawMatrix = new Matrix();
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // At MAX_SCALE only shrinking passes and at MIN_SCALE only growing; the factor is
                // then clamped so the result stays in range, e.g. scale 3.5 with factor 1.5
                // becomes 4/3.5 ≈ 1.14, ending exactly at 4.
                if ((scale < MAX_SCALE || factor < 1) && (scale > MIN_SCALE || factor > 1)) {
                    factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
                    // Scaling about the gesture focus keeps the point between the fingers fixed on
                    // screen.
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging pans only when zoomed in, so the fitted image cannot be moved off
                // centre.
                if (getScale() > MIN_SCALE) {
                    // The detector reports movement as old position minus new, so the values are
                    // negated to make the image follow the finger.
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoom restarts from the fitted image, and MID_SCALE is applied about the tap
                // point so that point stays under the finger.
                mSuppMatrix.reset();
                if (getScale() < MID_SCALE) {
                    mSuppMatrix.postScale(MID_SCALE, MID_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Dividing by the displayed size gives a position relative to the image at any
                    // zoom: with the image drawn from left 100 over width 400, a tap at x 300
                    // reports 0.5. Taps outside the image are not reported.
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /** 图片换了或视图尺寸变了：居中缩放到视图内 */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        // Both matrices are rebuilt, so a new image or size always starts at the fit with no user
        // zoom; CENTER keeps the aspect ratio, e.g. an 800×400 drawable in a 400×400 view is
        // scaled by 0.5 and shifted down 100 px. Without a drawable, a view size or an intrinsic
        // size, the base stays identity.
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Reads the x scale of the user matrix only, so it measures zoom relative to the fitted image;
     * every scale applied here is uniform, so x stands for both axes.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's own bounds through the current draw matrix to get where the image
        // sits in view coordinates.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    private void applyMatrix() {
        // Base first, then the user matrix after it, so zoom and pan act in view coordinates on
        // top of the fitted image.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        // On API 16 and later the matrix is set through SDK16.postOnAnimation; the Runnable reads
        // mDrawMatrix when it runs, so it applies whatever the matrix holds at that moment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SDK16.postOnAnimation(mImageView, new Runnable() {
                @Override
                public void run() {
                    mImageView.setImageMatrix(mDrawMatrix);
                }
            });
        } else {
            mImageView.setImageMatrix(mDrawMatrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Decided once per gesture at ACTION_DOWN: when zoomed in, the parent is told not to
        // intercept, so dragging pans the image instead of paging the parent.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // 放大后拖动图片，不让外层翻页
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // Every event goes to both detectors, and returning true keeps the rest of the gesture
        // coming to this listener.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * x and y are fractions between 0 and 1 of the drawn image's width and height.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
