package com.selnorex.ui.widget.ptr;

/**
 * Receives refresh-cycle callbacks in the order reset, prepare, begin, complete, with position
 * changes between them.
 */
public interface PtrUIHandler {

    /**
     * When the content view has reached top and refresh has been completed, view will be reset.
     *
     * @param frame
     */
    void onUIReset(PtrFrameLayout frame);


    /**
     * prepare for loading
     *
     * @param frame
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);


    /**
     * perform refreshing UI
     */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * perform UI after refresh
     */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * The position of the content view has changed, may be caused by scroll, may be by offset calculation
     *
     * @param frame
     * @param isUnderTouch Whether the view is touching by finger
     * @param status       Current refresh status
     * @param ptrIndicator The indicator object
     */
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

}
