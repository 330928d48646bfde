/*
 * Formats arrays of strings as semicolon-separated CSV lines ending in CRLF. A field is wrapped in
 * quotes when it contains a quote, a line break or the separator, and any quote inside it is
 * doubled.
 */
package com.melrato.vitadock.report.csv;

public class CSVWriter {

    public static final String DEFAULT_NEW_LINE = "\r\n";

    public static final char DEFAULT_SEPARATOR = ';';

    public static String writeRow(String[] row) {
        return writeRow(DEFAULT_SEPARATOR, DEFAULT_NEW_LINE, row);
    }

    private static String writeRow(char separator, String newLine, String[] row) {
        final StringBuilder csv = new StringBuilder();
        writeRow(csv, separator, newLine, row);
        return csv.toString();
    }

    /**
     * Fields are joined by the separator with none after the last one, and newLine ends the row,
     * so an empty array yields just the newline.
     */
    public static void writeRow(StringBuilder csv, char separator, String newLine, String[] row) {

        final int maxIndex = row.length;

        for (int i = 0; i < maxIndex; i++) {
            writeString(csv, separator, row[i]);

            if (i < maxIndex - 1) {
                csv.append(separator);
            }
        }
        csv.append(newLine);
    }

    private static void writeString(StringBuilder csv, char separator, String in) {
        // A null field adds nothing, so it shows up as an empty cell between separators.
        if (in == null) {
            csv.append("");

        } else {
            // position where this field begins
            final int start = csv.length();

            final char[] tmp = in.toCharArray();

            // Becomes true once the field needs quoting. start records where the field's text
            // begins, so the opening quote can be inserted there at the end.
            boolean mayBeQuotes = false;

            // The QUOTE pass copies the text into csv and doubles each quote. The later passes
            // only scan for LF, CR or the separator and are skipped once quoting is already known
            // to be needed.
            for (char qs :	new char[] { QUOTE, NL, RC, separator}) {
                if (qs == QUOTE) {

                    for (int i = 0; i < tmp.length; i++) {
                        if (tmp[i] == QUOTE) {
                            csv.append(DOUBLE_QOUTE); //DOUBLE QUOTE
                            mayBeQuotes = true;
                        } else {
                            csv.append(tmp[i]);
                        }
                    }

                } else if (!mayBeQuotes) {
                    for (char ch : tmp) {
                        if (mayBeQuotes || (ch == qs)) {
                            mayBeQuotes = true;
                            break;
                        }
                    }
                }
            }
            // For example, a"b is copied as a""b and then wrapped to give "a""b", while x;y is
            // copied unchanged and wrapped as "x;y".
            if (mayBeQuotes) {
                csv.insert(start, QUOTE);
                csv.append(QUOTE);
            }
        }
    }

    //-----------------constants-----------------

    public static final String DOUBLE_QOUTE = "\"\"";

    public static final char QUOTE = '"';
    public static final char NL = '\n';
    public static final char RC = '\r';
}
