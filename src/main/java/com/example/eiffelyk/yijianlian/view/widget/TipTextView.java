/*
 * Adds nothing to AppCompatTextView; the three constructors pass straight through, and the two-
 * and three-argument ones let it be inflated from layout XML with a style.
 */
package com.example.eiffelyk.yijianlian.view.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Tip label (chat time stamps, cart hints); a plain TextView.
 */
public class TipTextView extends AppCompatTextView {

    public TipTextView(Context context) {
        super(context);
    }

    public TipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
