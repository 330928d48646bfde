/*
 * Base frame for animation views. The constructor inflates the subclass layout into itself. On the
 * first draw only, onLayoutLoaded runs, so subclasses can start animations once the view is on
 * screen.
 */
package com.melrato.vitadock.ui.widgets.nmanims;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class NMAnim extends FrameLayout {
    private boolean mLayoutLoaded;

    public NMAnim(Context context) {
        super(context);

        // The superclass constructor calls getLayoutId before subclass fields are set, so
        // implementations must not depend on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);

        mLayoutLoaded = false;
        // ViewGroups skip onDraw by default, and the hook would never fire without this.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mLayoutLoaded) {
            onLayoutLoaded();
            mLayoutLoaded = true;
        }

        super.onDraw(canvas);
    }

    protected abstract int getLayoutId();

    protected void onLayoutLoaded() {
    }

}
