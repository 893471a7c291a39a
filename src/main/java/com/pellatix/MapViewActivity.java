/*
 * Turns the LAT, LON and NAME extras into a geo: URI, hands it to an ACTION_VIEW activity and
 * finishes at once.
 */
package com.pellatix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows the event's place (LAT, LON, NAME) in the device's map app.
 */
public class MapViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		double lat = getIntent().getDoubleExtra("LAT", 0);
		double lon = getIntent().getDoubleExtra("LON", 0);
		String name = getIntent().getStringExtra("NAME");
		// Missing coordinates are 0; the name is percent-encoded, a space becoming %20.
		Uri geo = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(name) + ")");
		startActivity(new Intent(Intent.ACTION_VIEW, geo));
		finish();
	}
}
