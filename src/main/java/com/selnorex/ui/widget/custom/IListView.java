/*
 * Measures its height with an AT_MOST limit large enough that every row is laid out, instead of
 * the height a scrolling parent offers.
 */
package com.selnorex.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：高度撑开显示全部行
 */
public class IListView extends ListView {

    public IListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size inside the 30 bits a MeasureSpec leaves for it,
        // because the top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
