/*
 * Contract that a card view implementation fulfils so that shared card logic can read its
 * background and padding flags and push back a background drawable, minimum size and shadow
 * padding.
 */
package com.brivania.platform.widget.cardview.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

interface CardViewDelegate {
    Drawable getCardBackground();

    boolean getPreventCornerOverlap();

    View getCardView();

    boolean getUseCompatPadding();

    void setCardBackground(Drawable drawable);

    void setMinWidthHeightInternal(int width, int height);

    void setShadowPadding(int left, int top, int right, int bottom);
}
