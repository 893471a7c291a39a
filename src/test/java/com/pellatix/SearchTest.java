/*
 * The main screen shows the session's category string as checked boxes, and each box or mark/clear
 * button rewrites both that string and the row in the local store. A later Splash start shows that
 * the stored row decides the next session's preferences.
 */
package com.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.pellatix.db.SQLiteUser;
import com.pellatix.utils.SessionService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J7: the search preferences, saved on each change and restored at the next start. */
public class SearchTest extends AppTestBase {

	/**
	 * Reads back what the local store holds now, through a separate store object opened on the
	 * same context.
	 */
	private static String saved(ViewPagerContent main) {
		SQLiteUser sqlite = new SQLiteUser(main);
		sqlite.abrir();
		return sqlite.getAllCategorias();
	}

	@Test
	public void boxesShowSaveAndComeBackAtTheNextStart() {
		SessionService.PREFERENCIACATEGORIAS = "|sal|tec|";
		ViewPagerContent main = Robolectric.buildActivity(ViewPagerContent.class).setup().get();
		assertTrue(((CheckBox) main.findViewById(R.id.chksal)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.chktec)).isChecked());
		assertFalse(((CheckBox) main.findViewById(R.id.chkmin)).isChecked());

		main.findViewById(R.id.chkmin).performClick();
		// The string keeps a fixed code order, not click order: min was clicked last yet comes
		// before sal and tec, matching the full list below.
		assertEquals("|min|sal|tec|", SessionService.PREFERENCIACATEGORIAS);
		assertEquals("|min|sal|tec|", saved(main));

		main.findViewById(R.id.btnDesmarcar).performClick();
		assertEquals("", SessionService.PREFERENCIACATEGORIAS);
		assertEquals("", saved(main));
		main.findViewById(R.id.btnMarcar).performClick();
		assertEquals("|con|cex|der|edu|emp|epr|ing|mak|min|sal|tec|otr|", saved(main));
		// Clicking a checked box unchecks it, so con is missing from the string the next start
		// restores.
		main.findViewById(R.id.chkcon).performClick();

		main.findViewById(R.id.btnBuscar).performClick();
		assertTrue(main.isFinishing());
		follow(main, ViewPagerContent.class);

		// A different value here proves that Splash reloads the preferences from the store instead
		// of keeping the static one.
		SessionService.PREFERENCIACATEGORIAS = "|otr|";
		Robolectric.buildActivity(Splash.class).setup();
		assertEquals("|cex|der|edu|emp|epr|ing|mak|min|sal|tec|otr|", SessionService.PREFERENCIACATEGORIAS);
	}
}
