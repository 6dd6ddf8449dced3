package app.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used for filtering of edit text fields by setting up a pattern from domain-specific limits.
 */
public class DecimalInputFilter implements InputFilter {

    /**
     * Pattern instance initialized by the constructor.
     */
    public Pattern pattern;

    /**
     * Constructor for the filter, generates a pattern from the given limits.
     *
     * @param digitsBeforeZero Limit of digits before dot
     * @param digitsAfterZero  Limit of digits after dot
     */
    public DecimalInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        pattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0,"
                + (digitsAfterZero - 1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        Matcher matcher = pattern.matcher(dest);
        if (!matcher.matches()) {
            return "";
        }
        return null;
    }
}
