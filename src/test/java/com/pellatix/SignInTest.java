/*
 * Drives the login screen and its registration dialog through their views, then checks the toast
 * shown, the user row in the local store and, for registration, the users the test backend holds.
 * Failure cases end with nothing stored.
 */
package com.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pellatix.db.SQLiteUser;
import com.pellatix.entities.User;
import com.pellatix.utils.SessionService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 email sign-in and J3 registration, against the backend replacement. */
public class SignInTest extends AppTestBase {

	private static void signIn(Authentication login, String email, String password) {
		((EditText) login.findViewById(R.id.txtEmail)).setText(email);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnSingin).performClick();
		idle();
	}

	/**
	 * Fills every field of the dialog that btnAppuntate opens. The last name is always Rojas, so
	 * callers vary only the fields their case needs.
	 */
	private static Dialog register(Authentication login, String name, String mail, String pass, String again) {
		login.findViewById(R.id.btnAppuntate).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtName)).setText(name);
		((EditText) dialog.findViewById(R.id.txtLastName)).setText("Rojas");
		((EditText) dialog.findViewById(R.id.txtEmail)).setText(mail);
		((EditText) dialog.findViewById(R.id.txtPassword)).setText(pass);
		((EditText) dialog.findViewById(R.id.txtConfirmPassword)).setText(again);
		dialog.findViewById(R.id.btnRegisterApp).performClick();
		idle();
		return dialog;
	}

	private static User localUser(Authentication login) {
		SQLiteUser sqlite = new SQLiteUser(login);
		sqlite.abrir();
		// Status "1" means a user row exists. On an empty store getAll still returns a User with
		// null fields, so null is returned instead to make "nothing stored" testable.
		return sqlite.getStatus().equals("1") ? sqlite.getAll() : null;
	}

	@Test
	public void goodCredentialsStoreTheUserAndOpenTheMainScreen() {
		Authentication login = login("SPLASH");
		signIn(login, "ana.quispe@correo.pe", "clave123");
		User user = localUser(login);
		// The id 1 and the phone are not typed on screen, so they show that the profile from the
		// backend's answer was stored.
		assertEquals(Integer.valueOf(1), user.getIduser());
		assertEquals("987654321", user.getPhone());
		follow(login, ViewPagerContent.class);
	}

	@Test
	public void badInputAndWrongCredentialsGiveTheirMessages() {
		Authentication login = login("SPLASH");
		// Each failure is tried with the other field valid, so the toast belongs to the rule under
		// test: mail format first, then an empty password, then a pair the backend rejects.
		signIn(login, "ana.quispe", "clave123");
		assertEquals("Correo electrónico no válido.", ShadowToast.getTextOfLatestToast());
		signIn(login, "ana.quispe@correo.pe", "");
		assertEquals("Ingrese su Password", ShadowToast.getTextOfLatestToast());
		signIn(login, "ana.quispe@correo.pe", "otra");
		assertEquals("Password o Correo Incorrectos", ShadowToast.getTextOfLatestToast());
		String url = SessionService.HTTP_GET_USERLOGIN;
		// The backend answers any path it does not know with 404, so this shows a failed request
		// is reported like wrong credentials. The finally block restores the static URL for other
		// tests.
		SessionService.HTTP_GET_USERLOGIN = SessionService.BASE_URL + "/v2/gets/missing.php";
		try {
			signIn(login, "ana.quispe@correo.pe", "clave123");
		} finally {
			SessionService.HTTP_GET_USERLOGIN = url;
		}
		assertEquals("Password o Correo Incorrectos", ShadowToast.getTextOfLatestToast());
		assertNull(localUser(login));
	}

	@Test
	public void goodCredentialsWorkOnALoginMadeAgainBySystem() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Authentication.class).putExtra("FROM", "SPLASH");
		// recreate() rebuilds the activity as the system would. The content view must then hold
		// one child, not a second copy of the layout, and sign-in must still work.
		Authentication login = Robolectric.buildActivity(Authentication.class, i).setup().recreate().get();
		assertEquals(1, ((ViewGroup) login.findViewById(android.R.id.content)).getChildCount());
		signIn(login, "ana.quispe@correo.pe", "clave123");
		follow(login, ViewPagerContent.class);
	}

	@Test
	public void registrationCreatesTheUserOnTheBackendAndStoresIt() throws Exception {
		Authentication login = login("EVENT");
		// Background work is held back so the check below can see the user is not yet created.
		// runQueued lets it go.
		queueBackgroundWork();
		register(login, "Luis", "luis.rojas@correo.pe", "sol&luna", "sol&luna");
		assertNull(backend.user("luis.rojas@correo.pe"));
		runQueued();
		JSONObject created = backend.user("luis.rojas@correo.pe");
		// The & must arrive intact: unencoded, the query _pass=sol&luna would split at it and the
		// backend would keep only sol.
		assertEquals("sol&luna", created.getString("pass"));
		// 0 marks an account made through /setuserbyappuntate rather than /setuserbyfacebook.
		assertEquals(0, created.getInt("facebook"));
		User user = localUser(login);
		// The local row takes the uid the backend chose, one above the highest uid it held.
		assertEquals(Integer.valueOf(created.getInt("uid")), user.getIduser());
		assertEquals("Luis", user.getFirstname());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registrationRefusesEmptyFieldsBadMailsDifferentPasswordsAndKnownMails() {
		Authentication login = login("SPLASH");
		register(login, "", "luis.rojas@correo.pe", "secreta", "secreta");
		assertEquals("Complete todos los campos.", ShadowToast.getTextOfLatestToast());
		register(login, "Luis", "luis.rojas", "secreta", "secreta");
		assertEquals("Correo electrónico no válido.", ShadowToast.getTextOfLatestToast());
		register(login, "Luis", "luis.rojas@correo.pe", "secreta", "otra");
		assertEquals("Las contraseñas no coinciden.", ShadowToast.getTextOfLatestToast());
		// ana.quispe is already a backend user, so the dialog refuses before creating anything.
		register(login, "Ana", "ana.quispe@correo.pe", "secreta", "secreta");
		assertEquals("Ya existe una cuenta creada con esta dirección de correo electrónico.",
				ShadowToast.getTextOfLatestToast());
		assertNull(backend.user("luis.rojas@correo.pe"));
		assertNull(localUser(login));
	}
}
