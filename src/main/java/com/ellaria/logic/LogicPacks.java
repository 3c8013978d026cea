/*
 * Static holder for the loaded pack collection and the Context used for status checks, so init
 * must run before getPack, grantPack or sorting. init loads the current week's packs from
 * VolumeDatabase and retries twice: first after rebuilding the data database, then after also
 * deleting the status database. The loaded flag records whether any attempt succeeded. grantPack
 * records unlock status for a known pack id only once.
 */
package com.ellaria.logic;

import android.content.Context;

import app.volume.VolumeDatabase;
import app.volume.VolumeStatusUtil;

import app.puzzle.Logger;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class LogicPacks {
	private static LogicPackCollection collection = null;
	/**
	 * Being volatile, the flag set in init is seen by isLoaded calls on other threads.
	 */
	private static volatile boolean loaded = false;

	private static Context context;

	/**
	 * Returns true only when the id belongs to a loaded pack whose status was not yet recorded; a
	 * second grant for the same id returns false.
	 */
	public static boolean grantPack(int packId) {
		if (getCollection().containsId(packId)) {
			if (!VolumeStatusUtil.isVolumeStatusSet(context,
					packId)) {
				VolumeStatusUtil.recordStatus(context, packId);
				return true;
			}
		}

		return false;
	}

	public static LogicPack getPack(int aId) {
		return collection.findById(aId);
	}

	public static LogicPackCollection getCollection() {

		// Re-sorts on every call unless the collection holds exactly one pack, moving unsolved
		// packs ahead of solved ones, so positions reflect the current solve state.
		if (collection != null && collection.size() != 1) {
			// unsolved packs first
			collection.sortPacks(new Comparator<LogicPack>() {

				@Override
				public int compare(LogicPack first, LogicPack second) {

					// A null pack goes before a non-null one: a null first gives -1, a null second
					// gives 1.
					if (first == null || second == null) {
						if (second == null)
							return 1;
						else
							return -1;
					}

					return compareFlags(first.isPackSolved(context),
							second.isPackSolved(context));
				}

				int compareFlags(boolean a, boolean b) {
					if (a == b)
						return 0;
					// False orders before true, so compare(unsolved, solved) gives -1 and unsolved
					// packs come first.
					return a ? 1 : -1;
				}
			});
		}
		return collection;
	}

	public static void init(Context ctx) {
		context = ctx;
		if (loadCollection()) {
			loaded = true;
			return;
		}

		// Step 1 closes the database, deletes its data files and data database, and reinitializes
		// it with the stored context before retrying.
		Logger.log("LogicPacks.init", "Restore user data, step 1.", "");
		VolumeDatabase.getInstance().close();
		VolumeDatabase.getInstance().deleteDataDatabaseFiles();
		VolumeDatabase.getInstance().deleteDataDatabase();
		VolumeDatabase.getInstance().init(context);

	    if (loadCollection()) {
	      loaded = true;
	      return;
	    }

		Logger.log("LogicPacks.init", "Restore user data, step 2.", "");
		// Step 2 also deletes the status database and retries without reinitializing.
		VolumeDatabase.getInstance().deleteStatusDatabase();

		if (loadCollection()) {
			loaded = true;
			return;
		}

		Logger.log("LogicPacks.init", "Restore user data, step 3.", "");
		// All three attempts failed, so collection keeps whatever value it had before init.
		loaded = false;

	}

	private static boolean loadCollection() {
		List<LogicPack> packs = VolumeDatabase.getInstance().getCurrentWeekPacks();
		// A null list counts as a failed load and leaves the existing collection untouched.
		if(packs == null) {
			return false;
		}
		collection = new LogicPackCollection(packs.toArray(new LogicPack[0]));
		return true;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	public static void applyPrices(Map<String, String> prices) {

		// Prices that arrive before any collection is loaded are dropped.
		if (collection != null)
			collection.applyPrices(prices);
	}
}
