/*
 * AutoCompleteTextView whose filtering runs at any text length, including empty text.
 */
package com.example.eiffelyk.yijianlian.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.widget.Filter;

public class YJLAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public YJLAutoCompleteTextView(Context context) {
        super(context);
    }

    public YJLAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YJLAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always true, so the threshold is ignored and filtering starts even before any character is
     * typed.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected Filter getFilter() {
        return super.getFilter();
    }
}
