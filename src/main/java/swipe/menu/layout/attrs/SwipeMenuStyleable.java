package swipe.menu.layout.attrs;

import com.example.eiffelyk.yijianlian.R;

/**
 * Attribute array read by YJLSwipeMenuLayout; the value is the generated R.styleable one.
 */
public final class SwipeMenuStyleable {
    public static final int[] SwipeMenuLayout = R.styleable.SwipeMenuLayout;
}
