package com.dranonor.muslim.font;

import java.util.ArrayList;
import java.util.List;

public final class ArabicText {
	private static String[] digits = { "٠", "١", "٢", "٣", "٤", "٥", "٦", "٧",
			"٨", "٩" };

	/**
	 * Returns true at the first Arabic char. An empty string gives false.
	 */
	private static boolean hasArabic(String paramString) {
		int i = 0;
		boolean bool2 = false;
		for (;;) {
			if (i >= paramString.length()) {
				return bool2;
			}
			boolean bool1 = bool2;
			if (isArabicChar(paramString.charAt(i))) {
				bool1 = true;
			}
			if (bool1) {
				return bool1;
			}
			i++;
			bool2 = bool1;
		}
	}

	/**
	 * An empty string gives true.
	 */
	private static boolean isAllArabic(String paramString) {
		int i = 0;
		for (;;) {
			if (i >= paramString.length()) {
				return true;
			}
			if (!isArabicChar(paramString.charAt(i))) {
				break;
			}
			i++;
		}
		return false;
	}

	/**
	 * A char counts as Arabic if it starts a charForms row or appears in arabicChars.
	 */
	private static boolean isArabicChar(char paramChar) {
		boolean bool = false;
		int i = 0;
		for (;;) {
			if (i >= ArabicShaper.charForms.length) {
				for (i = 0;; i++) {
					if (i >= ArabicShaper.arabicChars.length)
						return bool;
					if (ArabicShaper.arabicChars[i] == paramChar) {
						return true;
					}
				}
			}
			if (ArabicShaper.charForms[i][0] == paramChar) {
				break;
			}
			i++;
		}
		return true;
	}

	// Splits a word into consecutive runs of Arabic and non-Arabic characters.
	private static String[] splitByArabic(String paramString) {
		String str2 = "";
		List localArrayList = new ArrayList();
		String str1 = str2;
		// A run ends whenever the kind of char changes, so Arabic letters L1 L2 followed by
		// non-Arabic x y give ["L1L2", "xy"].
		for (int i = 0; i < paramString.length(); i++) {
			if (isArabicChar(paramString.charAt(i))) {
				if (!str1.equals("") && !isAllArabic(str1)) {
					localArrayList.add(str1);
					str1 = str2 + paramString.charAt(i);
				} else {
					str1 = str1 + paramString.charAt(i);
				}
			} else if (!str1.equals("") && isAllArabic(str1)) {
				localArrayList.add(str1);
				str1 = str2 + paramString.charAt(i);
			} else {
				str1 = str1 + paramString.charAt(i);
			}
		}
		if (!str1.equals("")) {
			localArrayList.add(str1);
		}
		return (String[]) localArrayList
				.toArray(new String[localArrayList.size()]);
	}

	/**
	 * Splits on single whitespace chars. "a  b" keeps an empty word and rejoins as "a  b", tabs
	 * and newlines come back as spaces, trailing whitespace is lost, and null gives "".
	 */
	public static String shapeText(String paramString) {
		String[] arrayOfString;
		if (paramString != null) {
			arrayOfString = paramString.split("\\s");
		} else {
			arrayOfString = new String[0];
		}
		StringBuffer localStringBuffer = new StringBuffer("");
		for (int i = 0; i < arrayOfString.length; i++) {
			if (hasArabic(arrayOfString[i])) {
				if (isAllArabic(arrayOfString[i])) {
					localStringBuffer.append(new ArabicShaper(arrayOfString[i])
							.shape());
				} else {
					// Each run is passed to ArabicShaper on its own, non-Arabic runs included.
					String[] parts = splitByArabic(arrayOfString[i]);
					for (int j = 0; j < parts.length; j++) {
						localStringBuffer.append(new ArabicShaper(
								parts[j]).shape());
					}
				}
			} else {
				localStringBuffer.append(arrayOfString[i]);
			}
			// words are joined back with single spaces
			if (i < arrayOfString.length - 1) {
				localStringBuffer.append(" ");
			}
		}
		return localStringBuffer.toString();
	}

	/**
	 * Puts the most significant digit first, e.g. 305 gives digits[3] digits[0] digits[5]. Zero is
	 * handled up front because the loop would build nothing. Negative input returns "".
	 */
	public static String toArabicDigits(int paramInt) {
		String str1;
		if (paramInt == 0) {
			str1 = digits[0];
			return str1;
		}
		StringBuffer localStringBuffer = new StringBuffer(1);
		while (paramInt > 0) {
			int i = paramInt % 10;
			localStringBuffer.insert(0, digits[i]);
			paramInt = (paramInt - i) / 10;
		}

		String str2 = localStringBuffer.toString();
		str1 = str2;
		return str1;
	}
}
