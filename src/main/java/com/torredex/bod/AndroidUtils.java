package com.torredex.bod;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {

    /**
     * The versionName of this package, or "unknown" when the package manager does not know it.
     */
    public static String version(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
