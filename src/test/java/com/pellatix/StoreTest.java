/*
 * Opens the SQLite and SQLiteUser stores over one database and checks that a row written through
 * either is read through the other. Each test covers one table (user, categorias, events, ticket),
 * the upgrade that empties them all, or the SQLiteTicket store's user operations. Row counts come
 * straight from a fresh SQLiteHelper.
 */
package com.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellatix.db.SQLite;
import com.pellatix.db.SQLiteHelper;
import com.pellatix.db.SQLiteTicket;
import com.pellatix.db.SQLiteUser;
import com.pellatix.entities.Event;
import com.pellatix.entities.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J12: the local store's rules. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private Context context;
	private SQLite sqlite;
	private SQLiteUser sqliteUser;

	@Before
	public void open() {
		context = RuntimeEnvironment.getApplication();
		sqlite = new SQLite(context);
		sqlite.abrir();
		sqliteUser = new SQLiteUser(context);
		sqliteUser.abrir();
	}

	/**
	 * Counts rows with its own helper, so the number does not depend on which store object wrote
	 * them. The cursor is closed before returning.
	 */
	private int rows(String table) {
		Cursor c = new SQLiteHelper(context).getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static Event event(int id, String categorias) {
		Event e = new Event();
		e.setIdevent(id);
		e.setName("Evento " + id);
		// Times are given in seconds. The store turns them into dates in milliseconds, as checked
		// below.
		e.setDatebegin(1805119200L);
		e.setDatefinish(1805324400L);
		e.setCategorias(categorias);
		e.setLatitud(-12.5);
		e.setLongitud(-77.25);
		return e;
	}

	@Test
	public void userIsMissingThenStoredThenUpdated() {
		// NOT EXIST, with its trailing space, is what an empty store answers.
		assertEquals("NOT EXIST ", sqlite.getStatus());
		assertEquals("NOT EXIST ", sqliteUser.getStatus());
		assertEquals("NOT EXIST ", sqliteUser.getSingleEntry("ana@correo.pe"));
		// On an empty store getAll returns a User whose fields are null, not null itself.
		assertNull(sqliteUser.getAll().getIduser());

		sqliteUser.insertEntry(5, "Ana", "Quispe", "ana@correo.pe", "999");
		assertEquals("1", sqlite.getStatus());
		assertNull(sqlite.getSingleEntry("ana@correo.pe"));
		// The update methods take no id: they change the single user row, whichever store calls
		// them.
		sqliteUser.updateUser_FirstName("Rosa");
		sqlite.updateUser_LastName("Rojas");
		sqliteUser.updateUser_phone("111");
		User user = sqlite.getAll();
		assertEquals(Integer.valueOf(5), user.getIduser());
		assertEquals("Rosa", user.getFirstname());
		assertEquals("Rojas", user.getLastname());
		assertEquals("ana@correo.pe", user.getEmail());
		assertEquals("111", sqliteUser.getAll().getPhone());

		// deleteUser returns how many rows it removed: 0 for an id not stored, 1 for the stored
		// one.
		assertEquals(0, sqliteUser.deleteUser(6));
		assertEquals(1, sqliteUser.deleteUser(5));
		assertEquals("NOT EXIST ", sqliteUser.getStatus());
	}

	@Test
	public void categoriesAreReplacedAndTheLastRowIsRead() {
		assertFalse(sqliteUser.gethasCategorias());
		assertEquals("", sqliteUser.getAllCategorias());
		// Each insert adds a row: getAllCategorias reads the later one, and deleteCategorias
		// reports both removed.
		sqliteUser.insertEntryCategorias("|con|");
		sqlite.insertEntryCategorias("|sal|tec|");
		assertTrue(sqlite.gethasCategorias());
		assertEquals("|sal|tec|", sqliteUser.getAllCategorias());
		assertEquals(2, sqliteUser.deleteCategorias());
		assertFalse(sqliteUser.gethasCategorias());
	}

	@Test
	public void eventsCacheKeepsSecondsAndCoordinates() {
		sqlite.insertEntryEvents(event(1, "|con|"));
		sqlite.insertEntryEvents(event(2, "|sal|"));
		List<Event> all = sqlite.getAllEvents();
		assertEquals(2, all.size());
		assertEquals("|sal|", all.get(1).getCategorias());
		// Rows read by getAllEvents carry no begin-date object, unlike getEventById below.
		assertNull(all.get(0).getDatebegindate());

		Event one = sqlite.getEventById("2");
		assertEquals("Evento 2", one.getName());
		// 1805119200 seconds times 1000 gives 1805119200000 milliseconds, so the stored seconds
		// survive the round trip.
		assertEquals(1805119200000L, one.getDatebegindate().getTime());
		assertEquals(1805324400000L, one.getDatefinishdate().getTime());
		// An unknown id gives an Event with a null id rather than null.
		assertNull(sqlite.getEventById("9").getIdevent());

		Event place = sqlite.getLatLonEvents().get(0);
		assertEquals(Double.valueOf(-12.5), place.getLatitud());
		assertEquals(Double.valueOf(-77.25), place.getLongitud());
		// getLatLonEvents fills the coordinates but leaves the address null.
		assertNull(place.getAddress());

		sqlite.deleteAllEvents();
		assertTrue(sqlite.getAllEvents().isEmpty());
	}

	@Test
	public void ticketsAreStoredByBothStoresAndDeleted() {
		sqlite.insertEntryTicket("Foro", "15-03-2027 09:00");
		sqliteUser.insertEntryTicket("Feria", "10-04-2027 10:00");
		// A ticket with a null name is not stored, so only two rows count. Either store's
		// deleteTicket empties the shared table.
		sqlite.insertEntryTicket(null, "sin nombre");
		assertEquals(2, rows("ticket"));
		sqliteUser.deleteTicket();
		assertEquals(0, rows("ticket"));
	}

	@Test
	public void upgradeDropsAndRecreatesEveryTable() {
		sqliteUser.insertEntry(5, "Ana", "Quispe", "ana@correo.pe", "999");
		sqlite.insertEntryTicket("Foro", "15-03-2027 09:00");
		sqlite.insertEntryCategorias("|con|");
		sqlite.insertEntryEvents(event(1, "|con|"));
		SQLiteHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Moving from version 3 to 4 leaves each of the four tables empty.
		helper.onUpgrade(db, 3, 4);
		for (String table : new String[] { "user", "ticket", "categorias", "events" }) {
			assertEquals(table, 0, rows(table));
		}
		// A second call with equal versions still leaves a usable categorias table, as the insert
		// and count show.
		helper.onUpgrade(db, 4, 4);
		sqlite.insertEntryCategorias("|con|");
		assertEquals(1, rows("categorias"));
	}

	@Test
	public void ticketStoreKeepsItsOwnUserOperations() {
		SQLiteTicket store = new SQLiteTicket(context);
		store.abrir();
		assertEquals("NOT EXIST ", store.getStatus());
		assertEquals("NOT EXIST ", store.getSingleEntry("ana@correo.pe"));
		// The ticket store inserts a user without a phone, which the other store then reads as
		// null.
		store.insertEntry(5, "Ana", "Quispe", "ana@correo.pe");
		assertEquals("1", store.getStatus());
		User user = store.getAll();
		assertEquals("Ana", user.getFirstname());
		assertNull(sqlite.getAll().getPhone());
		assertEquals(1, store.deleteUser(5));
		store.insertEntry(6, "Luis", "Rojas", "luis@correo.pe");
		// The no-argument deleteUser with deleteTicket leaves no user row.
		store.deleteUser();
		store.deleteTicket();
		assertEquals("NOT EXIST ", store.getStatus());
		store.cerrar();
	}
}
