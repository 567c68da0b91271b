/*
 * Shows one month of the Islamic calendar as a grid, with a list of the loaded year's events below
 * it, using Joda-Time's Islamic chronology. Every Islamic date shown is Joda's date moved forward
 * by dayOffset days, and every conversion back to a Gregorian date subtracts that offset again.
 * resetToToday fixes todayDate and displayedDate, and loadYear fetches a year's events from
 * PrayerTimes. DayGridAdapter.updateMonth lays out the grid for displayedDate, and
 * computeEventDays must follow it to place event markers. Clicking an event jumps the grid to that
 * event's day, and the arrow buttons step a month at a time, loading another year's events when
 * needed.
 */
package com.dranonor.muslim.calender;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.pray.LocationBean;
import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.view.MyGridView;
import com.dranonor.muslim.view.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;

public class IslamicCalendarActivity extends BaseActivity implements View.OnClickListener {
	private TextView gregorianDate;
	private TextView monthTitle;
	private MyGridView calendarGrid;
	private MyListView eventList;
	
	private EventListAdapter eventAdapter;
	DayGridAdapter gridAdapter;
	private Context context;
	/**
	 * Set by resetToToday and consumed once by loadYear, which then moves the grid back to today's
	 * month. It is static, so every instance of the activity shares it.
	 */
	private static boolean needsReload;//如果是true代表需要重新加载当天日期
	
	DateTime todayDate;
	DateTime displayedDate;
    /**
     * Days added to Joda's Islamic dates before display and subtracted when a displayed day is
     * turned back into a Gregorian date; resetToToday reads it from PrayerTimes.
     */
    static int dayOffset;

	/**
	 * Islamic year whose events are loaded; the month buttons compare it with the displayed year
	 * to decide when to fetch another year.
	 */
	private int currentYear;
    /**
     * Each map is read only through its first key, used as the event name, and that key's value,
     * the event's instant.
     */
    List<Map<String, Date>>	events;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_islamic_calendar);
        needsReload = false;
        context = this;
        
        this.setTitle(R.string.islamicCalendarTitle);
        setupBackButton();
        hideLeftIcon();
        // Must run before the grid adapter is built, because the adapter's constructor lays out
        // displayedDate against todayDate.
        resetToToday();
        monthTitle =(TextView)findViewById(R.id.monthTitle);
        gregorianDate =(TextView)findViewById(R.id.gregorianDate);

        //previous month, next month and today buttons
    	findViewById(R.id.previousMonth).setOnClickListener(this);
    	findViewById(R.id.nextMonth).setOnClickListener(this);
    	findViewById(R.id.today).setOnClickListener(this);
    	
    	// The adapter is created only after monthTitle and gregorianDate are found, because its
    	// constructor calls updateMonth, which writes to both views.
    	calendarGrid =(MyGridView)findViewById(R.id.calendarGrid);
    	gridAdapter = new DayGridAdapter();
    	calendarGrid.setAdapter(gridAdapter);
    	calendarGrid.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            public final void onItemClick(AdapterView av, View v, int pos, long id) {
            	gridAdapter.selectDay(pos);
            	gridAdapter.notifyDataSetChanged();
            }});
    	calendarGrid.setOnTouchListener(new View.OnTouchListener(){

            public final boolean onTouch(View view, MotionEvent motionevent)
            {
                // Consuming move events keeps the grid from scrolling, while down and up events
                // still reach the item click listener.
                return motionevent.getAction() == MotionEvent.ACTION_MOVE;
            }});
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    	    calendarGrid.scrollBy(0, 10);
    	else
    	    calendarGrid.scrollBy(0, 5);
    	
    	eventList = (MyListView)findViewById(R.id.eventList);
    	eventAdapter = new EventListAdapter();
    	eventList.setAdapter(eventAdapter);

        eventList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            public final void onItemClick(AdapterView av, View v, int pos, long id) {
            	Map<String, Date> eventObj = events.get(pos);
				Date	eventDate = eventObj.get( eventObj.keySet().iterator().next() );
				// Shifting by dayOffset makes the chosen day match the Islamic date shown in the
				// event's row.
				DateTime eventDateTime = DateTime.now(IslamicChronology.getInstance(todayDate.getZone())).withMillis(eventDate.getTime()).plusDays(dayOffset);
                // For an event in another month, the grid is laid out for that month, which
                // selects day 1. Markers are then recomputed and the selection moves to the
                // event's day. Within the shown month only the selection changes.
                if(eventDateTime.getMonthOfYear() != displayedDate.getMonthOfYear() || eventDateTime.getYear() != displayedDate.getYear()) {
                	displayedDate = displayedDate.withYear(eventDateTime.getYear()).withMonthOfYear(eventDateTime.getMonthOfYear());
                	gridAdapter.updateMonth(false);
                	gridAdapter.computeEventDays();
                	gridAdapter.selectDay(gridAdapter.toGridPosition(eventDateTime.getDayOfMonth()));
                	gridAdapter.notifyDataSetChanged();
                }
                else {
                	gridAdapter.selectDay(gridAdapter.toGridPosition(eventDateTime.getDayOfMonth()));
                	gridAdapter.notifyDataSetChanged();	
                }	
            }
    	});
    }
    
    /**
     * Sets both todayDate and displayedDate to now in the Islamic chronology and re-reads
     * dayOffset. The zone comes from the stored location and falls back to the device default when
     * no location exists or its zone cannot be converted.
     */
    private void resetToToday(){
    	PrayerTimes.getInstance(this);
    	LocationBean bean = PrayerTimes.getLocation();
    	DateTimeZone dateTimeZone;
    	try{
    		dateTimeZone = bean == null ? DateTimeZone.getDefault() : DateTimeZone.forTimeZone(bean.getTimeZone());
    	}catch(IllegalArgumentException iae){
    		dateTimeZone = DateTimeZone.getDefault();
    	}
    	PrayerTimes.getInstance(this);
		dayOffset  = PrayerTimes.getDayOffset();
    	needsReload = true;
		todayDate = DateTime.now( IslamicChronology.getInstance(dateTimeZone) );
        displayedDate = DateTime.now( IslamicChronology.getInstance(dateTimeZone) );
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Reloads the current year's events every time the activity becomes visible, which also
        // applies any pending reset to today.
        loadYear(0);
    }//end onResume
	
	/**
	 * A year of zero or less means the current Islamic year in the zone PrayerTimes reports. After
	 * the event list is replaced, a pending needsReload moves the grid to today's month. Markers
	 * are computed last, so they use the grid's final layout.
	 */
	private void loadYear(int year) {
		if( year <= 0 ) {
			Date	now = new Date();
			PrayerTimes.getInstance(this);
			DateTimeZone dateTimeZone = PrayerTimes.getTimeZone();
			currentYear = (new DateTime(now, IslamicChronology.getInstance(dateTimeZone))).getYear();
		}
		else {
			currentYear = year;
		}
		
		if(events != null) { events.clear(); }
		events = PrayerTimes.getInstance(context).getEvents(currentYear);
		
		eventAdapter.notifyDataSetChanged();

	        if(needsReload) {
	        	needsReload = false;
	        	displayedDate = displayedDate.withMillis(todayDate.getMillis());
	        	gridAdapter.updateMonth(true);
	        	gridAdapter.notifyDataSetChanged();
	        }
		gridAdapter.computeEventDays();
	}
	
	/**
	 * Each row shows an event's name, its shifted Islamic date as month/day/year AH, and its
	 * Gregorian date.
	 */
	private final class EventListAdapter extends BaseAdapter {
		public EventListAdapter() {
		}

		public final int getCount() {
			return events == null ? 0 : events.size();
		}

		public final Object getItem(int pos) {
			return events == null ? Integer.valueOf(0) : events.get(pos);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutinflater.inflate(R.layout.calendar_event_item, parent, false);
			}
			
			Map<String, Date>	eventObj = events.get(position);
			if( eventObj == null || eventObj.size() == 0 ) { return null; }
			
			TextView nameView = (TextView)view.findViewById(R.id.eventName);
			String	eventName = eventObj.keySet().iterator().next();
			nameView.setText( eventName );
			
			TextView islamicDateView = (TextView)view.findViewById(R.id.eventIslamicDate);
			DateTime eventDate = DateTime.now(IslamicChronology.getInstance(todayDate.getZone())).withMillis(eventObj.get(eventName).getTime()).plusDays(dayOffset);
			islamicDateView.setText(eventDate.getMonthOfYear() + "/" + eventDate.getDayOfMonth() + "/" + eventDate.getYear() + " AH");
			
			TextView gregorianDateView = (TextView)view.findViewById(R.id.eventGregorianDate);
			// Only the Islamic date gets dayOffset; the Gregorian date uses the stored instant as
			// it is.
			DateTime eventDateGregorian = DateTime.now(GregorianChronology.getInstance(todayDate.getZone())).withMillis(eventObj.get(eventName).getTime());
			gregorianDateView.setText(eventDateGregorian.toString("MM/dd/yyyy"));

			return view;
		}
	}
 
	/**
	 * Seven columns starting on Sunday. Positions 0 to 6 hold weekday letters, followed by the
	 * previous month's last days, the displayed month, and next-month days filling out the final
	 * week.
	 */
	final class DayGridAdapter extends BaseAdapter {
		/**
		 * After updateMonth this is the column of day 1 plus 6, so day d of the displayed month
		 * sits at position d + dayOneOffset.
		 */
		private int dayOneOffset;
		private int firstCellPosition;
		private int lastCellPosition;
		/**
		 * Last day of the previous month minus the number of leading cells; adding
		 * nextMonthCounter values 1, 2, … gives those cells' labels.
		 */
		private int prevMonthStartDay;
		/**
		 * Counts neighbouring-month cells as getView draws them and is reset by any header or
		 * month-day cell, so labels are right only when positions are drawn in ascending order.
		 */
		private int nextMonthCounter;
		private int selectedPosition;
		private ArrayList<Integer> eventDays;
		private final String[] weekdayLabels = {"S", "M", "T", "W", "T", "F", "S"};
		
		public final Object getItem(int pos) {
			return dayLabel(pos);
		}

		public DayGridAdapter() {
			updateMonth(true);
		}

		public final void updateMonth(boolean todayInvolved) {
			// The weekday comes from the displayed month's real start, dayOffset days before
			// Joda's day 1.
			DateTime	gregorianDate = displayedDate.withDayOfMonth(1).withChronology( GregorianChronology.getInstance(todayDate.getZone()) );
			dayOneOffset = gregorianDate.minusDays(dayOffset).getDayOfWeek();
			// Joda numbers Monday 1 through Sunday 7; remapping 7 to 0 makes Sunday column 0.
			// Example: day 1 on a Tuesday gives column 2; with a 30-day previous month,
			// prevMonthStartDay is 28 and the leading cells read 29 and 30.
			dayOneOffset = dayOneOffset == 7 ? 0 : dayOneOffset;
			
			prevMonthStartDay = displayedDate.minusMonths(1).dayOfMonth().getMaximumValue() - dayOneOffset;
			dayOneOffset += 6;
			firstCellPosition = dayOneOffset + 1;
			// For that Tuesday example and a 29-day month, dayOneOffset becomes 8, the first cell
			// 9 and the last cell 37.
			lastCellPosition = dayOneOffset + displayedDate.dayOfMonth().getMaximumValue();
			
			monthTitle.setText( displayedDate.getMonthOfYear() + "/" + displayedDate.getYear() + " AH");  
			// A new month starts with no cell selected, so its first selection always sets the label.
			selectedPosition = -1;
			if(!todayInvolved) {
				selectDay(firstCellPosition);
			}
			else {
				// Selects today's shifted day of month, which assumes displayedDate is in today's
				// month, as onCreate and loadYear arrange.
				selectDay(todayDate.plusDays(dayOffset).getDayOfMonth() + dayOneOffset);
			}
		}
		
		/**
		 * Must run after updateMonth for the same month, since positions use its dayOneOffset.
		 * Events are shifted by dayOffset before their month and year are compared with
		 * displayedDate.
		 */
		public final void computeEventDays() {
			eventDays = new ArrayList<Integer>();

			if(events == null || events.size() == 0) { return; }
			for(Map<String, Date> eventObj : events) {
				Date eventDate = eventObj.get(eventObj.keySet().iterator().next());
				DateTime eventDateTime = DateTime.now(IslamicChronology.getInstance(todayDate.getZone())).withMillis(eventDate.getTime()).plusDays(dayOffset);
				if(eventDateTime.getYear() != displayedDate.getYear() || eventDateTime.getMonthOfYear() != displayedDate.getMonthOfYear()) { continue; }
				eventDays.add( Integer.valueOf(eventDateTime.getDayOfMonth() + dayOneOffset));
			}
		}
		
		public final void selectDay(int pos) {
			// Headers, neighbouring-month cells and the already-selected cell are ignored.
			if(getItemId(pos) != 1 || selectedPosition == pos) { return; }
			selectedPosition = pos;
			// The Gregorian date is built from the cell's day label and moved back by dayOffset.
			DateTime gregorianDate = displayedDate.withDayOfMonth(Integer.valueOf(dayLabel(pos))).withChronology( GregorianChronology.getInstance(todayDate.getZone()) ).minusDays(dayOffset);
			IslamicCalendarActivity.this.gregorianDate.setText( gregorianDate.toString("MM/dd/yyyy") );
		}
		
		public final int toGridPosition(int dayOfMonth) {
			return dayOfMonth + dayOneOffset;
		}

		// rounded up to whole weeks
		public final int getCount() {
			// Example: lastCellPosition 37 gives 38 cells and a count of 42, so positions 38 to 41
			// become next-month cells.
			int firstCellCount = lastCellPosition + 1;
			return firstCellCount % 7 == 0 ? firstCellCount : (firstCellCount/7 + 1) * 7;
		}
		
		/**
		 * For neighbouring-month cells the result depends on nextMonthCounter, so it is correct
		 * only for leading cells just after getView has counted them.
		 */
		private String dayLabel(int pos) {
			if( getItemId(pos) == 1 ) {
				return String.valueOf((pos-dayOneOffset));
			}
			else if(getItemId(pos) == 2) {
				return String.valueOf(prevMonthStartDay + nextMonthCounter);
			}
			else if(getItemId(pos) == 0) {
				return weekdayLabels[pos];
			}
			return null;
		}
		// 0: weekday header, 1: day of the displayed month, 2: day of a neighbouring month
	    public final long getItemId(int pos) {
	        return pos < 7 ? 0 : (pos >= firstCellPosition && pos <=lastCellPosition ? 1 : 2);
	    }
			
		public final View getView(int pos, View view, ViewGroup viewgroup) {
			View gridView = view;
			if (gridView == null) {
				gridView = (LayoutInflater.from(context)).inflate(R.layout.calendar_day_item, null);
			}

			TextView dayLabelTV = (TextView)gridView.findViewById(R.id.dayLabel);
			View eventMarker = gridView.findViewById(R.id.eventMarker);
			
			if( getItemId(pos) == 1 ) {
				if(nextMonthCounter != 0) {
					nextMonthCounter = 0;
				}
				String dayText = dayLabel(pos);
				dayLabelTV.setText(dayText);

				DateTime currentDateTime = null;
				if(eventList != null) {
					// Today's shifted date is the reference only while today's month is displayed.
					if(IslamicCalendarActivity.this.displayedDate.getMonthOfYear() == IslamicCalendarActivity.this.todayDate.getMonthOfYear() && IslamicCalendarActivity.this.displayedDate.getYear() == IslamicCalendarActivity.this.todayDate.getYear()) 
					{ 
						currentDateTime = IslamicCalendarActivity.this.todayDate.plusDays(IslamicCalendarActivity.dayOffset); 
					} 
					else { currentDateTime = IslamicCalendarActivity.this.displayedDate.plusDays(IslamicCalendarActivity.dayOffset); }
				}
				else { currentDateTime = IslamicCalendarActivity.this.displayedDate.plusDays(IslamicCalendarActivity.dayOffset); }
				
				// A cell counts as today when its label equals the reference day and the reference
				// falls in todayDate's month and year; a selected today cell gets its own
				// background and text colour.
				if(currentDateTime.getYear() == todayDate.getYear() && currentDateTime.getMonthOfYear() == todayDate.getMonthOfYear() && Integer.valueOf(dayText) == currentDateTime.getDayOfMonth()) {
					if(pos == selectedPosition) {
						dayLabelTV.setBackgroundDrawable(IslamicCalendarActivity.this.getResources().getDrawable(R.drawable.today_selected_background));
						dayLabelTV.setTextColor(IslamicCalendarActivity.this.getResources().getColor(R.color.todaySelectedText));
					}
					else {
						dayLabelTV.setBackgroundDrawable(null);
						dayLabelTV.setTextColor(IslamicCalendarActivity.this.getResources().getColor(R.color.dayText));
					}
				} 
				else {
					if(pos == selectedPosition) {
						dayLabelTV.setBackgroundDrawable(IslamicCalendarActivity.this.getResources().getDrawable(R.drawable.selected_day_background));
						dayLabelTV.setTextColor(IslamicCalendarActivity.this.getResources().getColor(R.color.dayText));
					}
					else {
						dayLabelTV.setBackgroundDrawable(null);
						dayLabelTV.setTextColor(IslamicCalendarActivity.this.getResources().getColor(R.color.dayText));
					}
				}
				// eventDays holds boxed positions, and contains compares them by value.
				if(eventDays != null && eventDays.contains(pos)) {
					Drawable d = getResources().getDrawable(R.drawable.event_marker);
					eventMarker.setVisibility(View.VISIBLE);
					eventMarker.setBackgroundDrawable(d);
				}
				else {
					eventMarker.setVisibility(View.INVISIBLE);
				}
			}
			else if( getItemId(pos) == 2 ) {
				// Incremented before any label is built, so the first leading cell reads
				// prevMonthStartDay + 1 and the first trailing cell reads 1.
				nextMonthCounter++;
				dayLabelTV.setTextColor(IslamicCalendarActivity.this.getResources().getColor(R.color.otherMonthText));
				// Positions up to dayOneOffset come before day 1 and show previous-month days;
				// later ones are next-month days.
				if(pos <= dayOneOffset) {
					dayLabelTV.setText(dayLabel(pos));
				}
				else {
					dayLabelTV.setText(String.valueOf( nextMonthCounter ));
				}
				eventMarker.setVisibility(View.INVISIBLE);
				dayLabelTV.setBackgroundDrawable(null);
			}
			else {
				if(nextMonthCounter != 0) {
					// A header cell resets the count so the leading cells that follow number from
					// 1.
					nextMonthCounter = 0;
				}
				eventMarker.setVisibility(View.INVISIBLE);
				dayLabelTV.setText(weekdayLabels[pos]);
				dayLabelTV.setTextColor(IslamicCalendarActivity.this.getResources().getColor(R.color.dayText));
			}
			return gridView;
		}
	}

	@Override
	public void onClick(View v) {
		//previous month
		if( v.getId() == R.id.previousMonth ) {
			displayedDate = displayedDate.minusMonths(1);
			// Layout comes first because event positions use the new dayOneOffset. Loading stops
			// once year 1 is loaded, so loadYear never gets year 0, which it would read as the
			// current year.
			gridAdapter.updateMonth(false);
			int dispYear = displayedDate.getYear();
			if(currentYear > dispYear && currentYear > 1) {
				loadYear(dispYear);
			}
			else {
				gridAdapter.computeEventDays();
			}
			gridAdapter.notifyDataSetChanged();
		}
		//next month
		else if(v.getId() == R.id.nextMonth) {
			displayedDate = displayedDate.plusMonths(1);
			// As with the previous month, the layout is built first, then markers come from either
			// a newly loaded year or the one already loaded.
			gridAdapter.updateMonth(false);
			int dispYear = displayedDate.getYear();
			if(currentYear < dispYear) { //loaded year is behind the displayed one, so load the displayed year
				loadYear(dispYear);
			}
			else {
				gridAdapter.computeEventDays();
			}
			gridAdapter.notifyDataSetChanged();
		}
		//today
		else if(v.getId() == R.id.today){
			needsReload = true;
			// resetToToday also sets needsReload, so loadYear reloads the current year and moves
			// the grid back to today's month.
			resetToToday();
			loadYear(0);	
		}	
	}
}
