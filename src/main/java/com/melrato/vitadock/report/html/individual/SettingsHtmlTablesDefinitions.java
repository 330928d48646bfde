/*
 * HTML fragments for a two-column settings table. The header starts the table on a new printed
 * page, each row pairs a caption with a value, and the footer closes the table, so rows must come
 * between those two.
 */
package com.melrato.vitadock.report.html.individual;

public class SettingsHtmlTablesDefinitions {
	public static final String SETTINGS_TABLE_HEADER = "<table class=\"table_settings\" style=\"page-break-before:always; border-top: 1px solid #000; font-family: calibri,helvetica; font-size: 9pt;\" cellspacing=\"0\" cellpadding=\"2\"><tr class=\"header\"><th colspan=\"2\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</th></tr>";
	/**
	 * %d requires an integer argument; passing a String throws IllegalFormatConversionException.
	 */
	public static final String SETTINGS_TABLE_RESULTS_TOTAL = "<tr><th class=\"caption\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</th><td align=\"right\" style=\"border: solid #000; border-width: 0 1px 1px 0;\"><span class=\"result\">%d</span></td></tr>";
	/**
	 * The second placeholder is small text under the label, such as a date in parentheses; value
	 * and unit follow in the right cell.
	 */
	public static final String SETTINGS_TABLE_MIN_MAX_RESULT = "<tr><th class=\"caption\" style=\"border: 1px solid #000; border-top-width: 0;\"><div>%s</div><small>%s</small></th><td align=\"right\" style=\"border: solid #000; border-width: 0 1px 1px 0;\"><span class=\"result\">%s <span class=\"unit\">%s</span></span></div></td></tr>";
	public static final String SETTINGS_TABLE_UNIT = "<tr><th class=\"caption\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</th><td align=\"right\" style=\"border: solid #000; border-width: 0 1px 1px 0;\"><span class=\"unit\">%s</span></td></tr>";
	/**
	 * Expects a lower value and unit, then an upper value and unit, shown as "min unit - max
	 * unit".
	 */
	public static final String SETTINGS_TABLE_GREEN_RANGE = "<tr><th class=\"caption\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</th><td align=\"right\" style=\"border: solid #000; border-width: 0 1px 1px 0;\"><span class=\"result\">%s <span class=\"unit\">%s</span></span> - <span class=\"result\">%s <span class=\"unit\">%s</span></span></td></tr>";
	public static final String SETTINGS_TABLE_DEVICE = "<tr><th class=\"caption\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</th><td style=\"border: solid #000; border-width: 0 1px 1px 0;\">%s</td></tr>";
	public static final String SETTINGS_TABLE_FOOTER = "<tr><td colspan=\"2\">&nbsp;</td></tr></table>";
}
