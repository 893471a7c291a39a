/*
 * Builds the calendar's list of model events from the entity events held in
 * SessionService.ListEvents. Each event's start Date becomes a day string through getDate and a
 * 24-hour time string. Both formatters use the device's default locale and time zone.
 */
package com.pellatix.calendar;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pellatix.R;
import com.pellatix.model.Event;
import com.pellatix.utils.SessionService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Utility {

	public static ArrayList<Event> readCalendarEvent(Context context) {
        ArrayList<Event> pellatix = new ArrayList<Event>();
				
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		for (com.pellatix.entities.Event _ev: SessionService.ListEvents) {
			// Every entry gets the launcher icon, and the time comes from formatting the same
			// start Date; a start at ten past two in the afternoon gives "14:10".
			pellatix.add(new Event(_ev.getName(), getDate(_ev.getDatebegindate().getTime()),sdf.format(_ev.getDatebegindate()),_ev.getAddress(),R.drawable.ic_launcher, _ev.getIdevent()));
		}
        return pellatix;
    }

	@SuppressLint("SimpleDateFormat")
	public static String getDate(long milliSeconds) {
		// Two-digit day, abbreviated month name in the default locale, and four-digit year, joined
		// by hyphens.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

}
