/*
 * Draws a vertical strip of 27 index letters and turns the touch position into a letter.
 * ACTION_DOWN and ACTION_MOVE pick the letter under the finger, highlight it and notify the
 * listener once per change. ACTION_UP and ACTION_CANCEL clear the highlight. mChoose is shared by
 * touch handling and onDraw, and invalidate() links the two.
 */
package com.selnorex.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.framework.util.ScreenUtil;

/**
 * 城市列表右侧的字母索引，按住或滑过某个字母时回调
 */
public class MyLetterListView extends View {
    private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnTouchingLetterChangedListener mListener;
    /**
     * Index of the highlighted letter, or -1 when none is highlighted.
     */
    private int mChoose = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(ScreenUtil.dip2px(12));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the height. The text is centred horizontally, with
        // its baseline at the bottom edge of its slice.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#ff6600") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps y to a slice: with height 540 and y 100, 100/540*27 = 5, the letter E. A finger
        // dragged above or below the view gives an index out of range, which the check below
        // ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Fires only when the letter changes, so moving within one slice sends no repeat
            // callbacks.
            if (index != mChoose && index >= 0 && index < LETTERS.length) {
                mChoose = index;
                if (mListener != null) {
                    mListener.onTouchingLetterChanged(LETTERS[index]);
                }
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mChoose = -1;
            invalidate();
            break;
        }
        // Always consumes the event, so this view keeps receiving the move and up events of the
        // same gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
