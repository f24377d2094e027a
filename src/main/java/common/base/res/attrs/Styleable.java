package common.base.res.attrs;

import com.example.eiffelyk.yijianlian.R;

/**
 * Attribute arrays read by the app's custom views; the values are the generated R.styleable ones.
 */
public final class Styleable {
    public static final int[] YJLTitleBar = R.styleable.YJLTitleBar;
}
