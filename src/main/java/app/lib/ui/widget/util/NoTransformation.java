/*
 * Returns the source text unchanged and does nothing on focus changes, so a view using it shows
 * exactly the characters it holds.
 */
package app.lib.ui.widget.util;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows the text exactly as typed.
 */
public class NoTransformation implements TransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
    }
}
