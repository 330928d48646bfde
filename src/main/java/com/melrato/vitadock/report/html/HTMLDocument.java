/*
 * Builds a monthly health report as one HTML page and writes it, piece by piece, to a
 * caller-supplied OutputStream. The constructor picks the row and table creators from the modules
 * active in the general settings. start() must then be called: it binds the stream, context and
 * event data, initializes the titles and every creator, and writes the page in a fixed order
 * (head, body header, one table per week, per-module tables, settings tables, footer). stop() can
 * be called to halt the creators and clear a shared flag; the writing loops check that flag before
 * each next week table, row or module table.
 */
package com.melrato.vitadock.report.html;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.report.html.individual.CardioHtmlIndividualTableCreator;
import com.melrato.vitadock.report.html.individual.EventHtmlIndividualTableCreator;
import com.melrato.vitadock.report.html.individual.GlucoHtmlIndividualTableCreator;
import com.melrato.vitadock.report.html.individual.TargetHtmlIndividualTableCreator;
import com.melrato.vitadock.report.html.individual.ThermoHtmlIndividualTableCreator;
import com.melrato.vitadock.report.html.week.CardioHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.EventHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.FoodHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.GlucoHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.InsulinHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.PulseHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.TargetBMIHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.TargetBodyFatHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.TargetBoneMassHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.TargetHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.TargetKCalHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.TargetMuscleMassHtmlWeekRowCreator;
import com.melrato.vitadock.report.html.week.ThermoHtmlWeekRowCreator;
import com.melrato.vitadock.report.model.EventsDivByWeeks;
import com.melrato.vitadock.report.model.EventsGroupedByModule;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.report.model.SettingsPack;
import com.melrato.vitadock.structures.WeekRangeContainer;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HTMLDocument {
	
	/**
	 * Appears in the weekly footer's "unit" span, placed between the medication label and the
	 * localized unit word.
	 */
	public static final String LEGEND_UNIT_SIGN = "U";
	public static final String NO_FORMS_OF_THERAPY_LEGEND = "[-]";
	
	public static final int ALL_MODULES_COUNT = 12;
	private static final int DAYS_IN_WEEK = 7;
	
	public static final String HTML_START_TAG = "<html>";
    public static final String HTML_END_TAG = "</html>";
    
	private static final String BODY_START_TAG = "<body style=\"font-family: calibri,helvetica; font-size: 11pt;\">";
	private static final String BODY_END_TAG = "</body>";
	/**
	 * Contains "%%", so it must go through String.format to become a literal "100%" before it is
	 * written; writing the raw constant would leave "100%%" in the HTML.
	 */
	public static final String WEEK_TABLE_START_TAG = "<table class=\"table_weekly dummy_01\" style=\"page-break-before:always; width: 100%%; border-top: 1px solid #000; font-family: calibri,helvetica; font-size: 9pt;\" cellspacing=\"0\" cellpadding=\"2\">";
	public static final String WEEK_TABLE_END_TAG = "</table>";

	private static final String HTML_BLANK = "&nbsp;";  
	
    /**
     * %1$s is used twice, so the module label heads both the first and the last column; %2$s
     * receives the seven day cells.
     */
    private static final String WEEK_TABLE_SUBHEADER_ROW      = "<tr class=\"subheader\"><th style=\"border: solid #000; border-width: 0 2px 1px 1px;\">%1$s</th>%2$s<th style=\"border: solid #000; border-width: 0 1px 1px 1px;\">%1$s</th></tr>";
    /**
     * Each day spans three columns (morning, lunch, evening). At 13.7% each, the seven days take
     * 95.9% of the width, leaving the rest to the two module columns. The thicker right border
     * marks the end of a day.
     */
    private static final String WEEK_TABLE_SUBHEADER_DAY_CELL = "<th colspan=\"3\" style=\"width: 13.7%%; border: solid #000; border-width: 0 2px 1px 0;\"><div class=\"day\">%1$s</div><div class=\"date\">%2$s</div></th>";
    private static final String WEEK_TABLE_CAPTION_ROW = "<tr class=\"caption\">%s</tr>";
    private static final String WEEK_TABLE_CAPTION_CELL = "<td align=\"center\" style=\"border: solid #000; border-width: %s;\">%s</td>";
	private static final String FOOTER_FORMS_OF_THERAPY_PART = "<span class=\"result\">%s</span>:%s";
	/**
	 * Takes four arguments in order: medication label, unit sign, localized unit word, and the
	 * forms-of-therapy legend built by getFooterHtml.
	 */
	private static final String WEEK_TABLE_FOOTER = "<tr><td colspan=\"22\"><strong>%s</strong>:<span class=\"unit\">%s</span>: %s;%s</td></tr>";
	private static final String WEEK_TABLE_FOOTER_2 = "<tr><td colspan=\"22\">&nbsp;</td></tr>";
    /**
     * The 23 columns are one module column, plus 7 days times 3 time-of-day columns, plus a
     * trailing module column. Arguments: title, first day, last day, patient name.
     */
    public static final String WEEK_TABLE_HEADER_TR = "<tr class=\"header\"><th colspan=\"23\" style=\"border: 1px solid #000; border-top-width: 0;\">%1$s - %2$s - %3$s - %4$s</th></tr>";
    
	/**
	 * The link text is passed twice, once as the href and once as the visible anchor text.
	 */
	private static final String REPORT_FOOTER = "<div style=\"clear: both;\"><p>%s</p><p><a href=\"%s\">%s</a></p></div>";
	
	private String mTitle;
	private String mFrom;//start date in current month
	private String mTo;//end date in current month
	
	private String mSystemName;
	private String mName;
	private Context mCtx;
	private ProfileData mProfileData;
	private SettingsGeneral mSettingsGeneral;
	private SettingsCardio mSettingsCardio;
	private SettingsGluco mSettingsGluco;
	private SettingsTarget mSettingsTarget;
	private SettingsThermo mSettingsThermo;
	
	private OutputStream mOutStream;
	private List<EventHtmlWeekRowCreator> mEventHtmlWeekRowCreators;
	private List<EventHtmlIndividualTableCreator> mEventHtmlIndivudualTableCreators;
	
	
	/**
	 * Set to false only in stop() and never reset, so after a stop this instance writes no further
	 * week tables, rows or module tables.
	 */
	private boolean mCanWorking = true;
	EventsDivByWeeks mWeeksEvents;
	EventsInMonth mMonthEvents;//do not use for writing weekly tables...
	/**
	 * Stays null when the gluco module is inactive or the dictionary has no insulin forms.
	 * getFooterHtml then writes an empty legend.
	 */
	public HashMap<String, String> mFormsOfTherapyMapHtml;//set when the gluco module is active
	
	/**
	 * Only copies the settings references and builds the creators. Nothing is written until
	 * start(). DataBaseException can arise because the gluco branch reads insulin forms from the
	 * database.
	 */
	public HTMLDocument(SettingsPack settingsPack) throws DataBaseException{
		this.mProfileData = settingsPack.mProfileData;
		this.mSettingsGeneral = settingsPack.mSettingsGeneral;
		this.mSettingsCardio = settingsPack.mSettingsCardio;
		this.mSettingsGluco = settingsPack.mSettingsGluco;
		this.mSettingsTarget = settingsPack.mSettingsTarget;
		this.mSettingsThermo = settingsPack.mSettingsThermo;
		
		createEventHtmlCreators(mSettingsGeneral.getActiveModules());
	}
	
	/**
	 * Depends on mCtx and mMonthEvents, so it may run only after start() has assigned them. A null
	 * name part becomes empty: with both parts null, mName is a single space.
	 */
	private void initProperties(){
		mTitle = UtilsUI.getString(mCtx, R.string.report_html_title);
		String name = mProfileData.getName();
		String surName = mProfileData.getSurname();
		name = name == null ? "" : name;
		surName = surName == null ? "" : surName;
		mName = name + " " + surName;
		
		mFrom = Utils.formatDate(mMonthEvents.getIncludedStartTime(), mCtx);
		mTo = Utils.formatDate(mMonthEvents.getIncludedEndTime(), mCtx);
		
		mSystemName = UtilsUI.getString(mCtx, R.string.report_html_system_name);
	}
	
	/**
	 * Builds the week row and individual table creators for the active modules
	 * (0 - gluco, 5 - thermo, 4 - cardio, 3 - target).
	 * @throws DataBaseException
	 */
	private void createEventHtmlCreators(int[] activeModules) throws DataBaseException{
		// The order of additions below is the order of rows in every weekly table. The capacity of
		// 12 equals the largest possible number of row creators (3 gluco + 1 thermo + 2 cardio + 6
		// target). Activity is checked through mSettingsGeneral; the activeModules array only
		// sizes the second list.
		mEventHtmlWeekRowCreators = new ArrayList<EventHtmlWeekRowCreator>(12);
		mEventHtmlIndivudualTableCreators = new ArrayList<EventHtmlIndividualTableCreator>(activeModules.length);
		
		if(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_GLUCO)){
			// The map must exist before the insulin row creator and the gluco table creator are
			// built, because both receive this same map instance.
			mFormsOfTherapyMapHtml = prepareFormsOfTherapyMapWithAlphaUpperCaseLegend();
			mEventHtmlWeekRowCreators.add(new GlucoHtmlWeekRowCreator());
			mEventHtmlWeekRowCreators.add(new InsulinHtmlWeekRowCreator(mFormsOfTherapyMapHtml));
			mEventHtmlWeekRowCreators.add(new FoodHtmlWeekRowCreator(mSettingsGluco));
			mEventHtmlIndivudualTableCreators.add(new GlucoHtmlIndividualTableCreator(mProfileData, mSettingsGluco, mFormsOfTherapyMapHtml));
		}
		if(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_THERMO)){
			mEventHtmlWeekRowCreators.add(new ThermoHtmlWeekRowCreator(mSettingsThermo));
			mEventHtmlIndivudualTableCreators.add(new ThermoHtmlIndividualTableCreator(mProfileData, mSettingsThermo));
		}
		if(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_CARDIO)){
			mEventHtmlWeekRowCreators.add(new CardioHtmlWeekRowCreator());
			mEventHtmlWeekRowCreators.add(new PulseHtmlWeekRowCreator());
			mEventHtmlIndivudualTableCreators.add(new CardioHtmlIndividualTableCreator(mProfileData, mSettingsCardio));
		}
		if(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_TARGET)){
			mEventHtmlWeekRowCreators.add(new TargetHtmlWeekRowCreator(mSettingsTarget));
			mEventHtmlWeekRowCreators.add(new TargetBMIHtmlWeekRowCreator());
			mEventHtmlWeekRowCreators.add(new TargetBodyFatHtmlWeekRowCreator());
			mEventHtmlWeekRowCreators.add(new TargetBoneMassHtmlWeekRowCreator(mSettingsTarget));
			mEventHtmlWeekRowCreators.add(new TargetMuscleMassHtmlWeekRowCreator());
			mEventHtmlWeekRowCreators.add(new TargetKCalHtmlWeekRowCreator());
			mEventHtmlIndivudualTableCreators.add(new TargetHtmlIndividualTableCreator(mProfileData, mSettingsTarget));
		}
	}
	/**
	 * Maps each insulin form name to a legend "[A]", "[B]", ...
	 * @return LinkedHashMap<Name, Legend>, or null when there are no forms
	 * @throws DataBaseException 
	 */
	public static HashMap<String, String> prepareFormsOfTherapyMapWithAlphaUpperCaseLegend() throws DataBaseException {
		// Stays null unless the dictionary returns at least one form, so an empty list returns
		// null.
		HashMap<String, String> formsOfTherapyMap = null;
		String nextVal = "A";
		String pattern = "[%s]";
	    List<String> forms = MainDBManager.getInstance().getAllInsulineFormsFromDictionary();
	    if(forms != null && forms.size() > 0)
	    	formsOfTherapyMap = new LinkedHashMap<String, String>();
	    for (String form : forms) {
			// Blank names are skipped without using up a letter. For example, forms ["X", "", "Y"]
			// map to X→[A] and Y→[B]. The LinkedHashMap keeps database order, which the footer
			// then follows. A repeated name keeps its first position but ends up with the later
			// letter.
			if(form == null || form.length() <= 0)
				continue;
			
			formsOfTherapyMap.put(form, String.format(pattern, nextVal));
			nextVal = Utils.getNextUpperCaseAlphaVal(nextVal);
		}
	    
		return formsOfTherapyMap;
	}
	
	/**
	 * The order matters: the fields must be set before initProperties and initIndivudualCreators
	 * read them, and both must finish before any HTML is written.
	 */
	public void start(OutputStream outStream, Context ctx, EventsDivByWeeks weeksEvents, EventsInMonth monthEvents) 
			throws IOException, PackageManager.NameNotFoundException, DataBaseException {
		Log.i(CommonConstants.DEBUG_LOG_TAG, "START HTML EXPORTING...");
		this.mOutStream = outStream;
		mCtx = ctx;
		this.mWeeksEvents = weeksEvents;
		mMonthEvents=monthEvents;
		initProperties();
		initIndivudualCreators();
		wrtieHtmlToOutputStream();
		Log.i(CommonConstants.DEBUG_LOG_TAG, "END HTML EXPORTING...");
	}
	
	/**
	 * Row creators get only the context. Table creators also get the month's events, which they
	 * need to write their monthly tables.
	 */
	private void initIndivudualCreators(){
		if(mEventHtmlWeekRowCreators != null)
			for(int j = 0; j < mEventHtmlWeekRowCreators.size(); j++)
				mEventHtmlWeekRowCreators.get(j).init(mCtx);
		
		for(EventHtmlIndividualTableCreator ehitc : mEventHtmlIndivudualTableCreators)
			ehitc.init(mCtx, mMonthEvents);
	}
	
	/**
	 * Every module table is written before any settings table, so the settings tables follow as a
	 * separate group rather than sitting beside their module's table. The closing tags come last,
	 * so a stop leaves the loops early but the document is still closed.
	 */
	private void wrtieHtmlToOutputStream() throws IOException, PackageManager.NameNotFoundException{
		writeStartTagHtml(mOutStream);
		writeHeaderHtml(mOutStream);
		writeBodyStartTag();
		writeBodyHeader();
		
		writeWeekTables();

		writeIndividualTables(mCtx, mFrom, mName, mOutStream);
		writeSettingsTables(mOutStream);
		
		writeBodyFooter(mOutStream);
		writeBodyEndTag();
		writeEndTagHtml(mOutStream);
	}
	
	private void writeStartTagHtml(OutputStream out) throws IOException{
		out.write(HTML_START_TAG.getBytes());
	}
	public void writeHeaderHtml(OutputStream out) throws IOException{
		out.write(generateHeader(mTitle).getBytes());
	}
	
	/**
	 * The embedded style sheet defines the classes that the row and cell templates use (header,
	 * subheader, caption, result, unit, table_weekly, table_settings). The title is inserted as a
	 * format argument, so a "%" in it is written as is.
	 */
	private static String generateHeader(String title){
		return String.format("<head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"><title>%s</title><!-- internal stylesheets which may be ignored by some email clients --><style>/* outlook 2007 table fix */table { border-collapse: collapse; }.header{ background: #0000FF; color: #FFF; }.subheader{ background: #DDDDDD; }.subheader .date{ font-weight: normal; font-size: 9pt; }.caption{ background: #F0F0F0; }.result{ color: #0000FF; white-space: nowrap; }.unit{ color: #C00; }.results div.result{ border-bottom: 1px solid #CCC; }.results div.result.last{ border-bottom-width: 0; }.results div.result.after_meal{ text-align: right; }.results div.result.before_meal{ text-align: left; color: #000; }/* * weekly table debug: * use 'none' to hide all * and the following line to display * only a single table */.table_weekly { display: block; }.table_weekly.dummy_02 { display: block; }/* end weekly table debug */.table_weekly .unit { display: none; }.table_weekly .caption .unit { display: block; }.table_settings th.caption{ text-align: left; }.table_settings { float: left; margin-right: 16px; }</style><!-- //internal stylesheets which may be ignored by some email clients --></head>"
	    	, title);
	}
	
	private void writeBodyStartTag() throws IOException{
		mOutStream.write(BODY_START_TAG.getBytes());
	}
	
	private void writeBodyHeader() throws IOException{
		mOutStream.write(getBodyHeader(mCtx, mName, mFrom, mTo, mSystemName).getBytes());
	}
	
	private String getBodyHeader(Context ctx, String name, String from, String to, String systemName){
		// The patient name fills both the first and the fifth argument of the localized header
		// resource.
		return ctx.getString(R.string.report_html_body_header, name, from, to, systemName, name);
	}
	
	private void writeWeekTables() throws IOException{
		for(WeekRangeContainer<EventsGroupedByModule> weekRange : mWeeksEvents.mWeeksEvents){
			if(!mCanWorking)
				break;
			
			writeWeekTable(mOutStream, mCtx, mName, weekRange, mEventHtmlWeekRowCreators);
		}
		
	}

	public void writeWeekTable(OutputStream out, Context ctx, String name, WeekRangeContainer<EventsGroupedByModule> weekRange, List<EventHtmlWeekRowCreator> eventHtmlWeekRowCreatorsList) throws IOException{
		// Subtracting one millisecond from the week's end time makes an end at midnight format as
		// the previous day. For example, an end at Monday 00:00 is shown as Sunday's date.
		String firstDayOfWeek = Utils.formatDate(weekRange.getStartTimeOfWeek(), mCtx);
		String lastDayOfWeek = Utils.formatDate(weekRange.getEndTimeOfWeek()-1, mCtx);
		
		// the tag is a format string ("%%"), so it has to be formatted before writing
		out.write(String.format(WEEK_TABLE_START_TAG).getBytes());
		out.write(getTableHeader(ctx, ctx.getString(R.string.report_html_table_title), firstDayOfWeek, lastDayOfWeek, name).getBytes());
		out.write(generateWeekTableSubheader(ctx, weekRange.getStartTimeOfWeek()).getBytes());
		out.write(getWeekTableCaptionRow(ctx.getString(R.string.report_html_table_caption_morning), 
			ctx.getString(R.string.report_html_table_caption_lunch),
			ctx.getString(R.string.report_html_table_caption_evening)).getBytes());
		
		weekTable(out, ctx, weekRange, eventHtmlWeekRowCreatorsList);
		// The medication legend row appears only when the gluco module is active; the blank spacer
		// row is always added.
		out.write(getWeekTableFooter(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_GLUCO)).getBytes());
		out.write(WEEK_TABLE_END_TAG.getBytes());
		
	}
	
	public static String getTableHeader(Context ctx, String title, String firstDayOfWeek, String lastDayOfWeek, String name){
		return String.format(WEEK_TABLE_HEADER_TR, 
				title, 
				firstDayOfWeek,
				lastDayOfWeek, 
				name);
	}

	/**
	 * Produces seven day cells starting at the given time, each with a short day name ("EEE") and
	 * a "dd/MM" date in the default locale. Utils moves the time forward one calendar day per
	 * cell.
	 */
	private String generateWeekTableSubheader(Context ctx, long firstDayOfWeekAtMidnight){
		StringBuilder sb = new StringBuilder();
		DateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());//short text day of week
	    DateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
		long time = firstDayOfWeekAtMidnight;
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			String dayCell = getWeekTableSubheaderDayCell(dayFormat.format(time), dateFormat.format(time));
			sb.append(dayCell);
			time = Utils.addCalendarFieldValueToTime(time, Calendar.DAY_OF_MONTH, 1);
		}
		return wrapWeekTableSubheader(ctx.getString(R.string.report_html_table_subheader_module), sb.toString());
	}
	
	private String wrapWeekTableSubheader(String module, String cells){
		return String.format(WEEK_TABLE_SUBHEADER_ROW, 
				module, 
				cells
				);
	}
	private String getWeekTableSubheaderDayCell(String dayName, String date){
		return String.format(WEEK_TABLE_SUBHEADER_DAY_CELL, 
				dayName, 
				date
				);
	}
	private String getWeekTableCaptionRow(String morning, String lunch, String evening){
		// The caption row has 23 cells: a blank left cell, the same three-cell group repeated for
		// each of the seven days, and a blank right cell, matching the header's colspan. The
		// evening cell's 2px right border lines up with the day boundary in the subheader.
		String blankLTd = String.format(WEEK_TABLE_CAPTION_CELL, "0 2px 1px 1px", HTML_BLANK);
		String blankRTd = String.format(WEEK_TABLE_CAPTION_CELL, "0 1px 1px 1px", HTML_BLANK);
		String timeRange = getTimeRangeCells(morning, lunch, evening);
		StringBuilder sb = new StringBuilder();
		sb.append(blankLTd);
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			sb.append(timeRange);
		}
		sb.append(blankRTd);
		return String.format(WEEK_TABLE_CAPTION_ROW, sb.toString());
	}
	
	/**
	 * Built once and repeated seven times by getWeekTableCaptionRow, since every day uses the same
	 * captions.
	 */
	private static String getTimeRangeCells(String morning, String lunch, String evening){
		String morningTd = String.format(WEEK_TABLE_CAPTION_CELL, "0 1px 1px 0", morning);
		String lunchTd = String.format(WEEK_TABLE_CAPTION_CELL, "0 1px 1px 0", lunch);
		String eveningTd = String.format(WEEK_TABLE_CAPTION_CELL, "0 2px 1px 0", evening);
		return morningTd + lunchTd + eveningTd;
	}
	
	/**
	 * Each creator returns one complete row string for the week. The stop flag is checked before
	 * each row, so a stop mid-table leaves the rows already written and skips the rest.
	 */
	private void weekTable(OutputStream out, Context ctx, WeekRangeContainer<EventsGroupedByModule> weekRange, List<EventHtmlWeekRowCreator> mEventHtmlWeekRowCreatorsList) throws IOException{
		for(int j = 0; j < mEventHtmlWeekRowCreatorsList.size(); j++){
			if(!mCanWorking)
				break;
			
			out.write((mEventHtmlWeekRowCreatorsList.get(j).weekTableRowFromDate(ctx, weekRange)).getBytes());
		}
	}
	
	public String getWeekTableFooter(boolean isGlucoActive){
		String result = "";
		if(isGlucoActive)
			result = getFooterHtml(WEEK_TABLE_FOOTER);
		return result +
		WEEK_TABLE_FOOTER_2;
	}
	
	/**
	 * With map {X→[A], Y→[B]}, the legend becomes "<span class="result">[A]</span>:X,<span
	 * class="result">[B]</span>:Y;": a comma between entries and a semicolon after the last. A
	 * null map gives an empty legend, and the template is still filled.
	 */
	public String getFooterHtml(String template){
		StringBuilder formsOfTherapy = new StringBuilder();
		if(mFormsOfTherapyMapHtml != null){
			
			Iterator<Map.Entry<String, String>> iter = mFormsOfTherapyMapHtml.entrySet().iterator();
		    while (iter.hasNext()) {
		        Map.Entry<String, String> entry = iter.next();
		        
		        formsOfTherapy.append(String.format(FOOTER_FORMS_OF_THERAPY_PART, entry.getValue(), entry.getKey()));
		        
		        if(iter.hasNext())
		        	formsOfTherapy.append(",");
		        else
		        	formsOfTherapy.append(";");
		        	
		    }
		}
		return String.format(
				template, 
				UtilsUI.getString(mCtx, R.string.report_html_Medication), 
				LEGEND_UNIT_SIGN,
				UtilsUI.getString(mCtx, R.string.report_html_Unit),
				formsOfTherapy.toString()
		);
	}
	
	/**
	 * Each creator writes its own monthly table straight to the stream, using the events it
	 * received in init. The firstDayOfMonth, name and ctx arguments are not used here.
	 */
	private void writeIndividualTables(Context ctx, String firstDayOfMonth, String name, OutputStream out) throws IOException{
		for(EventHtmlIndividualTableCreator ehitc : mEventHtmlIndivudualTableCreators){
			if(!mCanWorking)
				break;

			ehitc.writeTable(out);
		}
	}
	
	private void writeSettingsTables(OutputStream out) throws IOException{
		for(EventHtmlIndividualTableCreator ehitc : mEventHtmlIndivudualTableCreators){
			if(!mCanWorking)
				break;

			ehitc.writeSettingsTable(out);
		}
	}
	/**
	 * Reads the app's versionName through PackageManager, which is where NameNotFoundException can
	 * come from. The resource is then filled, in this order, with version, system name, current
	 * date and time, manufacturer plus model, system name again, and the Android release.
	 */
	private void writeBodyFooter(OutputStream out) throws IOException, PackageManager.NameNotFoundException{
		PackageInfo pi = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
		String version = pi.versionName;
		String date = Utils.formatDateTime(System.currentTimeMillis(), mCtx);
		String sysName = UtilsUI.getString(mCtx, R.string.report_html_system_name);
		String sysVersion = android.os.Build.VERSION.RELEASE;
		String model = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;

		String text = mCtx.getString(R.string.report_html_body_footer, version,	sysName, date, model, sysName,	sysVersion);
		
		String link = UtilsUI.getString(mCtx, R.string.report_html_vitadock_link);
		String result = String.format(REPORT_FOOTER, text, link, link);
		
		out.write(result.getBytes());
	}
	private void writeBodyEndTag() throws IOException{
		mOutStream.write(BODY_END_TAG.getBytes());
	}
		
	private void writeEndTagHtml(OutputStream out) throws IOException{
		out.write(HTML_END_TAG.getBytes());
	}
		
	
	/**
	 * Tells every creator to stop first, then clears the flag. The flag is checked only between
	 * tables and rows, so a write already in progress still finishes. Null checks allow a call
	 * even if the creator lists were never built.
	 */
	public void stop(){
		Utils.logAwa("STOP HTML...");
		if(mEventHtmlWeekRowCreators != null)
			for(int j = 0; j < mEventHtmlWeekRowCreators.size(); j++){
				mEventHtmlWeekRowCreators.get(j).stop();
			}
		
		if(mEventHtmlIndivudualTableCreators != null)
			for(EventHtmlIndividualTableCreator ehitc : mEventHtmlIndivudualTableCreators){
				ehitc.stop();
				Utils.logAwa("STOP HTML..INDIVIDUAL");
			}
		mCanWorking = false;
	}
	
	/**
	 * Reports false once stop() has been called; there is no way to set it back to true.
	 */
	public boolean canWorking(){
		return mCanWorking;
	}
	
}
