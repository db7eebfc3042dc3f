/*
 * A text view whose text is the cash symbol from SmopaUtils for its context, set once at
 * construction; each of the three constructors calls init after the superclass constructor.
 */
package com.zaldedor.mpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldedor.mpay.util.SmopaUtils;

public class CashView extends TextView {

    public CashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CashView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setText(SmopaUtils.getCashSymbol(getContext()));
    }

}
