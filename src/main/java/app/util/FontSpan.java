package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

/**
 * Span that draws text with a given typeface.
 */
@SuppressLint("ParcelCreator")
public class FontSpan extends TypefaceSpan {

    /**
     * Typeface instance.
     */
    public final Typeface typeface;

    /**
     * Constructor.
     *
     * @param familyName Typeface family name
     * @param typeface Typeface instance
     */
    public FontSpan(String familyName, Typeface typeface) {
        super(familyName);
        this.typeface = typeface;
    }

    /**
     * Sets the text with the first asset font up to the limit and the second asset font after it.
     */
    public static void applyFontsToText(Context context, String line, String font1, String font2,
                                        int limit, TextView into) {
        final SpannableString spannable = new SpannableString(line);
        Typeface type1 = Typeface.createFromAsset(context.getAssets(), "font/" + font1);
        Typeface type2 = Typeface.createFromAsset(context.getAssets(), "font/" + font2);
        spannable.setSpan(
                new FontSpan("", type1),
                0,
                limit,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.setSpan(
                new FontSpan("", type2),
                limit,
                line.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        into.setText(spannable);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    /**
     * Apply the typeface to the given Paint.
     *
     * @param paint    The Paint object to be modified.
     * @param typeface The typeface to be applied.
     */
    public final void applyTypeface(Paint paint, Typeface typeface) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        int fakeStyle = oldStyle & ~typeface.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
