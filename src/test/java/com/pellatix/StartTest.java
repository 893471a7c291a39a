/*
 * Follows the app from launch: Splash closes itself and opens the login screen marked as coming
 * from SPLASH, and the skip menu item leads to the two-page main screen. The second test launches
 * with no network, then with a user already signed in, who passes straight through login.
 */
package com.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: the launch, the login screen, "skip", and a user already signed in. */
public class StartTest extends AppTestBase {

	@Test
	public void launchShowsLoginAndSkipOpensBothPages() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(splash.isFinishing());
		Authentication login = follow(splash, Authentication.class);
		assertEquals("SPLASH", login.getIntent().getStringExtra("FROM"));
		// The no-internet band stays hidden while a network is reported.
		assertEquals(View.GONE, login.findViewById(R.id.llaInternet).getVisibility());
		assertTrue(login.findViewById(R.id.btnSingin) != null);

		shadowOf(login).clickMenuItem(R.id.menu_skip);
		ViewPagerContent main = follow(login, ViewPagerContent.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Eventos", pager.getAdapter().getPageTitle(0));
		assertTrue(main.findViewById(R.id.list) != null);
		assertTrue(main.findViewById(R.id.btnBuscar) != null);
	}

	@Test
	public void offlineLaunchShowsTheBandAndSignedInUserGoesStraightToMain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees no connection here, so the login screen shows
		// its band.
		shadowOf(cm).setActiveNetworkInfo(null);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Authentication login = follow(splash, Authentication.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.llaInternet).getVisibility());

		signInLocally();
		Authentication signedIn = login("SPLASH");
		// With a signed-in user the login screen finishes at once instead of waiting for input.
		assertTrue(signedIn.isFinishing());
		follow(signedIn, ViewPagerContent.class);
	}
}
