/*
 * Builds the main screen in code: a ViewPager with a title strip and an adapter that gives page 0
 * to Programs and page 1 to Busqueda, both titled from titulos. A refresh menu item closes the
 * screen and starts a new one.
 */
package com.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.pellatix.ui.Busqueda;
import com.pellatix.ui.Programs;

/**
 * The main screen: the event list and the search preferences as two pages.
 */
public class ViewPagerContent extends FragmentActivity {
	private String[] titulos = { "Eventos", "Búsqueda" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager pager = new ViewPager(this);
		// The pager needs an id so the adapter can tag its fragments and so the screen can be
		// found as R.id.pager.
		pager.setId(R.id.pager);
		ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		// Added as a pager child with top gravity, so it sits above the pages as a title row.
		pager.addView(new PagerTitleStrip(this), lp);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gives Busqueda; getCount keeps positions to 0 and 1.
				return position == 0 ? new Programs() : new Busqueda();
			}

			@Override
			public int getCount() {
				return titulos.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titulos[position];
			}
		});
		setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// Programs loads the list when its view is made, so the screen is opened again.
			finish();
			startActivity(new Intent(this, ViewPagerContent.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
