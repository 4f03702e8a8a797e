/*
 * Stand-in for an ad of the ad service (see AdClient): a house ad whose image is copied from
 * assets/ads/<id>.png to the cache directory the first time it is asked for.
 */
package com.torredex.bod.ads;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Ad {

    private static final String TAG = "Ad";

    private final Context context;
    private final String adId;
    private final String tapUrl;

    Ad(Context context, String adId, String tapUrl) {
        this.context = context;
        this.adId = adId;
        this.tapUrl = tapUrl;
    }

    public String getAdIdentifier() {
        return "house-ads/" + adId;
    }

    public String getAdId() {
        return adId;
    }

    public String getTapUrl() {
        return tapUrl;
    }

    public File getBitmapFile() {
        File file = new File(context.getCacheDir(), "ads/" + adId + ".png");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                InputStream in = context.getAssets().open("ads/" + adId + ".png");
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not copy the image of ad " + adId, e);
            }
        }
        return file;
    }

    public AdImpression createImpression() {
        return new AdImpression(adId);
    }

    @Override
    public String toString() {
        return "Ad{" + adId + ", tapUrl=" + tapUrl + '}';
    }
}
