/*
 * Collects static helpers for a shopping screen: a fly-to-cart animation, price text built with
 * SpanTexts, a touch test against an EditText, an Activity lookup through wrapped contexts, and
 * soft-keyboard height tracking. The keyboard part shares static state: observeKeyboard stores one
 * listener, one content view and one layout observer. While a listener is set, each layout pass of
 * that view runs getInvisibleHeight, which keeps a baseline in invisibleHeight, and the result is
 * compared with lastKeyboardHeight. Price formatting feeds segments into one SpanBuilder, where
 * each style call affects the segment given just before it.
 */
package app.widget.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.eiffelyk.yijianlian.R;

import app.net.api.util.PrefsUtil;
import app.util.DensityUtils;
import app.util.StorageUtils;
import app.util.ToastUtils;

import java.util.Locale;

public class CartHelper {
    /**
     * Height hidden below the visible frame when no keyboard is up, at most the navigation bar
     * height; getInvisibleHeight subtracts it from larger readings.
     */
    private static int invisibleHeight;
    /**
     * Last height passed to the listener, or the starting reading, so the observer reports only
     * changes.
     */
    private static int lastKeyboardHeight;
    private static KeyboardListener keyboardListener;
    /**
     * Content view and observer from the latest observeKeyboard call, kept so a later call can
     * unregister the old observer.
     */
    private static View keyboardContent;
    private static ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutObserver;
    /**
     * Within this class, written only when getSoftInputHeight falls back to the default height.
     */
    public static int softInputHeight;

    /**
     * Flies a placeholder image along a curve inside goodsContainer from the top centre of view to
     * near the left edge of endView, then scales endView from 60% back to full size. With any null
     * argument it skips the animation and only shows the toast.
     */
    public static void animateAddToCart(Context context, final View view, View endView, final RelativeLayout goodsContainer) {
        if (context == null || view == null || endView == null || goodsContainer == null) {
            ToastUtils.showTextAsyncDefault("加入购物车成功");
            return;
        }

        // The image is added with no layout rules, so it sits at the container's top-left and its
        // translation equals its position in container coordinates.
        final ImageView goods = new ImageView(context);
        goods.setImageResource(R.drawable.default_parts);
        goodsContainer.addView(goods, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // All three locations are window coordinates; subtracting the container's location turns
        // them into container coordinates.
        int[] parentLocation = new int[2];
        goodsContainer.getLocationInWindow(parentLocation);

        int[] startLoc = new int[2];
        view.getLocationInWindow(startLoc);

        int[] endLoc = new int[2];
        endView.getLocationInWindow(endLoc);

        // Example: container at (0, 100) and view at (200, 500), 100 px wide, give a start of
        // (250, 400); endView at (40, 1800), 100 px wide, gives an end of (60, 1700). Widths use
        // integer division.
        float startX = startLoc[0] - parentLocation[0] + view.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1];

        float endX = endLoc[0] - parentLocation[0] + endView.getWidth() / 5;
        float endY = endLoc[1] - parentLocation[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point keeps the start x at the vertical midpoint, so the image first falls
        // almost straight down and then bends toward the end; in the example it is (250, 1050).
        path.quadTo(startX, (startY + endY) / 2, endX, endY);

        final PathMeasure pathMeasure = new PathMeasure(path, false);
        final float[] pos = new float[2];

        // Animates a distance along the curve from 0 to its full length; getPosTan turns each
        // distance into a point, reusing one pos array for every frame.
        ValueAnimator translateAnim = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                pathMeasure.getPosTan(value, pos, null);

                goods.setTranslationX(pos[0]);
                goods.setTranslationY(pos[1]);
            }
        });
        translateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this removal the container would keep one extra image per completed add.
                goodsContainer.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // These animators scale endView itself, not the flying image.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(endView, "scaleX", 0.6f, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(endView, "scaleY", 0.6f, 1.0f);

        scaleXAnim.setInterpolator(new AccelerateInterpolator());
        scaleYAnim.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // after() starts both scales together only once the flight ends; setDuration gives each
        // child 650 ms, so the sequence lasts about 1.3 s.
        animatorSet.play(scaleXAnim).with(scaleYAnim).after(translateAnim);
        animatorSet.setDuration(650L);
        animatorSet.start();
    }

    /**
     * Default color and no unit.
     */
    public static CharSequence formatPrice(String price) {
        return formatPriceWithUnit(price, "");
    }

    public static CharSequence formatPriceWithUnit(String price, String unit) {
        return formatPriceColored(price, unit, R.color.COLOR_FF6700);
    }

    /**
     * Builds text such as ¥12.50/kg: the currency sign, decimals and unit at 70% size, the integer
     * part at full size, all in the given color. An empty or unparsable price shows as 0.00.
     */
    public static CharSequence formatPriceColored(String price, String unit, @ColorRes int color) {
        String tmpPrice = "0.00";

        if (!TextUtils.isEmpty(price)) {
            try {
                double value = Double.parseDouble(price);
                // %.2f rounds to two decimals, so 3.456 becomes 3.46; the default locale decides
                // the decimal separator.
                tmpPrice = String.format(Locale.getDefault(), "%.2f", value);
            } catch (Exception e) {

            }
        }

        // If the locale writes a comma instead of a dot, split yields one part and the else branch
        // shows the whole number at full size.
        String[] split = tmpPrice.split("\\.");

        int colorFinal = ContextCompat.getColor(StorageUtils.getAppContext(), color);

        if (split.length == 2) {
            // Each style call applies to the text given just before it, here the ¥ sign, because
            // SpanBuilder attaches pending styles only on the next append or build; the color is
            // repeated per segment since a flush resets it.
            SpanTexts.SpanBuilder builder = SpanTexts.of("¥");
            builder.relativeSize(0.7f);
            builder.foregroundColor(colorFinal);

            // The integer part gets only a color, so it keeps full size: for 12.50 this segment is
            // 12 and the next is .50.
            builder.append(split[0]);
            builder.foregroundColor(colorFinal);

            builder.append("." + split[1]);
            builder.relativeSize(0.7f);
            builder.foregroundColor(colorFinal);

            // An empty unit appends an empty segment, which adds no visible text.
            builder.append(TextUtils.isEmpty(unit) ? "" : "/" + unit);
            builder.relativeSize(0.7f);
            builder.foregroundColor(colorFinal);

            return builder.build();
        } else {
            SpanTexts.SpanBuilder builder = SpanTexts.of("¥");
            builder.relativeSize(0.7f);
            builder.foregroundColor(colorFinal);

            builder.append(tmpPrice);
            builder.foregroundColor(colorFinal);

            builder.append(TextUtils.isEmpty(unit) ? "" : "/" + unit);
            builder.relativeSize(0.7f);
            builder.foregroundColor(colorFinal);

            return builder.build();
        }
    }

    /**
     * Returns keyboard height in pixels, or 0 when the hidden strip at the bottom is no taller
     * than the navigation bar; in that case the strip becomes the baseline. Example: with a 144 px
     * bar and no keyboard, 144 is stored and 0 returned; a later gap of 900 returns 756.
     */
    private static int getInvisibleHeight(Activity activity) {
        Rect r = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        Log.i("tag", "getDecorViewInvisibleHeight: "
                + (decorView.getBottom() - r.bottom));

        // Gap between the bottom of the window's root view and the bottom of the visible frame;
        // abs keeps it non-negative.
        int softHeight = Math.abs(decorView.getBottom() - r.bottom);

        int navigationBarHeight = getNavigationBarHeight();
        if (softHeight <= navigationBarHeight) {
            invisibleHeight = softHeight;

            return 0;
        } else {

            return softHeight - invisibleHeight;
        }
    }

    /**
     * Returns the system navigation bar dimension in pixels, or 0 when the platform defines none;
     * whether the bar is shown is not checked.
     */
    private static int getNavigationBarHeight() {
        Resources rs = Resources.getSystem();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");

        if (id != 0) {
            return rs.getDimensionPixelSize(id);
        }

        return 0;
    }

    /**
     * A positive saved value wins; otherwise 266 dp converted to pixels is returned and kept in
     * the static field, without being written to preferences.
     */
    public static int getSoftInputHeight(Context context) {
        int softInputHeight = PrefsUtil.getInt("soft_input_height");
        if (softInputHeight <= 0) {
            softInputHeight = DensityUtils.dpToPx(context, 266f);
            CartHelper.softInputHeight = softInputHeight;
        }

        return softInputHeight;
    }

    /**
     * Returns true only for an EditText whose window rectangle does not strictly contain the event
     * point, so points on the border count as outside; null or non-EditText views give false.
     * Event coordinates are compared directly with window coordinates.
     */
    public static boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Registers a layout observer on the activity's content view that calls listener with the
     * keyboard height whenever it differs from the previous reading; show is true when the height
     * is above 0.
     */
    public static void observeKeyboard(final Activity activity, KeyboardListener listener) {
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        final FrameLayout content = activity.findViewById(android.R.id.content);
        // Sets the starting height, so only later changes are reported. The listener is stored in
        // a static field, so each call replaces the previous listener; every call also replaces
        // the previous layout observer, which is removed when its content view detaches.
        lastKeyboardHeight = getInvisibleHeight(activity);

        keyboardListener = listener;

        final ViewTreeObserver.OnGlobalLayoutListener keyboardObserver = () -> {
            // Example: a change from 0 to 756 reports (756, true), a change back reports (0,
            // false), and repeated equal readings report nothing.
            if (keyboardListener != null) {
                int curKeyboardHeight = getInvisibleHeight(activity);

                if (lastKeyboardHeight != curKeyboardHeight) {
                    if (curKeyboardHeight > 0) {
                        keyboardListener.onKeyboardChanged(curKeyboardHeight, true);
                    } else {
                        keyboardListener.onKeyboardChanged(curKeyboardHeight, false);
                    }

                    lastKeyboardHeight = curKeyboardHeight;
                }
            }
        };

        // Unregisters the previous call's observer before replacing it, so two observers do not
        // both report.
        if (keyboardContent != null && keyboardLayoutObserver != null) {
            keyboardContent.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutObserver);
        }
        keyboardContent = content;
        keyboardLayoutObserver = keyboardObserver;

        content.getViewTreeObserver().addOnGlobalLayoutListener(keyboardObserver);
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardObserver);
                // Statics are cleared only if no later call has replaced this observer, so
                // detaching an old screen leaves a newer registration working.
                if (keyboardLayoutObserver == keyboardObserver) {
                    keyboardLayoutObserver = null;
                    keyboardContent = null;
                    keyboardListener = null;
                }
                // Removing this handler after its one use stops detach handlers from piling up on
                // the view.
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    /**
     * height is in pixels from getInvisibleHeight; show is true exactly when height is above 0.
     */
    public interface KeyboardListener {
        void onKeyboardChanged(int height, boolean show);
    }

    /**
     * Walks base contexts through ContextWrapper layers until an Activity is found; returns null
     * for null input or for a chain ending in another context type.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }
}
