/*
 * Drives a cascading picker of up to three WheelView columns found in a given view. The first
 * column shows items1; the second shows the sub-list of items2 at the first column's position; the
 * third shows the sub-list of items3 at the first and second positions. setItems must run before
 * the selection methods: it installs adapters, hides columns whose level is null and, when linkage
 * is on, attaches listeners that refill the next column on each scroll, clamping the kept position
 * into the new list. Style setters store the value in a field and push it to all three wheels.
 */
package app.picker.option;

import android.graphics.Typeface;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;

import app.picker.R;
import app.picker.adapter.ArrayWheelAdapter;
import app.picker.listener.OnItemSelectedListener;

import java.util.List;

/**
 * 选项选择器
 */
public class WheelOptions<T> {

    private View view;
    private WheelView option1Wheel;
    private WheelView option2Wheel;
    private WheelView option3Wheel;
    private List<T> items1;       // 选项1
    private List<List<T>> items2; // 选项2
    private List<List<List<T>>> items3; // 选项3
    /**
     * When true, scrolling a column and calling setCurrentItems reload the columns to its right;
     * when false, each column keeps the list it was given in setItems.
     */
    private boolean linkage;
    /**
     * Both listeners are rebuilt on every setItems call; the first one calls the second, so a
     * change in column one cascades down to column three.
     */
    private OnItemSelectedListener firstListener;
    private OnItemSelectedListener secondListener;
    /**
     * Package-private and kept on the object; the apply methods read these fields, so each setter
     * assigns the field before applying it.
     */
    int textColorOut;   // 文字的颜色和分割线的颜色
    int textColorCenter;
    int dividerColor;
    private WheelView.DividerType dividerType;  // 分隔线类型
    /**
     * Default multiplier used until setLineSpacing is called; only applyLineSpacing pushes it to
     * the wheels.
     */
    float lineSpacing = 1.6F;        // 条目间距倍数

    // 设置分割线的颜色
    private void applyDividerColor() {
        option1Wheel.setDividerColor(dividerColor);
        option2Wheel.setDividerColor(dividerColor);
        option3Wheel.setDividerColor(dividerColor);
    }

    // 设置分割线的类型
    private void applyDividerType() {
        option1Wheel.setDividerType(dividerType);
        option2Wheel.setDividerType(dividerType);
        option3Wheel.setDividerType(dividerType);
    }

    // 设置条目间距倍数
    private void applyLineSpacing() {
        option1Wheel.setLineSpacingMultiplier(lineSpacing);
        option2Wheel.setLineSpacingMultiplier(lineSpacing);
        option3Wheel.setLineSpacingMultiplier(lineSpacing);
    }

    private void applyTextColorCenter() {
        option1Wheel.setTextColorCenter(textColorCenter);
        option2Wheel.setTextColorCenter(textColorCenter);
        option3Wheel.setTextColorCenter(textColorCenter);
    }

    private void applyTextColorOut() {
        option1Wheel.setTextColorOut(textColorOut);
        option2Wheel.setTextColorOut(textColorOut);
        option3Wheel.setTextColorOut(textColorOut);
    }


    /**
     * The view must hold WheelViews with ids options1, options2 and options3; a null linkage
     * throws on unboxing.
     */
    public WheelOptions(View view, Boolean linkage) {
        this.linkage = linkage;
        this.view = view;
        option1Wheel = (WheelView) view.findViewById(R.id.options1);
        option2Wheel = (WheelView) view.findViewById(R.id.options2);
        option3Wheel = (WheelView) view.findViewById(R.id.options3);
    }

    // 按给定位置刷新第二、三级的数据
    private void updateAdapters(int opt1, int opt2, int opt3) {
        // Each level is rebuilt from the sub-list chosen by the earlier positions, so opt1 and
        // opt2 must be valid indexes into items2 and items3, or get throws.
        if (items2 != null) {
            option2Wheel.setAdapter(new ArrayWheelAdapter<>(items2.get(opt1)));
            option2Wheel.setCurrentItem(opt2);
        }
        if (items3 != null) {
            option3Wheel.setAdapter(new ArrayWheelAdapter<>(items3.get(opt1).get(opt2)));
            option3Wheel.setCurrentItem(opt3);
        }
    }

    // 对象置中，返回置中对象的结果坐标[1,2,3]
    public int[] getCurrentItems() {
        int[] currentItem = new int[3];
        currentItem[0] = option1Wheel.getCurrentItem();
        if (items2 != null && items2.size() > 0) {
            // A column-two position past the end of the sub-list for column one's position is
            // reported as 0; for example, a sub-list of 3 items with the wheel at 5 gives 0.
            currentItem[1] = option2Wheel.getCurrentItem() > items2.get(currentItem[0]).size() - 1 ? 0 : option2Wheel.getCurrentItem();
        } else {
            currentItem[1] = option2Wheel.getCurrentItem();
        }
        if (items3 != null && items3.size() > 0) {
            // Uses the already corrected first two indexes, so the third position is checked
            // against the list that column three should now show.
            currentItem[2] = option3Wheel.getCurrentItem() > items3.get(currentItem[0]).get(currentItem[1]).size() - 1 ? 0 : option3Wheel.getCurrentItem();
        } else {
            currentItem[2] = option3Wheel.getCurrentItem();
        }
        return currentItem;
    }

    public void setCenterLabel(Boolean centerLabel) {
        option1Wheel.isCenterLabel(centerLabel);
        option2Wheel.isCenterLabel(centerLabel);
        option3Wheel.isCenterLabel(centerLabel);
    }

    // 设置选中对象的位置
    public void setCurrentItems(int option1, int option2, int option3) {
        // Adapters are swapped first so the second and third positions apply to the sub-lists
        // belonging to option1, not to the lists shown before.
        if (linkage) {
            updateAdapters(option1, option2, option3);
        }
        option1Wheel.setCurrentItem(option1);
        option2Wheel.setCurrentItem(option2);
        option3Wheel.setCurrentItem(option3);
    }

    // 是否可循环滚动
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        option1Wheel.setCyclic(cyclic1);
        option2Wheel.setCyclic(cyclic2);
        option3Wheel.setCyclic(cyclic3);
    }

    // 设置分割线的颜色
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        applyDividerColor();
    }

    // 设置分割线的类型
    public void setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
        applyDividerType();
    }

    // 设置每个单位的标签
    public void setLabels(String label1, String label2, String label3) {
        // A null label leaves that wheel's current label unchanged.
        if (label1 != null) {
            option1Wheel.setLabel(label1);
        }
        if (label2 != null) {
            option2Wheel.setLabel(label2);
        }
        if (label3 != null) {
            option3Wheel.setLabel(label3);
        }
    }

    // 设置条目间距倍数
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        applyLineSpacing();
    }

    // 设置三级选项的数据
    public void setItems(List<T> items1, List<List<T>> items2, List<List<List<T>>> items3) {

        this.items1 = items1;
        this.items2 = items2;
        this.items3 = items3;

        // 判断是否三级联动
        int len = 4;
        if (this.items2 == null) {
            len = 12;
        } else if (this.items3 == null) {
            len = 8;
        }
        option1Wheel.setAdapter(new ArrayWheelAdapter<>(items1, len));
        option1Wheel.setCurrentItem(0);

        if (this.items2 != null) {
            // Column two starts on the first sub-list, so a non-null items2 must contain at least
            // one entry.
            option2Wheel.setAdapter(new ArrayWheelAdapter<>(this.items2.get(0)));
        }

        option2Wheel.setCurrentItem(option1Wheel.getCurrentItem());

        // Likewise, column three starts on items3[0][0], which must exist when items3 is non-null.
        if (this.items3 != null) {
            option3Wheel.setAdapter(new ArrayWheelAdapter<>(this.items3.get(0).get(0)));// 三维度
        }
        option3Wheel.setCurrentItem(option3Wheel.getCurrentItem());

        option1Wheel.setIsOptions(true);
        option2Wheel.setIsOptions(true);
        option3Wheel.setIsOptions(true);

        // GONE removes the unused column from layout, not just from sight.
        if (this.items2 == null) {
            option2Wheel.setVisibility(View.GONE);
        } else {
            option2Wheel.setVisibility(View.VISIBLE);
        }
        if (this.items3 == null) {
            option3Wheel.setVisibility(View.GONE);
        } else {
            option3Wheel.setVisibility(View.VISIBLE);
        }
        // Attached to column one only when linkage is on and a second level exists; it refills
        // column two for the new first position.
        firstListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int opt2Select = 0;
                if (WheelOptions.this.items2 != null) {
                    opt2Select = option2Wheel.getCurrentItem(); //上一个segment的选中位置
                    // Keeps the previous column-two position but clamps it to the last index of
                    // the new sub-list: a wheel at 4 with a new sub-list of 3 items moves to 2.
                    opt2Select = opt2Select >= WheelOptions.this.items2.get(index).size() - 1 ? WheelOptions.this.items2.get(index).size() - 1 : opt2Select;
                    option2Wheel.setAdapter(new ArrayWheelAdapter<>(WheelOptions.this.items2.get(index))); // 设置第2维数据
                    option2Wheel.setCurrentItem(opt2Select);                 // 设置选中位置
                }
                if (WheelOptions.this.items3 != null) {
                    // Passes the clamped position on so column three is refilled for the new pair
                    // of positions.
                    secondListener.onItemSelected(opt2Select);
                }
            }
        };
        // Attached to column two only with linkage and a third level; firstListener also calls it
        // directly.
        secondListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (WheelOptions.this.items3 != null) {                   // 第三级视图存在
                    // Both earlier positions are clamped to the last valid index before the
                    // third-level list is looked up.
                    int opt1Select = option1Wheel.getCurrentItem() >= WheelOptions.this.items3.size() - 1 ? WheelOptions.this.items3.size() - 1 : option1Wheel.getCurrentItem();// 上一个segment的选中位置
                    index = (index >= WheelOptions.this.items2.get(opt1Select).size() - 1 ? WheelOptions.this.items2.get(opt1Select).size() - 1 : index);
                    int opt3Select = option3Wheel.getCurrentItem();     // 上一个segment的选中位置
                    // The previous column-three position is clamped the same way: at 6, with a new
                    // list of 4 items, it becomes 3.
                    opt3Select = opt3Select >= WheelOptions.this.items3.get(opt1Select).get(index).size() - 1 ? WheelOptions.this.items3.get(opt1Select).get(index).size() - 1 : opt3Select;
                    option3Wheel.setAdapter(new ArrayWheelAdapter<>(WheelOptions.this.items3.get(option1Wheel.getCurrentItem()).get(index))); // 设置第3维数据
                    option3Wheel.setCurrentItem(opt3Select);            // 设置选中位置
                }
            }
        };

        // 添加联动监听
        if (items2 != null && linkage)
            option1Wheel.setOnItemSelectedListener(firstListener);
        if (items3 != null && linkage)
            option2Wheel.setOnItemSelectedListener(secondListener);
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        applyTextColorCenter();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        applyTextColorOut();
    }

    /**
     * Applied to the wheels directly; unlike the colours and spacing, no field keeps it.
     */
    public void setTextSize(int textSize) {
        option1Wheel.setTextSize(textSize);
        option2Wheel.setTextSize(textSize);
        option3Wheel.setTextSize(textSize);
    }

    /**
     * 设置X轴偏移量
     *
     * @param x1 option1偏移量
     * @param x2 option2偏移量
     * @param x3 option3偏移量
     */
    public void setTextXOffset(int x1, int x2, int x3) {
        option1Wheel.setTextXOffset(x1);
        option2Wheel.setTextXOffset(x2);
        option3Wheel.setTextXOffset(x3);
    }

    // 设置字体
    public void setTypeface(Typeface font) {
        option1Wheel.setTypeface(font);
        option2Wheel.setTypeface(font);
        option3Wheel.setTypeface(font);
    }
}
