package com.brivania.platform.widget.vcview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * The code entry of the verification-code dialog: digits only, at most CODE_LENGTH of them. Every
 * change is reported through onTextChange; once all digits are in, onComplete gets the code.
 */
public class VerificationCodeView extends EditText {
    /** The SMS codes the platform sends have six digits. */
    public static final int CODE_LENGTH = 6;

    public interface OnCodeFinishListener {
        void onComplete(View view, String content);

        void onTextChange(View view, String content);
    }

    private OnCodeFinishListener listener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Longer input, pasted codes included, is cut to six characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a listener the text still changes, but nothing is reported.
                if (listener == null) {
                    return;
                }
                String code = s.toString();
                // Fires on every edit, deletions and setEmpty included, and always before any
                // onComplete.
                listener.onTextChange(VerificationCodeView.this, code);
                // Fires again each time the text is back at six digits, for example after deleting
                // one digit and typing it again.
                if (code.length() == CODE_LENGTH) {
                    listener.onComplete(VerificationCodeView.this, code);
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    /** Clears the entered code, so the player can type it again. */
    public void setEmpty() {
        // Clearing the code also reports an empty text through onTextChange.
        setText("");
    }
}
