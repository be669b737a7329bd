/*
 * Supplies the usual PtrHandler check of whether the content is scrolled to its top, leaving
 * onRefreshBegin to subclasses.
 */
package com.selnorex.ui.widget.ptr;

import android.view.View;
import android.widget.AbsListView;

public abstract class PtrDefaultHandler implements PtrHandler {

    /**
     * 内容已滚到顶部时才能下拉
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        if (content instanceof AbsListView) {
            AbsListView listView = (AbsListView) content;
            // An empty list can always be pulled; otherwise the first adapter item must be showing
            // and its top must not be above the list's top padding.
            return listView.getChildCount() == 0
                    || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
        }
        // Any other view counts as at the top when it is not scrolled down.
        return content.getScrollY() <= 0;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
