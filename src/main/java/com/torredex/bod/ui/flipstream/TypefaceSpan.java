/*
 * A span that puts one font on the paint both when text is measured and when it is drawn, so line
 * breaks and the drawn glyphs agree. The constructor resolves the font through a map shared by
 * every instance and loads it from the assets only when no earlier span loaded that name.
 */
package com.torredex.bod.ui.flipstream;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets text in one of the bundled fonts, named without its ".otf" extension. Each font is loaded
 * once per process.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    /**
     * Shared by all spans and never emptied, so a name loads once and stays for the process's
     * life.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private final Typeface typeface;

    public TypefaceSpan(Context context, String name) {
        // Holding the lock over lookup and insert stops two threads from both missing and loading
        // the same name.
        synchronized (typefaces) {
            Typeface loaded = typefaces.get(name);
            if (loaded == null) {
                // A name "Foo" is read from "fonts/Foo.otf".
                loaded = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".otf");
                typefaces.put(name, loaded);
            }
            typeface = loaded;
        }
    }

    /**
     * Measuring with this font as well as drawing with it keeps widths from being measured in one
     * font and drawn in another.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        // OR keeps every flag the paint already had and adds subpixel positioning.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
