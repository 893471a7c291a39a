/*
 * Starts a Facebook sign-in through Parse on creation and, in the callback, either opens
 * DetailsUser carrying the same FROM or shows a failure toast; it closes in both cases.
 */
package com.pellatix.fcb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

/**
 * Signs in through Facebook and hands the signed-in user to DetailsUser with the same FROM.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once and made final so the anonymous callback can pass it on unchanged.
		final String from = getIntent().getStringExtra("FROM");
		ParseFacebookUtils.logIn(this, new LogInCallback() {
			@Override
			public void done(ParseUser user) {
				if (user != null) {
					Intent i = new Intent(LoginActivity.this, DetailsUser.class);
					i.putExtra("FROM", from);
					startActivity(i);
				} else {
					Toast.makeText(getApplicationContext(), "No se pudo iniciar sesión con Facebook.", Toast.LENGTH_LONG).show();
				}
				finish();
			}
		});
	}
}
