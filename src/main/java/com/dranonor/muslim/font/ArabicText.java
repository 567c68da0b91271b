/*
 * Prepares text that mixes Arabic and other characters for display, and turns integers into
 * Arabic-Indic digit strings. shapeText splits its input on whitespace and passes wholly Arabic
 * words to ArabicShaper. Mixed words are first broken into runs by splitByArabic, and words with
 * no Arabic are copied as they are. Every character test goes through isArabicChar, which looks
 * the character up in ArabicShaper's tables.
 */
package com.dranonor.muslim.font;

import java.util.ArrayList;
import java.util.List;

public final class ArabicText {
	private static String[] digits = { "٠", "١", "٢", "٣", "٤", "٥", "٦", "٧",
			"٨", "٩" };

	/**
	 * Returns true at the first Arabic character; an empty string gives false.
	 */
	private static boolean hasArabic(String text) {
		int i = 0;
		boolean found = false;
		for (;;) {
			if (i >= text.length()) {
				return found;
			}
			boolean foundHere = found;
			if (isArabicChar(text.charAt(i))) {
				foundHere = true;
			}
			if (foundHere) {
				return foundHere;
			}
			i++;
			found = foundHere;
		}
	}

	/**
	 * An empty string counts as all Arabic; splitByArabic checks for an empty run before calling
	 * this, and shapeText calls it only after hasArabic returns true.
	 */
	private static boolean isAllArabic(String text) {
		int i = 0;
		for (;;) {
			if (i >= text.length()) {
				return true;
			}
			if (!isArabicChar(text.charAt(i))) {
				break;
			}
			i++;
		}
		return false;
	}

	/**
	 * A character is Arabic if it is the first entry of some row in charForms or appears anywhere
	 * in arabicChars.
	 */
	private static boolean isArabicChar(char c) {
		boolean found = false;
		int i = 0;
		for (;;) {
			if (i >= ArabicShaper.charForms.length) {
				for (i = 0;; i++) {
					if (i >= ArabicShaper.arabicChars.length)
						return found;
					if (ArabicShaper.arabicChars[i] == c) {
						return true;
					}
				}
			}
			if (ArabicShaper.charForms[i][0] == c) {
				break;
			}
			i++;
		}
		return true;
	}

	// Splits a word into consecutive runs of Arabic and non-Arabic characters.
	private static String[] splitByArabic(String word) {
		// For two Latin letters followed by three Arabic letters, the result is two runs: the
		// Latin pair, then the three Arabic letters.
		List runs = new ArrayList();
		String run = "";
		for (int i = 0; i < word.length(); i++) {
			if (isArabicChar(word.charAt(i))) {
				if (!run.equals("") && !isAllArabic(run)) {
					runs.add(run);
					run = "" + word.charAt(i);
				} else {
					run = run + word.charAt(i);
				}
			} else if (!run.equals("") && isAllArabic(run)) {
				runs.add(run);
				run = "" + word.charAt(i);
			} else {
				run = run + word.charAt(i);
			}
		}
		if (!run.equals("")) {
			runs.add(run);
		}
		return (String[]) runs
				.toArray(new String[runs.size()]);
	}

	public static String shapeText(String text) {
		String[] words;
		if (text != null) {
			// Each single whitespace character separates words, so two spaces give an empty word
			// and come back as two spaces; tabs and newlines come back as spaces, split drops
			// trailing whitespace, and null input yields an empty string.
			words = text.split("\\s");
		} else {
			words = new String[0];
		}
		StringBuffer shaped = new StringBuffer("");
		for (int i = 0; i < words.length; i++) {
			if (hasArabic(words[i])) {
				if (isAllArabic(words[i])) {
					shaped.append(new ArabicShaper(words[i])
							.shape());
				} else {
					String[] parts = splitByArabic(words[i]);
					for (int j = 0; j < parts.length; j++) {
						shaped.append(new ArabicShaper(
								parts[j]).shape());
					}
				}
			} else {
				shaped.append(words[i]);
			}
			// words are joined back with single spaces
			if (i < words.length - 1) {
				shaped.append(" ");
			}
		}
		return shaped.toString();
	}

	public static String toArabicDigits(int number) {
		if (number == 0) {
			return digits[0];
		}
		StringBuffer arabic = new StringBuffer(1);
		// Digits are prepended from the least significant one: 305 inserts digits[5], then
		// digits[0], then digits[3]; negative numbers skip the loop and return an empty string.
		while (number > 0) {
			int i = number % 10;
			arabic.insert(0, digits[i]);
			number = (number - i) / 10;
		}

		return arabic.toString();
	}
}
