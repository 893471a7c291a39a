/*
 * Drives the Facebook sign-up from the login button through LoginActivity and DetailsUser back to
 * the login, with the account ParseFacebookUtils returns set per test. details reaches
 * DetailsUser, goOn runs its queued calls and follows it back, and localStatus reads what
 * SQLiteUser stored.
 */
package com.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.model.GraphUser;
import com.parse.ParseFacebookUtils;
import com.pellatix.db.SQLiteUser;
import com.pellatix.fcb.DetailsUser;
import com.pellatix.fcb.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4: the Facebook sign-up, from the login screen's button. */
public class FacebookTest extends AppTestBase {

	/** Presses the Facebook button and follows the app to DetailsUser, which then has the profile. */
	private static DetailsUser details(JSONObject profile) {
		// The profile becomes the account the sign-in returns; null, as reset before each test,
		// means nobody signs in.
		ParseFacebookUtils.setFacebookAccount(new GraphUser(profile));
		Authentication login = login("SPLASH");
		login.findViewById(R.id.btnLoginFacebook).performClick();
		LoginActivity facebook = follow(login, LoginActivity.class);
		// Runs the sign-in callback, which starts DetailsUser.
		idle();
		DetailsUser details = follow(facebook, DetailsUser.class);
		idle();
		return details;
	}

	/** Follows DetailsUser, once its calls have run, to the screen it opens. */
	private Activity goOn(DetailsUser details) {
		// When queueBackgroundWork was not called nothing is queued, and the loop ends at once.
		runQueued();
		assertTrue(details.isFinishing());
		return follow(details, Authentication.class);
	}

	private static String localStatus(Activity activity) {
		SQLiteUser sqlite = new SQLiteUser(activity);
		sqlite.abrir();
		return sqlite.getStatus();
	}

	private static JSONObject profile(String email) throws Exception {
		return new JSONObject().put("id", "10001").put("email", email).put("first_name", "Rosa")
				.put("last_name", "Huamán").put("gender", "female").put("birthday", "05/20/1990");
	}

	@Test
	public void newFacebookUserIsRegisteredStoredAndGoesOn() throws Exception {
		// Queued first so the Backend account can be checked absent before DetailsUser's calls
		// run.
		queueBackgroundWork();
		DetailsUser details = details(profile("rosa.huaman@correo.pe"));
		assertNull(backend.user("rosa.huaman@correo.pe"));
		Activity again = goOn(details);
		JSONObject created = backend.user("rosa.huaman@correo.pe");
		assertEquals(1, created.getInt("facebook"));
		assertEquals("Rosa", created.getString("first"));
		// The local status reads 1 after a new registration.
		assertEquals("1", localStatus(again));
		assertEquals("SPLASH", again.getIntent().getStringExtra("FROM"));
		// The login, now with a stored user, goes on to the main screen by itself.
		follow(again, ViewPagerContent.class);
	}

	@Test
	public void mailOfAPlainAccountOrNoMailGiveTheirMessages() throws Exception {
		// This mail already belongs to an account without Facebook, so the sign-up is refused and
		// that flag stays 0.
		Activity again = goOn(details(profile("ana.quispe@correo.pe")));
		assertEquals("Ya existe una cuenta creada con esta dirección de correo electrónico.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.user("ana.quispe@correo.pe").getInt("facebook"));
		// The status text is compared exactly, trailing space included.
		assertEquals("NOT EXIST ", localStatus(again));

		JSONObject noMail = profile("x");
		// Without an email field the profile gives the missing-mail message.
		noMail.remove("email");
		goOn(details(noMail));
		assertEquals("Debe ingresar una Dirección de correo electrónico.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nobodySignedInLeadsBackToTheLoginWithAMessage() {
		Authentication login = login("SPLASH");
		login.findViewById(R.id.btnLoginFacebook).performClick();
		LoginActivity facebook = follow(login, LoginActivity.class);
		idle();
		// A null account makes the callback show a toast and finish without starting any screen.
		assertTrue(facebook.isFinishing());
		assertNull(shadowOf(facebook).getNextStartedActivity());
		assertEquals("No se pudo iniciar sesión con Facebook.", ShadowToast.getTextOfLatestToast());
	}
}
