package app.core.ui.text.method;

import android.text.method.ReplacementTransformationMethod;

/**
 * Displays lower-case letters a-z as upper case (VIN input); the text itself is unchanged.
 */
public class InputTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
