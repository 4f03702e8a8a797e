/*
 * Callback that receives a decoded bitmap; heroBitmap calls it only on success.
 */
package com.torredex.bod.assets;

import android.graphics.Bitmap;

public interface OnBitmapLoadListener {

    void onImageBitmap(Bitmap bitmap);
}
