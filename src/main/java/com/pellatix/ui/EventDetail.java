/*
 * Shows one event's details in a fragment. When SessionService reports a connection, it fetches
 * the event and its ticket types from the server on two background tasks; otherwise it reads the
 * event from the local SQLite store. Both load paths lead to setValues, which fills the inflated
 * view, builds the ticket price list and wires four buttons that show or hide their panels. The
 * fields m_Event, ListEventTicket and v are written while loading and read when drawing, by the
 * menu actions and by booking. Booking asks a logged-in user to confirm name and phone, posts a
 * profile update and a ticket request, and records an accepted booking locally; a user who is not
 * logged in is sent to the Authentication screen.
 */
package com.pellatix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatix.Authentication;
import com.pellatix.MapViewActivity;
import com.pellatix.R;
import com.pellatix.custom.CustomFragment;
import com.pellatix.db.SQLite;
import com.pellatix.entities.Event;
import com.pellatix.entities.EventTicket;
import com.pellatix.entities.User;
import com.pellatix.utils.SessionService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetail extends CustomFragment {
	/**
	 * Event id, sent as _idevent when fetching the event and its tickets, and as the event id of
	 * the visit record.
	 */
	private Integer m_idevent;
	/**
	 * Null until a load succeeds, and set back to null by getEventOne on a reply it cannot parse;
	 * the ticket task and the menu both check it before using it.
	 */
	private Event  m_Event;
	/**
	 * Holder for the ticket being parsed; each one built is also appended to ListEventTicket.
	 */
	private EventTicket m_EventTicket;
	/**
	 * Ticket types for the price panel. A fresh empty list is made in every onCreateView and only
	 * getEventTicket fills it, so the offline path always shows an empty panel.
	 */
	private List<EventTicket> ListEventTicket;
	/**
	 * Local store for the session status, the user, the offline event copy and booked tickets;
	 * opened in onCreateView, closed in onDestroy, and replaced by a new helper after a booking.
	 */
	private SQLite sqlite;
	private Button loginButton;
	private Dialog progressDialog;
	/**
	 * Root view from onCreateView; setValues and addEventToCalendar look up all their widgets in
	 * it, so neither can run before onCreateView.
	 */
	private View v;
	public EventDetail() {}
	
	public EventDetail(Integer x_idevent) {
		this.m_idevent = x_idevent;
		// Kept as an argument too, for the screen that the system makes again with the empty constructor.
		Bundle args = new Bundle();
		args.putInt("idevent", x_idevent);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken from the bundle instead of the field, because a fragment rebuilt through the empty
		// constructor has no value in the field.
		this.m_idevent = getArguments().getInt("idevent");
		v = inflater.inflate(R.layout.event_detail, null);
		// Without this call onCreateOptionsMenu is never invoked and the share, map and calendar
		// items do not appear.
		setHasOptionsMenu(true);
		sqlite = new SQLite(getActivity());
    	sqlite.abrir();
    	ListEventTicket = new ArrayList<EventTicket>();
		// Online path: the view is returned empty at once and filled later when the tasks finish
		// on the UI thread.
		if (SessionService.HASINTERNET) {
		    new getEventOne().execute();
		    new getEventTicket().execute();
		    // A visit is recorded only when the stored status equals SESSION, that is, for a
		    // logged-in user.
		    if(sqlite.getStatus().equals(SessionService.SESSION) && SessionService.HASINTERNET){
		    	  User x_user = this.sqlite.getAll();
		          // Order matters: user id first, event id second, matching params[0] and
		          // params[1] in setUserEventVisit.
		          String [] _params={x_user.getIduser().toString(),this.m_idevent.toString()};
		          setUserEventVisit task = new setUserEventVisit();
		          task.execute(_params);
		      }
			  return v;
		} else {
			// Offline path: the event is drawn at once from the local copy, with no ticket list.
			m_Event=sqlite.getEventById(this.m_idevent.toString());
			setValues();
			return v;
		}
	}
	
	private void Load_Event(){
		
	}
	
	private class getEventOne extends AsyncTask<String, Float, Integer> {
		
		/**
		 * Built on the UI thread together with the task, shown in onPreExecute and dismissed in
		 * onPostExecute; being non-cancelable, it blocks input while the request runs.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(getActivity());
		@Override
		protected Integer doInBackground(String... variableNoUsada) {		
			ServiceHandler jsonParser = new ServiceHandler();
			// Appends the event id as a query parameter; see addidevent.
			String _URL_GETEVENTONE = addidevent(SessionService.URL_GETEVENTONE);
			String json = jsonParser.makeServiceCall(_URL_GETEVENTONE, ServiceHandler.GET);
			Log.e("Response: ", "> " + json);
		    if (json != null) {
		        try {
		            JSONObject jsonObj = new JSONObject(json);
		            if (jsonObj != null) {
		                // Each element replaces m_Event, so with several elements the last one
		                // wins; an empty array leaves m_Event as it was, which is null on a first
		                // load.
		                JSONArray evento = jsonObj.getJSONArray("eventone");
		                for (int i = 0; i < evento.length(); i++) {
		                	JSONObject eventObj = (JSONObject) evento.get(i);
		                	m_Event = new Event();
		                	m_Event.setIdevent(eventObj.getInt("idevent"));
		                	m_Event.setName(eventObj.getString("name"));
		                	m_Event.setAddress(eventObj.getString("address"));
		                	// The server sends a relative banner path, so BANNER_URI is put in
		                	// front of it.
		                	m_Event.setBannerurl(SessionService.BANNER_URI+eventObj.getString("bannerurl"));
		                	m_Event.setDescription(eventObj.getString("description"));
		                	
		                	// Parsed in the device's default time zone; a missing key or an
		                	// unparsable date lands in the catch blocks below.
		                	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                	m_Event.setDatebegindate(dateFormat.parse(eventObj.getString("datebegin")));
		                	m_Event.setDatefinishdate(dateFormat.parse(eventObj.getString("datefinish")));
		                	m_Event.setProgram(eventObj.getString("program"));
		                	m_Event.setExponent(eventObj.getString("exponent"));
		                	m_Event.setTtid(eventObj.getInt("ttid"));
		                	m_Event.setUrlalias(eventObj.getString("urlalias"));
		                	m_Event.setLatitud(eventObj.getDouble("latitud"));
		                	m_Event.setLongitud(eventObj.getDouble("longitud"));
		                }
		            }
		        } catch (JSONException e1) {
					e1.printStackTrace();
					// Cleared so onPostExecute shows the error toast instead of drawing a
					// half-filled event.
					m_Event = null;
				} catch (ParseException e1) {
					e1.printStackTrace();
					m_Event = null;
				}
		    } else {
		        // With no body, m_Event keeps its earlier value; on a first load that is null,
		        // which leads to the toast.
		        Log.e("JSON Data", "Didn't receive any data from server!");
		    }
		    // The result is a constant; onPostExecute judges success only by m_Event.
		    return 1;
		}
		
		@Override
	    protected void onPreExecute() {
			Dialog.setMessage("Cargando...");
	        Dialog.setCancelable(false);
	        Dialog.show();
	    }
		
		@Override
		protected void onPostExecute(Integer result) {
					Dialog.dismiss();
					if (m_Event == null) {
						Toast.makeText(getActivity(), "No se pudo cargar el evento.", Toast.LENGTH_LONG).show();
						return;
					}
					setValues();
		}
		
		/**
		 * Adds "?" only when the URL does not already end with it, then adds the UTF-8 encoded
		 * pair; for event 42 the URL gets "?_idevent=42" appended.
		 */
		protected String addidevent(String url) {
			  
			  String newUrl = url;
			  List<BasicNameValuePair> params = null;
			  String paramString = null;
			  
			  if (!newUrl.endsWith("?"))
			    newUrl += "?";
			  
			  params = new LinkedList<BasicNameValuePair>();
			  params.add(new BasicNameValuePair("_idevent", String.valueOf(m_idevent)));
			  paramString = URLEncodedUtils.format(params, "utf-8");
			  newUrl += paramString;

			  return newUrl;
			}
	}
	
	private class getEventTicket extends AsyncTask<String, Float, Integer> {
		
		protected ProgressDialog Dialog = new ProgressDialog(getActivity());
		@Override
		protected Integer doInBackground(String... variableNoUsada) {		
			ServiceHandler jsonParser = new ServiceHandler();
			// Same query building as the event request, through this task's own copy of
			// addidevent.
			String _HTTP_GET_EVENTTICKET = addidevent(SessionService.HTTP_GET_EVENTTICKET);
			String json = jsonParser.makeServiceCall(_HTTP_GET_EVENTTICKET, ServiceHandler.GET);
			Log.e("Response: ", "> " + json);
		    if (json != null) {
		        try {
		            JSONObject jsonObj = new JSONObject(json);
		            if (jsonObj != null) {
		                // Items are appended, never cleared, so the list holds exactly what one
		                // reply delivered.
		                JSONArray evento = jsonObj.getJSONArray("eventticket");
		                for (int i = 0; i < evento.length(); i++) {
		                	JSONObject eventObj = (JSONObject) evento.get(i);
		                	m_EventTicket = new EventTicket();
		                	m_EventTicket.setTtid(eventObj.getInt("ttid"));
		                	m_EventTicket.setName(eventObj.getString("name"));
		                	m_EventTicket.setDescription(eventObj.getString("description"));
		                	m_EventTicket.setAmount(eventObj.getInt("amount"));
		                	// amount comes in cents
		                	m_EventTicket.setPrice(m_EventTicket.getAmount() / 100.0);
		                	// An amount of 2550 gives a price of 25.5, which setValues shows as
		                	// "S/.25.5".
		                	ListEventTicket.add(m_EventTicket);
		                }
		            }
		        } catch (JSONException e1) {
					// A bad element stops parsing, but tickets added before it stay in the list
					// and are still drawn.
					e1.printStackTrace();
				}
		    } else {
		        Log.e("JSON Data", "Didn't receive any data from server!");
		    }
		    return 1;
		}
		
		@Override
	    protected void onPreExecute() {
			Dialog.setMessage("Cargando...");
	        Dialog.setCancelable(false);
	        Dialog.show();
	    }
		
		@Override
		protected void onPostExecute(Integer result) {
					Dialog.dismiss();
					// Redraws only when the event has arrived. If the event task finished first,
					// this second setValues adds the tickets; if this task finished first, the
					// event task's own setValues already sees the full list.
					if (m_Event != null)
						setValues();
		}
		
		protected String addidevent(String url) {
			  
			  String newUrl = url;
			  List<BasicNameValuePair> params = null;
			  String paramString = null;
			  
			  if (!newUrl.endsWith("?"))
			    newUrl += "?";
			  
			  params = new LinkedList<BasicNameValuePair>();
			  params.add(new BasicNameValuePair("_idevent", String.valueOf(m_idevent)));
			  paramString = URLEncodedUtils.format(params, "utf-8");
			  newUrl += paramString;

			  return newUrl;
			}
	}
	
	
	/**
	 * Opens the device calendar's edit screen through an ACTION_EDIT intent, prefilled with the
	 * event start time, a one-hour end, and the text shown on screen.
	 */
	private void addEventToCalendar(Activity activity) {
	    final Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(m_Event.getDatebegindate().getTime());
	    Intent intent = new Intent(Intent.ACTION_EDIT);
	    intent.setType("vnd.android.cursor.item/event");
	    // Title, description and place come from the views setValues filled, so they carry its
	    // upper-casing and &nbsp; replacement.
	    TextView txtNameEvent = (TextView)v.findViewById(R.id.txtNameEvent);
	    TextView txtDescription = (TextView)v.findViewById(R.id.txtDescription);
	    TextView txtAddress = (TextView)v.findViewById(R.id.txtAddress);
	    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
	    // one hour long by default
	    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis() + 60 * 60 * 1000);
	    intent.putExtra("allDay", false);
	    intent.putExtra("title", txtNameEvent.getText().toString());
	    intent.putExtra("description", txtDescription.getText().toString());
	    intent.putExtra("eventLocation", txtAddress.getText().toString());
	    activity.startActivity(intent);
	}

	
	/**
	 * Draws m_Event and ListEventTicket into v. It can run more than once per screen: setText
	 * overwrites, and setOnClickListener replaces the previous listener rather than adding
	 * another.
	 */
	private void setValues() {
		ImageView imageView = (ImageView)v.findViewById(R.id.imgBanner);
		String url = m_Event.getBannerurl();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Memory and disk caching; img01 is shown while loading, on failure, and for an empty URL.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.resetViewBeforeLoading(true)
		.showImageForEmptyUri(R.drawable.img01)
		.showImageOnFail(R.drawable.img01)
		.showImageOnLoading(R.drawable.img01)
		.build();
		
		imageLoader.displayImage(url, imageView, options);
		
		TextView txt;
		txt = (TextView) v.findViewById(R.id.txtAddress);
		txt.setText(m_Event.getAddress());
		txt = (TextView) v.findViewById(R.id.txtNameEvent);
		// The name is upper-cased and each literal "&nbsp;" becomes a plain space; the other text
		// fields get the same replacement.
		txt.setText(m_Event.getName().toUpperCase().replace("&nbsp;", " "));
		
		txt = (TextView) v.findViewById(R.id.txtDescription);
		txt.setText(m_Event.getDescription().replace("&nbsp;", " "));
		
		txt = (TextView) v.findViewById(R.id.txtDate);
		// Compares only the calendar day: a one-day event shows a single line with its start date
		// and time, and a multi-day event shows start and end on two lines.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    String _fecha1 = sdf.format(m_Event.getDatebegindate());
	    String _fecha2 = sdf.format(m_Event.getDatefinishdate());
	       
	    // Spanish locale, so month names are written in Spanish.
	    SimpleDateFormat formatofinal = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy HH:mm", new Locale("es"));
	    String _date = "";
	    if(_fecha1.equals(_fecha2))
	    {
	    	_date = formatofinal.format(m_Event.getDatebegindate());
	    }	
	    else
	    {       
	    	_date = formatofinal.format(m_Event.getDatebegindate()) + "\n" +
	    		formatofinal.format(m_Event.getDatefinishdate()) ;
	    }       
	    txt.setText(_date);
		txt = (TextView) v.findViewById(R.id.txtTopic);
		txt.setText(m_Event.getProgram().replace("&nbsp;", " "));
		txt = (TextView) v.findViewById(R.id.txtExhibitors);
		txt.setText(m_Event.getExponent().replace("&nbsp;", " "));
		
		String _inversion = "";
		txt = (TextView) v.findViewById(R.id.txtInversion);
		// One line per ticket: name, tab, description or a second tab when it is blank, tab, "S/."
		// and the price. A ticket named General with no description and amount 5000 gives
		// "General\t\t\tS/.50.0".
		if(ListEventTicket.size() >0){
		for(int i=0; i< ListEventTicket.size(); i++)
			{	
				_inversion = _inversion + ListEventTicket.get(i).getName();
				_inversion = _inversion +"\t";
				if(ListEventTicket.get(i).getDescription().trim().equals(""))
					_inversion = _inversion+"\t";
				else
					_inversion = _inversion + ListEventTicket.get(i).getDescription();
				_inversion = _inversion + "\t";
				_inversion = _inversion +"S/.";
				_inversion = _inversion + ListEventTicket.get(i).getPrice().toString();
				_inversion = _inversion + "\n";
			}
			txt.setText(_inversion);
		}else{
			txt.setText(" ");
		}
		txt = (TextView) v.findViewById(R.id.txtPrice);
		// Fixed label; the price itself appears only in the inversion panel.
		txt.setText("Preinscríbete");
		
		
		Button btnRegister = (Button)v.findViewById(R.id.btnAppuntate);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Register(v);
            }
        });
        
        final Button btnDescription = (Button)v.findViewById(R.id.btnDescription);
        final Button btnTopic= (Button)v.findViewById(R.id.btnTopic);
        final Button btnExhibitors= (Button)v.findViewById(R.id.btnExhibitors);
        final Button btnInversion = (Button)v.findViewById(R.id.btnInversion);
        
        final View panelDescription = v.findViewById(R.id.panelDescription);
        final View panelTopic = v.findViewById(R.id.panelTopic);
        final View panelExhibitors = v.findViewById(R.id.panelExhibitors);
        final View panelInversion = v.findViewById(R.id.panelInversion);
        
        btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Toggles GONE and VISIBLE; a panel in any other state, such as INVISIBLE, goes to
            	// GONE first. The three handlers below follow the same rule.
            	if(panelDescription.getVisibility() == View.GONE) {
            		panelDescription.setVisibility(View.VISIBLE);
            	} else {
            		panelDescription.setVisibility(View.GONE);
            	}	
            }
        });
        btnTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(panelTopic.getVisibility() == View.GONE) {
            		panelTopic.setVisibility(View.VISIBLE);
            	} else {
            		panelTopic.setVisibility(View.GONE);
            	}	
            }
        });
        
        btnExhibitors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(panelExhibitors.getVisibility() == View.GONE) {
            		panelExhibitors.setVisibility(View.VISIBLE);
            	} else {
            		panelExhibitors.setVisibility(View.GONE);
            	}	
            }
        });
        
        btnInversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(panelInversion.getVisibility() == View.GONE) {
            		panelInversion.setVisibility(View.VISIBLE);
            	} else {
            		panelInversion.setVisibility(View.GONE);
            	}	
            }
        });
	}
	
    /**
     * Does nothing offline. Online, it shows the confirmation dialog for a logged-in user, or
     * opens the login screen marked as coming from an event.
     */
    public void Register(View v)
	{
		if(SessionService.HASINTERNET)
		{
			if(sqlite.getStatus().equals(SessionService.SESSION))
			{
				
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.data_inscrito);
				final EditText TxtName = (EditText)dialog.findViewById(R.id.txtName);
				final EditText TxtLastName = (EditText)dialog.findViewById(R.id.txtLastName);
				final EditText TxtPhone = (EditText)dialog.findViewById(R.id.txtPhone);
				Button BtnInscribirse = (Button)dialog.findViewById(R.id.btnInscribirse);
				Button BtnCancel = (Button)dialog.findViewById(R.id.btnCancel);
				
				final User user = this.sqlite.getAll();
				TxtName.setText(user.getFirstname());
				TxtLastName.setText(user.getLastname());
				TxtPhone.setText(user.getPhone());
				// Fields are prefilled from the stored user, so a returning user can confirm
				// without typing.
				dialog.show();
				
				BtnInscribirse.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
				        String Name = TxtName.getText().toString().trim();
				        String LastName = TxtLastName.getText().toString().trim();
				        String Phone = TxtPhone.getText().toString().trim();
						// First and last names must be non-blank after trimming; the phone may be
						// empty.
						if( (! Name.equals(""))&& (! LastName.equals("")))
						{
							
							user.setFirstname(Name);
				            user.setLastname(LastName);
				            user.setPhone(Phone);
				            // The ticket type sent is the event's own ttid, not a type chosen from
				            // ListEventTicket.
				            String [] _params={user.getIduser().toString(),m_Event.getTtid().toString()};
							// The booking's answer is taken up when the task ends, so the UI thread does not wait for it.
							setUserTicket task = new setUserTicket() {
								@Override
								protected void onPostExecute(Integer _resultado) {
									// The superclass call dismisses the "Guardando..." progress
									// dialog before any result is shown.
									super.onPostExecute(_resultado);
									// Result 0 is any failure, including an error status from the
									// server; the dialog stays open so the user can retry.
									if (_resultado == 0)
									{
										Toast.makeText(getActivity(), "No se pudo Insertar el Registro", Toast.LENGTH_SHORT).show();
									}		
									else if (_resultado == 1)
									{
										Toast.makeText(getActivity(), "Registro Ticket Satisfactoriamente", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
										// The old helper is closed and a new one opened before the
										// insert; onDestroy later closes this new one.
										sqlite.cerrar();
										sqlite = new SQLite(getActivity());
										sqlite.abrir();
										// Stores the event name and start time as "dd-MM-yyyy
										// HH:mm".
										sqlite.insertEntryTicket(m_Event.getName(), 
												new SimpleDateFormat("dd-MM-yyyy HH:mm").format(m_Event.getDatebegindate()));
									}
								}
							};
							// The profile update starts before the booking, and the local user
							// rows are updated at once, whatever the server later answers.
							setUserUpdate taskUpdateUser= new setUserUpdate();
							
							taskUpdateUser.execute(user);
							sqlite.updateUser_FirstName(user.getFirstname());
							sqlite.updateUser_LastName(user.getLastname());
							sqlite.updateUser_phone(user.getPhone());
							task.execute(_params);
						}
						else
						{
							Toast.makeText(getActivity(), R.string.CampoVacio, Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				BtnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
			else{
				// The "EVENT" extra tells Authentication where the user came from.
				Intent i = new Intent(getActivity(),Authentication.class);
				i.putExtra("FROM","EVENT");
				startActivity(i);
			}
		}
	}

	/**
	 * Posts one visit record for a user and an event; params[0] is the user id and params[1] the
	 * event id.
	 */
	public class setUserEventVisit extends AsyncTask<String, Integer, Integer> {
	    String  x_uid;
	    String  x_nid;
	    @Override
	    protected void onPreExecute() {
	    }
	    
	    @Override
	    protected Integer doInBackground(String... params) {
	    	x_uid = params[0];
	    	x_nid = params[1];
	        String _uid = "_uid=" + x_uid;
	        String _nid = "_nid=" + x_nid;
			// Criando Objeto HTTPClient
	        HttpClient httpclient = new DefaultHttpClient();			  
			// Chamada via HTTP Post
	        HttpPost httppost = new HttpPost(SessionService.HTTP_SET_USEEVENTVISIT+ "?" + _uid + "&" + _nid);						
			try {
				// No response handler is used, so the HTTP status is not checked; the task returns
				// 1 on every path.
				httpclient.execute(httppost);
				return 1;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 1;
	    }
	    
			protected void onPostExecute(User result) {
			}
	    
		}
		
		/**
		 * Requests a ticket for a user; params[0] is the user id and params[1] the ticket type id.
		 * It returns 1 only when the post completed with a success status, otherwise 0.
		 */
		public class setUserTicket extends AsyncTask<String, Integer, Integer> {
		    User item;
		    /**
		     * Starts at 0 and becomes 1 only after the request goes through, so any caught
		     * exception leaves 0.
		     */
		    Integer x_resultado = 0;
		    String  x_uid;
		    String  x_nid;
		    /**
		     * Shown for the whole request and dismissed in onPostExecute, which subclasses reach
		     * through super.
		     */
		    protected ProgressDialog Dialog = new ProgressDialog(getActivity());
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        Dialog.setMessage("Guardando...");
		        Dialog.setCancelable(false);
		        Dialog.show();
		    }
		    
		    @Override
		    protected Integer doInBackground(String... params) {
		    	x_uid = params[0];
		    	x_nid = params[1];
		        // The _permiso value selects the ticket operation on the server; setUserUpdate
		        // sends "user" to the same kind of endpoint.
		        String _permiso = "_permiso=ticket";
		        String _uid = "_uid=" + params[0];
		        String _ttid = "_ttid=" + params[1];
				// Criando Objeto HTTPClient
		        HttpClient httpclient = new DefaultHttpClient();			  
				// Chamada via HTTP Post
		        HttpPost httppost = new HttpPost(SessionService.HTTP_SET_USERTICKET+ "?" + _permiso + "&" + _uid + "&" + _ttid);						
				try {
					// An answer with an error status throws, so only a booking the server took counts.
					httpclient.execute(httppost, new BasicResponseHandler());
					x_resultado = 1;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return x_resultado;
		    }
		    
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					Dialog.dismiss();
				}
		    
			}
		
		/**
		 * Sends the user's names and phone to the server and returns the same User it was given,
		 * whatever the outcome.
		 */
		public class setUserUpdate extends AsyncTask<User, User, User> {
		    Integer x_resultado;
		    String  x_uid;
		    User x_User;
		    @Override
		    protected void onPreExecute() {
		    }
		    
		    @Override
		    protected User doInBackground(User... params) {
		    	x_User = params[0];
		    	x_uid = x_User.getIduser().toString();
		        String _permiso = "_permiso=user";
		        String _uid = "_uid=" + x_uid;
		        // Names and phone are URI-encoded, so a space becomes %20 and characters such as
		        // "&" cannot split the query.
		        String x_first = "_first=" + Uri.encode(x_User.getFirstname());
		        String x_last = "_last=" + Uri.encode(x_User.getLastname());
		        String x_phone = "_phone=" + Uri.encode(x_User.getPhone());
				// Criando Objeto HTTPClient
		        HttpClient httpclient = new DefaultHttpClient();			  
				// Chamada via HTTP Post
		        HttpPost httppost = new HttpPost(SessionService.HTTP_SET_USERUPDATE+ "?" + _permiso + "&" + _uid + "&" + x_first + "&" + x_last + "&" + x_phone);						
				try {
					// As with the visit post, no response handler is passed, so an error status
					// does not count as failure.
					httpclient.execute(httppost);
					x_resultado = 1;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return x_User;
		    }
		    
				@Override
				protected void onPostExecute(User result) {
				}
		    
			}
		
		
		/**
		 * True when the text matches the platform's EMAIL_ADDRESS pattern as a whole.
		 */
		private boolean isEmailValid(CharSequence email) {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
	
	/**
	 * Opens the login screen marked as coming from the splash screen.
	 */
	private void loginRedirect() {
		Intent i = new Intent(getActivity(), Authentication.class);
		i.putExtra("FROM", "SPLASH");
		startActivity(i);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the share, map and calendar items; their clicks are handled in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.share_fav, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each action below reads m_Event, so all of them are skipped until an event has loaded.
		if (m_Event == null) {
			// The event could not be loaded: there is nothing to share, map or add.
		} else if (item.getItemId() == R.id.menu_share) {
			Intent i = new Intent(Intent.ACTION_SEND);
	        i.setType("text/plain");
	        // Shares plain text made of BASE_URL, a slash and the event's URL alias.
	        i.putExtra(Intent.EXTRA_TEXT, SessionService.BASE_URL+"/"+m_Event.getUrlalias());
	        startActivity(Intent.createChooser(i, getString(R.string.share)));
		} else if (item.getItemId() == R.id.menu_map) {
            Intent i = new Intent(getActivity(), MapViewActivity.class);
            // The map screen receives the event's coordinates, name and URL alias under the LAT,
            // LON, NAME and URL keys.
            i.putExtra("FROM","EVENTDETAIL");
            i.putExtra("LAT", m_Event.getLatitud());
            i.putExtra("LON", m_Event.getLongitud());
            i.putExtra("NAME", m_Event.getName());
            i.putExtra("URL", m_Event.getUrlalias());
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
	    } else if (item.getItemId() == R.id.menu_calendario) {
	    	addEventToCalendar(getActivity());
	    }
		// The superclass result is returned for every item, including the ones handled here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Closes whichever helper is current, including the one reopened after a booking.
	    sqlite.cerrar();
	}
}
