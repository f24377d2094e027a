package app.picker.adapter;

import com.bigkoo.pickerview.adapter.WheelAdapter;

import java.util.List;

/**
 * Wheel items backed by a list.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * length (the widest item count the caller expects) does not change what is shown.
     */
    public ArrayWheelAdapter(List<T> items, int length) {
        this(items);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int indexOf(T o) {
        return items.indexOf(o);
    }
}
