/*
 * Value label with a top and a bottom unit label, inflated from
 * R.layout.item_value_complex_unit_widget; each setter finds its label by id on every call.
 */
package com.melrato.vitadock.ui.widgets.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.VDTextView;

/**
 * Contains three labels: value, top unit label and bottom label
 */
public class ItemValueComplexUnitWidget extends LinearLayout {

	/**
	 * The Context-only constructor lets the widget be created without attributes, as ItemBinder's
	 * reflective path requires.
	 */
	public ItemValueComplexUnitWidget(Context context) {
		this(context, null);
	}

	public ItemValueComplexUnitWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(
				R.layout.item_value_complex_unit_widget, this, true);
	}

	public void setValue(String valueStr, int color) {
		VDTextView valueTv = (VDTextView) findViewById(R.id.item_value_complex_unit_widget_value_tv_id);
		valueTv.setText(valueStr);
		// -1 keeps the layout's color. Color.WHITE is also -1 as an int, so passing it keeps the
		// layout's color too.
		if (color != -1) {
			valueTv.setTextColor(color);
		}
	}

	public void setTopUnitLabel(String label) {
		VDTextView pressureTypeTv = (VDTextView) findViewById(R.id.item_complex_unit_top_label_id);
		pressureTypeTv.setText(label);
		// Both unit labels are always set to black, whatever the layout defines.
		pressureTypeTv.setTextColor(Color.BLACK);

	}

	public void setBottomUnitLabel(String label) {
		VDTextView unitTv = (VDTextView) findViewById(R.id.item_complex_unit_bottom_label_id);
		unitTv.setText(label);
		unitTv.setTextColor(Color.BLACK);
	}
}
