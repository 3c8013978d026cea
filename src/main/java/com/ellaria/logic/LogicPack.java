/*
 * Holds one puzzle pack's catalog data (puzzle ids, titles, purchase keys, price and feature
 * flags), filled in through its setters. Play and sale answers come from the purchase key combined
 * with the unlock status that VolumeStatusUtil keeps per pack id. A pack with an empty key is
 * playable without purchase, while a keyed pack becomes playable, and is no longer offered for
 * sale, once its status is recorded. Solved state is derived from each puzzle's progress status.
 */
package com.ellaria.logic;

import android.content.Context;
import android.text.TextUtils;

import app.volume.VolumeStatusUtil;

import app.puzzle.PuzzleProgress;

import java.util.Arrays;
import java.util.List;

public class LogicPack {
	private int id;
	private int[] puzzleIds = null;
	private String title = "";
	private String shortTitle = "";
	private String description = "";
	private String iapkey = "";
	private String[] oldIAPkeys = new String[]{};
	private boolean forSale = true;
	private boolean individualStories = false;
	private boolean hasDifficulties = true;
	private boolean supportsHints = true;
	private boolean oldHints = false;
	private boolean dailyVolume = false;
	private String price = "";

	public boolean dailyVolume() {
		return dailyVolume;
	}
	public String description() {
		return description;
	}
	/**
	 * Offered only when the forSale flag is on, a purchase key exists and the pack's status is not
	 * yet recorded, so a granted pack drops out even while forSale stays true.
	 */
	public boolean forSale(Context context)  {
		return forSale && false == TextUtils.isEmpty(iapkey) && false == VolumeStatusUtil.isVolumeStatusSet(context, id);
	}
	public String getPrice() {
		// An empty price is shown as the label "BUY" instead.
		return price.isEmpty() ? "BUY" : price;
	}
	public boolean hasDifficulties() {
		return hasDifficulties;
	}
	/**
	 * Playable when there is no key or when its status has been recorded, so a keyed pack is
	 * either playable or on sale whenever forSale is true.
	 */
	public boolean canPlay(Context context) {
		return TextUtils.isEmpty(iapkey) || VolumeStatusUtil.isVolumeStatusSet(context, id);
	}
	public String iapkey() {
		return iapkey;
	}
	public int id() {
		return id;
	}
	public boolean individualStories() {
		return individualStories;
	}
	public boolean isPackSolved(Context context) {
		// Stops at the first puzzle whose progress status is not 2 and returns false; true means
		// every listed puzzle reported 2.
		for (int i : puzzleIds)
			if (2 != PuzzleProgress.getStatus(context, i))
				return false;
		return true;
	}
	public boolean oldHints() {
		return oldHints;
	}
	public String[] oldIAPkeys() {
		// A copy is returned so callers cannot change the stored keys.
		return oldIAPkeys.clone();
	}
	public int[] puzzleIds() {
		return puzzleIds.clone();
	}
	public void setDailyVolume(boolean aValue) {
		dailyVolume = aValue;
	}
	public void setDescription(String aValue) {
		description = aValue;
	}
	public void setForSale(boolean aValue) {
		forSale = aValue;
	}
	public void setHasDifficulties(boolean aValue) {
		hasDifficulties = aValue;
	}
	public void setIapkey(String aValue) {
		iapkey = aValue;
	}
	public void setId(int anId) {
		id = anId;
	}
	public void setIndividualStories(boolean aValue) {
		individualStories = aValue;
	}
	public void setOldHints(boolean aValue) {
		oldHints = aValue;
	}
	public void setOldIAPkeys(String[] aValue) {
		// The array is stored as a copy, so later changes to the caller's array have no effect.
		oldIAPkeys = aValue.clone();
	}
	public void setPrice(String aValue) {
		price = aValue;
	}
	/**
	 * Parses a comma-separated list such as "4,7,9" into {4, 7, 9}. Integer.parseInt throws on
	 * blank or padded entries like " 7", and puzzleIds is replaced only after every entry parses.
	 */
	public void setPuzzleIds(String aValue) {
		List<String> srcData = Arrays.asList(aValue.split(","));
		int[] iPuzzles = new int[srcData.size()];

		int i = 0;
		for (String next : srcData) {
			iPuzzles[i++] = Integer.parseInt(next);
		}

		puzzleIds = iPuzzles;
	}
	public void setShortTitle(String aValue) {
		shortTitle = aValue;
	}
	public void setSupportsHints(boolean aValue) {
		supportsHints = aValue;
	}
	public void setTitle(String aValue) {
		title = aValue;
	}
	public String shortTitle() {
		// Falls back to the full title when no short title was set.
		return shortTitle.isEmpty() ? title : shortTitle;
	}
	public boolean supportsHints() {
		return supportsHints;
	}
	public String title() {
		return title;
	}
}
