/*
 * Routes each event to a binder by its type code. The constructor builds one binder per supported
 * type, and bind dispatches with a switch, so each binder instance is reused for every row of its
 * type.
 */
package com.melrato.vitadock.ui.widgets.item;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.widgets.cardio.ItemCardioBinder;
import com.melrato.vitadock.ui.widgets.gluco.ItemCarboBinder;
import com.melrato.vitadock.ui.widgets.gluco.ItemGlucoBinder;
import com.melrato.vitadock.ui.widgets.gluco.ItemInsulinBinder;
import com.melrato.vitadock.ui.widgets.gluco.ItemSportBinder;
import com.melrato.vitadock.ui.widgets.target.ItemTargetBinder;
import com.melrato.vitadock.ui.widgets.thermo.ItemThermoBinder;

public class ItemBinderFactory {

	ItemGlucoBinder geib;
	ItemCarboBinder ceib;
	ItemInsulinBinder ieib;
	ItemTargetBinder teib;
	ItemCardioBinder cardioEib;
	ItemThermoBinder thermoEib;
	ItemSportBinder seib;
	
	/**
	 * All seven binders are built up front with the same context, and each creates its own date
	 * formats.
	 */
	public ItemBinderFactory(Context ctx){
		geib = new ItemGlucoBinder(ctx);
		ceib = new ItemCarboBinder(ctx);
		ieib = new ItemInsulinBinder(ctx);
		teib = new ItemTargetBinder(ctx);
		cardioEib = new ItemCardioBinder(ctx);
		thermoEib = new ItemThermoBinder(ctx);
		seib = new ItemSportBinder(ctx);
	}
	
	public void bind(EventData ed, boolean isFirstItemOfDay, View view,
			Context ctx, Cursor c){
		// An unknown type binds nothing, so a recycled row view keeps whatever its previous bind
		// put there.
		switch (ed.getType()) {
		case CommonConstants.TYPE_GLUCO:
			geib.bind(ed, isFirstItemOfDay, view, ctx, c);
			break;
		case CommonConstants.TYPE_CARBO:
			ceib.bind(ed, isFirstItemOfDay, view, ctx, c);
			break;
		case CommonConstants.TYPE_INSULIN:
			ieib.bind(ed, isFirstItemOfDay, view, ctx, c);
			break;
		case CommonConstants.TYPE_TARGET:
			teib.bind(ed, isFirstItemOfDay, view, ctx, c);
			break;
		case CommonConstants.TYPE_CARDIO:
			cardioEib.bind(ed, isFirstItemOfDay, view, ctx, c);
			break;
		case CommonConstants.TYPE_THERMO:
			thermoEib.bind(ed, isFirstItemOfDay, view, ctx, c);
			break;
		case CommonConstants.TYPE_SPORT:
			seib.bind(ed, isFirstItemOfDay, view, ctx, c);
			break;
		default:
			break;
		}
	}
	
}
