/*
 * Signs in a user through their Facebook profile and stores the account in the local SQLite table
 * before returning to the login screen. onCreate opens the database and, if the Parse-held
 * Facebook session is open, requests the profile and copies it into the shared `usuario`. A chain
 * of AsyncTasks then runs, each started from the previous one's onPostExecute: the mail check
 * leads either to server registration or to the Facebook-flag check, and both of those can end in
 * the lookup by mail that writes the local row. Every branch ends in startLoginActivity, which
 * finishes this activity.
 */
package com.pellatix.fcb;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pellatix.Authentication;
import com.pellatix.db.SQLiteUser;
import com.pellatix.entities.User;
import com.pellatix.ui.ServiceHandler;
import com.pellatix.utils.SessionService;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.parse.ParseFacebookUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsUser extends Activity {
	/**
	 * Task references are kept so each step of the chain can start the next; `usuario` below is
	 * the user shared between them.
	 */
	private setUserOneFacebook m_setUserOneFacebook;
	private getUserMailExist m_getUserMailExist;
	private getUserbymail m_getUserbymail;
	private getUserisFacebook m_getUserisFacebook;
	private Boolean isExistMail = false;
	private Boolean isRegisterFacebook = false;
	private Boolean isUserMailExist = false;
	private Integer isuserfacebook = -1;
	private String from;
	private SQLiteUser sqlite;
	private User usuario;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getStringExtra("FROM");
		// The database is opened here for the whole life of the activity and closed in onDestroy.
		sqlite = new SQLiteUser(this);
		sqlite.abrir();
		Session session = ParseFacebookUtils.getSession();
		if (session != null && session.isOpened()) {
			// Make an API call to get user data and define a 
			// new callback to handle the response.
			makeMeRequest();
		} else {
			startLoginActivity();
		}
	}

	private void makeMeRequest() {
		// The Graph callback fills `usuario` and starts the task chain; each failure path sends
		// the user back to login instead.
		Request request = Request.newMeRequest(ParseFacebookUtils.getSession(), 
				new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null) {
					usuario =  new User();
					try {
						// An email is required because every later service call is keyed on
						// `_mail`; a profile without one shows a toast and goes back to login.
						if (user.getProperty("email") != null) {
							usuario.setEmail(user.getProperty("email").toString());
							usuario.setIduser(null);
							usuario.setFirstname(user.getFirstName());
							usuario.setLastname(user.getLastName());
							usuario.setPassword("YOUR_FACEBOOK_USER_PASSWORD");
							usuario.setBirthday(user.getBirthday());
							
							// Gender maps to 1 for "male", 0 for any other value, and null when
							// the profile has no gender.
							if(user.getProperty("gender") != null){
								if(user.getProperty("gender").toString().equals("male")){
									usuario.setSexo(1);	
								}else {
									usuario.setSexo(0);
								}
							}else{
								usuario.setSexo(null);
							}
							// Each task goes on from the end of the one before, off the UI thread.
							m_getUserMailExist = new getUserMailExist();
							m_getUserMailExist.execute(usuario);
						} else {
							Toast.makeText(getApplicationContext(), "Debe ingresar una Dirección de correo electrónico." , Toast.LENGTH_LONG).show();
							startLoginActivity();
						}
					} catch (Exception e) {
						Log.d(IntegratingFcb.TAG,"Error parsing returned user data.");
						startLoginActivity();
					}
				} else if (response.getError() != null) {
					// Both categories lead to the same outcome; they only change the log message.
					if ((response.getError().getCategory() == 
							FacebookRequestError.Category.AUTHENTICATION_RETRY)
							||
							(response.getError().getCategory() == 
							FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
						Log.d(IntegratingFcb.TAG,
								"The facebook session was invalidated.");
					} else {
						Log.d(IntegratingFcb.TAG,
								"Some other error: " 
										+ response.getError().getErrorMessage());
					}
					startLoginActivity();
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * CLEAR_TOP and finish() remove this screen from the stack, and FROM is passed on so the login
	 * screen receives the caller's value unchanged.
	 */
	private void startLoginActivity() {
		Intent i = new Intent(this, Authentication.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
		Log.i("FROM",from);
		i.putExtra("FROM", from);
		startActivity(i);		 	
		finish();                          
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: with more than one fragment on the back stack it pops one,
		// otherwise it closes the activity. Other keys go to the default handling.
		boolean ruteo = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(getFragmentManager().getBackStackEntryCount()>1){
				getFragmentManager().popBackStackImmediate();
			}else{
				finish();
			}
		}else{
			ruteo = super.onKeyDown(keyCode, event);
		}
		return ruteo;
	}

	/**
	 * Returns false for anything Integer.parseInt rejects, including null, so "12" gives true and
	 * "1a" gives false.
	 */
	public boolean isInteger(String input) {
		boolean isOK = true;
		try {
			Integer.parseInt(input);

		} catch (NumberFormatException e) {
			isOK = false;
		}
		return isOK;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the database opened in onCreate.
		sqlite.cerrar();
	}


	/*
	 * 	SERVICIOS EXPUESTOS 
	 */

	public class setUserOneFacebook extends AsyncTask<User, User, User> {
		User x_User = new User();
		String htmlResponse = null;
		Integer x_uid = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			m_getUserbymail = new getUserbymail();
			// The lookup by mail that follows decides whether registration worked, since a uid is
			// only stored if the server then returns one.
			m_getUserbymail.execute(result);
		}

		@Override
		protected User doInBackground(User... params) {
			x_User = params[0];
			HttpClient client = new DefaultHttpClient();
			List<NameValuePair> query = new LinkedList<NameValuePair>();
			query.add(new BasicNameValuePair("_permiso", "user"));
			query.add(new BasicNameValuePair("_mail", String.valueOf(x_User.getEmail())));
			query.add(new BasicNameValuePair("_pass", String.valueOf(x_User.getPassword())));
			query.add(new BasicNameValuePair("_first", String.valueOf(x_User.getFirstname())));
			query.add(new BasicNameValuePair("_last", String.valueOf(x_User.getLastname())));
			query.add(new BasicNameValuePair("_gender", String.valueOf(x_User.getSexo())));

			HttpPost enviopost = new HttpPost(SessionService.HTTP_SET_USERBYFACEBOOK + "?" + URLEncodedUtils.format(query, "utf-8"));

			try {
				htmlResponse = client.execute(enviopost,new BasicResponseHandler());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return x_User;
		}

		@Override
		protected void onProgressUpdate(User... values) {
			super.onProgressUpdate(values);
		}
	}

	public class setUserOne extends AsyncTask<User, Void, Void> {
		User item;
		String htmlResponse = null;
		int responseCode = 0;
		Integer numero=99999;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			System.out.println(htmlResponse);

			if (isInteger(htmlResponse.substring(0, 2))) {
				numero = Integer.parseInt(htmlResponse.substring(0, 2));
			} else {
				numero = Integer.parseInt(htmlResponse.substring(0, 3));
			}
			sqlite.insertEntry(numero,
					item.getFirstname(),
					item.getLastname(),
					item.getEmail(),
					item.getPhone());
			startLoginActivity();
		}

		@Override
		protected Void doInBackground(User... params) {
			item = params[0];
			HttpClient client = new DefaultHttpClient();
			List<NameValuePair> query = new LinkedList<NameValuePair>();
			query.add(new BasicNameValuePair("_permiso", "user"));
			query.add(new BasicNameValuePair("_tipo", "A"));
			query.add(new BasicNameValuePair("_mail", String.valueOf(item.getEmail())));
			query.add(new BasicNameValuePair("_pass", "YOUR_DEFAULT_PASSWORD"));
			query.add(new BasicNameValuePair("_first", String.valueOf(item.getFirstname())));
			query.add(new BasicNameValuePair("_last", String.valueOf(item.getLastname())));

			HttpPost enviopost = new HttpPost(SessionService.BASE_URL
					+ "/eventos?" + URLEncodedUtils.format(query, "utf-8"));

			try {
				htmlResponse = client.execute(enviopost,new BasicResponseHandler());


			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}


	/**
	 * Asks the server whether the Facebook mail already has an account, then picks the next step.
	 */
	public class getUserMailExist extends AsyncTask<User, Boolean, Boolean> {
		// Stays null when the answer is missing or can't be read: the mail is then not known to be free.
		Boolean x_resultado = null;
		User x_user;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A null result (no answer or unreadable JSON) stops the chain. False means a new
			// mail, so the user is registered; true means an existing account, so its Facebook
			// flag is checked.
			isUserMailExist = result;
			if(isUserMailExist == null){
				Toast.makeText(getApplicationContext(), "No se ha podido ingresar usuario.", Toast.LENGTH_LONG).show();
				startLoginActivity();
			}else if(!isUserMailExist){
				m_setUserOneFacebook = new setUserOneFacebook();
				m_setUserOneFacebook.execute(usuario);
			}else {
				m_getUserisFacebook = new getUserisFacebook();
				m_getUserisFacebook.execute(usuario);
			}
		}

		@Override
		protected Boolean doInBackground(User... params) {
			x_user = params[0];
			ServiceHandler jsonParser = new ServiceHandler();
			String _HTTP_GET_USERMAILEXIST = concatenar(SessionService.HTTP_GET_USERMAILEXIST);
			String json = jsonParser.makeServiceCall( _HTTP_GET_USERMAILEXIST, ServiceHandler.GET);
			if (json == null) return x_resultado;
			try {
				JSONObject jsonObj = new JSONObject(json);
				x_resultado=jsonObj.getBoolean("exist");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return x_resultado;
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);
		}

		protected String concatenar(String url){
			String x_url = url;
			String paramString="";
			if(!x_url.endsWith("?")){
				x_url += "?";
			}
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("_mail", String.valueOf(x_user.getEmail())));
			paramString = URLEncodedUtils.format(params, "utf-8");   
			x_url += paramString;

			return x_url;
		}

	}

	
	/**
	 * Fetches the server account for the mail and copies it into the local database.
	 */
	public class getUserbymail extends AsyncTask<User, User, User> {
		User _user = new User();
		Integer x_resultado = -1;
		User x_user;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			// Replaces the shared user with the server copy, so the Facebook-only fields gathered
			// earlier are dropped.
			usuario = result;
			// A null id means the lookup gave nothing usable; only then is the local row skipped
			// and a toast shown.
			if(usuario.getIduser()!=null){
				sqlite.insertEntry(usuario.getIduser(), usuario.getFirstname(), usuario.getLastname(), usuario.getEmail(), usuario.getPhone());	
				startLoginActivity();
			}else {		

				Toast.makeText(getApplicationContext(), "No se ha podido ingresar usuario.", Toast.LENGTH_LONG).show();
				startLoginActivity();
			}
		}

		@Override
		protected User doInBackground(User... params) {
			x_user = params[0];
			ServiceHandler jsonParser = new ServiceHandler();
			String _HTTP_GET_USERBYMAIL = concatenar(SessionService.HTTP_GET_USERBYMAIL);
			String json = jsonParser.makeServiceCall(_HTTP_GET_USERBYMAIL, ServiceHandler.GET);
			if (json == null) return _user;
			try {
				JSONObject jsonObj = new JSONObject(json);
				_user.setIduser(jsonObj.getInt("uid"));
				_user.setEmail(jsonObj.getString("mail"));
				_user.setFirstname(jsonObj.getString("first"));
				_user.setLastname(jsonObj.getString("last"));
				_user.setPhone(jsonObj.getString("phone"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return _user;
		}

		@Override
		protected void onProgressUpdate(User... values) {
			super.onProgressUpdate(values);
		}

		protected String concatenar(String url){
			String x_url = url;
			String paramString="";
			if(!x_url.endsWith("?")){
				x_url += "?";
			}
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("_mail", String.valueOf(x_user.getEmail())));
			paramString = URLEncodedUtils.format(params, "utf-8");   
			x_url += paramString;

			return x_url;
		}
	}

	
	/**
	 * Reads the server's `isfacebook` flag for an existing mail.
	 */
	public class getUserisFacebook extends AsyncTask<User, Integer, Integer> {
		Integer x_resultado = -1;
		User x_user;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			isuserfacebook = result;

			// The default -1 (no answer or unreadable JSON) and 0 get the same "account already
			// exists" message. Any other value is treated as an existing Facebook account and goes
			// on to the lookup by mail.
			if (isuserfacebook==-1){
				Toast.makeText(getApplicationContext(), "Ya existe una cuenta creada con esta dirección de correo electrónico." , Toast.LENGTH_LONG).show();
				startLoginActivity();
			} else if(isuserfacebook==0) {
				Toast.makeText(getApplicationContext(), "Ya existe una cuenta creada con esta dirección de correo electrónico." , Toast.LENGTH_LONG).show();
				startLoginActivity();									
			} else {
				m_getUserbymail = new getUserbymail();
				m_getUserbymail.execute(usuario);
			}
		}

		@Override
		protected Integer doInBackground(User... params) {
			x_user = params[0];
			ServiceHandler jsonParser = new ServiceHandler();
			String _HTTP_GET_USERISFACEBOOK = concatenar(SessionService.HTTP_GET_USERISFACEBOOK);
			String json = jsonParser.makeServiceCall( _HTTP_GET_USERISFACEBOOK, ServiceHandler.GET);
			if (json == null) return x_resultado;
			try {
				JSONObject jsonObj = new JSONObject(json);
				x_resultado=jsonObj.getInt("isfacebook");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return x_resultado;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected String concatenar(String url){
			String x_url = url;
			String paramString="";
			if(!x_url.endsWith("?")){
				x_url += "?";
			}
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("_mail", String.valueOf(x_user.getEmail())));
			paramString = URLEncodedUtils.format(params, "utf-8");   
			x_url += paramString;

			return x_url;
		}
	}	
}
