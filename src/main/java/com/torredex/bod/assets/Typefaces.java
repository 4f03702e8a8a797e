/*
 * Supplies the app's custom fonts from the assets "fonts" folder. Each of the three Typeface
 * getters creates its font on first use and keeps it in a static field for the life of the
 * process, so later calls ignore their Context. The spannable helpers instead hand a font name to
 * TypefaceSpan.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;

import com.torredex.bod.ui.flipstream.TypefaceSpan;

import java.util.Arrays;
import java.util.List;

public class Typefaces {

    public static final String LIGHT_TYPEFACE = "AGBookProLigCnd";
    public static final String MEDIUM_TYPEFACE = "AGBookProMedCnd";
    /**
     * Unlike the other two names, this one already carries its ".otf" extension, so smallTitle
     * uses it as it is.
     */
    public static final String SMALL_CAPS_TYPEFACE = "BebasNeue.otf";
    private static Typeface smallTitle;

    private static Typeface light;
    private static Typeface medium;

    public static Typeface smallTitle(Context context) {
        // Any non-null result is kept, including the default face returned by a failed load, so a
        // failure is not retried.
        if (smallTitle == null) {
            smallTitle = new TypefaceAsset(context, SMALL_CAPS_TYPEFACE).getTypeface();
        }
        return smallTitle;
    }

    public static Typeface light(Context context) {
        if (light == null) {
            light = new TypefaceAsset(context, LIGHT_TYPEFACE + ".otf").getTypeface();
        }
        return light;
    }

    public static Typeface medium(Context context) {
        if (medium == null) {
            medium = new TypefaceAsset(context, MEDIUM_TYPEFACE + ".otf").getTypeface();
        }
        return medium;
    }

    public static SpannableString getMediumSpannable(Context context, String text) {
        SpannableString s = new SpannableString(text);
        // The span covers the whole text. Its exclusive ends mean that text later inserted at
        // either edge is not styled.
        s.setSpan(new TypefaceSpan(context, MEDIUM_TYPEFACE), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static SpannableString getLightSpannable(Context context, String text) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new TypefaceSpan(context, LIGHT_TYPEFACE), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private static class TypefaceAsset {
        Context context;
        String fontsDirectory;
        String font;

        /**
         * The constructor only checks and logs. An empty listing is reported as a missing folder,
         * and a name not in the listing is logged along with the names that are there; the
         * typeface is still attempted later.
         */
        public TypefaceAsset(Context context, String type) {
            this.context = context;
            this.fontsDirectory = "fonts/";
            this.font = fontsDirectory + type;
            try {
                List<String> list = Arrays.asList(context.getAssets().list("fonts"));
                if ((list == null) || (list.size() == 0)) {
                    Log.e("TypefaceAsset", String.format("fonts/ directory does not exist: %s", this.font));
                } else if (!list.contains(type)) {
                    Log.e("TypefaceAsset", String.format("fonts does not exist: %s possibilities are: %s", this.font, list.toString()));
                }
            } catch (Exception e) {
                Log.e("TypefaceAsset", e.getLocalizedMessage());
            }
        }

        public Typeface getTypeface() {
            Typeface tf = null;
            try {
                // If the asset cannot be read, the platform default typeface is returned instead
                // of null.
                tf = Typeface.createFromAsset(context.getAssets(), this.font);
            } catch (Exception e) {
                Log.e("TypefaceAsset", e.getLocalizedMessage());
                tf = Typeface.DEFAULT;
            }
            return tf;
        }
    }
}
