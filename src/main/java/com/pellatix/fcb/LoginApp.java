/*
 * Runs a sign-in screen that first checks the local SQLite store and leaves at once if the stored
 * status already equals SessionService.SESSION. Otherwise the user can sign in with mail and
 * password, open the Facebook login activity, or register through a dialog. Sign-in runs
 * getUserLogin, which stores the returned user row locally and then calls Redireccionar.
 * Registration chains tasks, each started from the previous one's onPostExecute: getUserMailExist,
 * then setUserOneAppuntate and getUserbymail when the mail is free, or getUserisFacebook when it
 * is taken. The "FROM" tag in `from` decides where Redireccionar goes and whether the skip menu
 * appears, and sqlite stays open from onCreateView until onDestroy.
 */
package com.pellatix.fcb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatix.R;
import com.pellatix.ViewPagerContent;
import com.pellatix.custom.CustomFragment;
import com.pellatix.db.SQLiteUser;
import com.pellatix.entities.User;
import com.pellatix.ui.ServiceHandler;
import com.pellatix.utils.SessionService;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApp extends CustomFragment {

	private EditText TxtEmail;
	private EditText TxtPassword;
	private Button BtnSingin;
	private Button BtnAppuntate;
	private Button btnLoginFacebook;
	private Button BtnVisibleSession;
	
	/**
	 * Built once from BASE_URL when the fragment is constructed; getUserOne is the only reader.
	 */
	private String URL_GETUSERONE = SessionService.BASE_URL+"/appuntate/v2/gets/get_userone.php";
	/**
	 * getUserOne replaces this for each element it parses, so it ends up holding the last one.
	 */
	private User _uservalidate = new User();
	/**
	 * Filled by the register dialog and handed to the first task of the registration chain.
	 */
	private User _user;
	
	private SQLiteUser sqlite;
	private LinearLayout llaInternet;
	private TextView txtInternet;
	/**
	 * Compared with "SPLASH" and "MAINACTIVITY" by Redireccionar and onCreateOptionsMenu;
	 * onCreateView sets it again from the arguments.
	 */
	private String from = null;
	private getUserMailExist m_getUserMailExist;
	private setUserOneAppuntate m_setUserOneAppuntate;
	/**
	 * Three-way after getUserMailExist: null when the answer could not be read, false for a free
	 * mail, true for a taken one.
	 */
	private Boolean isUserMailExist = false;
	private Boolean isRegisterAppuntate = false;
	/**
	 * Copied from getUserisFacebook's result: -1 means no readable answer, 0 means an ordinary
	 * account, and any other value means a Facebook account.
	 */
	private Integer isuserfacebook = -1;
	private getUserbymail m_getUserbymail;
	private getUserisFacebook m_getUserisFacebook;
	/**
	 * session_id and session_name are set by doLogin from the "sessid" and "session_name" keys of
	 * its response.
	 */
	String session_id;
	String session_name;
	
    public LoginApp() {}

    public LoginApp(String _from){
        from = _from;
        // Kept as an argument too, for the screen that the system makes again with the empty constructor.
        Bundle args = new Bundle();
        args.putString("FROM", _from);
        setArguments(args);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login, null);
		from = getArguments().getString("FROM");
			
		sqlite = new SQLiteUser(getActivity());
		// Opens the database that onDestroy closes with cerrar; every insertEntry call below
		// depends on it being open.
		sqlite.abrir();
		
		// Redireccionar finishes the activity, but the method does not return here, so the view is
		// still built and returned.
		if(sqlite.getStatus().equals(SessionService.SESSION)){
			Redireccionar();
		}
		
		llaInternet = (LinearLayout) v.findViewById(R.id.llaInternet);
        // The no-internet banner shows only while SessionService.HASINTERNET is false.
        llaInternet.setVisibility(SessionService.HASINTERNET ? View.GONE : View.VISIBLE);
        
        // Needed for onCreateOptionsMenu to be called at all, and that method adds the skip item
        // only when `from` is "SPLASH".
        setHasOptionsMenu(true);

        TxtEmail = (EditText) v.findViewById(R.id.txtEmail);
        TxtPassword = (EditText) v.findViewById(R.id.txtPassword);
        BtnSingin = (Button) v.findViewById(R.id.btnSingin);
        BtnAppuntate = (Button) v.findViewById(R.id.btnAppuntate);
        btnLoginFacebook = (Button) v.findViewById(R.id.btnLoginFacebook);
        BtnVisibleSession = (Button) v.findViewById(R.id.btnVisibleSession);
        
        // Final so the anonymous listener below can reach it.
        final View PanelInicieSesion = v.findViewById(R.id.PanelInicieSesion);
        
        BtnVisibleSession.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle: a hidden panel is shown, and any other state hides it.
				if(PanelInicieSesion.getVisibility() == View.GONE){
					PanelInicieSesion.setVisibility(View.VISIBLE);
					return;
				}else{
					PanelInicieSesion.setVisibility(View.GONE);
				}
			}
		});
        
        BtnAppuntate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Register(v);
			}
		});
        
        btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same FROM tag on, so the Facebook flow can route the user the same
				// way this screen would.
				Intent i = new Intent(getActivity(), LoginActivity.class);
				i.putExtra("FROM", from);
				startActivity(i);
			}
		});
        
        BtnSingin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = TxtEmail.getText().toString();
				String password = TxtPassword.getText().toString();
				// The mail pattern is checked first and the password second; execute passes them
				// in the order getUserLogin reads as params[0] and params[1].
				if(isEmailValid(email) == true){
					if(!password.equals("")){
						new getUserLogin().execute(email,password);
					}else{
						Toast.makeText(getActivity(), "Ingrese su Password", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), R.string.EmailNoValido, Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        return v;
    }
	
	/**
	 * Shows the registration form; the name, last name and password are trimmed and must be
	 * non-empty, and the confirmation is compared after trimming too.
	 */
	public void Register(View v){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.register);
		final EditText TxtName = (EditText) dialog.findViewById(R.id.txtName);
	    final EditText TxtLastName = (EditText) dialog.findViewById(R.id.txtLastName);
	    final EditText TxtEmail = (EditText) dialog.findViewById(R.id.txtEmail);
	    final EditText TxtPassword = (EditText) dialog.findViewById(R.id.txtPassword);
	    final EditText TxtConfirmPassword = (EditText) dialog.findViewById(R.id.txtConfirmPassword);
		Button BtnRegister = (Button) dialog.findViewById(R.id.btnRegisterApp);
		dialog.show();
		
		BtnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String Name = TxtName.getText().toString().trim();
				String LastName = TxtLastName.getText().toString().trim();
				String Email = TxtEmail.getText().toString().trim();
				String Password = TxtPassword.getText().toString().trim();
			    // The mail is not part of the empty check because an empty string fails
			    // isEmailValid below.
			    if(Name.equals("") || LastName.equals("") || Password.equals("")){
			     Toast.makeText(getActivity(), R.string.CampoVacio, Toast.LENGTH_SHORT).show();
			    }else{
			    	if(isEmailValid(Email) == true){
				    	if(Password.equals(TxtConfirmPassword.getText().toString().trim())){
				    		
				    		_user = new User();
				    		// The server assigns the id; getUserbymail fills it in after
				    		// registration succeeds.
				    		_user.setIduser(null);
				    		_user.setFirstname(Name);
				    		_user.setLastname(LastName);
				    		_user.setEmail(Email);
				    		_user.setPassword(Password);
				    		
				    		m_getUserMailExist = new getUserMailExist();
				    		
				    		// Each task goes on from the end of the one before, off the UI thread: check the
				    		// mail, register, then load the new user
				    		m_getUserMailExist.execute(_user);
				    		
						    // Closed right after the chain starts because each task shows its own
						    // progress dialog.
						    dialog.dismiss();
				    	}else{
					    	Toast.makeText(getActivity(), R.string.PasswordNoCoincide, Toast.LENGTH_SHORT).show();
					    }
			    	}else{
				    	Toast.makeText(getActivity(), R.string.EmailNoValido, Toast.LENGTH_SHORT).show();
				    }
			    }
			}
		});
	}
	
	private boolean isEmailValid(CharSequence email) {
	    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * From the splash screen it opens the main pager with the CLEAR_TASK and CLEAR_TOP flags; for
	 * any other tag it only finishes the host activity.
	 */
	private void Redireccionar(){
		if(from.equals("SPLASH")){
    		// finish only schedules the close, so the fragment is still attached when the Intent
    		// below is built and started.
    		getActivity().finish();
			Intent i = new Intent(getActivity(), ViewPagerContent.class);
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(i);
    	}else if(from.equals("MAINACTIVITY")){
    		getActivity().finish();
    	}else{
    		getActivity().finish();
    	}
	}
	
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(from.equals("SPLASH")){
        	inflater.inflate(R.menu.skip, menu);
        	super.onCreateOptionsMenu(menu, inflater);
        }
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the pager on top of this screen without finishing it, then lets the base class
        // handle the item as well.
        if (item.getItemId() == R.id.menu_skip) {
        	Intent i = new Intent(getActivity(), ViewPagerContent.class);
	    	startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }
	
/**
 * Posts a JSON body with username and password fields to HTTP_POST_LOGIN and stores the session
 * name and id from the reply in the fragment fields. Any exception is only logged, and the result
 * is always 0.
 */
public class doLogin extends AsyncTask<String,Integer,Integer>{		
		
		@Override
		protected Integer doInBackground(String... params) {
			 
			 HttpClient httpClient = new DefaultHttpClient();
			 HttpPost httpPost = new HttpPost(SessionService.HTTP_POST_LOGIN);
			    try {
			        JSONObject json = new JSONObject();
			        json.put("username", "appuntate");
			        json.put("password", "PASSWORD_PLACEHOLDER");
			           
			        StringEntity se = new StringEntity(json.toString());
			        se.setContentType(new BasicHeader("Content-Type", "application/json"));
			        httpPost.setEntity(se);
			           
			        HttpResponse response = httpClient.execute(httpPost);
			        // Reads the whole response body as text before it is parsed as a JSON object.
			        String jsonResponse = EntityUtils.toString(response.getEntity());
				       
				    JSONObject jsonObj = new JSONObject(jsonResponse);
				    session_name = jsonObj.getString("session_name");
				    session_id = jsonObj.getString("sessid");
			    
			    } catch (Exception e) {
			        Log.v("Error logging in :",e.getMessage());
			    }
			    return 0;

		}
		
		@Override
		protected void onPostExecute(Integer result) {

		}
	}
	
	
/**
 * Needs at least two arguments because params[0] and params[1] are read before the request is
 * sent.
 */
private class addUserTask extends AsyncTask<String,Void,Integer> {		

	@Override
	protected Integer doInBackground(String... params) {
		
		String s = params[0];
		String s1 = params[1];
		
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(SessionService.HTTP_POST_USER);
	    
	    try {
	       
	    	   // Uses the field layout that the endpoint expects: name, pass and mail at the top,
	    	   // and each profile field wrapped as {"und":[{"value":...}]}.
	    	   String _json_cadena = " { \"name\":\"usuario11\"," +
							    		 "\"pass\":\"12345678\"," +
							    		 "\"mail\":\"usuario11gmail.com\"," +
							    		 "\"field_profile_first\":{\"und\":[{ \"value\":\"nombre\"}]}," +
							    		 "\"field_profile_last\":{\"und\":[{ \"value\":\"apellido\"}]}}";
	           StringEntity se = new StringEntity( _json_cadena );
	           se.setContentType( new BasicHeader( "Content-Type", "application/json" ) );
	           httppost.setEntity( se );
	           // The response is not read, and the task returns 0 whether or not the request
	           // worked.
	           httpclient.execute( httppost );
	    } catch( Exception e ) {
	           Log.v("Error adding article" , e.getMessage());
	    }
	 return 0;
	}
		
	@Override
	protected void onPostExecute(Integer result) {
				

	}
}

/**
 * Sends the mail and password as GET query parameters and expects
 * {"login":n,"user":[{uid,first,last,mail,phone}]}. The decision in onPostExecute rests on
 * x_resultado and not on the returned value.
 */
private class getUserLogin extends AsyncTask<String, Float, Integer> {
	String x_mail = "";
	String x_password = "";
	Integer x_resultado = 0;
	
	/**
	 * Created when the task is constructed, so the fragment must be attached while getActivity()
	 * is in use; the other tasks with a dialog share this need.
	 */
	protected ProgressDialog Dialog = new ProgressDialog(getActivity());
		  
	@Override
	protected Integer doInBackground(String... params) {
		x_mail = params[0];
		x_password = params[1];
		String json;
		
        ServiceHandler jsonParser = new ServiceHandler();
        // concatenar reads x_mail and x_password, so the two assignments above have to come first.
        String _URL_GETUSERLOGIN = concatenar(SessionService.HTTP_GET_USERLOGIN);
        json = jsonParser.makeServiceCall(_URL_GETUSERLOGIN, ServiceHandler.GET);
        // With no response, x_resultado is still 0, so onPostExecute shows the wrong-credentials
        // toast.
        if (json == null) return 1;
        
        try {
            JSONObject jsonObj = new JSONObject(json);
            x_resultado = jsonObj.getInt("login");
            // The local row is written on the background thread, before onPostExecute calls
            // Redireccionar.
            if(x_resultado == 1){
            	// Only the first entry of the "user" array is stored.
            	JSONObject jsonUser = (JSONObject) jsonObj.getJSONArray("user").get(0);
            	sqlite.insertEntry(jsonUser.getInt("uid"), jsonUser.getString("first"), jsonUser.getString("last"), jsonUser.getString("mail"), jsonUser.getString("phone"));
            }
        } catch (JSONException e) {
			e.printStackTrace();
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
		// Only 0 counts as a failure; any other value redirects, but a row is stored only when the
		// value was exactly 1.
		if(x_resultado == 0){
			Toast.makeText(getActivity(), "Password o Correo Incorrectos", Toast.LENGTH_LONG).show();
		}else{
			Redireccionar();
		}
        
	}

	protected String concatenar(String url) {
		System.out.println(x_resultado);
		if (!url.endsWith("?"))
			url += "?";

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_mail", String.valueOf(x_mail)));
		params.add(new BasicNameValuePair("_password", String.valueOf(x_password)));
		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		
		return url;
	}
	
}

/**
 * First step of registration: asks the server whether the mail is already in use and, from the
 * answer, starts either the registration or the Facebook check.
 */
public class getUserMailExist extends AsyncTask<User, Boolean, Boolean> {
	User x_user;
	// Stays null when the answer is missing or can't be read: the mail is then not known to be free.
	Boolean x_resultado = null;
	
	protected ProgressDialog Dialog = new ProgressDialog(getActivity());
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Dialog.setMessage("Cargando...");
        Dialog.setCancelable(false);
        Dialog.show();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		Dialog.dismiss();
		// Stored in the fragment before branching, so the field keeps the last answer.
		isUserMailExist = result;
		if(isUserMailExist == null){
			Toast.makeText(getActivity(), "No se pudo Ingresar el usuario, vuelva a intentarlo.", Toast.LENGTH_LONG).show();
		}else if(!isUserMailExist){
			m_setUserOneAppuntate = new setUserOneAppuntate();
			m_setUserOneAppuntate.execute(x_user);
		}else{
			m_getUserisFacebook = new getUserisFacebook();
			m_getUserisFacebook.execute(x_user);
		}
	}

	@Override
	protected Boolean doInBackground(User... params) {
		x_user = params[0];
		String json;
        ServiceHandler jsonParser = new ServiceHandler();
        String _HTTP_GET_USERMAILEXIST = concatenar(SessionService.HTTP_GET_USERMAILEXIST);
        json = jsonParser.makeServiceCall(_HTTP_GET_USERMAILEXIST, ServiceHandler.GET);
        // With no response, the null result is returned and onPostExecute shows the retry toast.
        if (json == null) return x_resultado;
        
		try {
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj != null){
	            x_resultado = jsonObj.getBoolean("exist");
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return x_resultado;
	}

	@Override
	protected void onProgressUpdate(Boolean... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Encodes only the mail of x_user, so doInBackground must set x_user before calling this.
	 */
	protected String concatenar(String url) {
		if (!url.endsWith("?"))
			url += "?";

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_mail", String.valueOf(x_user.getEmail())));

		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		

		return url;
	}
}

/**
 * Last step of registration: fetches the account by mail, stores it locally and leaves the screen
 * when an id came back.
 */
public class getUserbymail extends AsyncTask<User, User, User> {
	User x_user;
	Integer x_resultado = -1;
	/**
	 * Shadows the fragment's _user; doInBackground returns this same object, and onPostExecute
	 * reads the field directly.
	 */
	User _user = new User();
	
	protected ProgressDialog Dialog = new ProgressDialog(getActivity());
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Dialog.setMessage("Cargando...");
        Dialog.setCancelable(false);
        Dialog.show();
	}

	@Override
	protected void onPostExecute(User result) {
		super.onPostExecute(result);
		
		Dialog.dismiss();
		// The id is the first field set, so a reply with "uid" that fails on a later key still
		// stores a partly filled user.
		if(_user.getIduser() != null){
			sqlite.insertEntry(_user.getIduser(), _user.getFirstname(), _user.getLastname(), _user.getEmail(), _user.getPhone());
			Redireccionar();
		}else{
			Toast.makeText(getActivity(), "No se ha podido ingresar usuario.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected User doInBackground(User... params) {
		x_user = params[0];
		String json;
        ServiceHandler jsonParser = new ServiceHandler();
        String _HTTP_GET_USERBYMAIL = concatenar(SessionService.HTTP_GET_USERBYMAIL);
        json = jsonParser.makeServiceCall(_HTTP_GET_USERBYMAIL, ServiceHandler.GET);
        if (json == null) return _user;
        
		try {
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj != null){
				// Expects a flat object with the keys uid, mail, first, last and phone, unlike the
				// array in the login reply.
				_user.setIduser(jsonObj.getInt("uid"));
				_user.setEmail(jsonObj.getString("mail"));
				_user.setFirstname(jsonObj.getString("first"));
				_user.setLastname(jsonObj.getString("last"));
				_user.setPhone(jsonObj.getString("phone"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return _user;
	}

	@Override
	protected void onProgressUpdate(User... values) {
		super.onProgressUpdate(values);
	}

	protected String concatenar(String url) {
		if (!url.endsWith("?"))
			url += "?";

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_mail", String.valueOf(x_user.getEmail())));

		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		

		return url;
	}
}

/**
 * Runs only when the mail is taken, to choose which "account exists" message to show from the
 * server's "isfacebook" value.
 */
public class getUserisFacebook extends AsyncTask<User, Integer, Integer> {
	User x_user;
	Integer x_resultado = -1;
	
	protected ProgressDialog Dialog = new ProgressDialog(getActivity());
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Dialog.setMessage("Cargando...");
        Dialog.setCancelable(false);
        Dialog.show();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		Dialog.dismiss();
		isuserfacebook = result;
		// -1 (no readable answer) and 0 show the same message; any other value shows the
		// Facebook-specific one.
		if(isuserfacebook == -1){
			Toast.makeText(getActivity(), "Ya existe una cuenta creada con esta dirección de correo electrónico.", Toast.LENGTH_LONG).show();
		}else if(isuserfacebook == 0){
			Toast.makeText(getActivity(), "Ya existe una cuenta creada con esta dirección de correo electrónico.", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getActivity(), "Ya existe una cuenta creada con esta dirección de correo electrónico a través de Facebook.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Integer doInBackground(User... params) {
		x_user = params[0];
		String json;
        ServiceHandler jsonParser = new ServiceHandler();
        String _HTTP_GET_USERISFACEBOOK = concatenar(SessionService.HTTP_GET_USERISFACEBOOK);
        json = jsonParser.makeServiceCall(_HTTP_GET_USERISFACEBOOK, ServiceHandler.GET);
        // Returns -1 when there is no response, which is also the value left after a JSON error.
        if (json == null) return x_resultado;
        
		try {
			JSONObject jsonObj = new JSONObject(json);
            x_resultado = jsonObj.getInt("isfacebook");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return x_resultado;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	protected String concatenar(String url) {
		if (!url.endsWith("?"))
			url += "?";

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_mail", String.valueOf(x_user.getEmail())));

		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		

		return url;
	}
}

/**
 * Sends a GET with a fixed _email parameter, parses the "userone" array into _uservalidate and
 * always returns 1; its callbacks only call the base class.
 */
private class getUserOne extends AsyncTask<String, Float, Integer> {
	
	@Override
	protected Integer doInBackground(String... variableNoUsada) {
		
		String json;
		
        ServiceHandler jsonParser = new ServiceHandler();
        String _URL_GETUSERONE = concatenar(URL_GETUSERONE);
        json = jsonParser.makeServiceCall(_URL_GETUSERONE, ServiceHandler.GET);
        Log.e("Response: ", "> " + json);
        
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                
                if (jsonObj != null) {
                    JSONArray pellatix = jsonObj.getJSONArray("userone");
                    
                    // Each pass replaces _uservalidate, so the last entry wins, and an empty array
                    // leaves the earlier value in place.
                    for (int i = 0; i < pellatix.length(); i++) {
                    	JSONObject eventObj = (JSONObject) pellatix.get(i);
                        _uservalidate = new User();
                        _uservalidate.setIduser(eventObj.getInt("iduser"));
                        _uservalidate.setFirstname(eventObj.getString("firstname"));
                        _uservalidate.setLastname(eventObj.getString("lastname"));
                        _uservalidate.setEmail(eventObj.getString("email"));
                        _uservalidate.setPassword(eventObj.getString("password"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("JSON Data", "Didn't receive any data from server!");
        }
		
		return 1;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
    protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

	protected String concatenar(String url) {
		if (!url.endsWith("?"))
			url += "?";

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_email", "usuario@ejemplo.example"));
		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		
		return url;
	}
	
}

	/**
	 * Registers a user by putting the fields into the query string of a POST to
	 * BASE_URL+"/eventos", then takes the new id from the start of the response text and stores it
	 * locally.
	 */
	public class setUserOne extends AsyncTask<User, Void, Void>{
		String htmlResponse = null;
		int responseCode = 0;
		
		User item;
		Integer numero = 99999;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected Void doInBackground(User... params) {
			item = params[0];
			
				    HttpClient client = new DefaultHttpClient();
				    String x_permiso = "_permiso=user";
				    String x_tipo = "_tipo=A";
				    // Uri.encode percent-encodes reserved characters, so a value such as "a&b" is
				    // sent as "a%26b" and cannot split the query.
				    String x_mail 		= "_mail=" + Uri.encode(item.getEmail());
				    String x_pass 		= "_pass=" + Uri.encode(item.getPassword());
				    String x_first 		= "_first=" + Uri.encode(item.getFirstname());
				    String x_last 		= "_last="+ Uri.encode(item.getLastname());
				    
				    HttpPost enviopost = new HttpPost(SessionService.BASE_URL+"/eventos?"+x_permiso+"&"+x_tipo+"&"+x_mail+"&"+x_pass+"&"+x_first+"&"+x_last);
				    
				    try {
				    	htmlResponse = client.execute(enviopost, new BasicResponseHandler());
				    }catch(Exception e){
				    	e.printStackTrace();
				    }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			System.out.println(htmlResponse);
			// The id comes from the leading characters of the reply: "42…" gives 42 from the first
			// two; if those two do not parse, the first three are parsed instead.
			if(isInteger(htmlResponse.substring(0, 2))){
				numero = Integer.parseInt(htmlResponse.substring(0, 2));
			}else{
				numero = Integer.parseInt(htmlResponse.substring(0, 3));
			}
			// The phone comes from the User that was passed in, not from the server reply.
			sqlite.insertEntry(numero, item.getFirstname(), item.getLastname(), item.getEmail(), item.getPhone());
			Redireccionar();
			Toast.makeText(getActivity(), R.string.RegistroExitoso, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
	}

/**
 * Second step of registration: posts the form fields to HTTP_SET_USERBYAPPUNTATE, then hands the
 * same User to getUserbymail.
 */
public class setUserOneAppuntate extends AsyncTask<User, User, User> {
	User x_User = new User();
	String htmlResponse = null;
	Integer x_uid = null;
	
	protected ProgressDialog Dialog = new ProgressDialog(getActivity());

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Dialog.setMessage("Cargando...");
		Dialog.setCancelable(false);
		Dialog.show();
	}

	@Override
	protected void onPostExecute(User result) {
		super.onPostExecute(result);
		Dialog.dismiss();
		m_getUserbymail = new getUserbymail();
		// Runs even if the POST failed, because the result is the input User; getUserbymail's id
		// check then decides between success and the failure toast.
		m_getUserbymail.execute(result);
	}

	@Override
	protected User doInBackground(User... params) {
		x_User = params[0];

		HttpClient client = new DefaultHttpClient();
		String x_permiso = "_permiso=user";
		String x_mail = "_mail=" + Uri.encode(x_User.getEmail());
		String x_pass = "_pass=" + Uri.encode(x_User.getPassword());
		String x_first = "_first=" + Uri.encode(x_User.getFirstname());
		String x_last = "_last=" + Uri.encode(x_User.getLastname());

		// Unlike setUserOne, this query has no _tipo parameter.
		HttpPost enviopost = new HttpPost(SessionService.HTTP_SET_USERBYAPPUNTATE
				+ "?" + x_permiso + "&" + x_mail + "&" + x_pass + "&"
				+ x_first + "&" + x_last);

		try {

			htmlResponse = client.execute(enviopost, new BasicResponseHandler());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return x_User;
	}

	@Override
	protected void onProgressUpdate(User... values) {
		super.onProgressUpdate(values);
	}

}
	
	/**
	 * True only when parseInt succeeds: "12" gives true, while "1a", "" and null each raise
	 * NumberFormatException and give false.
	 */
	public boolean isInteger(String str) {
	    boolean returnvalue = false;
	    try {
	        Integer.parseInt(str);
	        returnvalue = true;
	    } catch (NumberFormatException e) {
	    }
	    return returnvalue;
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreateView.
		sqlite.cerrar();
	}
}
