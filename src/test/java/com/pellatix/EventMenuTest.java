/*
 * Checks the event detail's menu and the calendar entries. The first test opens event 11 and
 * follows each menu item to the intent it starts: a chooser wrapping a text share, MapViewActivity
 * and its geo: view, and a calendar edit. The second fills SessionService.ListEvents directly and
 * reads it back through Utility.readCalendarEvent.
 */
package com.pellatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;

import com.pellatix.calendar.Utility;
import com.pellatix.entities.Event;
import com.pellatix.utils.SessionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** J10 the event menu (share, map, calendar) and J11 the calendar entries. */
public class EventMenuTest extends AppTestBase {

	@Test
	public void shareMapAndCalendarHandOnTheEvent() {
		Intent open = new Intent(Intent.ACTION_VIEW).putExtra("idevent", "11");
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
		// Lets the loaded event reach the screen, since the menu items act on that event.
		idle();

		shadowOf(detail).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text sits inside the chooser's EXTRA_INTENT, not on the chooser itself.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(SessionService.BASE_URL + "/eventos/congreso-mineria", send.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(detail).clickMenuItem(R.id.menu_map);
		MapViewActivity map = follow(detail, MapViewActivity.class);
		assertEquals("Congreso Nacional de Minería", map.getIntent().getStringExtra("NAME"));
		// MapViewActivity starts its geo: view during setup, so that intent is already waiting
		// here.
		Intent geo = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The name's accented letter is sent as its UTF-8 bytes, %C3%AD, and each space as %20.
		assertEquals("geo:-16.3989,-71.535?q=-16.3989,-71.535(Congreso%20Nacional%20de%20Miner%C3%ADa)",
				geo.getData().toString());

		shadowOf(detail).clickMenuItem(R.id.menu_calendario);
		Intent calendar = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals(1805119200000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// The title is the upper-cased name, while the map got the name as written.
		assertEquals("CONGRESO NACIONAL DE MINERÍA", calendar.getStringExtra("title"));
		assertEquals("Tres días de ponencias sobre minería responsable.", calendar.getStringExtra("description"));
		assertEquals("Av. Ejército 101, Arequipa", calendar.getStringExtra("eventLocation"));
	}

	@Test
	public void calendarEntriesComeFromTheSessionEvents() {
		Event event = new Event();
		event.setIdevent(7);
		event.setName("Foro");
		event.setAddress("Lima");
		Date begin = new Date(1805119200000L);
		event.setDatebegindate(begin);
		SessionService.ListEvents.add(event);

		List<com.pellatix.model.Event> entries = Utility.readCalendarEvent(RuntimeEnvironment.getApplication());
		assertEquals(1, entries.size());
		com.pellatix.model.Event entry = entries.get(0);
		assertEquals("Foro", entry.getName());
		// Expected strings use the same patterns with the default locale and time zone, so the
		// check holds on any machine.
		assertEquals(new java.text.SimpleDateFormat("dd-MMM-yyyy").format(begin), entry.getDate());
		assertEquals(new java.text.SimpleDateFormat("HH:mm").format(begin), entry.getTime());
		assertEquals("Lima", entry.getAddress());
		assertEquals(Integer.valueOf(7), entry.getIdevent());
	}
}
