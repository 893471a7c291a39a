package com.pellatix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pellatix.ui.EventDetail;

/**
 * Hosts the detail of the event whose id Programs passes as the String extra "idevent".
 */
public class EventDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Integer idevent = Integer.valueOf(getIntent().getStringExtra("idevent"));
		// A screen made again by the system gets its detail back from the saved state.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new EventDetail(idevent))
					.commit();
	}
}
