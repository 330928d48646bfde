/*
 * Binds each cursor row of the event list. bindView reads the row as EventData, works out whether
 * it starts a new day by looking at the previous row, and hands both to ItemBinderFactory.
 */
package com.melrato.vitadock.ui.widgets.item;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

/**
 * Provides list's data and custom rendering
 */
public class ItemListAdapter extends ResourceCursorAdapter {
	
	private ItemBinderFactory mBinderFactory;
	
	public ItemListAdapter(Context context, int layout, Cursor c,
			ListView listView) throws DataBaseException {
		super(context, layout, c);
		mBinderFactory = new ItemBinderFactory(context);
	}

	@Override
	public void bindView(View view, Context ctx, Cursor c) {
		try {
			// An empty cursor binds nothing.
			if (c.getCount() > 0) {

				EventData ed = MainDBManager.getInstance().getEvent(c);

				mBinderFactory.bind(ed, isFirstItemOfDay(c), view, ctx, c);

			}

		} catch (DataBaseException e) {
			// A read failure shows an alert and leaves the row unbound.
			Alert.showExceptionAlert(ctx, e);
		}
	}
	

	private boolean isFirstItemOfDay(Cursor c) {
		long current = MainDBManager.getInstance().getDateEventFromCursor(c);
		// -1 means there is no previous row, which makes this row the first of its day.
		long prevDate = -1;

		// True when the current row's date is below Utils.getTimeFloor of the previous row's date.
		if (c.moveToPrevious()) {
			prevDate = MainDBManager.getInstance().getDateEventFromCursor(c);
			// Moves the cursor back to the row being bound, so any later read of c by the binders
			// sees this row.
			c.moveToNext();

		}

		return (prevDate == -1 || current < Utils.getTimeFloor(prevDate));
	}
}
