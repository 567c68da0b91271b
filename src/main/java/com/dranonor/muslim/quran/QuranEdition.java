package com.dranonor.muslim.quran;

import android.content.Context;

import java.util.ArrayList;

/**
 * One Quran edition's number, key, ayah count, name and description. cachedItems starts null, so
 * no sura list is built when an edition is constructed.
 */
public final class QuranEdition  {

	/**
	 * The 114 suras in order, filled by BookmarkStore.getSuras().
	 */
	public static ArrayList<QuranEdition> suras;

	private Context context;
	
	private int editionNumber;
	private String key;
	private int ayahCount;
	private String displayName;
	private String description;
	
	private ArrayList<Sura> cachedItems;
	
	public QuranEdition(int editionNumber, String key, int ayahCount, String displayName, String description, Context context) {
		this.context = context;
		this.editionNumber = editionNumber;
		this.key = key;
		this.ayahCount = ayahCount;
		this.displayName = displayName;
		this.description = description;
		cachedItems = null;
	}
	
	public final int getAyahCount() {
		return ayahCount;
	}
	
	public final String getDisplayName() {
		return displayName;
	}
	
	public final String getDescription() {
		return description;
	}
	
	public final int getEditionNumber() {
		return editionNumber;
	}

}
