/*
 * Adapts an ImageView to Picasso's Target callbacks. A loaded bitmap is set straight on the view,
 * a failure is only logged, and show lets callers set any drawable directly.
 */
package com.torredex.bod.assets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageViewTarget implements Target {

  private static final String TAG = "ImageViewTarget";
  private ImageView imageView;

  public ImageViewTarget(ImageView imageView) {
    this.imageView = imageView;
  }

  /**
   * Equality and hash follow only the wrapped view, so two wrappers around one ImageView count as
   * the same target.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ImageViewTarget that = (ImageViewTarget) o;

    return imageView.equals(that.imageView);

  }

  @Override
  public int hashCode() {
    return imageView.hashCode();
  }

  public static ImageViewTarget wrap(ImageView imageView) {
    return new ImageViewTarget(imageView);
  }

  public void show(Drawable drawable) {
    imageView.setImageDrawable(drawable);
  }

  @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    imageView.setImageBitmap(bitmap);
  }

  /**
   * Nothing on the view is changed, so it keeps whatever it showed before.
   */
  @Override public void onBitmapFailed() {
    Log.w(TAG, "Failed to load bitmap.");
  }
}
