/*
 * Plain LinearLayout subtype that TableWidget uses for every cell, so getCell can return cells by
 * type.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TableCellWidget extends LinearLayout {

	public TableCellWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TableCellWidget(Context context) {
		super(context);
	}

}
