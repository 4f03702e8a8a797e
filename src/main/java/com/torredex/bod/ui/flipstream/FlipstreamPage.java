package com.torredex.bod.ui.flipstream;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.torredex.bod.R;
import com.torredex.bod.util.Tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every flipstream page. Its number comes from the "num" argument and its content from
 * the model of the FlipstreamActivity it is shown in. Layout listeners hear once that the page's
 * view has been laid out, which is when its text has been flowed.
 */
public class FlipstreamPage extends Fragment {

    protected boolean hidePageNumber;

    private final List<LayoutListener> layoutListeners = new ArrayList<LayoutListener>();

    public FlipstreamContentModel getModel() {
        return ((FlipstreamActivity) getActivity()).getModel();
    }

    public int getPageNumber() {
        return getArguments().getInt("num");
    }

    public void setHidePageNumber(boolean hidePageNumber) {
        this.hidePageNumber = hidePageNumber;
    }

    public void addLayoutListener(LayoutListener listener) {
        layoutListeners.add(listener);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                for (LayoutListener listener : layoutListeners) {
                    listener.onPageRendered();
                }
            }
        });
    }

    /**
     * The height of the action bar when the bars are drawn over the pages, else 0.
     */
    protected int topPadding() {
        if (!((FlipstreamActivity) getActivity()).autoHideControls()) {
            return 0;
        }
        TypedArray attributes = getActivity().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarSize = attributes.getDimensionPixelSize(0, 0);
        attributes.recycle();
        return actionBarSize;
    }

    private int bottomPadding() {
        if (!shouldInsetBottom() || !((FlipstreamActivity) getActivity()).autoHideControls()) {
            return 0;
        }
        return getResources().getDimensionPixelSize(R.dimen.playbar_height);
    }

    /**
     * Keeps the view's content clear of the bars drawn over it.
     */
    protected void adjustPadding(View view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + topPadding(),
                view.getPaddingRight(), view.getPaddingBottom() + bottomPadding());
    }

    protected boolean shouldInsetBottom() {
        return true;
    }

    public void onPageOpened() {
        getTracker().pageOpened(getModel().getBand().issueNumber(), getPageNumber());
    }

    public void onPageClosed() {
        getTracker().pageClosed(getModel().getBand().issueNumber(), getPageNumber());
    }

    /**
     * Pages that show the band's heart refresh it here; the others have nothing to refresh.
     */
    public void updateHeart() {
    }

    public Tracking getTracker() {
        return Tracking.getInstance(getActivity());
    }
}
