/*
 * Callback that receives the clicked row view and its position.
 */
package com.melrato.vitadock.ui.widgets;

import android.view.View;

public interface OnRowClickListener {
	public void onRowClick(View row, int pos);
}
