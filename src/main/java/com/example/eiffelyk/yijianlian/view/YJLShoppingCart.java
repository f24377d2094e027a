/*
 * Quantity stepper made of a minus button, a number field and a plus button. Clicks move the kept
 * quantity within the bounds and report it to the listener; each edit of the field, including one
 * made by setAmount, re-reads the quantity and enables or greys the buttons. Bounds and money
 * reach the buttons only on the next text change, so set them before calling setAmount.
 */
package com.example.eiffelyk.yijianlian.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.example.eiffelyk.yijianlian.R;

public class YJLShoppingCart extends RelativeLayout implements View.OnClickListener, TextWatcher {
    private ImageButton minusButton;
    private EditText amountEdit;
    private ImageButton addButton;
    /**
     * Starts at 1; clicks change it, and each non-empty edit replaces it with the parsed field
     * value.
     */
    private int quantity = 1;
    private int maxAmount = 1;
    private int minAmount = 1;
    private OnCartChangeListener listener;
    private double money = 0.0;
    /**
     * Stays false until setMoney runs, so a money value of zero disables the buttons only after it
     * was set.
     */
    private boolean moneySet = false;

    public YJLShoppingCart(Context context) {
        super(context);
    }

    public YJLShoppingCart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates the layout and wires the buttons and field; the other two
        // leave those views null, so methods that touch them need an instance built with
        // attributes, as from XML.
        LayoutInflater.from(context).inflate(R.layout.view_yjl_shopping_cart, this);

        minusButton = (ImageButton) findViewById(R.id.view_yjl_shopping_cart_imBtn_min);
        amountEdit = (EditText) findViewById(R.id.view_yjl_shopping_cart_text_mum);
        addButton = (ImageButton) findViewById(R.id.view_yjl_shopping_cart_imBtn_add);

        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        amountEdit.addTextChangedListener(this);
    }

    public YJLShoppingCart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The plus click reads this at once, but the button states follow it only after the next text
     * change.
     */
    public YJLShoppingCart setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
        return this;
    }

    public YJLShoppingCart setMinAmount(int minAmount) {
        this.minAmount = minAmount;
        return this;
    }

    public YJLShoppingCart setAmount(int amount) {
        // setText fires afterTextChanged, which re-reads the quantity and refreshes both buttons.
        this.amountEdit.setText(amount + "");
        return this;
    }

    public YJLShoppingCart setMoney(double money) {
        this.money = money;
        this.moneySet = true;
        return this;
    }

    public YJLShoppingCart setOnAmountChangedListener(OnCartChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Parses the field text; empty text gives the kept quantity, and digits too long for an int
     * (the field takes digits only) give Integer.MAX_VALUE, like any amount above max. The result
     * can differ from quantity after a click.
     */
    public int getAmount() {
        try {
            return amountEdit.getText().toString().isEmpty() ? quantity : Integer.parseInt(amountEdit.getText().toString());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public double getMoney() {

        return money;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_yjl_shopping_cart_imBtn_min:
                // Minus stops at 1, not minAmount, and a quantity above max drops straight to max:
                // with max 5, quantity 8 becomes 5, 3 becomes 2 and 1 stays 1.
                if (quantity > 1) {
                    if (quantity > maxAmount) {
                        quantity = maxAmount;
                    } else {
                        quantity--;
                    }
                }
                break;
            case R.id.view_yjl_shopping_cart_imBtn_add:
                // Plus stops at max, and a quantity below min jumps to min: with min 3 and max 10,
                // quantity 1 becomes 3, 3 becomes 4 and 10 stays 10.
                if (quantity < maxAmount) {
                    if (quantity < minAmount) {
                        quantity = minAmount;
                    } else {
                        quantity++;
                    }
                }
                break;
        }
        amountEdit.clearFocus();
        // The listener hears every click, even one that left the quantity unchanged.
        if (listener != null) {
            listener.onAmountChanged(this, this.quantity);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text keeps the previous quantity; otherwise the field is read as getAmount reads
        // it, so digits too long for an int act like any amount above max.
        if (editable.toString().isEmpty()) return;
        quantity = getAmount();
        // Bounds that allow no amount (max below 1 or below min), or money set to zero or less,
        // disable and grey both buttons whatever the quantity.
        if (maxAmount < 1 || maxAmount < minAmount || (moneySet && money <= 0)) {
            addButton.setImageResource(R.mipmap.b_add_no);
            addButton.setEnabled(false);
            minusButton.setImageResource(R.mipmap.b_minus_no);
            minusButton.setEnabled(false);
            amountEdit.setTextColor(getResources().getColor(R.color.COLOR_CCCED4));
        } else {
            amountEdit.setTextColor(getResources().getColor(R.color.COLOR_777B87));
            // With min 1 and max 5: text 5 disables plus and leaves minus on, text 1 disables
            // minus, and text 9 also disables plus.
            if (quantity >= maxAmount) {
                addButton.setImageResource(R.mipmap.b_add_no);
                addButton.setEnabled(false);
            } else {
                addButton.setImageResource(R.mipmap.b_add);
                addButton.setEnabled(true);
            }
            if (quantity <= minAmount) {
                minusButton.setImageResource(R.mipmap.b_minus_no);
                minusButton.setEnabled(false);
            } else {
                minusButton.setEnabled(true);
                minusButton.setImageResource(R.mipmap.b_minus);
            }
        }
    }

    public interface OnCartChangeListener {
        void onAmountChanged(YJLShoppingCart cart, int amount);
    }
}
