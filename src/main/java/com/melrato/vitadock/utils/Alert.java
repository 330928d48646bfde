package com.melrato.vitadock.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.db.exception.DataBaseFullyException;

/**
 * The Class Alert.
 */
public class Alert {


	/** The s handler. */
	private static Handler sHandler;

	/**
	 * Initialize handler.
	 */
	public static final void initializeHandler() {
		// The Handler is bound to the looper of the thread that calls this; every showAlert call
		// before it fails on a null sHandler.
		sHandler = new Handler();
	}

	/**
	 * Show alert.
	 *
	 * @param context the context
	 * @param message the message
	 * @param sCancelListener the Listener
	 */
	public static final void showAlert(final Context context, final String message, final DialogInterface.OnClickListener sCancelListener) {
		// The dialog is built and shown inside the posted Runnable, so the call may come from any
		// thread.
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(context)
						.setMessage(message)
						.setIcon(null)
						.setNeutralButton(
								context.getResources().getString(R.string.common_ok), sCancelListener
						)
						.create();

				alertDialog.setCanceledOnTouchOutside(false);

				alertDialog.show();
			}
		});
	}

	/**
	 * Show alert.
	 *
	 * @param context the context
	 * @param message the message
	 */
	public static final void showAlert(final Context context, final String message) {
		showAlert(context, message, null);
	}

	/**
	 * Show exception alert.
	 *
	 * @param context the context
	 * @param e the e
	 */
	public static final void showExceptionAlert(final Context context, final Exception e) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(context)
						.setMessage(e.getMessage())
						.setIcon(null)
						.setNeutralButton(
								context.getResources().getString(R.string.common_ok), null)
								.create();

				alertDialog.setCanceledOnTouchOutside(false);

				alertDialog.show();
			}
		});

		e.printStackTrace();
	}


	/**
	 * Show exception alert.
	 *
	 * @param context the context
	 * @param e the e
	 */
	public static final void showExceptionAlert(Context context, DataBaseFullyException e) {
		// Casting chooses the DataBaseException overload; without the cast this method would call
		// itself.
		showExceptionAlert(context, (DataBaseException) e);
	}

	/**
	 * Show exception alert.
	 *
	 * @param context the context
	 * @param e the e
	 */
	public static final void showExceptionAlert(final Context context, DataBaseException e) {
		String msg = context.getResources().getString(R.string.database_corrupted);

		// The full-database message is also shown when less than 1 MiB (1048576 bytes) is free in
		// the cache directory, even for other database errors.
		if(e instanceof DataBaseFullyException || (FileUtil.getFreeSpace(context.getCacheDir().getAbsolutePath())) < CommonConstants._1_MB) {
			msg = context.getResources().getString(R.string.database_full_error);
		}

		// Unlike the other overloads, the dialog is built on the calling thread; only show() is
		// posted to the handler.
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setNeutralButton(context.getResources().getString(R.string.common_ok), null)
				.setMessage(msg)
				.setIcon(null).create();

		alertDialog.setCanceledOnTouchOutside(false);

		sHandler.post(new Runnable() {
			@Override
			public void run() {
				alertDialog.show();
			}
		});

		e.printStackTrace();
	}
}
