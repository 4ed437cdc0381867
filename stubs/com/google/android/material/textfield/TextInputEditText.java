/*
 * Stand-in for Material Components' TextInputEditText (published only as .aar): a plain
 * framework EditText, inflated from the layouts.
 */
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextInputEditText extends EditText {

    /**
     * Only the inflation constructor exists here, unlike the library.
     */
    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
