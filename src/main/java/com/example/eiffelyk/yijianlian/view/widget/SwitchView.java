/*
 * Keeps one checked flag, flips it in its own click listener, redraws and then calls the
 * OnClickCheckedListener. There is no setter, so within this class the state changes only through
 * clicks, and it starts unchecked.
 */
package com.example.eiffelyk.yijianlian.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain on/off toggle drawn as a rounded track with a round knob. A click flips the state and
 * then tells the listener (which sees the new state through isChecked).
 */
public class SwitchView extends View {

    public interface OnClickCheckedListener {
        void onClick();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnClickCheckedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            checked = !checked;
            // The flag flips before the listener runs, so isChecked already gives the new state
            // inside onClick.
            invalidate();
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnClickCheckedListener(OnClickCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 by 28 dp scaled by density (104 by 56 px at density 2); resolveSize keeps
        // that unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A radius of half the height makes the track ends semicircles; the knob centre sits r
        // from the left edge when off and r from the right edge when on.
        float r = h / 2;
        paint.setColor(checked ? 0xFFFF6700 : Color.LTGRAY);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // Radius r - 2 leaves a 2 px ring of track colour around the knob.
        canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
    }
}
