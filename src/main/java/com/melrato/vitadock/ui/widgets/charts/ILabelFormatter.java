package com.melrato.vitadock.ui.widgets.charts;

/**
 * Interface for classes handling formatting of Y axis labels.
 * 
 *
 */
public interface ILabelFormatter {
	/**
	 * Formats Y label for a particular input value.
	 * 
	 * @param value Value to be converted to value of label
	 * @return Text of the label
	 */
	public String formatLabel(double value);

}
