/*
 * Each test first lets the main screen load once while online, then turns the session's internet
 * flag off, so later screens work from the local store alone. The list test rebuilds the main
 * screen under several category strings; the detail test opens one event by id.
 */
package com.pellatix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatix.entities.Event;
import com.pellatix.utils.SessionService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J6 and J8 without internet: the list and the detail from what the online list kept. */
public class OfflineTest extends AppTestBase {

	@Before
	public void listOnlineThenGoOffline() {
		// This online start fills the local store that the offline screens below read.
		Robolectric.buildActivity(ViewPagerContent.class).setup();
		// Set after that first start, so only the screens each test builds see no connection.
		SessionService.HASINTERNET = false;
	}

	private static ListView list(String preferencias) {
		// The static preference string must be set before the activity is built, since the new
		// screen filters its list when it starts.
		SessionService.PREFERENCIACATEGORIAS = preferencias;
		return (ListView) Robolectric.buildActivity(ViewPagerContent.class).setup().get().findViewById(R.id.list);
	}

	@Test
	public void listIsTheSessionEventsFilteredByThePreferences() {
		ListView list = list("|sal|mak|");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Feria de Salud Preventiva", ((Event) list.getAdapter().getItem(0)).getName());
		assertEquals("Taller de Marketing Digital", ((Event) list.getAdapter().getItem(1)).getName());

		// No cached event carries the code der, so the list is empty and a toast explains why.
		assertEquals(0, list("|der|").getAdapter().getCount());
		assertEquals("No se encontraron eventos, segun las preferencias de b\u00fasqueda.",
				ShadowToast.getTextOfLatestToast());
		// An empty string selects no category, so nothing passes the filter either.
		assertEquals(0, list("").getAdapter().getCount());
	}

	@Test
	public void detailComesFromTheLocalCache() {
		// The id goes as a String extra. The detail shows this event's name in capitals, read from
		// the cache because the flag is off.
		Intent i = new Intent(Intent.ACTION_VIEW).putExtra("idevent", "13");
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();
		assertEquals("TALLER DE MARKETING DIGITAL", ((TextView) detail.findViewById(R.id.txtNameEvent)).getText());
		assertEquals("Calle Mercaderes 220, Arequipa", ((TextView) detail.findViewById(R.id.txtAddress)).getText());
		assertEquals("Redes sociales y publicidad.", ((TextView) detail.findViewById(R.id.txtTopic)).getText());
	}
}
