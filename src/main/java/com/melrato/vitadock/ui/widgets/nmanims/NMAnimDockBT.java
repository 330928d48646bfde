/*
 * Inflates the dock Bluetooth layout. On first draw it starts the frame animation set as the
 * Bluetooth icon's background, which must be an AnimationDrawable or the cast throws.
 */
package com.melrato.vitadock.ui.widgets.nmanims;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.melrato.vitadock.R;

public class NMAnimDockBT extends NMAnim {
    public NMAnimDockBT(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nmanim_dock_bt;
    }

    @Override
    protected void onLayoutLoaded() {
        AnimationDrawable anim = (AnimationDrawable) findViewById(R.id.nm_bt_bluetooth_icon).getBackground();
        anim.start();
    }
}
