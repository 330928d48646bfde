/*
 * Dock entry that cross-fades between an inactive and an active image for its type. The type comes
 * from a layout attribute read once in the constructor. activate and deactivate swap the image and
 * record the state, which Dock reads through getState and getType when it selects and queries
 * icons.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.melrato.vitadock.R;

public class DockIcon extends ImageSwitcher implements ViewSwitcher.ViewFactory {

	/**
	 * Icon types as given in the layout attribute; any other value makes the constructor throw.
	 */
	public static final int TYPE_SETTINGS = 0;
	public static final int TYPE_GLUCO = 1;
	public static final int TYPE_TARGET = 2;
	public static final int TYPE_CARDIO = 3;
	public static final int TYPE_THERMO = 4;
	public static final int TYPE_ZOOM_OUT = 666;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_INACTIVE = 2;

	/**
	 * Fade length in ms for both directions of an image switch.
	 */
	private static final int ANIM_TIME = 500;

	private final Context currentContext;

	private final int type;
	private int state;

    /**
     * Every icon starts inactive, showing its inactive image. The factory and animations are set
     * before the first setImageResource, which needs the views that makeView creates.
     */
    public DockIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentContext = context;

		setFactory(this);
		
		AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
		animIn.setDuration(ANIM_TIME);
		setInAnimation(animIn);

		AlphaAnimation animOut = new AlphaAnimation(1.0f, 0.0f);
		animOut.setDuration(ANIM_TIME);
		setOutAnimation(animOut);
		
		state = STATE_INACTIVE;		
		
		
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.DockIcon);
        // index 0: the icon type attribute
        type = styledAttributes.getInt(0, -1);
        styledAttributes.recycle();
        
        // A missing attribute yields -1 and, like any unknown value, throws below, so every
        // DockIcon in a layout must declare a known type.
        switch(type) {
        	case TYPE_CARDIO:
        		setImageResource(R.drawable.dock_icon_cardio_inactive);
        		break;
        	case TYPE_GLUCO:
        		setImageResource(R.drawable.dock_icon_gluco_inactive);
        		break;
        	case TYPE_TARGET:
        		setImageResource(R.drawable.dock_icon_target_inactive);
        		break;
        	case TYPE_THERMO:
        		setImageResource(R.drawable.dock_icon_thermo_inactive);
        		break;
        	case TYPE_SETTINGS:
        		setImageResource(R.drawable.dock_icon_settings_inactive);
        		break;
        	case TYPE_ZOOM_OUT:
        		setImageResource(R.drawable.dock_icon_zoom_out_icon_inactive);
        		break;
        	default:
        		throw new RuntimeException("Unknown dock icon type: " + type);	
        }
    }

    public boolean isActive() {
    	return this.state == STATE_ACTIVE;
    }
    
	public int getType() {
		return type;
	}

    
	/**
	 * Creates the two image views the switcher alternates, centered and filling it.
	 */
	@Override
	public View makeView() {
		ImageView i = new ImageView(currentContext);
		i.setBackgroundColor(0x00000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));
		return i;
	}

	/**
	 * Only activates; deactivating the other icons is done by Dock.setIconActive.
	 */
	public void onClick() {
		if (state == STATE_INACTIVE)
		{
			activate();
		}
	}
	
	public int getState() {
		return state;
	}
	
	
	/**
	 * Always sets the image, even when already active, so a repeated call fades the same image in
	 * again; setIconActive in Dock checks the state first.
	 */
	public void activate() {
			
		 switch(type) {
         	case TYPE_CARDIO:
         		setImageResource(R.drawable.dock_icon_cardio_active);
         		break;
         	case TYPE_GLUCO:
         		setImageResource(R.drawable.dock_icon_gluco_active);
         		break;
         	case TYPE_TARGET:
         		setImageResource(R.drawable.dock_icon_target_active);
         		break;
         	case TYPE_THERMO:
         		setImageResource(R.drawable.dock_icon_thermo_active);
         		break;
         	case TYPE_SETTINGS:
         		setImageResource(R.drawable.dock_icon_settings_active);
         		break;
         	case TYPE_ZOOM_OUT:
         		setImageResource(R.drawable.dock_icon_zoom_out_icon_active);
         		break;

         	default:
         		throw new RuntimeException("Unknown dock icon type: " + type);	
         }
		
		state = STATE_ACTIVE;
	}

	/**
	 * Counterpart of activate: restores the inactive image and state, again without checking the
	 * current state.
	 */
	public void deactivate() {
		
		switch(type) {
    	case TYPE_CARDIO:
    		setImageResource(R.drawable.dock_icon_cardio_inactive);
    		break;
    	case TYPE_GLUCO:
    		setImageResource(R.drawable.dock_icon_gluco_inactive);
    		break;
    	case TYPE_TARGET:
    		setImageResource(R.drawable.dock_icon_target_inactive);
    		break;
    	case TYPE_THERMO:
    		setImageResource(R.drawable.dock_icon_thermo_inactive);
    		break;
    	case TYPE_SETTINGS:
    		setImageResource(R.drawable.dock_icon_settings_inactive);
    		break;
    	case TYPE_ZOOM_OUT:
    		setImageResource(R.drawable.dock_icon_zoom_out_icon_inactive);
    		break;
    	default:
    		throw new RuntimeException("Unknown dock icon type: " + type);	
           }
		
		state = STATE_INACTIVE;		
	}
}
