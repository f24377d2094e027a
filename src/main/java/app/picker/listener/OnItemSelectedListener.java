package app.picker.listener;

/**
 * Told the index a wheel settles on; the same as the picker library's listener, so WheelView
 * takes it directly.
 */
public interface OnItemSelectedListener extends com.bigkoo.pickerview.listener.OnItemSelectedListener {
}
