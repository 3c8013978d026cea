/*
 * Wraps a private copy of the pack array and offers lookup by position, id and purchase key, along
 * with in-place sorting and price updates. A purchase key matches either a pack's current key or
 * any of its old keys, so prices listed under an older key still reach their pack.
 */
package com.ellaria.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LogicPackCollection {
	private final LogicPack[] packs;

	LogicPackCollection(LogicPack[] aPacks) {
		// The array is cloned so sorting here never reorders the caller's array.
		packs = aPacks.clone();
	}

	public int size() {
		return packs.length;
	}

	/**
	 * Sorts in place, so the pack at a given getPack position can change after each sort.
	 */
	void sortPacks(Comparator<LogicPack> aComparator) {
		Arrays.sort(packs, aComparator);
	}

	LogicPack findById(int aId) {
		for (LogicPack next : packs)
			if (next.id() == aId)
				return next;

		return null;
	}

	public LogicPack getPack(int aPosition) {
		return packs[aPosition];
	}

	public List<String> getPurchaseKeys() {
		ArrayList<String> result = new ArrayList<>();
		for (LogicPack next : packs)
			if (false == next.iapkey().isEmpty())
				result.add(next.iapkey());
		return result;
	}

	/**
	 * Walks packs in array order, checking each pack's current key before its old keys, and
	 * returns the first match's id or -1 when none match.
	 */
	public int findIdByKey(String aKey) {
		for (LogicPack next : packs) {
			if (aKey.compareTo(next.iapkey()) == 0)
				return next.id();
			String[] oldKeys = next.oldIAPkeys();
			for (String old : oldKeys) {
				if (aKey.compareTo(old) == 0)
					return next.id();
			}
		}

		return -1;
	}

	boolean containsId(int aId) {
		return null != findById(aId);
	}

	/**
	 * Each price key is mapped to a pack id and then to its pack. An unmatched key yields -1,
	 * which findById resolves to null unless some pack has id -1, so that price is skipped.
	 */
	void applyPrices(Map<String, String> prices) {
		for (Map.Entry<String, String> next : prices.entrySet()) {
			int packId = findIdByKey(next.getKey());
			LogicPack pack = findById(packId);
			if (pack != null)
				pack.setPrice(prices.get(next.getKey()));
		}
	}
}
