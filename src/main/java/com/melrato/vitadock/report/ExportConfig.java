/*
 * Holds the settings for one export run: the time range, output directory, session folder, the
 * person's name and the set of document types. File names are built from these on first request.
 * Fields are public and are set by the caller after construction. The first getTargetFileName call
 * fixes every name, so later changes to the range, names or targets are not reflected.
 */
package com.melrato.vitadock.report;

import android.content.Context;
import android.util.SparseArray;

import com.melrato.vitadock.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class ExportConfig {

	/**
	 * @param ctx
	 * @param targetExportFiles
	 *            set of target export files types (CSV, HTML, etc).
	 */
	public ExportConfig(Context ctx, HashSet<Integer> targetExportFiles) {
		super();
		mCtx = ctx;
	}

	private SparseArray<String> targetFileNames;
	Context mCtx;
	// time range
	public long mIncludedStartTimeRange;
	public long mExcludedEndTimeRange;
	// path to Base file dir
	public String directoryPath;
	public String sessionDirName;
	public static final int CSV = 0;
	public static final int HTML = 1;
	public String name;
	public String surname;

	public HashSet<Integer> targetExport;

	/**
	 * Returns null for a type that was not in targetExport when the names were first built.
	 * targetExport and the context must be set before the first call.
	 */
	public String getTargetFileName(int targetDoc) {

		createLazyFilesNames();
		return targetFileNames.get(targetDoc);
	}

	private void createLazyFilesNames() {
		if (targetFileNames == null) {

			targetFileNames = new SparseArray<String>();
			// Both dates are formatted as day_month_year with the US locale, so the digits do not
			// depend on the device locale. The format resource takes the start date, end date,
			// name and surname in that order.
			SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy",
					Locale.US);
			String fileName;
			if (targetExport.contains(CSV)) {
				fileName = String.format(
						mCtx.getResources().getString(
								R.string.export_csv_file_name),
						sdf.format(new Date(mIncludedStartTimeRange)),
						sdf.format(new Date(mExcludedEndTimeRange)), name,
						surname)
						+ ".csv";
				targetFileNames.put(CSV, fileName);
			}

			if (targetExport.contains(HTML)) {
				fileName = String.format(
						mCtx.getResources().getString(
								R.string.export_csv_file_name),
						sdf.format(new Date(mIncludedStartTimeRange)),
						sdf.format(new Date(mExcludedEndTimeRange)), name,
						surname)
						+ ".html";
				targetFileNames.put(HTML, fileName);
			}

		}

	}

}
