/*
 * Shared machinery for one row of the weekly HTML overview. A subclass's init fills the name,
 * subtitle, unit, CSS class, top border width and event type. weekTableRowFromDate then emits a
 * left description cell, 21 data cells (7 days × 3 time segments) and a right description cell.
 * Each data cell lists the day segment's events of mType, and each entry is formatted by the
 * subclass's weekTableCellEntry. stop() clears mCanWorking, which the day and event loops check to
 * end rendering early.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.report.model.EventsGroupedByModule;
import com.melrato.vitadock.structures.WeekRangeContainer;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class EventHtmlWeekRowCreator
{
    public static final String NORMAL_BORDER_LINE_PX = "1px";
    public static final String FAT_BORDER_LINE_PX = "2px";
    protected static final String RESULTS_HTML_CSS_CLASS_NAME = "results";
    public static final String RESULT_CLASS_LAST = "result last";
    public static final String WEEK_TABLE_STANDARD_ROW_CELL_ENTRY = "<div class=\"%s\">%s <span class=\"unit\">%s</span></div>";
    public static final String WEEK_TABLE_ROW = "<tr class=\"%s\">%s%s%s</tr>";
    public static final String WEEK_TABLE_ROW_DESCRIPTION_CELL = "<td class=\"caption\" align=\"center\" style=\"border: solid #000; border-width: %s %s 1px 1px;\"><strong>%s</strong>%s<div class=\"unit\">%s</div></td>";
    public static final String WEEK_TABLE_ROW_CELL = "<td align=\"right\" valign=\"top\" style=\"border: solid #000; border-width: %s %s 1px 0;\">%s</td>";
    /**
     * Used when a segment has no events; &nbsp; keeps the empty cell sized and bordered like the
     * filled ones.
     */
    public final String WEEK_TABLE_EMPTY_ROW_CELL = "<td align=\"right\" valign=\"top\" style=\"border: solid #000; border-width: %s %s 1px 0;\">&nbsp;</td>";

    Context mCtx;

    protected String mName;
    protected String mSubstring;
    protected String mWeekTableRowClassName;
    protected String mTopBorderWidth;
    protected int mType;
    protected String mUnit;
    /**
     * Once stop() sets this to false, nothing shown here sets it back, so a stopped creator yields
     * truncated rows from then on.
     */
    protected boolean mCanWorking = true;

    public EventHtmlWeekRowCreator()
    {
    }

    public void init(Context ctx)
    {
        mCtx = ctx;
    }

    public void stop()
    {
        mCanWorking = false;
    }

    public String weekTableRowFromDate(Context ctx, WeekRangeContainer<EventsGroupedByModule> weekOverview)
    {

        // The two description cells differ only in right border: 2px on the left copy, to separate
        // it from the first day, and 1px on the right copy.
        String descCellL = weekTableRowDescriptionCellWithName(mName, mSubstring, mUnit, mTopBorderWidth, FAT_BORDER_LINE_PX);
        String descCellR = weekTableRowDescriptionCellWithName(mName, mSubstring, mUnit, mTopBorderWidth, NORMAL_BORDER_LINE_PX);
        String dataCells = weekTableDataCells(ctx, weekOverview, mTopBorderWidth, mType);
        return weekTableRow(mWeekTableRowClassName, descCellL, descCellR, dataCells);
    }

    protected String weekTableRow(String weekTableRowClassName, String descCellL, String descCellR, String dataCells)
    {
        // The format places the data cells between the two description cells, so the row reads
        // left label, days, right label.
        return String.format(WEEK_TABLE_ROW, weekTableRowClassName, descCellL, dataCells, descCellR);
    }

    public static String weekTableRowDescriptionCellWithName(String name, String substring, String unit, String topBorderWidth, String rightBorderWidth)
    {
        String descCell = String.format(WEEK_TABLE_ROW_DESCRIPTION_CELL
                ,  topBorderWidth
                ,  rightBorderWidth
                , name
                , substring.length() > 0 ? String.format("<div>%s</div>", substring) : substring
                , unit
        );
        return descCell;
    }

    protected String weekTableDataCells(Context ctx, WeekRangeContainer<EventsGroupedByModule> weekOverview, String topBorderWidth, int type)
    {
        StringBuilder sb = new StringBuilder();
        // For each of the 7 days, getAtIndex(i, s, 0) is read for segments s = 0, 1, 2. A full row
        // therefore has 7 × 3 = 21 data cells plus the 2 description cells.
        for (int  i= 0; i < 7; ++i)
        {
            // Breaking here leaves fewer than 21 data cells, so a stopped row is shorter than the
            // header.
            if (!mCanWorking)
            {
                break;
            }
            EventsGroupedByModule segEvents = weekOverview.getAtIndex(i, 0, 0);
            ArrayList<EventData> events = null;
            if (segEvents != null)
            {
                events = segEvents.getList( type );
            }
            String morningCellString;
            morningCellString = weekTableCellForEventsSegregatedByTimeRanges(ctx, events, topBorderWidth, NORMAL_BORDER_LINE_PX);

            String lunchCellString;
            // events is reset so that a missing segment renders as empty instead of reusing the
            // previous segment's list.
            events = null;
            EventsGroupedByModule segEvents1 = weekOverview.getAtIndex(i, 1, 0);
            if (segEvents1 != null)
            {
                events = segEvents1.getList( type );
            }
            lunchCellString = weekTableCellForEventsSegregatedByTimeRanges(ctx, events, topBorderWidth, NORMAL_BORDER_LINE_PX);

            String eveningCellString;
            events = null;
            EventsGroupedByModule segEvents2 = weekOverview.getAtIndex(i, 2, 0);
            if (segEvents2 != null)
            {
                events = segEvents2.getList( type );
            }
            // Only the third segment of each day gets a 2px right border, which draws the thicker
            // line between days.
            eveningCellString = weekTableCellForEventsSegregatedByTimeRanges(ctx, events, topBorderWidth, FAT_BORDER_LINE_PX);

            String dayCellString = String.format("%s%s%s", morningCellString, lunchCellString, eveningCellString);
            sb.append(dayCellString);
        }
        String dataCells= sb.toString();
        return dataCells;
    }

    /**
     * Null or empty lists produce an &nbsp; cell so the table grid keeps its shape.
     */
    public final String weekTableCellForEventsSegregatedByTimeRanges(Context ctx, ArrayList<EventData> events, String topBorderWidth, String rightBorderWidth)
    {
        String s;
        if (events == null || events.size() == 0)
        {
            s = String.format(WEEK_TABLE_EMPTY_ROW_CELL, topBorderWidth, rightBorderWidth);
        }
        else
        {
            StringBuilder divs = new StringBuilder();
            for (Iterator<EventData> iterator = events.iterator(); iterator.hasNext() && mCanWorking; )
            {
                EventData eventData = iterator.next();
                // The last flag is true only when the iterator is exhausted. If stop() ends the
                // loop early, no emitted entry receives the last class.
                divs.append(weekTableCellEntry(eventData, !iterator.hasNext(), ctx));
            }
            // The StringBuilder is formatted through %s, which uses its toString contents.
            s = String.format(WEEK_TABLE_ROW_CELL, topBorderWidth, rightBorderWidth, divs);
        }
        return s;
    }

    public abstract String weekTableCellEntry(EventData eventData, boolean last, Context ctx);

}
