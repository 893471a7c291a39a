/*
 * Runs the main screen and the event detail against Backend, checking the views, the toasts,
 * SessionService.ListEvents, the local SQLite tables and what Backend records. Preferences are set
 * in SessionService.PREFERENCIACATEGORIAS before a screen is built, since the list loads for them
 * when it opens. Tests that must see a state mid-way call queueBackgroundWork and then runQueued;
 * the others let background work run in place.
 */
package com.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatix.db.SQLite;
import com.pellatix.db.SQLiteHelper;
import com.pellatix.entities.Event;
import com.pellatix.utils.SessionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** J5 main screen, J6 event list, J8 event detail and J9 sign-up, against the backend replacement. */
public class EventsTest extends AppTestBase {

	private static ListView list(ViewPagerContent main) {
		return (ListView) main.findViewById(R.id.list);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Opens a detail for the id passed as a String extra, as Programs does, then drains the main
	 * looper so the loaded event is on screen.
	 */
	private static EventDetailActivity detail(String idevent) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("idevent", idevent);
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();
		idle();
		return detail;
	}

	@Test
	public void listShowsTheEventsOfThePreferencesAndATapOpensTheDetail() {
		SessionService.PREFERENCIACATEGORIAS = "|min|sal|";
		// Holds the load back so the progress dialog can be seen open before the results arrive.
		queueBackgroundWork();
		ViewPagerContent main = Robolectric.buildActivity(ViewPagerContent.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		runQueued();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		ListView list = list(main);
		// Preferences |min|sal| give two events; the first row's month label reads MAR.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Congreso Nacional de Minería", ((Event) list.getAdapter().getItem(0)).getName());
		assertEquals("MAR", ((TextView) list.getChildAt(0).findViewById(R.id.CalendarMonth)).getText());
		assertEquals(2, SessionService.ListEvents.size());
		// The loaded events are also stored locally, two rows matching the two in memory.
		SQLite sqlite = new SQLite(main);
		sqlite.abrir();
		assertEquals(2, sqlite.getAllEvents().size());

		// Tapping row 1 passes that event's id, 12, as a String extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		EventDetailActivity detail = follow(main, EventDetailActivity.class);
		assertEquals("12", detail.getIntent().getStringExtra("idevent"));
	}

	@Test
	public void refreshLoadsTheListAgain() {
		SessionService.PREFERENCIACATEGORIAS = "|sal|";
		ViewPagerContent main = Robolectric.buildActivity(ViewPagerContent.class).setup().get();
		assertEquals(1, list(main).getAdapter().getCount());
		SessionService.PREFERENCIACATEGORIAS = "|mak|min|";
		// Refresh ends this screen and starts a new one, which loads again for |mak|min| and shows
		// two events where |sal| gave one.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertTrue(main.isFinishing());
		ViewPagerContent again = follow(main, ViewPagerContent.class);
		assertEquals(2, list(again).getAdapter().getCount());
	}

	@Test
	public void failedLoadGivesItsMessageAndKeepsTheCachedEvents() {
		// This first screen loads with every category, leaving three events in memory and in the
		// database.
		Robolectric.buildActivity(ViewPagerContent.class).setup();
		String url = SessionService.URL_GETEVENTALL;
		// A path Backend does not serve makes the next load fail; the finally puts the static URL
		// back so later tests load normally.
		SessionService.URL_GETEVENTALL = SessionService.BASE_URL + "/v2/gets/missing.php";
		try {
			assertEquals(0, list(Robolectric.buildActivity(ViewPagerContent.class).setup().get()).getAdapter().getCount());
		} finally {
			SessionService.URL_GETEVENTALL = url;
		}
		assertEquals("No se pudieron cargar los eventos, vuelva a intentarlo.", ShadowToast.getTextOfLatestToast());
		// The failed load leaves the three events of the first screen untouched, in memory and in
		// SQLite.
		assertEquals(3, SessionService.ListEvents.size());
		SQLite sqlite = new SQLite(RuntimeEnvironment.getApplication());
		sqlite.abrir();
		assertEquals(3, sqlite.getAllEvents().size());
	}

	@Test
	public void emptyResultGivesItsMessage() {
		// No event matches |der|, so the list is empty and a toast says so.
		SessionService.PREFERENCIACATEGORIAS = "|der|";
		ViewPagerContent main = Robolectric.buildActivity(ViewPagerContent.class).setup().get();
		assertEquals(0, list(main).getAdapter().getCount());
		assertEquals("No se encontraron eventos, segun las preferencias de b\u00fasqueda.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsTheEventAndItsTicketsAndRecordsTheVisit() {
		// The stored user has id 1, so Backend records the visit to event 11 as 1:11.
		signInLocally();
		EventDetailActivity detail = detail("11");
		assertEquals("CONGRESO NACIONAL DE MINERÍA", text(detail, R.id.txtNameEvent));
		assertEquals("Av. Ejército 101, Arequipa", text(detail, R.id.txtAddress));
		assertEquals("Tres días de ponencias sobre minería responsable.", text(detail, R.id.txtDescription));
		// The date field holds the begin and end times in Spanish long form, one per line.
		SimpleDateFormat f = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy HH:mm", new Locale("es"));
		assertEquals(f.format(new Date(1805119200000L)) + "\n" + f.format(new Date(1805324400000L)),
				text(detail, R.id.txtDate));
		// One line per ticket, fields separated by tabs and the price prefixed with S/.
		assertEquals("General\tAcceso a ponencias\tS/.150.0\nEstudiante\t\t\tS/.50.0\n", text(detail, R.id.txtInversion));
		assertEquals("Ing. Rosa Huamán, Dr. Luis Paredes", text(detail, R.id.txtExhibitors));
		assertTrue(backend.visits().contains("1:11"));

		// btnTopic toggles the topic panel: the first press shows it, the second hides it.
		detail.findViewById(R.id.btnTopic).performClick();
		assertTrue(detail.findViewById(R.id.panelTopic).isShown());
		detail.findViewById(R.id.btnTopic).performClick();
		assertTrue(!detail.findViewById(R.id.panelTopic).isShown());
	}

	@Test
	public void detailMadeAgainBySystemShowsTheEventOnce() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("idevent", "11");
		// recreate rebuilds the screen from its saved state; the content must then hold one
		// detail, not two.
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, i).setup().recreate().get();
		idle();
		assertEquals("CONGRESO NACIONAL DE MINERÍA", text(detail, R.id.txtNameEvent));
		assertEquals(1, ((ViewGroup) detail.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void eventUnknownToTheServerGivesItsMessage() {
		// Backend has no event 99, so the load ends in a toast and share then starts nothing.
		EventDetailActivity detail = detail("99");
		assertEquals("No se pudo cargar el evento.", ShadowToast.getTextOfLatestToast());
		shadowOf(detail).clickMenuItem(R.id.menu_share);
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void signUpUpdatesTheUserBooksTheTicketAndStoresIt() throws Exception {
		signInLocally();
		EventDetailActivity detail = detail("11");
		detail.findViewById(R.id.btnAppuntate).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Ana", ((EditText) dialog.findViewById(R.id.txtName)).getText().toString());
		((EditText) dialog.findViewById(R.id.txtPhone)).setText("955 000 111");
		// Queued only now, so the detail's own load has already run in place.
		queueBackgroundWork();
		dialog.findViewById(R.id.btnInscribirse).performClick();
		idle();
		// The sign-up work waits in the queue, so Backend has no booking yet.
		assertTrue(backend.bookings().isEmpty());
		// After this, the phone typed in the dialog is on Backend's user and a ticket row for the
		// event is stored locally.
		runQueued();

		assertEquals("Registro Ticket Satisfactoriamente", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.bookings().contains("1:111"));
		assertEquals("955 000 111", backend.user("ana.quispe@correo.pe").getString("phone"));
		Cursor c = new SQLiteHelper(detail).getReadableDatabase().rawQuery("SELECT name FROM ticket", null);
		assertTrue(c.moveToFirst());
		assertEquals("Congreso Nacional de Minería", c.getString(0));
		c.close();
	}

	@Test
	public void signUpNeedsANameAndASignedInUser() {
		signInLocally();
		EventDetailActivity detail = detail("12");
		detail.findViewById(R.id.btnAppuntate).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtName)).setText(" ");
		dialog.findViewById(R.id.btnInscribirse).performClick();
		assertEquals("Complete todos los campos.", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.bookings().isEmpty());

		SQLite sqlite = new SQLite(detail);
		sqlite.abrir();
		// A user Backend does not know, id 99, replaces the stored one, so the sign-up fails with
		// its message and stores no ticket.
		sqlite.deleteUser();
		sqlite.insertEntry(99, "Eva", "Soto", "eva.soto@correo.pe", "");
		detail.findViewById(R.id.btnAppuntate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnInscribirse).performClick();
		idle();
		assertEquals("No se pudo Insertar el Registro", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.bookings().isEmpty());
		assertEquals(0, new SQLiteHelper(detail).getReadableDatabase().rawQuery("SELECT name FROM ticket", null).getCount());

		// With no stored user at all, the sign-up button opens the login with FROM set to EVENT
		// instead of a dialog.
		sqlite.deleteUser();
		detail.findViewById(R.id.btnAppuntate).performClick();
		assertEquals("EVENT", follow(detail, Authentication.class).getIntent().getStringExtra("FROM"));
	}
}
