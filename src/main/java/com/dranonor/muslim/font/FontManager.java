/*
 * Holds one shared Typeface chosen by the saved font preference and offers optional Arabic shaping
 * of text. getInstance stores the Context in a static field and loads the font. getTypeface and
 * loadTypeface read that Context, so getInstance must have been called first.
 */
package com.dranonor.muslim.font;

import android.content.Context;
import android.graphics.Typeface;

import com.dranonor.muslim.prefs.QuranPrefs;

public final class FontManager {
	private static Context context;
	private static FontManager instance;
	private static Typeface typeface;

	private FontManager(Context ctx) {
		context = ctx;
		loadTypeface();
	}

	public static FontManager getInstance(
			Context ctx) {
		// Only the first call's Context is kept; later calls return the existing instance without
		// changing it.
		if (instance == null) {
			instance = new FontManager(ctx);
		}
		return instance;
	}

	public static Typeface getTypeface() {
		if (typeface == null) {
			loadTypeface();
		}
		return typeface;
	}

	public static String processText(String text,
			boolean shape) {
		String shown = text;
		if (shape) {
			shown = ArabicText.shapeText(text);
		}
		return shown;
	}

	/**
	 * Each call re-reads the preference and replaces the shared typeface. Index 0 and any value
	 * outside 0 to 4 give the default; 1 to 4 load an asset font and fall back to the default if
	 * loading throws.
	 */
	public static void loadTypeface() {
		int i = QuranPrefs.getInstance(context).getFontSelectedIndex();
		switch (i) {
		default:
			typeface = Typeface.DEFAULT;
			return;
		case 0:
			typeface = Typeface.DEFAULT;
			return;
		case 1:
			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/DroidSansArabic.ttf");
				return;
			} catch (Exception e) {
				typeface = Typeface.DEFAULT;
				return;
			}
		case 2:
			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/DejaVuSans.ttf");
				return;
			} catch (Exception e) {
				typeface = Typeface.DEFAULT;
				return;
			}
		case 3:
			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/me_quran.ttf");
				return;
			} catch (Exception e) {
				typeface = Typeface.DEFAULT;
				return;
			}
		case 4:
		}
		// Only case 4 reaches this point, because every other case returns inside the switch.
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/suruma.ttf");
			return;
		} catch (Exception e) {
			typeface = Typeface.DEFAULT;
		}
	}

}
