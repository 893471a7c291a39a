/*
 * Shows a list of events in a fragment, either fetched from the server or taken from the shared
 * list in SessionService and filtered by the preferred categories. onCreateView opens the local
 * database and calls setProgramList. setProgramList picks a source from the HASINTERNET and
 * FINDEVENTSSINCESPLASH flags and binds a ProgramAdapter to the list view. When a request is
 * needed, getEventAll downloads and parses the events in the background, rewrites the database
 * table and the shared list, then binds a fresh adapter. Tapping a row opens EventDetailActivity
 * with the event id.
 */
package com.pellatix.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatix.EventDetailActivity;
import com.pellatix.R;
import com.pellatix.custom.CustomFragment;
import com.pellatix.db.SQLite;
import com.pellatix.entities.Event;
import com.pellatix.utils.SessionService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Programs extends CustomFragment {
	private SQLite sqlite;
	/**
	 * Rows the adapter shows; this is either a new filtered list or the very same object as
	 * SessionService.ListEvents.
	 */
	private ArrayList<Event> ListEvent;
	/**
	 * Short Spanish weekday names, Sunday first, indexed by Calendar.DAY_OF_WEEK minus one.
	 */
	private String[] dias = { "DOM", "LUN", "MAR", "MIE", "JUE", "VIE", "SAB" };

	/**
	 * Kept so onPostExecute can find the list view after the request ends.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The database is opened first because a started getEventAll deletes and inserts event
		// rows through it.
		sqlite = new SQLite(getActivity());
		sqlite.abrir();
		View v = inflater.inflate(R.layout.programs, null);
		setHasOptionsMenu(true);
		rootView = v;
		setProgramList(v);
		return v;
	}

	private void setProgramList(View v) {
		// Starts empty so the adapter bound below shows no rows while a request runs.
		ListEvent = new ArrayList<Event>();
		// Set when the events are asked of the server; the task shows them when it ends.
		getEventAll task = null;

		// Two flags choose the source. If events are not loaded since the splash and the device is
		// online, a request starts. If they are loaded and the device is online, the shared list
		// is reused. If offline, the shared list is filtered.
		if (SessionService.FINDEVENTSSINCESPLASH == false) {
			if (SessionService.HASINTERNET) {
				// The request runs in the background; its onPostExecute shows the events.
				task = (getEventAll) new getEventAll().execute();
			} else {
				// Filter the cached events by the preferred categories.
				String _PreferenciasCategoria = SessionService.PREFERENCIACATEGORIAS;
				this.ListEvent = new ArrayList<Event>();
				// An empty preference string leaves the list empty, which leads to the no-events
				// toast below.
				if (_PreferenciasCategoria.equals("") == false) {
					Boolean _pasofiltro = false;
					String[] _categorias = _PreferenciasCategoria
							.split("\\|");

					for (int _x = 0; _x < SessionService.ListEvents.size(); _x++) {
						// Index 0 is skipped because a string with a leading bar splits with an
						// empty first element: "|con|cex|" gives ["", "con", "cex"], so checks
						// start at "con"; split drops the trailing empty one.
						for (int _y = 1; _y < _categorias.length; _y++) {

							// contains is a substring test on the event's categorias text.
							_pasofiltro = SessionService.ListEvents.get(_x)
									.getCategorias()
									.contains(_categorias[_y]);

							if (_pasofiltro == true) {
								this.ListEvent
										.add(SessionService.ListEvents
												.get(_x));
								// break adds each event at most once, even when it matches several
								// categories.
								break;
							}

						}
					}
				}
			}

		} else {

			if (SessionService.HASINTERNET) {
				// No local filter on this path; the field becomes the shared list object itself.
				ListEvent = (ArrayList<Event>) SessionService.ListEvents;
			} else {
				// Filter the cached events by the preferred categories.
				String _PreferenciasCategoria = SessionService.PREFERENCIACATEGORIAS;
				this.ListEvent = new ArrayList<Event>();
				if (_PreferenciasCategoria.equals("") == false) {
					Boolean _pasofiltro = false;
					String[] _categorias = _PreferenciasCategoria.split("\\|");

					for (int _x = 0; _x < SessionService.ListEvents.size(); _x++) {
						// Starts at 1 for the same split result as the first offline filter.
						for (int _y = 1; _y < _categorias.length; _y++) {

							_pasofiltro = SessionService.ListEvents.get(_x)
									.getCategorias().contains(_categorias[_y]);

							if (_pasofiltro == true) {
								this.ListEvent
										.add(SessionService.ListEvents.get(_x));
								break;
							}

						}
					}
				}
			}
		}
		// Shown for an empty result from the offline filter or the shared list; onPostExecute does
		// the same for the request's.
		if (task == null && this.ListEvent.size() == 0) {
			Toast.makeText(
					getActivity(),
					"No se encontraron eventos, segun las preferencias de b\u00fasqueda.",
					Toast.LENGTH_LONG).show();
		}
		// On the request path this adapter is over the empty list; onPostExecute binds a new one
		// over the loaded events.
		ListView list = (ListView) v.findViewById(R.id.list);
		list.setAdapter(new ProgramAdapter());

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				Object listItem = list.getItemAtPosition(position);
				Event _event = (Event) listItem;
				Intent i = new Intent(getActivity(),
						EventDetailActivity.class);
				// The id is passed as a string under the "idevent" key.
				i.putExtra("idevent", _event.getIdevent().toString());

				startActivity(i);
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Binds each Event in ListEvent to a program_item row: name, address, start month, day,
	 * weekday and banner.
	 */
	private class ProgramAdapter extends BaseAdapter {
		private ImageView img;

		@Override
		public int getCount() {
			// Reads the field on each call, which is why a new adapter is bound whenever ListEvent
			// is reassigned.
			return ListEvent.size();
		}

		@Override
		public Event getItem(int position) {
			return ListEvent.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; it is not the event's idevent.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every view below is overwritten, so nothing from the
			// previous event stays.
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(
						R.layout.program_item, null);
			}

			Event _item = getItem(position);

			TextView txt = (TextView) convertView.findViewById(R.id.txtName);
			txt.setText(_item.getName());

			TextView txt1 = (TextView) convertView
					.findViewById(R.id.txtAddress);
			txt1.setText(_item.getAddress());

			TextView txt2 = (TextView) convertView
					.findViewById(R.id.CalendarMonth);
			SimpleDateFormat formatmes = new SimpleDateFormat("MMM", new Locale(
					"es"));
			txt2.setText(formatmes.format(_item.getDatebegindate())
					.toUpperCase());

			TextView txt3 = (TextView) convertView
					.findViewById(R.id.CalendarDay);
			// Two-digit day of month, so the 5th shows as "05".
			SimpleDateFormat formatdia = new SimpleDateFormat("dd", new Locale(
					"es"));
			String _dia = formatdia.format(_item.getDatebegindate());
			txt3.setText(_dia);

			TextView txt4 = (TextView) convertView.findViewById(R.id.WeekDay);
			Calendar cal = Calendar.getInstance();
			cal.setTime(_item.getDatebegindate());
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
			// dias: a Wednesday gives 4, hence dias[3] = "MIE".
			int _numserie = cal.get(Calendar.DAY_OF_WEEK);
			String _weekday = dias[_numserie - 1];
			txt4.setText(_weekday);

			String url = _item.getBannerurl();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// img0 shows while loading, for an empty URL and on failure. Resetting before load
			// keeps a recycled row from showing the previous banner.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.resetViewBeforeLoading(true)
					.showImageForEmptyUri(R.drawable.img0)
					.showImageOnFail(R.drawable.img0)
					.showImageOnLoading(R.drawable.img0).build();

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imgBanner);

			imageLoader.displayImage(url, imageView, options);

			return convertView;
		}

		private class DownloadImageTask extends
				AsyncTask<String, Void, Bitmap> {
			ImageView bmImage;

			public DownloadImageTask(ImageView bmImage) {
				this.bmImage = bmImage;
			}

			@Override
			protected Bitmap doInBackground(String... urls) {
				String urldisplay = urls[0];
				Bitmap mIcon11 = null;
				try {
					InputStream in = new URL(urldisplay).openStream();
					mIcon11 = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
				return mIcon11;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				bmImage.setImageBitmap(result);
			}
		}

	}

	/**
	 * Downloads all events, replaces the database rows and SessionService.ListEvents, then rebinds
	 * the list. A result of 1 means success and 0 means failure.
	 */
	public class getEventAll extends AsyncTask<String, Float, Integer> {
		/**
		 * Built with getActivity() when the task is constructed, so the task must be created while
		 * the fragment is attached.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(getActivity());

		@Override
		protected Integer doInBackground(String... variableNoUsada) {

			// Creating service handler class instance
			ServiceHandler jsonParser = new ServiceHandler();

			String _URL_GETEVENTALL = concatenar(SessionService.URL_GETEVENTALL);

			// Making a request to url and getting response
			String json = jsonParser.makeServiceCall(_URL_GETEVENTALL, ServiceHandler.GET);

			Log.e("Response: ", "> " + json);

			// A null response skips parsing and ends in the 0 result.
			if (json != null) {
				try {

					JSONObject jsonObj = new JSONObject(json);
					// The whole answer is read before the cache and the shared list are replaced.
					ArrayList<Event> _eventos = new ArrayList<Event>();

					if (jsonObj != null) {
						JSONArray pellatix = jsonObj
								.getJSONArray("eventos");

						// looping through All Eventos
						for (int i = 0; i < pellatix.length(); i++) {
							JSONObject eventObj = (JSONObject) pellatix
									.get(i);

							// creating new Event object
							Event _item = new Event();
							// A missing key throws JSONException and ends the loop; the cache and
							// the shared list then stay as they were.
							_item.setIdevent(eventObj.getInt("idevent"));
							_item.setName(eventObj.getString("name"));
							_item.setAddress(eventObj.getString("address"));
							// The bannerurl value is appended to BANNER_URI to form the URL the
							// adapter loads.
							_item.setBannerurl(SessionService.BANNER_URI
									+ eventObj.getString("bannerurl"));
							_item.setDatebegin(eventObj.getLong("datebegin"));
							_item.setDatefinish(eventObj.getLong("datefinish"));

							// Server times are in seconds; times 1000 gives the milliseconds Date
							// expects, e.g. 1000 becomes 1000000.
							_item.setDatebegindate(new Date(
									_item.getDatebegin() * 1000L));
							_item.setDatefinishdate(new Date(
									_item.getDatefinish() * 1000L));

							_item.setCategorias(eventObj
									.getString("categorias"));
							_item.setDescription(eventObj
									.getString("description"));
							_item.setProgram(eventObj.getString("program"));
							_item.setExponent(eventObj.getString("exponent"));
							_item.setLatitud(eventObj.getDouble("latitud"));
							_item.setLongitud(eventObj.getDouble("longitud"));

							_eventos.add(_item);
						}

					}

					// The table is cleared before inserting, so it then holds only this response's
					// events; an empty "eventos" array leaves it empty.
					sqlite.deleteAllEvents();
					for (Event _evento : _eventos) {
						sqlite.insertEntryEvents(_evento);
					}
					// The shared list becomes this ArrayList, which onPostExecute casts back to
					// ArrayList.
					SessionService.ListEvents = _eventos;
					return 1;

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("JSON Data", "Didn't receive any data from server!");
			}
			// 0 when the events could not be had.
			return 0;
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Cargando...");
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			Dialog.dismiss();
			// On failure ListEvent keeps the empty list from setProgramList, so the rebound list
			// has no rows.
			if (result.intValue() == 0) {
				Toast.makeText(getActivity(),
						"No se pudieron cargar los eventos, vuelva a intentarlo.",
						Toast.LENGTH_LONG).show();
			} else {
				ListEvent = (ArrayList<Event>) SessionService.ListEvents;
				if (ListEvent.size() == 0) {
					Toast.makeText(
							getActivity(),
							"No se encontraron eventos, segun las preferencias de b\u00fasqueda.",
							Toast.LENGTH_LONG).show();
				}
			}
			// Rebinding in both branches makes the list view count the current field value.
			ListView list = (ListView) rootView.findViewById(R.id.list);
			list.setAdapter(new ProgramAdapter());
		}

		/**
		 * Builds the query string for the events request from the category preferences.
		 */
		protected String concatenar(String url) {

			// A "?" is added only if the URL lacks one at its end, so the encoded pairs follow it
			// directly.
			if (!url.endsWith("?"))
				url += "?";

			String _permiso = "no";
			// _permiso is "si" when any preferences are set, else "no"; only "si" adds
			// _categorias.
			if (SessionService.PREFERENCIACATEGORIAS.equals("") == false) {
				_permiso = "si";
			}

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("_permiso", String
					.valueOf(_permiso)));
			if (_permiso.equals("si")) {
				params.add(new BasicNameValuePair("_categorias", String
						.valueOf(SessionService.PREFERENCIACATEGORIAS)));
			}
			// Form-encodes the pairs as UTF-8: preferences "|con|" give
			// "_permiso=si&_categorias=%7Ccon%7C", none gives "_permiso=no".
			String paramString = URLEncodedUtils.format(params, "utf-8");
			url += paramString;

			return url;

		}
	}

}
