/*
 * Builds a title bar with a background, a left icon, a title, right text or a right icon, an
 * unread-count badge, an extra right text and a bottom divider. Only the constructor that takes an
 * AttributeSet inflates the layout and reads the styled attributes into fields. initViews then
 * finds the child views and applies those fields once, and the public setters change the views
 * directly afterwards. The right side shows text or an image, and each later setting hides
 * whichever one was shown before.
 */
package com.example.eiffelyk.yijianlian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;

import common.base.res.attrs.Styleable;

public class YJLTitleBar extends RelativeLayout {
    private View divider;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView titleView;
    private TextView rightText;
    private TextView rightRedTips;
    private TextView rightTextAdd;
    private RelativeLayout titleBarBg;

    // 自定义属性配置
    private int bgColor;                // TitleBar 背景色
    private int bgDrawable;             // TitleBar 背景图
    private boolean useBgDrawable;      // 是否使用背景图

    private int leftImageRes;           // 左按钮图标
    private boolean leftVisible;        // 左按钮是否可见

    private String titleText;           // 标题文本
    private int titleColor;             // 标题文本颜色
    private float titleSize;            // 标题文本大小

    private boolean rightVisible;       // 右按钮是否可见

    private boolean rightTextVisible;   // 右文字部分是否可见
    private String rightTextValue;      // 右文字内容
    private int rightTextColor;         // 右文字 字色
    private float rightTextSize;        // 右文字 字号

    private boolean rightImageVisible;  // 右图片是否可见
    private int rightImageRes;          // 右图片图标

    private boolean msgNumVisible;      // 右上角消息条数是否显示
    private int msgNum;                 // 消息未读数

    private boolean dividerVisible;     // 底部分割线是否显示

    private boolean rightTextAddVisible;    // 右侧附加文字是否显示


    /**
     * Inflates nothing and reads no attributes, so every view field stays null and the
     * view-touching setters cannot be used after this constructor.
     */
    public YJLTitleBar(Context context) {
        super(context);
    }

    /**
     * The layout is inflated before the attributes are read, because initViews, called inside the
     * try, looks the children up in it. The finally block recycles the TypedArray even if
     * initViews throws.
     */
    public YJLTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_yjl_title_bar, this);

        // The numeric indices below address entries of Styleable.YJLTitleBar, so they must keep
        // matching its order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.YJLTitleBar, 0, 0);

        // 数字为 YJLTitleBar 样式属性的索引
        try {
            bgColor = typedArray.getColor(14, this.getResources()
                    .getColor(R.color.COLOR_FFFFFF));
            bgDrawable = typedArray.getResourceId(15, R.drawable.bg_title_bar);
            useBgDrawable = typedArray.getBoolean(3, false);

            leftImageRes = typedArray.getResourceId(4, R.drawable.selector_back);

            titleColor = typedArray.getColor(17, this.getResources()
                    .getColor(R.color.COLOR_000000));
            titleText = typedArray.getString(16);
            // The default size is 18sp converted to pixels and truncated, e.g. 54 pixels at a
            // scaled density of 3. It is applied later in pixel units.
            titleSize = typedArray.getDimensionPixelSize(18, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, this.getResources().getDisplayMetrics()));

            rightVisible = typedArray.getBoolean(2, false);
            leftVisible = typedArray.getBoolean(0, true);

            rightTextVisible = typedArray.getBoolean(9, false);
            rightTextColor = typedArray.getColor(12, this.getResources()
                    .getColor(R.color.COLOR_616366));
            // Same rule with a 16sp default, giving 48 pixels at a scaled density of 3.
            rightTextSize = typedArray.getDimensionPixelSize(13, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, this.getResources().getDisplayMetrics()));
            rightTextValue = typedArray.getString(11);

            rightImageVisible = typedArray.getBoolean(8, false);
            rightTextAddVisible = typedArray.getBoolean(5, false);
            rightImageRes = typedArray.getResourceId(7, R.mipmap.b_shopping_nor);


            // With no count given, msgNum defaults to 0, so even a visible badge setting ends up
            // hidden by setRightMsgNum.
            msgNumVisible = typedArray.getBoolean(6, false);
            msgNum = typedArray.getInt(10, 0);
            dividerVisible = typedArray.getBoolean(1, false);

            initViews();

        } finally {
            typedArray.recycle();
        }

    }

    /**
     * Like the one-argument constructor, this neither inflates the layout nor reads attributes.
     */
    public YJLTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        titleBarBg = (RelativeLayout) this.findViewById(R.id.view_titlebar_bg);
        titleView = (TextView) this.findViewById(R.id.view_titlebar_title);
        leftImage = (ImageView) this.findViewById(R.id.view_titlebar_left_image);
        rightImage = (ImageView) this.findViewById(R.id.view_titlebar_right_image);
        rightText = (TextView) this.findViewById(R.id.view_titlebar_right_text);
        rightText = (TextView) this.findViewById(R.id.view_titlebar_right_text);
        rightTextAdd = (TextView) this.findViewById(R.id.view_titlebar_right_text_add);
        rightRedTips = (TextView) this.findViewById(R.id.view_titlebar_right_text_redTips);
        divider = this.findViewById(R.id.view_titlebar_line);

        // A drawable background replaces the colour entirely when chosen. Otherwise the colour,
        // white by default, is used.
        if (useBgDrawable == true) {
            titleBarBg.setBackgroundResource(bgDrawable);
        } else {
            titleBarBg.setBackgroundColor(bgColor);
        }

        // Shows the left image with its icon. leftVisible, checked at the end, decides whether it
        // stays visible.
        this.setLeftImage(leftImageRes);

        // A missing or empty title hides the title view. Colour and size are applied only when
        // there is text.
        if (titleText == null || titleText.isEmpty() == true) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setTextColor(titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            titleView.setText(titleText);
        }

        // Hides the whole right side first, but the later checks can show parts again. For
        // example, rightVisible false with rightTextVisible true and non-empty text still shows
        // the text.
        if (rightVisible == false) {
            rightImage.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            rightRedTips.setVisibility(View.GONE);
        }

        // The text is shown only if it is non-empty. It then hides the image and badge, and the
        // extra text follows its own flag.
        if (rightTextVisible == true) {
            if (rightTextValue != null && rightTextValue.isEmpty() == false) {
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(rightTextValue);
                rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
                rightText.setTextColor(rightTextColor);
                rightImage.setVisibility(View.GONE);
                rightRedTips.setVisibility(View.GONE);
                if (rightTextAddVisible) {
                    rightTextAdd.setVisibility(View.VISIBLE);
                } else {
                    rightTextAdd.setVisibility(View.GONE);
                }
            }
        }
        // Runs after the text branch, so asking for the image hides any right text shown above.
        // Without the flag, the image is hidden.
        if (rightImageVisible == true) {
            rightText.setVisibility(View.GONE);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(rightImageRes);
            rightRedTips.setVisibility(View.GONE);
        } else {
            rightImage.setVisibility(View.GONE);
        }
        // The badge is decided last, so it can reappear after the branches above hid it.
        if (msgNumVisible == true) {
            this.setRightMsgNum(msgNum);
        } else {
            rightRedTips.setVisibility(View.GONE);
        }

        // Decides last whether the left image, made visible by setLeftImage above, stays shown.
        if (leftVisible == true) {
            leftImage.setVisibility(View.VISIBLE);
        } else {
            leftImage.setVisibility(View.GONE);
        }

        divider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 标题文字跑马灯
     */
    public void enableMarquee() {
        // Makes the title focusable and turns on marquee ellipsizing. A repeat limit of -1 tells
        // TextView to repeat the scroll without end.
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(-1);
    }

    public ImageView getRightImageView() {
        return rightImage;
    }

    /**
     * Returns the current right text as a String, empty if none was set.
     */
    public String getRightText() {
        return rightText.getText().toString();
    }

    /**
     * 获取可操作的标题 View
     *
     * @return TextView
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Always makes the left image visible, even if it was hidden by attributes.
     */
    public void setLeftImage(int resId) {
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setImageResource(resId);
    }

    public void setLeftImageOnClickListener(OnClickListener l) {
        leftImage.setOnClickListener(l);
    }

    /**
     * Shows the image and hides the right text, so only the image is left visible on the right.
     */
    public void setRightImage(int resId) {
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(resId);
        if (null != rightText) {
            rightText.setVisibility(View.GONE);
        }
    }

    public void setRightImageOnClickListener(OnClickListener l) {
        rightImage.setOnClickListener(l);
    }

    /**
     * Takes a View visibility constant such as View.GONE. It changes the image only, not the right
     * text.
     */
    public void setRightImageVisibility(int visibility) {

        rightImage.setVisibility(visibility);
    }

    /**
     * Counts 1 to 99 are shown as they are, zero or less hides the badge, and 100 or more shows
     * 99+, e.g. 150 displays 99+.
     */
    public void setRightMsgNum(int num) {
        if (num > 0 && num < 100) {
            rightRedTips.setVisibility(View.VISIBLE);
            rightRedTips.setText(num + "");
        } else if (num <= 0) {
            rightRedTips.setVisibility(View.GONE);
        } else {
            rightRedTips.setVisibility(View.VISIBLE);
            rightRedTips.setText("99+");
        }


    }

    /**
     * Shows the text and hides the right image. The badge is left as it is.
     */
    public void setRightText(String str) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(str);
        if (null != rightImage) {
            rightImage.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the String version, but the text comes from a string resource id.
     */
    public void setRightText(int resId) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(resId);
        if (null != rightImage) {
            rightImage.setVisibility(View.GONE);
        }
    }

    public void setRightTextAddOnclickListener(OnClickListener onClickListener) {
        rightTextAdd.setOnClickListener(onClickListener);
    }


    public void setRightTextColor(@ColorInt int contextColor) {
        rightText.setTextColor(contextColor);
    }

    public void setRightTextOnClickListener(OnClickListener l) {
        rightText.setOnClickListener(l);
    }

    public void setTitleBgColor(int color) {
        titleBarBg.setBackgroundColor(color);
    }

    public void setTitleOnClicListener(OnClickListener l) {
        titleView.setOnClickListener(l);
    }

    /**
     * Makes the title visible again even if it was hidden for having no title attribute.
     */
    public void setTitleText(String str) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(str);
    }

    public void setTitleText(int resId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(resId);
    }


}
