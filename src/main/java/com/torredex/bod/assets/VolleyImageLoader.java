/*
 * Loads band images over HTTP with Volley into image views, listeners or the cache, and decodes
 * locally stored ad images scaled down to the view's size. Each band image URL is built from the
 * band index, with a separate file for landscape orientation. Every network load goes through one
 * Volley ImageLoader backed by a small in-memory LRU cache, so a URL fetched once, including by
 * precacheHeroShot, can be served again from memory. Ad bitmaps are decoded in two passes, first
 * for dimensions and then with a sample size, and one static bitmap is reused between ad decodes.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.torredex.bod.R;

import java.io.File;

public class VolleyImageLoader implements ImageLoader {
    private static final String     TAG = "VolleyImageLoader";
    /**
     * Holds the last decoded ad bitmap and is shared by all instances; it is offered as inBitmap
     * to the next ad decode when it is large enough.
     */
    private static       Bitmap     cachedAdBitmap;

    private final Context           context;
    private final com.android.volley.toolbox.ImageLoader imageLoader;
    private final RequestQueue      requestQueue;

    public VolleyImageLoader(Context context) {
        this.context = context;
        // Each instance creates its own request queue and in-memory cache, so separate loaders do
        // not share cached bitmaps in memory.
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, new LruImageCache());
    }

    @Override
    public void loadHeroShot(ImageView imageView, int bandIndex, boolean recycled, int requestedOrientation) {
        String url = String.format("http://cdn.example/live/assets/%d/c_port.jpg", bandIndex);
        int default_res = R.drawable.cal_back;
        // Landscape swaps both the image file and the placeholder resource; any other orientation
        // value, including undefined, gets portrait.
        if (requestedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            url = String.format("http://cdn.example/live/assets/%d/c_ipad.jpg", bandIndex);
            default_res = R.drawable.cal_back_landscape;
        }

        load(imageView, url, default_res);
    }

    @Override
    public void loadLowResolutionHeroShot(ImageView imageView,
                                          int bandIndex,
                                          boolean recycled,
                                          int requestedOrientation) {
        String url = String.format("http://cdn.example/live/assets/%d/lores_c_port.jpg", bandIndex);
        if (requestedOrientation == Configuration.ORIENTATION_LANDSCAPE)
            url = String.format("http://cdn.example/live/assets/%d/lores_c_ipad.jpg", bandIndex);

        // Unlike loadHeroShot, the placeholder stays the portrait one even in landscape.
        load(imageView, url, R.drawable.cal_back);
    }

    @Override
    public void loadHeroShotThumbnail(ImageView imageView, int bandIndex) {
        String url = String.format("http://cdn.example/live/assets/%d/c_port.jpg",
                bandIndex);
        // This is the same URL as the portrait hero shot, so a bitmap cached by either call serves
        // the other; only the placeholder differs.
        load(imageView, url, R.drawable.cal_back_thumbnail);
    }

    @Override
    public void loadHeroShotThumbnailLandscape(ImageView imageView, int bandIndex) {
        String url = String.format("http://cdn.example/live/assets/%d/c_ipad.jpg",
                bandIndex);
        load(imageView, url, R.drawable.cal_back_landscape_thumbnail);
    }

    /**
     * Chooses one of two paths. A NetworkImageView runs the request itself and shows the given
     * resource while loading and, when the resource is positive, on error. Any other ImageView
     * gets its bitmap set from a listener.
     */
    private void load(final ImageView imageView, String url, int resource) {
        if (imageView instanceof NetworkImageView) {
            NetworkImageView networkImage = (NetworkImageView)imageView;
            if ( resource > 0 ) networkImage.setErrorImageResId(resource);
            networkImage.setDefaultImageResId(resource);
            networkImage.setImageUrl(url, imageLoader);
        } else {
            // On a cache miss Volley first answers with an empty container, so the view is set to
            // no image until the real bitmap arrives in a second call. Errors are only logged and
            // leave the view as it is.
            imageLoader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                @Override
                public void onResponse(final com.android.volley.toolbox.ImageLoader.ImageContainer response,
                                       boolean isImmediate) {
                    imageView.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error loading image", error);
                }
            });
        }
    }

    @Override
    public void heroBitmap(int bandIndex, int orientation, final OnBitmapLoadListener listener) {
        String url = String.format("http://cdn.example/live/assets/%d/c_port.jpg", bandIndex);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            url = String.format("http://cdn.example/live/assets/%d/c_ipad.jpg", bandIndex);
        }

        com.android.volley.toolbox.ImageLoader.ImageContainer imageContainer =
            imageLoader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(final com.android.volley.toolbox.ImageLoader.ImageContainer response,
                                   boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // This skips the immediate empty answer Volley gives on a cache miss. That case is
                // reported by the check after the request instead, so the listener gets null once
                // and the bitmap later.
                if ( bitmap != null ) {
                    listener.onImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error loading image", error);
            }
        });

        // A cached image was handed over above already. A miss is answered at once without one,
        // so the caller can go on without the image until it arrives.
        if ( imageContainer != null && imageContainer.getBitmap() == null ) listener.onImageBitmap(null);
    }

    @Override
    public void loadMap(ImageView locationImage, Band band)
    {
        // Uri.encode escapes the band name so that spaces and slashes stay inside one path
        // segment.
        String url = String.format("http://cdn.example/live/%s/images/%s",
                Uri.encode(band.name()),
                "bio_img01.jpg");
        // Resource 0 means no placeholder: the error image is not set, and 0 is passed as the
        // default.
        load(locationImage, url, 0);
    }

    @Override
    public void loadVideoThumbnail(ImageView videoThumbnail, Video video)
    {
        String url = video.getThumbnailUrl().toString();
        load(videoThumbnail, url, 0);
    }

    @Override
    public void fetchAssets(int bandIndex) {
        // Only the portrait hero shot is requested for the band.
        precacheHeroShot(bandIndex);
    }

    @Override
    public void precacheHeroShot(int bandIndex) {
        String url = String.format("http://cdn.example/live/assets/%d/c_port.jpg", bandIndex);
        // Nothing is done with the response, but the fetched bitmap still lands in the memory
        // cache, where later loads of the same URL find it.
        imageLoader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response,
                                   boolean isImmediate)
            {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error loading image", error);
            }
        });
    }

    private static class LruImageCache implements com.android.volley.toolbox.ImageLoader.ImageCache
    {
        /**
         * The size limit is 5 * MB counted in bytes, because sizeOf returns each bitmap's byte
         * count. The least recently used bitmaps are evicted once the limit is passed.
         */
        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(5 * MB) {
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }

    @Override
    public void loadAd(ImageView adView, File bitmapFile) {
        int w = adView.getMeasuredWidth(),
                h = adView.getMeasuredHeight();

        try {
            // Measured sizes are both 0 before the view has been laid out; in that case the
            // screen's pixel size becomes the target.
            if (w==0 && h==0) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);

                w = metrics.widthPixels;
                h = metrics.heightPixels;
            }
            adView.setImageBitmap(decodeSampledBitmapFromResource(context.getResources(), bitmapFile, w, h));
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "OOM", oom);
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         File bitmapFile,
                                                         int reqWidth,
                                                         int reqHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This call returns no bitmap; it only fills outWidth and outHeight, which
        // calculateInSampleSize then reads.
        BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // A mutable target is required for inBitmap reuse, and it also makes the decoded result
        // mutable.
        options.inMutable = true;
        // The previous ad bitmap is offered for reuse when the sampled image fits in it, so the
        // returned bitmap may be the same object earlier calls returned.
        if (cachedAdBitmap != null && cachedAdBitmap.getAllocationByteCount()
                >= (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) * 4)
            options.inBitmap = cachedAdBitmap;
        // The reuse check assumes four bytes per pixel. For example, a 4000x3000 file at sample
        // size 2 needs 2000*1500*4 = 12,000,000 bytes. Whatever is decoded here becomes the bitmap
        // offered to the next call.
        cachedAdBitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);
        return cachedAdBitmap;
    }

    /**
     * Picks the smaller of the two rounded ratios, and keeps 1 when the image is no larger than
     * the target in either dimension. Example: a 2000x1000 image for a 1080x1920 target has a
     * width ratio of round(1.85)=2 and a height ratio of round(0.52)=1, which gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
