/*
 * Sets two SessionService globals from the device state and the local database, then starts
 * Authentication with FROM set to SPLASH and closes.
 */
package com.pellatix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pellatix.db.SQLiteUser;
import com.pellatix.utils.SessionService;

/**
 * Launcher: reads the connectivity and the saved search preferences, then opens the login.
 */
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// False when no network is active at all, as well as when one is present but not
		// connected.
		SessionService.HASINTERNET = network != null && network.isConnected();

		SQLiteUser sqlite = new SQLiteUser(this);
		sqlite.abrir();
		// Saved categories replace the preference string only if any exist; otherwise the current
		// value stays.
		if (sqlite.gethasCategorias()) {
			SessionService.PREFERENCIACATEGORIAS = sqlite.getAllCategorias();
		}
		sqlite.cerrar();

		Intent i = new Intent(this, Authentication.class);
		i.putExtra("FROM", "SPLASH");
		startActivity(i);
		finish();
	}
}
