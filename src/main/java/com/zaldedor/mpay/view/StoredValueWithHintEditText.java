package com.zaldedor.mpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Holds a stored value that should be used while the field is left empty; the hint indicates that a value is
 * stored. Pressing delete on an empty field restores the original hint and stops using the stored value.
 */
public class StoredValueWithHintEditText extends EditText {

    private boolean shouldUseStoredValueIfEmpty;
    private String storedValue;

    private CharSequence oldHint;

    public StoredValueWithHintEditText(Context context) {
        super(context);
        init();
    }

    public StoredValueWithHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoredValueWithHintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This is the hint from the layout, which a delete on an empty field brings back.
        oldHint = getHint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The text is checked before the superclass handles the key, so a delete that empties the
        // field keeps the stored value. Only a further delete drops it.
        if (keyCode == KeyEvent.KEYCODE_DEL && "".equals(getText().toString())) {
            setHint(oldHint);
            shouldUseStoredValueIfEmpty = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setStoredValueWithHint(String storedValue, int hintResId) {
        this.shouldUseStoredValueIfEmpty = true;
        this.storedValue = storedValue;
        setHint(hintResId);
    }

    public String getStoredValue() {
        return storedValue;
    }

    /**
     * Typing text stops the stored value from being used, but clearing the text brings it back.
     */
    public boolean shouldUseStoredValue() {
        return shouldUseStoredValueIfEmpty && "".equals(getText().toString());
    }

}
