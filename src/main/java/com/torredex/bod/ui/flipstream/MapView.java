/*
 * Network image view for a map that, once laid out, sizes itself to the height left between two
 * sibling lines in its parent RelativeLayout, with a width twice that height. Child 0 of the
 * parent is taken as the top line and child 2 as the bottom line.
 */
package com.torredex.bod.ui.flipstream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;

public class MapView extends NetworkImageView {
    /**
     * Height over width: the width is the height divided by this, so 0.5 makes the map twice as
     * wide as it is tall.
     */
    private float aspectRatio = 0.5f;
    private int mapHeight;
    private int mapWidth;
    private RelativeLayout wrappingLayout;
    private View topLine;
    private View bottomLine;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        wrappingLayout = (RelativeLayout)getParent();
        topLine = wrappingLayout.getChildAt(0);
        bottomLine = wrappingLayout.getChildAt(2);
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapHeight = wrappingLayout.getHeight() - (topLine.getHeight() + bottomLine.getHeight());
                mapWidth = (int)((1/aspectRatio)*mapHeight);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = mapHeight;
                layoutParams.width = mapWidth;
                setLayoutParams(layoutParams);
                // One-shot: the listener is removed after the first pass, so later layouts keep
                // this size.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
