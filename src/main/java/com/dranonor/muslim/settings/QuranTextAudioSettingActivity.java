/*
 * Shows Quran reading and playback settings and writes every change straight to QuranPrefs; labels
 * and checkboxes are then re-read from the prefs. The Arabic text type, font size, cycle and
 * repeat rows each open a new option dialog held in one shared dialog field. Two mode ints tell
 * the two option listeners which setting a tapped option belongs to: dialogMode for text type and
 * font size, selectedMode for cycle and repeat. The activity registers itself as
 * QuranTextSettingActivity's download callback in onCreate and clears it in onDestroy, so the
 * translation icon refreshes both after a download and on every resume.
 */
package com.dranonor.muslim.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.quran.ArabicTextSettingActivity;
import com.dranonor.muslim.quran.QuranTextSettingActivity;
import com.dranonor.muslim.view.CustomDialog;

/**
 * Settings screen for Quran text and audio options.
 *
 */
public class QuranTextAudioSettingActivity extends BaseActivity implements View.OnClickListener, QuranTextSettingActivity.DownloadCallback {

	/**
	 * These labels show the stored values; updateTextLabels refreshes the first two and
	 * modeChoiceListener the cycle and repeat labels.
	 */
	private TextView textTypeLabel;
	private TextView fontSizeLabel;
	private TextView cycleLabel;
	private TextView repeatLabel;
	private ImageView translationIcon;
	
	/**
	 * Single dialog slot shared by all four option dialogs. Every row tap builds a new dialog, and
	 * every option listener and close button sets it back to null.
	 */
	CustomDialog dialog;
	/**
	 * Set only by the cycle and repeat rows, so modeChoiceListener can update that dialog's
	 * checkboxes; cleared by their close buttons.
	 */
	View dialogView;
	/**
	 * 1 while the cycle dialog is the latest, 2 for repeat; it stays set after the dialog closes.
	 */
	private int selectedMode;
	/**
	 * 10 for the Arabic text type dialog, 11 for the font size dialog; read by textChoiceListener
	 * when an option is tapped.
	 */
	private int dialogMode;
	/**
	 * Handles options in the text type and font size dialogs: the same option id means a different
	 * pref depending on dialogMode. For example, the second option with dialogMode 11 calls
	 * setFontSize(1), and with dialogMode 10 it stores "quran_simple_clean".
	 */
	private View.OnClickListener textChoiceListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first closes the dialog even when the tapped id matches no branch.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (v.getId() == R.id.firstOption) {
					if (dialogMode == 10) {
						QuranPrefs.getInstance(getApplicationContext()).setArabicTable("quran_simple");
					} else if (dialogMode == 11) {
						QuranPrefs.getInstance(getApplicationContext()).setFontSize(0);
					}
					updateTextLabels();
				} else if (v.getId() == R.id.secondOption) {
					if (dialogMode == 10) {
						QuranPrefs.getInstance(getApplicationContext()).setArabicTable("quran_simple_clean");
					} else if (dialogMode == 11) {
						QuranPrefs.getInstance(getApplicationContext()).setFontSize(1);
					}
					updateTextLabels();
				} else if (v.getId() == R.id.thirdOption) {
					// Writes the Uthmani table without checking dialogMode; the font size dialog
					// hides this row.
					QuranPrefs.getInstance(getApplicationContext()).setArabicTable("quran_uthmani");
					updateTextLabels();
				} else if (v.getId() == R.id.fourthOption) {
					QuranPrefs.getInstance(getApplicationContext()).setArabicTable("quran_uthmani");
					updateTextLabels();
				} 
			}
		};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quran_text_audio_setting);
		// Registers for translation download events; onDestroy must clear this so the callback
		// does not outlive the activity.
		QuranTextSettingActivity.setCallback(this);
		
		this.setTitle(R.string.quranTextAudioSettingTitle);
		setupBackButton();
		this.hideLeftIcon();
		hideRightIcon();
		hideMenuIcon();
		
		// Every row routes to this activity's onClick, which dispatches on the view id.
		findViewById(R.id.arabicTextTypeRow).setOnClickListener(this);
		findViewById(R.id.arabicTextSettingRow).setOnClickListener(this);
		findViewById(R.id.fontSizeRow).setOnClickListener(this);
		findViewById(R.id.quranTextSettingRow).setOnClickListener(this);
		// fontSizeLabel is bound to the font size value view, and translationIcon to the
		// translation icon view.
		textTypeLabel = (TextView) findViewById(R.id.arabicTextTypeValue);
		fontSizeLabel = (TextView) findViewById(R.id.fontSizeValue);
		translationIcon = (ImageView) findViewById(R.id.translationImage);
		
		findViewById(R.id.autoScrollRow).setOnClickListener(this);
		findViewById(R.id.screenOnRow).setOnClickListener(this);
		findViewById(R.id.cycleRow).setOnClickListener(this);
		findViewById(R.id.repeatRow).setOnClickListener(this);
		cycleLabel = (TextView) findViewById(R.id.cycleValue);
		repeatLabel = (TextView) findViewById(R.id.repeatValue);
		
		// Needs textTypeLabel and fontSizeLabel bound above.
		updateTextLabels();
		
		QuranPrefs pref = QuranPrefs.getInstance(getApplicationContext());
		
		boolean autoScroll = pref.isAutoScroll();
		// The screen-on row only makes sense with auto-scroll on, so it is hidden otherwise and
		// its checkbox is left unsynced until onClick shows it.
		if (autoScroll) {
			((CheckBox) findViewById(R.id.screenOnCheck)).setChecked(pref.isScreenOn());
		} else {
			findViewById(R.id.screenOnRow).setVisibility(View.GONE);
		}
		((CheckBox) findViewById(R.id.autoScrollCheck)).setChecked(autoScroll);
		
		final int cycle = pref.getCycle();
		final String[] cycleNames = getResources().getStringArray(R.array.cycleNames);
		// The stored cycle is used directly as an array index, so it must stay inside cycleNames;
		// the cycle dialog only writes 0 to 2.
		cycleLabel.setText(cycleNames[cycle]);
		
		final int repeat = pref.getRepeat();
		final String[] repeatNames = getResources().getStringArray(R.array.repeatNames);
		// Same rule for repeat, which the repeat dialog keeps between 0 and 3.
		repeatLabel.setText(repeatNames[repeat]);
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // The translation language can change in QuranTextSettingActivity while this screen is in
        // the background, so the icon is re-resolved each time the screen returns.
        updateTranslationIcon();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		QuranTextSettingActivity.clearCallback();
		if (dialog != null) {
			// Dismissing here keeps an open option dialog from outliving the activity's window.
			dialog.dismiss();
		}
	}
    
    
    /**
     * Finds the stored language in the translation_key array and takes the name at the same index
     * in translation_images as a drawable resource name. For example, a match at index 2 resolves
     * iconNames[2]; getIdentifier returns 0 when no such drawable exists, which falls back to the
     * default icon.
     */
    private void updateTranslationIcon() {

		QuranPrefs pref = QuranPrefs.getInstance(getApplicationContext());
		
		int iconResId = 0;
		String selectedLang = pref.getTranslationLanguage();
		// A null or empty language leaves iconResId at 0, which selects the default icon.
		if (!TextUtils.isEmpty(selectedLang)) {
			final String[] langs = getResources().getStringArray(R.array.translation_key);
			int index = -1;
			final int length = langs.length;
			for (int i = 0; i<length; i++) {
				if (selectedLang.equals(langs[i])) {
					index = i;
					break;
				}
			}
			// index stays -1 when the language is not listed, so an unknown language also gets the
			// default icon.
			if (index >= 0 && index < length) {
				final String[] iconNames = getResources().getStringArray(R.array.translation_images);
				iconResId = getResources().getIdentifier(iconNames[index], "drawable", this.getPackageName());
			}
		}
		if (iconResId != 0) {
			translationIcon.setImageResource(iconResId);
		} else {
			translationIcon.setImageResource(R.drawable.default_translation_icon);
		}
	}
	
	/**
	 * Maps the stored table name to a label index. "quran_simple" gives 0, "quran_simple_clean" 1
	 * and "quran_uthmani" 2; any other name keeps index 0 and shows the first label.
	 */
	private void updateTextLabels() {
		
		int index = 0;
		String currentType = QuranPrefs.getInstance(getApplicationContext()).getArabicTable();
		if (currentType.equals("quran_simple")) {
			index = 0;
		} else if (currentType.equals("quran_simple_clean")) {
			index = 1;
		} else if (currentType.equals("quran_uthmani")) {
			index = 2;
		}
		final String[] names = getResources().getStringArray(R.array.arabicTextTypes);
		textTypeLabel.setText(names[index]);
		
		index = QuranPrefs.getInstance(getApplicationContext()).getFontSize();
		final String[] fontSizeNames = getResources().getStringArray(R.array.fontSizeNames);
		// Only font sizes 0 and 1 set the label; any other stored value leaves the current text as
		// it is.
		if (index == 0) {
			fontSizeLabel.setText(fontSizeNames[0]);
		} else if (index == 1) {
			fontSizeLabel.setText(fontSizeNames[1]);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.autoScrollRow) {
			// v is the tapped row, so the checkbox is looked up inside it, flipped by hand and
			// then persisted with its new state.
			CheckBox checkbox = (CheckBox) v.findViewById(R.id.autoScrollCheck);
			checkbox.setChecked(checkbox.isChecked() ? false : true);
			
			QuranPrefs.getInstance(getApplicationContext()).setAutoScroll(checkbox.isChecked());
			
			// Turning auto-scroll off hides the dependent screen-on row.
			if (!checkbox.isChecked()) {
				findViewById(R.id.screenOnRow).setVisibility(View.GONE);
			} else {
				// The screen-on pref may have been left unsynced while the row was hidden, so its
				// checkbox is refreshed from the pref when the row is shown.
				findViewById(R.id.screenOnRow).setVisibility(View.VISIBLE);
				((CheckBox) findViewById(R.id.screenOnRow).findViewById(R.id.screenOnCheck)).setChecked(QuranPrefs.getInstance(getApplicationContext()).isScreenOn());
			}
			
		} else if (v.getId() == R.id.screenOnRow) {
			CheckBox checkbox = (CheckBox) v.findViewById(R.id.screenOnCheck);
			checkbox.setChecked(checkbox.isChecked() ? false : true);
			
			QuranPrefs.getInstance(getApplicationContext()).setScreenOn(checkbox.isChecked());
			
		} else if (v.getId() == R.id.cycleRow) {
			
			// A finishing activity gets no new dialog.
			if (!isFinishing()) {
				// The cycle view is kept in dialogView so modeChoiceListener can re-check its
				// boxes after a choice.
				dialogView = null;
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
				dialogView = LayoutInflater.from(this).inflate(R.layout.option_dialog, null);
				final String[] names = getResources().getStringArray(R.array.cycleNames);
				dialogView.findViewById(R.id.firstOption).setOnClickListener(modeChoiceListener);
				dialogView.findViewById(R.id.secondOption).setOnClickListener(modeChoiceListener);
				dialogView.findViewById(R.id.thirdOption).setOnClickListener(modeChoiceListener);
				// Cycle has three choices, so the fourth row and its divider are hidden.
				dialogView.findViewById(R.id.fourthOption).setVisibility(View.GONE);
				dialogView.findViewById(R.id.fourthOptionDivider).setVisibility(View.GONE);
				((TextView) dialogView.findViewById(R.id.firstOptionText)).setText(names[0]);
				((TextView) dialogView.findViewById(R.id.secondOptionText)).setText(names[1]);
				((TextView) dialogView.findViewById(R.id.thirdOptionText)).setText(names[2]);
				
				final int cycle = QuranPrefs.getInstance(getApplicationContext()).getCycle();
				// Only a stored value of 0, 1 or 2 checks a box; any other value leaves all three
				// unchecked.
				if (cycle == 0) {
					((CheckBox) dialogView.findViewById(R.id.firstOptionCheck)).setChecked(true);
				} else if (cycle == 1) {
					((CheckBox) dialogView.findViewById(R.id.secondOptionCheck)).setChecked(true);
				} else if (cycle == 2) {
					((CheckBox) dialogView.findViewById(R.id.thirdOptionCheck)).setChecked(true);
				}
				
				builder.setTitle(R.string.chooseOption);
				builder.setView(dialogView);
				builder.setCancelable(true);
				builder.setButton(getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The parameter named dialog shadows the field, so the field is reached
						// through the outer instance to clear it.
						QuranTextAudioSettingActivity.this.dialog = null;
						dialogView = null;
					}
				});
				// Each row tap builds its own dialog, so one closed by back or an outside tap is not
				// shown again for another row.
				dialog = builder.create();
				dialog.show();
				// Set after show; modeChoiceListener reads it when an option is tapped, so it must
				// name the dialog just opened.
				selectedMode = 1;
			}
		} else if (v.getId() == R.id.repeatRow) {
			
			if (!isFinishing()) {
				dialogView = null;
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
				dialogView = LayoutInflater.from(this).inflate(R.layout.option_dialog, null);
				final String[] names = getResources().getStringArray(R.array.repeatNames);
				dialogView.findViewById(R.id.firstOption).setOnClickListener(modeChoiceListener);
				dialogView.findViewById(R.id.secondOption).setOnClickListener(modeChoiceListener);
				dialogView.findViewById(R.id.thirdOption).setOnClickListener(modeChoiceListener);
				// Repeat uses all four option rows, so none are hidden.
				dialogView.findViewById(R.id.fourthOption).setOnClickListener(modeChoiceListener);
				((TextView) dialogView.findViewById(R.id.firstOptionText)).setText(names[0]);
				((TextView) dialogView.findViewById(R.id.secondOptionText)).setText(names[1]);
				((TextView) dialogView.findViewById(R.id.thirdOptionText)).setText(names[2]);
				((TextView) dialogView.findViewById(R.id.fourthOptionText)).setText(names[3]);
				
				final int repeat = QuranPrefs.getInstance(getApplicationContext()).getRepeat();
				if (repeat == 0) {
					((CheckBox) dialogView.findViewById(R.id.firstOptionCheck)).setChecked(true);
				} else if (repeat == 1) {
					((CheckBox) dialogView.findViewById(R.id.secondOptionCheck)).setChecked(true);
				} else if (repeat == 2) {
					((CheckBox) dialogView.findViewById(R.id.thirdOptionCheck)).setChecked(true);
				} else if (repeat == 3) {
					((CheckBox) dialogView.findViewById(R.id.fourthOptionCheck)).setChecked(true);
				}
				
				builder.setTitle(R.string.chooseOption);
				builder.setView(dialogView);
				builder.setCancelable(true);
				builder.setButton(getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						QuranTextAudioSettingActivity.this.dialog = null;
						dialogView = null;
					}
				});
				dialog = builder.create();
				dialog.show();
				// 2 routes this dialog's taps to the repeat pref.
				selectedMode = 2;
			}
		} else if (v.getId() == R.id.quranTextSettingRow) {
			
			// Changes made there come back through onTranslationDownloaded or onResume.
			startActivity(new Intent(this, QuranTextSettingActivity.class));
			
		} else if (v.getId() == R.id.arabicTextTypeRow) {
			
			if (!isFinishing()) {
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
				// A local view, not dialogView, because textChoiceListener only writes prefs and
				// refreshes labels and does not update dialog checkboxes.
				View view = LayoutInflater.from(this).inflate(R.layout.option_dialog, null);
				final String[] names = getResources().getStringArray(R.array.arabicTextTypes);
				view.findViewById(R.id.firstOption).setOnClickListener(textChoiceListener);
				view.findViewById(R.id.secondOption).setOnClickListener(textChoiceListener);
				view.findViewById(R.id.thirdOption).setOnClickListener(textChoiceListener);
				view.findViewById(R.id.fourthOption).setVisibility(View.GONE);
				view.findViewById(R.id.fourthOptionDivider).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.firstOptionText)).setText(names[0]);
				((TextView) view.findViewById(R.id.secondOptionText)).setText(names[1]);
				((TextView) view.findViewById(R.id.thirdOptionText)).setText(names[2]);
				
				String currentType = QuranPrefs.getInstance(getApplicationContext()).getArabicTable();
				if (currentType.equals("quran_simple")) {
					((CheckBox) view.findViewById(R.id.firstOptionCheck)).setChecked(true);
				} else if (currentType.equals("quran_simple_clean")) {
					((CheckBox) view.findViewById(R.id.secondOptionCheck)).setChecked(true);
				} else if (currentType.equals("quran_uthmani")) {
					((CheckBox) view.findViewById(R.id.thirdOptionCheck)).setChecked(true);
				}
				
				builder.setTitle(R.string.chooseOption);
				builder.setView(view);
				builder.setCancelable(true);
				builder.setButton(getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the dialog field is cleared; dialogView belongs to the cycle and
						// repeat dialogs.
						QuranTextAudioSettingActivity.this.dialog = null;
					}
				});
				dialog = builder.create();
				dialog.show();
				// 10 tells textChoiceListener that options here set the Arabic table.
				dialogMode = 10;
			}
			
		} else if (v.getId() == R.id.arabicTextSettingRow) {
			
			startActivity(new Intent(this, ArabicTextSettingActivity.class));
			
		} else if (v.getId() == R.id.fontSizeRow) {
			
			if (!isFinishing()) {
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
				View view = LayoutInflater.from(this).inflate(R.layout.option_dialog, null);
				final String[] names = getResources().getStringArray(R.array.fontSizeNames);
				view.findViewById(R.id.firstOption).setOnClickListener(textChoiceListener);
				view.findViewById(R.id.secondOption).setOnClickListener(textChoiceListener);
				// Only two font sizes exist, so the third and fourth rows and their dividers are
				// hidden.
				view.findViewById(R.id.thirdOption).setVisibility(View.GONE);
				view.findViewById(R.id.fourthOption).setVisibility(View.GONE);
				view.findViewById(R.id.thirdOptionDivider).setVisibility(View.GONE);
				view.findViewById(R.id.fourthOptionDivider).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.firstOptionText)).setText(names[0]);
				((TextView) view.findViewById(R.id.secondOptionText)).setText(names[1]);
				
				final int index = QuranPrefs.getInstance(getApplicationContext()).getFontSize();
				if (index == 0) {
					((CheckBox) view.findViewById(R.id.firstOptionCheck)).setChecked(true);
				} else if (index == 1) {
					((CheckBox) view.findViewById(R.id.secondOptionCheck)).setChecked(true);
				}
				
				builder.setTitle(R.string.chooseOption);
				builder.setView(view);
				builder.setCancelable(true);
				builder.setButton(getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						QuranTextAudioSettingActivity.this.dialog = null;
					}
				});
				dialog = builder.create();
				dialog.show();
				// 11 tells textChoiceListener that options here set the font size.
				dialogMode = 11;
			}
		}
	}

	@Override
	public void onTranslationDownloaded() {
		updateTranslationIcon();
	}

	
	/**
	 * Handles options in the cycle and repeat dialogs. It closes the dialog, writes the pref that
	 * selectedMode names, then reads the value back to set the label. For example, the third
	 * option in the repeat dialog calls setRepeat(2), reads 2 and shows repeatNames[2].
	 */
	private View.OnClickListener modeChoiceListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (v.getId() == R.id.firstOption) {
					if (selectedMode == 1) {
						QuranPrefs.getInstance(getApplicationContext()).setCycle(0);
					} else if (selectedMode == 2) {
						QuranPrefs.getInstance(getApplicationContext()).setRepeat(0);
					}
				} else if (v.getId() == R.id.secondOption) {
					if (selectedMode == 1) {
						QuranPrefs.getInstance(getApplicationContext()).setCycle(1);
					} else if (selectedMode == 2) {
						QuranPrefs.getInstance(getApplicationContext()).setRepeat(1);
					}
				} else if (v.getId() == R.id.thirdOption) {
					if (selectedMode == 1) {
						QuranPrefs.getInstance(getApplicationContext()).setCycle(2);
					} else if (selectedMode == 2) {
						QuranPrefs.getInstance(getApplicationContext()).setRepeat(2);
					}
				} else if (v.getId() == R.id.fourthOption) {
					// Writes repeat without checking selectedMode; the cycle dialog hides the
					// fourth row.
					QuranPrefs.getInstance(getApplicationContext()).setRepeat(3);
				}
				// Stays -1 when selectedMode is neither 1 nor 2, which skips the label update and
				// matches no checkbox branch below.
				int index = -1;
				if (selectedMode == 1) {
					index = QuranPrefs.getInstance(getApplicationContext()).getCycle();
					final String[] cycleNames = getResources().getStringArray(R.array.cycleNames);
					cycleLabel.setText(cycleNames[index]);
				
				} else if (selectedMode == 2) {
					index = QuranPrefs.getInstance(getApplicationContext()).getRepeat();
					final String[] repeatNames = getResources().getStringArray(R.array.repeatNames);
					repeatLabel.setText(repeatNames[index]);
				}
				
				if (dialogView != null) {
					// Checks only the box for the stored index; the fourth box is touched only for
					// repeat, since the cycle view hides it.
					if (index == 0) {
						((CheckBox) dialogView.findViewById(R.id.firstOptionCheck)).setChecked(true);
						((CheckBox) dialogView.findViewById(R.id.secondOptionCheck)).setChecked(false);
						((CheckBox) dialogView.findViewById(R.id.thirdOptionCheck)).setChecked(false);
						if (selectedMode == 2) {
							((CheckBox) dialogView.findViewById(R.id.fourthOptionCheck)).setChecked(false);
						}
					} else if (index == 1) {
						((CheckBox) dialogView.findViewById(R.id.firstOptionCheck)).setChecked(false);
						((CheckBox) dialogView.findViewById(R.id.secondOptionCheck)).setChecked(true);
						((CheckBox) dialogView.findViewById(R.id.thirdOptionCheck)).setChecked(false);
						if (selectedMode == 2) {
							((CheckBox) dialogView.findViewById(R.id.fourthOptionCheck)).setChecked(false);
						}
					} else if (index == 2) {
						((CheckBox) dialogView.findViewById(R.id.firstOptionCheck)).setChecked(false);
						((CheckBox) dialogView.findViewById(R.id.secondOptionCheck)).setChecked(false);
						((CheckBox) dialogView.findViewById(R.id.thirdOptionCheck)).setChecked(true);
						if (selectedMode == 2) {
							((CheckBox) dialogView.findViewById(R.id.fourthOptionCheck)).setChecked(false);
						}
					} else if (index == 3) {
						((CheckBox) dialogView.findViewById(R.id.firstOptionCheck)).setChecked(false);
						((CheckBox) dialogView.findViewById(R.id.secondOptionCheck)).setChecked(false);
						((CheckBox) dialogView.findViewById(R.id.thirdOptionCheck)).setChecked(false);
						if (selectedMode == 2) {
							((CheckBox) dialogView.findViewById(R.id.fourthOptionCheck)).setChecked(true);
						}
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
						dialogView = null;
					}
				}
			}
		};
		
}
