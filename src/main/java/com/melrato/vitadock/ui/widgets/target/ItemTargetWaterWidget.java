/*
 * Inflates its own layout and shows a target measurement's body water percentage, or a dash when
 * the value is negative, using the fraction digits chosen by TargetUtils.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Utils;

public class ItemTargetWaterWidget extends LinearLayout{
	
	public ItemTargetWaterWidget(Context context){
		this(context, null);
	}	
	
	public ItemTargetWaterWidget(Context context, AttributeSet attrs){
		super(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Attaching to this makes the layout's views children of the widget, which is why
        // findViewById in setWaterMass can find the percentage view.
        mInflater.inflate(R.layout.item_target_water_widget, this, true);
	}
	
	public void setWaterMass(TargetData td){
		double bodyWater  = td.getBodyWaterPercentage();
		VDTextView waterTV = (VDTextView) findViewById(R.id.item_target_water_percent);
		
		if (bodyWater < 0){
			waterTV.setText("-");
		} else {
            waterTV.setText(Utils.getFormattedValue(bodyWater, TargetUtils.getBodyWaterPercentageValueFractionDigits()));
		}
	}

}
