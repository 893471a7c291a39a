package com.pellatix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pellatix.fcb.LoginApp;

/**
 * Hosts the login screen; FROM tells it where to go after a sign-in.
 */
public class Authentication extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen made again by the system gets its login back from the saved state.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new LoginApp(getIntent().getStringExtra("FROM")))
					.commit();
	}
}
