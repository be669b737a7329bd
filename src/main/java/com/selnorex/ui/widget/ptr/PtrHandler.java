/*
 * Lets a PtrFrameLayout ask whether a refresh may start, and start it.
 */
package com.selnorex.ui.widget.ptr;

import android.view.View;

public interface PtrHandler {

    void onRefreshBegin(final PtrFrameLayout frame);

    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

}
