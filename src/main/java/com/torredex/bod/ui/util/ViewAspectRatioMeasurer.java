/*
 * Computes a width and height for a custom view's onMeasure that fit the parent's MeasureSpecs
 * while keeping width divided by height at a fixed ratio. A caller runs measure first, which
 * stores both results in fields, then reads them back through the two getters; reading before any
 * measure call throws IllegalStateException.
 */
package com.torredex.bod.ui.util;

import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Helper for custom views that computes measured dimensions
 * which keep a fixed aspect ratio (width / height).
 */
public class ViewAspectRatioMeasurer {
    private double aspectRatio;
    
    /**
     * Null until the first measure call, which is how the getters tell that no result exists yet.
     */
    private Integer measuredWidth = null;
    private Integer measuredHeight = null;
    
    public ViewAspectRatioMeasurer(double aspectRatio){
        this.aspectRatio = aspectRatio;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec){   
        measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
    }
    
    /**
     * UNSPECIFIED is treated as no limit; an EXACTLY side is kept and the other side derived from
     * it, and when neither side is exact the largest box that fits is chosen.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio){
        
        int maxWidth;
        if ( MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ){
            maxWidth = Integer.MAX_VALUE;
        } else {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        
        int maxHeight;
        if ( MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ){
            maxHeight = Integer.MAX_VALUE;
        } else {
            maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if ( heightSpecMode == MeasureSpec.EXACTLY && widthSpecMode == MeasureSpec.EXACTLY ) {            
            measuredWidth = maxWidth;
            measuredHeight = maxHeight;
            
        }else if(heightSpecMode == MeasureSpec.EXACTLY){
            // Height is fixed, so width follows from it but may not pass the width limit; with
            // height 100, width limit 300 and ratio 1.5, width is min(300, 150) = 150 and height
            // 150 / 1.5 = 100.
            measuredWidth = (int) Math.min(maxWidth, maxHeight * aspectRatio);
            measuredHeight = (int) (measuredWidth / aspectRatio);
            
        }else if(widthSpecMode == MeasureSpec.EXACTLY){
            measuredHeight = (int) Math.min(maxHeight, maxWidth / aspectRatio);
            measuredWidth = (int) (measuredHeight * aspectRatio);
            
        }else{
            // Neither side exact: with limits 300 by 100 and ratio 2, 300 exceeds 200, so height
            // takes its limit 100 and width becomes 200; otherwise width is the limiting side.
            if(maxWidth > maxHeight * aspectRatio){
                measuredHeight = maxHeight;
                measuredWidth = (int) (measuredHeight * aspectRatio);
            }else{
                measuredWidth = maxWidth;
                measuredHeight = (int) (measuredWidth / aspectRatio);
            }
        }
    }
    
    public int getMeasuredWidth(){
        if ( measuredWidth == null ) {
            throw new IllegalStateException(
                            "You need to run measure() before trying to get measured dimensions");
        }

        return measuredWidth;
    }
    
    public int getMeasuredHeight(){
        if ( measuredHeight == null ) {
            throw new IllegalStateException(
                            "You need to run measure() before trying to get measured dimensions");
        }

        return measuredHeight;
    }
}
