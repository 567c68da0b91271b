/*
 * Shows a settings screen where each row either opens another activity or opens a pop-up list of
 * choices, and saves the chosen value to the default shared preferences. The click handler builds
 * each dialog on demand and keeps it in a field so the matching listener can dismiss it when a row
 * is tapped. Most listeners write one preference key with a fixed value per row. Listeners for
 * calculation method, Asr method, higher latitude and DST then call PrayerTimes.update(). The
 * language and time-format listeners instead refresh their summary text and broadcast a widget
 * update. Two inner adapters show the language and calculation lists, with a tick on the stored
 * choice.
 */
package com.dranonor.muslim.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.pray.AdjuestPrayTimesActivity;
import com.dranonor.muslim.pray.PrayerTimeNotificationReceiver;
import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.quran.QuranAudioSettingActivity;
import com.dranonor.muslim.view.CustomDialog;

import java.util.Locale;

/**
 * The activity is its own click listener for every settings row, so onClick tells the rows apart
 * by view id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Rebuilt each time the language dialog opens; the language item listener calls
	 * notifyDataSetChanged on it after saving.
	 */
	private LanguageAdapter languageAdapter;
	/**
	 * Held so the language item listener can close the dialog it was tapped in.
	 */
	private CustomDialog languageDialog;
	private TextView languageText;
	/**
	 * Set when the Asr dialog is created; both Asr row listeners check it for null and isShowing
	 * before dismissing.
	 */
	CustomDialog asrDialog;
	/**
	 * Assigned in onCreate, so every listener and adapter that reads or writes settings depends on
	 * onCreate having run.
	 */
	SharedPreferences prefs;
	/**
	 * Summary label for the time format row; refreshed from getTimeFormatName after a new format
	 * is saved.
	 */
	TextView formatText;
	CustomDialog formatDialog;
	/**
	 * Created with the calculation dialog; its getView reads the stored method index to decide
	 * which row is ticked.
	 */
	private CalculationAdapter calculationAdapter;
	private CustomDialog calculationDialog;
	private CustomDialog hijriDialog;
	private CustomDialog dstDialog;
	private CustomDialog higherLatitudeDialog;
	/**
	 * Loads the layout and preferences, wires every settings row to onClick, and fills the two
	 * summary labels from stored values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Must come before the summary labels are filled, because getLanguageName and
		// getTimeFormatName read prefs.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		findViewById(R.id.settings_prayer_language).setOnClickListener(this);
		findViewById(R.id.settings_adjust_times).setOnClickListener(this);
		findViewById(R.id.settings_calculation_method).setOnClickListener(this);
		findViewById(R.id.settings_asr_juristic).setOnClickListener(this);
		findViewById(R.id.settings_higher_latitude).setOnClickListener(this);
		findViewById(R.id.settings_dst).setOnClickListener(this);
		findViewById(R.id.settings_hijri_adjustment).setOnClickListener(this);
		findViewById(R.id.settings_time_format).setOnClickListener(this);
		findViewById(R.id.settings_reset).setOnClickListener(this);
		findViewById(R.id.settings_quran_text_audio).setOnClickListener(this);
		findViewById(R.id.settings_quran_audio).setOnClickListener(this);
		languageText = (TextView)findViewById(R.id.prayer_language_value);
		formatText = (TextView)findViewById(R.id.time_format_value);
		setTitle(R.string.settings_title);
		setupBackButton();
		hideLeftIcon();
		hideRightIcon();
		hideMenuIcon();
		// The label shows the resolved language name, so an unset preference can show a
		// locale-based language rather than the generic one.
		languageText.setText(getLanguageName());
		formatText.setText(getTimeFormatName());
	}

	/**
	 * Saves the tapped list position as the calculation method index. Positions 0 to 7 are written
	 * as-is; a larger position writes nothing, but the list is still redrawn and times still
	 * recomputed.
	 */
	private AdapterView.OnItemClickListener calculationClickListener = new android.widget.AdapterView.OnItemClickListener(){
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// Closes the dialog first; the preference write and recalculation below still run
			// after dismissal.
			if(calculationDialog!=null  && calculationDialog.isShowing()){
				calculationDialog.dismiss();
			}
			if(position >= 0){
				switch(position){
				case 0:
					prefs.edit().putInt("prayer_times_calculation", 0).commit();
					break;
				case 1:
					prefs.edit().putInt("prayer_times_calculation", 1).commit();
					break;
				case 2:
					prefs.edit().putInt("prayer_times_calculation", 2).commit();
					break;
				case 3:
					prefs.edit().putInt("prayer_times_calculation", 3).commit();
					break;
				case 4:
					prefs.edit().putInt("prayer_times_calculation", 4).commit();
					break;
				case 5:
					prefs.edit().putInt("prayer_times_calculation", 5).commit();
					break;
				case 6:
					prefs.edit().putInt("prayer_times_calculation", 6).commit();
					break;
				case 7:
					prefs.edit().putInt("prayer_times_calculation", 7).commit();
					break;
				}
				// Redraws the list so the tick follows the new index, although the dialog has
				// usually just been closed.
				calculationAdapter.notifyDataSetChanged();
				// Recomputes prayer times so the new method takes effect at once.
				PrayerTimes.getInstance(SettingsActivity.this).update();
			}
		}
	};

	/**
	 * Maps the five option rows to a day offset stored as a string: row 1 gives -2, row 2 gives
	 * -1, row 3 gives 0, row 4 gives 1 and row 5 gives 2. Only the preference is written here; no
	 * recalculation or broadcast follows.
	 */
	private View.OnClickListener hijriClickListener = new View.OnClickListener(){
		public final void onClick(View view){
			if(hijriDialog!=null  && hijriDialog.isShowing()){
				hijriDialog.dismiss();
			}
			// A click from a view whose id matches none of the five rows writes nothing.
			if(view!=null){
				if(view.getId() == R.id.option_row_1){
					prefs.edit().putString("hijri_adjustment", "-2").commit();
				}else if(view.getId() == R.id.option_row_2){
					prefs.edit().putString("hijri_adjustment", "-1").commit();
				}else if(view.getId() == R.id.option_row_3){
					prefs.edit().putString("hijri_adjustment", "0").commit();
				}else if(view.getId() == R.id.option_row_4){
					prefs.edit().putString("hijri_adjustment", "1").commit();
				}else if(view.getId() == R.id.option_row_5){
					prefs.edit().putString("hijri_adjustment", "2").commit();
				}
			}
		}
	};
	
	/**
	 * Stores the DST offset as a string: row 1 gives 0, row 2 gives +1 and row 3 gives -1. This
	 * order matches how the dialog ticks rows when it opens.
	 */
	private View.OnClickListener dstClickListener = new View.OnClickListener(){
		public final void onClick(View view){
			if(dstDialog!=null  && dstDialog.isShowing()){
				dstDialog.dismiss();
			}
			if(view!=null){
				if(view.getId() == R.id.option_row_1){
					prefs.edit().putString("prayer_times_dst", "0").commit();
				}else if(view.getId() == R.id.option_row_2){
					prefs.edit().putString("prayer_times_dst", "1").commit();
				}else if(view.getId() == R.id.option_row_3){
					prefs.edit().putString("prayer_times_dst", "-1").commit();
				}
				// Recomputes prayer times after any non-null click, even if the id matched no row.
				PrayerTimes.getInstance(SettingsActivity.this).update();
			}
		}
	};
	
	
	/**
	 * Stores the higher latitude rule as an int from 0 to 3, taken from the position of the tapped
	 * row, then recomputes prayer times.
	 */
	private View.OnClickListener higherLatitudeClickListener = new View.OnClickListener(){
		public final void onClick(View view){
			if(higherLatitudeDialog!=null  && higherLatitudeDialog.isShowing()){
				higherLatitudeDialog.dismiss();
			}
			if(view!=null){
				if(view.getId() == R.id.option_row_1){
					prefs.edit().putInt("prayer_times_higher_latitude_adjustment", 0).commit();
				}else if(view.getId() == R.id.option_row_2){
					prefs.edit().putInt("prayer_times_higher_latitude_adjustment", 1).commit();
				}else if(view.getId() == R.id.option_row_3){
					prefs.edit().putInt("prayer_times_higher_latitude_adjustment", 2).commit();
				}else if(view.getId() == R.id.option_row_4){
					prefs.edit().putInt("prayer_times_higher_latitude_adjustment", 3).commit();
				}
				PrayerTimes.getInstance(SettingsActivity.this).update();
			}
		}
	};

	/**
	 * Saves a language code for the tapped position: 0 is generic, 1 ar, 2 zh, 3 fr, 4 id and 5
	 * ru. Any other non-negative position falls back to generic. This order must match both the
	 * string array and the tick checks in LanguageAdapter.getView.
	 */
	private AdapterView.OnItemClickListener languageClickListener = new android.widget.AdapterView.OnItemClickListener(){
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id){
			if(languageDialog!=null  && languageDialog.isShowing()){
				languageDialog.dismiss();
			}
			if(position >= 0){
				switch(position){
				case 0:
					prefs.edit().putString("prayer_names_language", "generic").commit();
					break;
				case 1:
					prefs.edit().putString("prayer_names_language", "ar").commit();
					break;
				case 2:
					prefs.edit().putString("prayer_names_language", "zh").commit();
					break;
				case 3:
					prefs.edit().putString("prayer_names_language", "fr").commit();
					break;
				case 4:
					prefs.edit().putString("prayer_names_language", "id").commit();
					break;
				case 5:
					prefs.edit().putString("prayer_names_language", "ru").commit();
					break;
				default:
					prefs.edit().putString("prayer_names_language", "generic").commit();
					break;
				}
				// The adapter rereads getLanguageCode for each row, so the tick moves to the new
				// code.
				languageAdapter.notifyDataSetChanged();
				// Updates the summary on the settings screen itself, which, unlike the list, stays
				// visible after the dialog closes.
				languageText.setText(getLanguageName());
				// Sends the widget update action through the application context, so prayer names
				// shown outside the app pick up the new language.
				MuslimApp.getInstance().sendBroadcast(new Intent(PrayerTimeNotificationReceiver.ACTION_APPWIDGET_UPDATE));
			}
		}
	};

	/**
	 * Sends each settings row to one of two things: a dialog built here, or a new activity. Every
	 * dialog branch first checks isFinishing so no window is shown for an activity that is
	 * closing.
	 */
	public void onClick(View view) {
		if(view!=null){
			if(view.getId() == R.id.settings_prayer_language){
				if (!isFinishing()){
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
					builder.setTitle(R.string.prayer_names_language);
					View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
					ListView listView = (ListView)dialogView.findViewById(R.id.dialog_list_view);
					// A new adapter is made each time, so it reads the current preference when it
					// draws its rows.
					languageAdapter = new LanguageAdapter(this);
					listView.setAdapter(languageAdapter);
					listView.setOnItemClickListener(languageClickListener);
					// Makes the list as wide as the dialog and only as tall as its rows.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					listView.setLayoutParams(params);
					builder.setView(dialogView);
					builder.setCancelable(true);
					builder.setButtonTextColor(getResources().getColorStateList(R.color.dialog_button_text));
					// The positive button's listener has an empty body; the dialog still closes
					// through the button or by cancelling, and no value is saved from this button.
					builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener(){
						public final void onClick(DialogInterface dialog, int id){
							
						}
					});
					// Stored in the field before show(), so that languageClickListener can find
					// and dismiss this instance.
					languageDialog = builder.create();
					languageDialog.show();
				}
			}else if(view.getId() == R.id.settings_adjust_times){
				startActivity(new Intent(this, AdjuestPrayTimesActivity.class));
			}else if(view.getId() == R.id.settings_calculation_method){
				if (!isFinishing()){
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
					builder.setTitle(R.string.calculation_method);
					View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
					ListView listView = (ListView)dialogView.findViewById(R.id.dialog_list_view);
					// The adapter ticks the row that matches the stored calculation index, or
					// index 3 if nothing has been stored.
					calculationAdapter = new CalculationAdapter(this);
					listView.setAdapter(calculationAdapter);
					listView.setOnItemClickListener(calculationClickListener);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					listView.setLayoutParams(params);
					builder.setView(dialogView);
					builder.setCancelable(true);
					builder.setButtonTextColor(getResources().getColorStateList(R.color.dialog_button_text));
					builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener(){
						public final void onClick(DialogInterface dialog, int id){
							
						}
					});
					calculationDialog = builder.create();
					calculationDialog.show();
				}
			}else if(view.getId() == R.id.settings_asr_juristic){
				if (!isFinishing()){
					// The Asr dialog reuses the shared five-row options layout and uses only its
					// first two rows.
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(SettingsActivity.this);
					builder.setTitle(R.string.asr_juristic);
					View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.dialog_options, null);
					final RelativeLayout layout1 = (RelativeLayout)dialogView.findViewById(R.id.option_row_1);
					final RelativeLayout layout2 = (RelativeLayout)dialogView.findViewById(R.id.option_row_2);
					layout2.setVisibility(View.VISIBLE);
					layout1.setVisibility(View.VISIBLE);
					// Hides dividers 2 to 5, leaving only the divider used between the two visible
					// rows.
					dialogView.findViewById(R.id.option_divider_5).setVisibility(View.GONE);
					dialogView.findViewById(R.id.option_divider_4).setVisibility(View.GONE);
					dialogView.findViewById(R.id.option_divider_3).setVisibility(View.GONE);
					dialogView.findViewById(R.id.option_divider_2).setVisibility(View.GONE);
					TextView optionText1 = (TextView)dialogView.findViewById(R.id.option_text_1);
					final TextView optionText2 = (TextView)dialogView.findViewById(R.id.option_text_2);
					// Row labels come from the asr_juristic_methods array, so row 1 stands for
					// stored value 0 and row 2 for stored value 1.
					optionText1.setText(getResources().getStringArray(R.array.asr_juristic_methods)[0]);
					optionText2.setText(getResources().getStringArray(R.array.asr_juristic_methods)[1]);
					// Unlike the other option dialogs, each Asr row has its own listener that
					// writes its own fixed value, then dismisses the dialog and recomputes prayer
					// times.
					layout1.setOnClickListener(new View.OnClickListener(){
						public final void onClick(View view){
							if(asrDialog!=null  && asrDialog.isShowing()){
								asrDialog.dismiss();
							}
							prefs.edit().putInt("prayer_times_asr_juristic", 0).commit();
							PrayerTimes.getInstance(SettingsActivity.this).update();
						}
					});
					layout2.setOnClickListener(new View.OnClickListener(){
						public final void onClick(View view){
							if(asrDialog!=null  && asrDialog.isShowing()){
								asrDialog.dismiss();
							}
							prefs.edit().putInt("prayer_times_asr_juristic", 1).commit();
							PrayerTimes.getInstance(SettingsActivity.this).update();
						}
					});
					// Ticks the box for the stored value. A value outside 0 and 1 ticks row 1, the
					// same as the default of 0.
					switch(this.prefs.getInt("prayer_times_asr_juristic", 0)){
					case 0:
						((CheckBox)dialogView.findViewById(R.id.option_check_1)).setChecked(true);
						break;
					case 1:
						((CheckBox)dialogView.findViewById(R.id.option_check_2)).setChecked(true);
						break;
						default:
							((CheckBox)dialogView.findViewById(R.id.option_check_1)).setChecked(true);
							break;
					}
					builder.setView(dialogView);
					builder.setCancelable(true);
					builder.setButtonTextColor(getResources().getColorStateList(R.color.dialog_button_text));
					builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener(){
						public final void onClick(DialogInterface dialog, int id){
							
						}
					});
					asrDialog = builder.create();
					asrDialog.show();
				}
			}else if(view.getId() == R.id.settings_higher_latitude){
				if (!isFinishing()){
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(SettingsActivity.this);
					builder.setTitle(R.string.higher_latitude);
					// Four rows of the options layout are used, one for each entry of
					// higher_latitude_methods.
					View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.dialog_options, null);
					final RelativeLayout layout1 = (RelativeLayout)dialogView.findViewById(R.id.option_row_1);
					final RelativeLayout layout2 = (RelativeLayout)dialogView.findViewById(R.id.option_row_2);
					final RelativeLayout layout3 = (RelativeLayout)dialogView.findViewById(R.id.option_row_3);
					final RelativeLayout layout4 = (RelativeLayout)dialogView.findViewById(R.id.option_row_4);
					// Dividers 4 and 5 are hidden while the four rows used are made visible.
					dialogView.findViewById(R.id.option_divider_5).setVisibility(View.GONE);
					dialogView.findViewById(R.id.option_divider_4).setVisibility(View.GONE);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.VISIBLE);
					layout4.setVisibility(View.VISIBLE);
					// All four rows share one listener, which tells the rows apart by view id.
					layout1.setOnClickListener(higherLatitudeClickListener);
					layout2.setOnClickListener(higherLatitudeClickListener);
					layout3.setOnClickListener(higherLatitudeClickListener);
					layout4.setOnClickListener(higherLatitudeClickListener);
					TextView optionText1 = (TextView)dialogView.findViewById(R.id.option_text_1);
					TextView optionText2 = (TextView)dialogView.findViewById(R.id.option_text_2);
					TextView optionText3 = (TextView)dialogView.findViewById(R.id.option_text_3);
					TextView optionText4 = (TextView)dialogView.findViewById(R.id.option_text_4);
					optionText1.setText(getResources().getStringArray(R.array.higher_latitude_methods)[0]);
					optionText2.setText(getResources().getStringArray(R.array.higher_latitude_methods)[1]);
					optionText3.setText(getResources().getStringArray(R.array.higher_latitude_methods)[2]);
					optionText4.setText(getResources().getStringArray(R.array.higher_latitude_methods)[3]);
					
					// Ticks the row for the stored int; any value outside 0 to 3 ticks row 1, the
					// same as the default.
					switch(prefs.getInt("prayer_times_higher_latitude_adjustment", 0)){
					case 0:
						((CheckBox)dialogView.findViewById(R.id.option_check_1)).setChecked(true);
						break;
					case 1:
						((CheckBox)dialogView.findViewById(R.id.option_check_2)).setChecked(true);
						break;
					case 2:
						((CheckBox)dialogView.findViewById(R.id.option_check_3)).setChecked(true);
						break;
					case 3:
						((CheckBox)dialogView.findViewById(R.id.option_check_4)).setChecked(true);
						break;
						default:
							((CheckBox)dialogView.findViewById(R.id.option_check_1)).setChecked(true);
							break;
					}
					builder.setView(dialogView);
					builder.setCancelable(true);
					builder.setButtonTextColor(getResources().getColorStateList(R.color.dialog_button_text));
					builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener(){
						public final void onClick(DialogInterface dialog, int id){
							
						}
					});
					higherLatitudeDialog = builder.create();
					higherLatitudeDialog.show();
				}
			}else if(view.getId() == R.id.settings_dst){
				if (!isFinishing()){
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(SettingsActivity.this);
					builder.setTitle(R.string.daylight_saving);
					// Three rows are used: no change, then two offsets whose labels come from
					// daylight_saving_options entries 1 and 2, each with a suffix.
					View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.dialog_options, null);
					final RelativeLayout layout1 = (RelativeLayout)dialogView.findViewById(R.id.option_row_1);
					final RelativeLayout layout2 = (RelativeLayout)dialogView.findViewById(R.id.option_row_2);
					final RelativeLayout layout3 = (RelativeLayout)dialogView.findViewById(R.id.option_row_3);
					dialogView.findViewById(R.id.option_divider_5).setVisibility(View.GONE);
					dialogView.findViewById(R.id.option_divider_4).setVisibility(View.GONE);
					dialogView.findViewById(R.id.option_divider_3).setVisibility(View.GONE);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.VISIBLE);
					layout1.setOnClickListener(dstClickListener);
					layout2.setOnClickListener(dstClickListener);
					layout3.setOnClickListener(dstClickListener);
					TextView optionText1 = (TextView)dialogView.findViewById(R.id.option_text_1);
					TextView optionText2 = (TextView)dialogView.findViewById(R.id.option_text_2);
					TextView optionText3 = (TextView)dialogView.findViewById(R.id.option_text_3);
					// Row 1 uses a separate string instead of entry 0 of the array.
					optionText1.setText(getString(R.string.daylight_saving_none));
					optionText2.setText(getResources().getStringArray(R.array.daylight_saving_options)[1] + " " + getString(R.string.daylight_saving_suffix));
					optionText3.setText(getResources().getStringArray(R.array.daylight_saving_options)[2] + " " + getString(R.string.daylight_saving_suffix));
				
					// Compares strings, because dstClickListener stores the offset as text. Any
					// unknown value, such as "5", ticks row 1 (no change).
					String  mode = prefs.getString("prayer_times_dst", "0");
					if(mode.equalsIgnoreCase("1")){
						((CheckBox)dialogView.findViewById(R.id.option_check_2)).setChecked(true);
					}else if(mode.equalsIgnoreCase("-1")){
						((CheckBox)dialogView.findViewById(R.id.option_check_3)).setChecked(true);
					}else{
						((CheckBox)dialogView.findViewById(R.id.option_check_1)).setChecked(true);
					}
						
					builder.setView(dialogView);
					builder.setCancelable(true);
					builder.setButtonTextColor(getResources().getColorStateList(R.color.dialog_button_text));
					builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener(){
						public final void onClick(DialogInterface dialog, int id){
							
						}
					});
					dstDialog = builder.create();
					dstDialog.show();
				}
			}else if(view.getId() == R.id.settings_hijri_adjustment){
				if (!isFinishing()){
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(SettingsActivity.this);
					builder.setTitle(R.string.hijri_adjustment);
					// Uses all five rows of the options layout, for offsets from -2 to +2 days.
					View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.dialog_options, null);
					final RelativeLayout layout1 = (RelativeLayout)dialogView.findViewById(R.id.option_row_1);
					final RelativeLayout layout2 = (RelativeLayout)dialogView.findViewById(R.id.option_row_2);
					final RelativeLayout layout3 = (RelativeLayout)dialogView.findViewById(R.id.option_row_3);
					final RelativeLayout layout4 = (RelativeLayout)dialogView.findViewById(R.id.option_row_4);
					final RelativeLayout layout5 = (RelativeLayout)dialogView.findViewById(R.id.option_row_5);
					// Only divider 5 is hidden, since all five rows are shown.
					dialogView.findViewById(R.id.option_divider_5).setVisibility(View.GONE);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.VISIBLE);
					layout4.setVisibility(View.VISIBLE);
					layout5.setVisibility(View.VISIBLE);
					layout1.setOnClickListener(hijriClickListener);
					layout2.setOnClickListener(hijriClickListener);
					layout3.setOnClickListener(hijriClickListener);
					layout4.setOnClickListener(hijriClickListener);
					layout5.setOnClickListener(hijriClickListener);
					TextView optionText1 = (TextView)dialogView.findViewById(R.id.option_text_1);
					TextView optionText2 = (TextView)dialogView.findViewById(R.id.option_text_2);
					TextView optionText3 = (TextView)dialogView.findViewById(R.id.option_text_3);
					TextView optionText4 = (TextView)dialogView.findViewById(R.id.option_text_4);
					TextView optionText5 = (TextView)dialogView.findViewById(R.id.option_text_5);
					// The suffix matches how many days each row stands for: rows 1 and 5 use the
					// two-day suffix, rows 2 and 4 the one-day suffix, and the middle row (no
					// change) has none.
					optionText1.setText(getResources().getStringArray(R.array.hijri_adjustment_options)[0] + " " + getString(R.string.hijri_suffix_two));
					optionText2.setText(getResources().getStringArray(R.array.hijri_adjustment_options)[1] + " " + getString(R.string.hijri_suffix_one));
					optionText3.setText(getResources().getStringArray(R.array.hijri_adjustment_options)[2]);
					optionText4.setText(getResources().getStringArray(R.array.hijri_adjustment_options)[3] + " " + getString(R.string.hijri_suffix_one));
					optionText5.setText(getResources().getStringArray(R.array.hijri_adjustment_options)[4] + " " + getString(R.string.hijri_suffix_two));
				
					// Maps the stored string back to its row; "0" and any unknown value both tick
					// the middle row.
					String  mode = prefs.getString("hijri_adjustment", "0");
					if(mode.equalsIgnoreCase("-2")){
						((CheckBox)dialogView.findViewById(R.id.option_check_1)).setChecked(true);
					}else if(mode.equalsIgnoreCase("-1")){
						((CheckBox)dialogView.findViewById(R.id.option_check_2)).setChecked(true);
					}else if(mode.equalsIgnoreCase("1")){
						((CheckBox)dialogView.findViewById(R.id.option_check_4)).setChecked(true);
					}else if(mode.equalsIgnoreCase("2")){
						((CheckBox)dialogView.findViewById(R.id.option_check_5)).setChecked(true);
					}else{
						((CheckBox)dialogView.findViewById(R.id.option_check_3)).setChecked(true);
					}
						
					builder.setView(dialogView);
					builder.setCancelable(true);
					builder.setButtonTextColor(getResources().getColorStateList(R.color.dialog_button_text));
					builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener(){
						public final void onClick(DialogInterface dialog, int id){
							
						}
					});
					hijriDialog = builder.create();
					hijriDialog.show();
				}
			}else if(view.getId() == R.id.settings_time_format){ // change format
				if (!isFinishing()){
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
					builder.setTitle(R.string.time_format);
					 // Two rows are used, and all five dividers are hidden, so the two options
					 // appear with no divider between them.
					 View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_options, null);
					 final RelativeLayout layout1 = (RelativeLayout)dialogView.findViewById(R.id.option_row_1);
					 final RelativeLayout layout2 = (RelativeLayout)dialogView.findViewById(R.id.option_row_2);
					 layout1.setVisibility(View.VISIBLE);
					 layout2.setVisibility(View.VISIBLE);
					 dialogView.findViewById(R.id.option_divider_5).setVisibility(View.GONE);
					 dialogView.findViewById(R.id.option_divider_4).setVisibility(View.GONE);
					 dialogView.findViewById(R.id.option_divider_3).setVisibility(View.GONE);
					 dialogView.findViewById(R.id.option_divider_2).setVisibility(View.GONE);
					 dialogView.findViewById(R.id.option_divider_1).setVisibility(View.GONE);
					 TextView optionText1 = (TextView)dialogView.findViewById(R.id.option_text_1);
					 TextView optionText2 = (TextView)dialogView.findViewById(R.id.option_text_2);
					 optionText1.setText(getResources().getString(R.string.time_format_default));
					 optionText2.setText(getResources().getString(R.string.time_format_other));
					 // Any stored value other than 0 ticks the second row, matching how
					 // getTimeFormatName labels the format.
					 int selectedformat = prefs.getInt("prayer_times_format", 0);
					 if(selectedformat == 0){
						 ((CheckBox)dialogView.findViewById(R.id.option_check_1)).setChecked(true);
					 }else{
						 ((CheckBox)dialogView.findViewById(R.id.option_check_2)).setChecked(true);
					 }
					 layout1.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// Saves 0 for the default format. It writes before closing the dialog
							// and refreshing the label, so getTimeFormatName reads the new value.
							prefs.edit().putInt("prayer_times_format", 0).commit();
							 if((formatDialog!=null)  && (formatDialog.isShowing())){
								 formatDialog.dismiss();
							 }
							 formatText.setText(getTimeFormatName());
							 // Widgets are told to redraw so they show times in the new format.
							 // Prayer times are not recomputed, because only how they are shown
							 // has changed.
							 MuslimApp.getInstance().sendBroadcast(new Intent(PrayerTimeNotificationReceiver.ACTION_APPWIDGET_UPDATE));						
						}					 
					 });
					 
					 layout2.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// Saves 1 for the other format; it follows the same order of steps as
							// row 1.
							prefs.edit().putInt("prayer_times_format", 1).commit();
							 if((formatDialog!=null)  && (formatDialog.isShowing())){
								 formatDialog.dismiss();
							 }
							 formatText.setText(getTimeFormatName());
							 MuslimApp.getInstance().sendBroadcast(new Intent(PrayerTimeNotificationReceiver.ACTION_APPWIDGET_UPDATE));	
						}					 
					 });
					 builder.setView(dialogView);
					 builder.setCancelable(true);
					builder.setButtonTextColor(getResources().getColorStateList(R.color.dialog_button_text));
					builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener(){
						public final void onClick(DialogInterface dialog, int id){
							
						}
					});
					formatDialog = builder.create();
					formatDialog.show();
				}
			}else if(view.getId() == R.id.settings_reset){
				// Resets prayer time settings through PrayerTimes, then shows a short
				// confirmation. The summary labels on this screen are not refreshed here.
				PrayerTimes.getInstance(this).reset();
				Toast.makeText(getApplicationContext(), getString(R.string.reset_done), Toast.LENGTH_SHORT).show();
			}
			else if(view.getId() == R.id.settings_quran_text_audio){ // QuranTextAudioSettingActivity
				startActivity(new Intent(this, QuranTextAudioSettingActivity.class));
			}
			else if(view.getId() == R.id.settings_quran_audio){
				startActivity(new Intent(this, QuranAudioSettingActivity.class));
			}
		}		
	}
	
	 /**
	  * Chooses the time format label: 0, or no stored value, gives the default label, and any
	  * other int gives the other label.
	  */
	 final String getTimeFormatName() { 
	      if(prefs.getInt("prayer_times_format", 0) == 0){
	    	  return getResources().getString(R.string.time_format_default);
	       }else{ 
	    	   return getResources().getString(R.string.time_format_other);
	        }
	  }
	 
	/**
	 * Turns the resolved language code into a display name, comparing without regard to case. An
	 * unknown code shows the generic name.
	 */
	public final String getLanguageName(){
		String lang = getLanguageCode();
		if(lang.equalsIgnoreCase("zh")){
			return getResources().getString(R.string.language_chinese);
		}else if(lang.equalsIgnoreCase("ar")){
			return getResources().getString(R.string.language_arabic);
		}else if(lang.equalsIgnoreCase("generic")){
			return getResources().getString(R.string.language_generic);
		}else if(lang.equalsIgnoreCase("fr")){
			return getResources().getString(R.string.language_french);
		}else if(lang.equalsIgnoreCase("id")){
			return getResources().getString(R.string.language_indonesian);
		}else if(lang.equalsIgnoreCase("ru")){
			return getResources().getString(R.string.language_russian);
		}else{
			return getResources().getString(R.string.language_generic);
		}
	}
	
	/**
	 * Returns the stored code. If the value read is "generic", it may replace it with a code taken
	 * from the device locale.
	 */
	public final String getLanguageCode(){
		// Default "generic" here only applies when the key has never been written.
		String lang = prefs.getString("prayer_names_language", "generic");
		if(lang.equalsIgnoreCase("generic")){
			// Reads the device locale's language to pick a matching prayer name language.
			Locale locale = getResources().getConfiguration().locale; 
			String language = locale.getLanguage(); 
			// Each lookup passes the locale's code only as the default. It takes effect only when
			// the key is still unset; if "generic" was stored explicitly, getString returns
			// "generic" and the code stays generic.
			if ("zh".equalsIgnoreCase(language)) 
				lang = prefs.getString("prayer_names_language", "zh");
			if ("ar".equalsIgnoreCase(language)) 
				lang = prefs.getString("prayer_names_language", "ar");
			if ("fr".equalsIgnoreCase(language)) 
				lang = prefs.getString("prayer_names_language", "fr");		
			// Indonesian is matched on the locale's country code, not its language code; for
			// example, a locale with country ID selects "id" whatever its language.
			if ("id".equalsIgnoreCase(locale.getCountry())) 
				lang = prefs.getString("prayer_names_language", "id");
			// These checks run one after another with no else, so a later match overrides an
			// earlier one. For example, a locale with language fr and country ID resolves to "id".
			if ("ru".equalsIgnoreCase(language)) 
				lang = prefs.getString("prayer_names_language", "ru");
		}
		// The result is one of the codes handled by getLanguageName and the adapter tick checks,
		// unless the preference holds some other string.
		return lang;
	}
	

	/**
	 * Fills the language dialog from the prayer_name_languages array and ticks the row for the
	 * resolved language code. Its row order must match the positions used in
	 * languageClickListener.
	 */
	private final class LanguageAdapter extends BaseAdapter{
		  private Context context;
		  private String[] names;

		public LanguageAdapter(Context context){
		    this.context = context;
		    // Loaded once per adapter; its length decides how many rows the list shows.
		    this.names = context.getResources().getStringArray(R.array.prayer_name_languages);
		  }

		  public final int getCount(){
		    return this.names.length;
		  }

		  public final Object getItem(int position){
		    return getPrayerName(position);
		  }

		  /**
		   * Returns the label at the position, or null when the array is empty.
		   */
		  private String getPrayerName(int position){
		    if((this.names != null) && (this.names.length != 0)){
		      return this.names[position];
		    }
		    return null;
		  }

		public final long getItemId(int position){
		    return position;
		  }

		/**
		 * Reuses a recycled row view when the list passes one in, and inflates a new row
		 * otherwise.
		 */
		public final View getView(int position, View view, ViewGroup parent){
		    if (view == null){
		      view = LayoutInflater.from(this.context).inflate(R.layout.list_item_option, null);
		    }
		    TextView txtView = (TextView)view.findViewById(R.id.list_item_text);
		    // A null name only happens when the array is empty.
		    String name = getPrayerName(position);
		    if (name == null){
		      view = null;
		    }
		      else{
		    		txtView.setText(name);
		    	
		    		// The code is read for every row, so a recycled row takes its tick state from
		    		// the current preference.
		    		String lang = getLanguageCode();
		    
		    		// Each code is paired with its list position: zh with 2, ar with 1, generic
		    		// with 0, fr with 3, id with 4 and ru with 5. All other rows are explicitly
		    		// unticked, so a recycled view does not keep a stale tick.
		    		if(lang.equalsIgnoreCase("zh") && (position == 2)){
		    			((CheckBox)view.findViewById(R.id.list_item_check)).setChecked(true);
		    		}else if(lang.equalsIgnoreCase("ar") && (position == 1)){
		    			((CheckBox)view.findViewById(R.id.list_item_check)).setChecked(true);
		    		}else if(lang.equalsIgnoreCase("generic") && (position == 0)){
		    			((CheckBox)view.findViewById(R.id.list_item_check)).setChecked(true);
		    		}else if(lang.equalsIgnoreCase("fr") && (position == 3)){
		    			((CheckBox)view.findViewById(R.id.list_item_check)).setChecked(true);
		    		}else if(lang.equalsIgnoreCase("id") && (position == 4)){
		    			((CheckBox)view.findViewById(R.id.list_item_check)).setChecked(true);
		    		}else if(lang.equalsIgnoreCase("ru") && (position == 5)){
		    			((CheckBox)view.findViewById(R.id.list_item_check)).setChecked(true);
		    		}else{
		    			((CheckBox)view.findViewById(R.id.list_item_check)).setChecked(false);
		    		}
		    	
		      }  
		    return view;
		  }
		}

  
	/**
	 * Fills the calculation dialog from the calculation_methods array. Each row's position is the
	 * int that calculationClickListener stores.
	 */
	private final class CalculationAdapter extends BaseAdapter{
			  private Context context;
			  private String[] names;
	
			public CalculationAdapter(Context context){
			    this.context = context;
			    // The number of entries in this array sets how many rows appear;
			    // calculationClickListener only saves positions 0 to 7.
			    this.names = context.getResources().getStringArray(R.array.calculation_methods);
			  }
	
			  public final int getCount(){
			    return this.names.length;
			  }
	
			  public final Object getItem(int position){
			    return this.names[position];
			  }

			public final long getItemId(int position){
			    return position;
			  }

			public final View getView(int position, View view, ViewGroup parent){
			    if (view == null){
			      view = LayoutInflater.from(this.context).inflate(R.layout.list_item_option, null);
			    }
			    if(names!= null && names.length!=0){
				    TextView txtView = (TextView)view.findViewById(R.id.list_item_text);
				    txtView.setText(names[position]);
				    
				    // Compares the position with the stored index, and falls back to 3 when
				    // nothing is stored. So row 3 is ticked by default, and every other row is
				    // explicitly unticked so recycled views do not keep a stale tick.
				    if(position == SettingsActivity.this.prefs.getInt("prayer_times_calculation", 3)){
				    	((CheckBox)view.findViewById(R.id.list_item_check)).setChecked(true);
				    }	else{
				    	((CheckBox)view.findViewById(R.id.list_item_check)).setChecked(false);
				    }	
			    }else{
			    	view = null;
			    	
			    }
			    return view;
			  }
			}
	  
}
