package com.pellatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseFacebookUtils;
import com.pellatix.db.SQLiteUser;
import com.pellatix.entities.Event;
import com.pellatix.utils.SessionService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Starts the backend replacement and puts the app's session back to a first start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Backend backend;

	@Before
	public void resetApp() throws Exception {
		backend = Backend.start();
		SessionService.HASINTERNET = true;
		SessionService.FINDEVENTSSINCESPLASH = false;
		SessionService.PREFERENCIACATEGORIAS = "|con|cex|der|edu|emp|epr|ing|mak|min|sal|tec|otr|";
		SessionService.ListEvents = new ArrayList<Event>();
		ParseFacebookUtils.setFacebookAccount(null);
		// Background work runs in place, so each step has ended when the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Opens the login screen as the launcher does, with the given FROM. */
	protected static Authentication login(String from) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Authentication.class).putExtra("FROM", from);
		return Robolectric.buildActivity(Authentication.class, i).setup().get();
	}

	/** Stores the backend replacement's seeded user as the signed-in user. */
	protected static void signInLocally() {
		SQLiteUser sqlite = new SQLiteUser(RuntimeEnvironment.getApplication());
		sqlite.abrir();
		sqlite.insertEntry(1, "Ana", "Quispe", "ana.quispe@correo.pe", "987654321");
		sqlite.cerrar();
	}

	/** Opens the activity that from started last, after checking that it is of the given type. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Background work waiting in queued, in the order it was started. */
	protected final List<Runnable> queued = new ArrayList<Runnable>();

	/**
	 * From here on, background work waits in queued until runQueued. A wait for it on the main
	 * thread is let go after five seconds, when the work runs by itself.
	 */
	protected void queueBackgroundWork() {
		ShadowPausedAsyncTask.overrideExecutor(work -> {
			queued.add(work);
			Thread late = new Thread(() -> {
				try {
					Thread.sleep(5000);
					work.run();
				} catch (InterruptedException e) {
				}
			});
			late.setDaemon(true);
			late.start();
		});
	}

	/** Runs the queued work, and the work that it starts, each followed by the main thread's. */
	protected void runQueued() {
		while (!queued.isEmpty()) {
			queued.remove(0).run();
			idle();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
