/*
 * A FluidBubble whose one-argument setFluidState always targets fluid 0, while the two-argument
 * form passes any fluid ID through unchanged.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class NoResultBubble extends FluidBubble {
    public NoResultBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoResultBubble(Context context) {
        super(context);
    }

    @Override
    public void setFluidState(int state) {
        super.setFluidState(0, state);
    }

    @Override
    public void setFluidState(int fluidID, int state) {
        super.setFluidState(fluidID, state);
    }
}
