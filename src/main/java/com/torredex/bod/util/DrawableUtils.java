/*
 * Renders a drawable into a bitmap the size of the platform's large notification icon, scaling it
 * to the icon's full width.
 */
package com.torredex.bod.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        float targetHeight = context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
        float targetWidth = context.getResources().getDimension(android.R.dimen.notification_large_icon_width);

        int originalWidth = drawable.getIntrinsicWidth();
        int originalHeight = drawable.getIntrinsicHeight();
        float aspectRatio = (float) originalHeight / (float) originalWidth;

        // This is the height after stretching to the icon width, truncated to whole pixels; for
        // example, a 200x100 drawable in a 64-wide icon gives 64 * 0.5 = 32.
        float scaledHeight = (int) (targetWidth * aspectRatio);

        Bitmap bitmap = Bitmap.createBitmap((int) targetWidth, (int) targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        int marginLeft = 0;
        // Lifts the drawable by a tenth of its scaled height, so its top edge falls outside the
        // bitmap; with height 32 the bounds run from -3 to 32.
        int marginTop = -(int) (scaledHeight / 10);
        int marginRight = canvas.getWidth();
        int marginBottom = (int) scaledHeight;
        drawable.setBounds(marginLeft, marginTop, marginRight, marginBottom);
        drawable.draw(canvas);
        return bitmap;
    }
}
