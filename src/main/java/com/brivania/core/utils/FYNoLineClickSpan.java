package com.brivania.core.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable text span drawn without the underline.
 */
public abstract class FYNoLineClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Cleared after super, because super turns the underline on along with the link colour.
        ds.setUnderlineText(false);
    }
}
