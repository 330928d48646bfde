/*
 * Turns the progress of a sync run into messages for a ResultReceiver. Each message carries the
 * current operation and module types, an overall percentage and a percentage for the current step.
 * The run is split into mOperationsCount equal shares of 100, and each operation's share is split
 * equally over its modules. Calls must nest: startOperation, then for each module startModule,
 * updates and endModule, then endOperation. Integer division rounds every share down, so 4
 * operations with 3 modules give 100 / 12 = 8 per module.
 */
package com.melrato.vitadock.sync;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.melrato.vitadock.sync.model.UpdateProgressMsg;

public class SyncProgressUpdater {

	private static final int START_PERCENTAGE_PROGRESS = 0;
	private static final int END_PERCENTAGE_PROGRESS = 100;
	private ResultReceiver mReceiver;
	/**
	 * Overall percentage at the last finished operation.
	 */
	private int mGlobalProgress;
	/**
	 * Overall percentage inside the current operation, advanced by each finished module.
	 */
	private int mGlobalProgressPerModule;
	private int mOperationsCount;
	private int mOperationType;
	private int mModulesCount;
	private int mModuleType;
	private int mModuleMaxValue;
	private SyncProgressCalculator mSyncProgressCalculator;

	public SyncProgressUpdater(ResultReceiver resultReceiver,
			int operationsCount) {
		mReceiver = resultReceiver;
		mOperationsCount = operationsCount;

		mGlobalProgress = START_PERCENTAGE_PROGRESS;
		mGlobalProgressPerModule = START_PERCENTAGE_PROGRESS;

		mSyncProgressCalculator = new SyncProgressCalculator();
	}

	public void close() {
		// -1 marks the updater as closed.
		mOperationsCount = -1;
		mGlobalProgress = -1;
		mGlobalProgressPerModule = -1;
	}

	//
	// OPERATION methods
	//
	public void startOperation(int operationType, int modulesCount) {
		mOperationType = operationType;
		mModuleType = -1;
		mModuleMaxValue = -1;
		mModulesCount = modulesCount;

		// for safety of no increasing progress do:
		mGlobalProgressPerModule = mGlobalProgress;

		sendProgress(mGlobalProgress, START_PERCENTAGE_PROGRESS);
	}

	public void endOperation(int operationType) {
		// With 4 operations each adds 25; with 3 each adds 33, so the total ends at 99.
		mGlobalProgress += END_PERCENTAGE_PROGRESS / mOperationsCount;

		// for completeness adds empty progress per module
		mGlobalProgressPerModule = -1;

		sendProgress(mGlobalProgress, END_PERCENTAGE_PROGRESS);

		mOperationType = -1;
		mModuleType = -1;
		mModulesCount = -1;
		mModuleMaxValue = -1;
	}

	//
	// MODULE methods
	//
	public void startModule(int moduleType, int max) {
		mModuleType = moduleType;

		// for verify purpose
		mModuleMaxValue = max;

		mSyncProgressCalculator.init(max);

		sendProgress(mGlobalProgressPerModule, START_PERCENTAGE_PROGRESS);
	}

	public void updateModule(int moduleType, int progress) {
		int percentage = mSyncProgressCalculator
				.getPercentageProgress(progress);

		// Overall value is the module base plus the step share: with 4 operations, 2 modules and
		// 50 percent it is base + 50 / 8 = base + 6.
		sendProgress(mGlobalProgressPerModule
				+ percentage / (mOperationsCount * mModulesCount), percentage);
	}

	public void updateCounterModule(int moduleType, int partCount) {
		// The raw part count goes out as the step value, and the overall value is unchanged.
		sendProgress(mGlobalProgressPerModule, partCount);
	}

	public void endModule(int moduleType) {
		// convert from percentage progress per module of operation to
		// percentage progress of global operation
		mGlobalProgressPerModule += END_PERCENTAGE_PROGRESS
				/ (mOperationsCount * mModulesCount);
		// With 4 operations and 2 modules each finished module adds 12.
		sendProgress(mGlobalProgressPerModule, END_PERCENTAGE_PROGRESS);

		mModuleType = -1;
		mModuleMaxValue = -1;
	}

	private void sendProgress(int globalPercentage, int percentage) {
		UpdateProgressMsg updateProgressMsg = new UpdateProgressMsg();
		updateProgressMsg.setAll(mOperationType, mModuleType, globalPercentage,
				percentage);
		sendUpdateMsgIfCan(mReceiver, updateProgressMsg);
	}

	private void sendUpdateMsgIfCan(ResultReceiver receiver,
			UpdateProgressMsg updateProgressMsg) {
		// Without a receiver, progress is dropped silently.
		if (receiver != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(SyncService.UPDATE_PROGRESS_MSG_KEY,
					updateProgressMsg);
			receiver.send(SyncService.STATUS_UPDATE_PROGRESS, bundle);
		}
	}

	/**
	 * Accumulates part counts since the last init and converts them to a percentage of max.
	 */
	class SyncProgressCalculator {
		public int mCurrentPartCount = 0;
		public int mMax = 0;

		public void init(int max) {
			mCurrentPartCount = 0;
			mMax = max;
		}

		public int getPercentageProgress(int partCount) {
			// SINGLE THREAD MUST CALL THIS METHOD!!!
			mCurrentPartCount += partCount;

			// Counts are cumulative: with max 200, calls adding 30 and then 20 give 15 and then
			// 25. The result is not capped at 100.
			int percentage = mCurrentPartCount * 100 / mMax;

			return percentage;
		}

		public void reset() {
			mCurrentPartCount = -1;
			mMax = -1;
		}

	}

}
