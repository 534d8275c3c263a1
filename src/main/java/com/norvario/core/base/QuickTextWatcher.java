/*
 * A TextWatcher that passes the whole text to the subclass as a String after each edit, leaving
 * the before-change and during-change callbacks empty.
 */
package com.norvario.core.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only hears the text after each change.
 */
public abstract class QuickTextWatcher implements TextWatcher
{
    public abstract void onTextUpdated(String s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The String is a copy of the text, so the listener can keep it across later edits.
        onTextUpdated(s.toString());
    }
}
