package com.devlibs.emoticon.Helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stands in for the emoji library's text field (not served): an EditText, into which EmojiPopup
 * inserts emoji as plain text.
 */
public class EmojiconEditText extends AppCompatEditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
