package com.melrato.vitadock.ui.widgets.charts;

import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.ui.widgets.gluco.GlucoSportChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Which points of a trend line a time window of the stats charts takes. */
@RunWith(RobolectricTestRunner.class)
public class TrendLineTest {

	/** First and last index in the window, points counted, and the value range of the drawn part. */
	private static String window(TrendLine aLine, long aMin, long aMax) throws Exception {
		// The indices are computed from the range, so the range must be set before they are
		// invalidated.
		DataProviderManager.getInstance().setTimeRange(aMin, aMax);
		aLine.invalidateIndices(); // as Chart.onTimePeriodChanged does
		return aLine.isEmpty() + " " + aLine.getPointsAmount() + " " + aLine.mMinIndex + ".." + aLine.mMaxIndex
				+ " " + aLine.getMinValue() + ".." + aLine.getMaxValue();
	}

	@Test
	public void windowTakesThePointsInsideAndDrawsOnToOneNeighbourEachSide() throws Exception {
		TrendLine line = new TrendLine(new GlucoSportChart(RuntimeEnvironment.getApplication()), true, -1) {
			@Override
			protected boolean isDataAvailable(EventData aEventData) {
				return aEventData.getType() == 0;
			}

			@Override
			protected double getDataValue(EventData aEventData) {
				return ((GlucoData) aEventData.getMeasurment()).getValueInUnits(0);
			}
		};
		List<EventData> events = new ArrayList<EventData>();
		for (int i = 1; i <= 5; i++) {
			events.add(new EventData(i * 1000L, 0, new GlucoData(i * 100, 0, 70, 160)));
			// Insulin events sit between the points, so the indices count only this line's points:
			// index 3 is the fourth glucose point, not the fourth event.
			events.add(new EventData(i * 1000L + 500, 1, new InsulinData(0, 4, new String[3]))); // not a point of this line
		}
		line.setData(events);

		// Only 200..400 lie inside, but the value range is 100..500 because one neighbour on each
		// side is drawn.
		assertEquals("false 3 1..3 100.0..500.0", window(line, 2000, 4000)); // both ends inclusive
		assertEquals("false 1 0..0 100.0..200.0", window(line, 0, 1000));
		// An empty window gives a minimum index above the maximum (2..1), and the neighbours
		// around the gap still set the value range.
		assertEquals("true 0 2..1 200.0..300.0", window(line, 2001, 2999)); // between two points
		// Past the last point the minimum index equals the point count, 5, and only the last point
		// remains as a neighbour.
		assertEquals("true 0 5..4 500.0..500.0", window(line, 6000, 9000)); // after the last one
	}
}
