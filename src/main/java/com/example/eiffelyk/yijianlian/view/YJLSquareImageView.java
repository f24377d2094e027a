/*
 * ImageView whose height is measured under the same constraint as its width.
 */
package com.example.eiffelyk.yijianlian.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class YJLSquareImageView extends AppCompatImageView {

    public YJLSquareImageView(Context context) {
        super(context);
    }

    public YJLSquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YJLSquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both sides makes an exact width give an equal height, so the
        // view is square then; the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
