/*
 * Activity that, given an open Parse-linked Facebook session, fetches the user's Graph profile. It
 * stores the profile on the current ParseUser and registers the user with the app's server.
 * onCreate opens the local database and calls makeMeRequest, whose callback fills the usuario
 * field and starts setUserOne. That task posts the user in the background, writes the local user
 * row only when the post succeeded, and then always hands off to the login activity. The database
 * opened in onCreate is closed in onDestroy.
 */
package com.pellatix.fcb;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatix.Authentication;
import com.pellatix.R;
import com.pellatix.db.SQLiteUser;
import com.pellatix.entities.User;
import com.pellatix.utils.SessionService;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfDetailsUser extends Activity {

    private Button logoutButton;
    private ProfilePictureView userProfilePictureView;
    private TextView userNameView;
    private TextView userLocationView;
    private TextView userGenderView;
    private TextView userDateOfBirthView;
    private TextView userRelationshipView;
    private TextView userEmail;
    /**
     * Value of the "FROM" extra that started this activity; startLoginActivity passes it on
     * unchanged to Authentication.
     */
    private String from;
    private SQLiteUser sqlite;
    /**
     * Filled by the Graph callback. setUserOne.onPostExecute reads this field, not the task's own
     * item, when it writes the local row.
     */
    private User usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdetails);
        from = getIntent().getStringExtra("FROM");
        sqlite = new SQLiteUser(this);
        // The database must be open before setUserOne.onPostExecute calls insertEntry; it stays
        // open until onDestroy.
        sqlite.abrir();
        Log.i("D/onCreate", "1");
        // Get the views.
        userProfilePictureView = (ProfilePictureView) findViewById(R.id.userProfilePicture);
        userNameView = (TextView) findViewById(R.id.userName);
        userLocationView = (TextView) findViewById(R.id.userLocation);
        userGenderView = (TextView) findViewById(R.id.userGender);
        userDateOfBirthView = (TextView) findViewById(R.id.userDateOfBirth);
        userRelationshipView = (TextView) findViewById(R.id.userRelationship);
        userEmail = (TextView) findViewById(R.id.email);

        logoutButton = (Button) findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.i("D/onCreate", "2- click");
                onLogoutButtonClicked();
            }
        });

        // Check for an open session
        Session session = ParseFacebookUtils.getSession();
        Log.i("D/onCreate", "3 session");
        // Without an open session no request is made, and the views keep whatever the layout
        // shows.
        if (session != null && session.isOpened()) {
            // Get the user's data.
            Log.i("D/onCreate", "4 entra if envia makerequest");
            makeMeRequest();
        }
    }

    /**
     * Builds a "me" request on the Parse Facebook session and sends it asynchronously; everything
     * else happens inside the callback.
     */
    private void makeMeRequest() {
        Log.i("D/makeMeRequest", "1 ");


        Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),
                new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (user != null) {
                            Log.i("D/onCompleted", "2 - if (user != null)");
                            // Create a JSON object to hold the profile info
                            JSONObject userProfile = new JSONObject();
                            usuario = new User();
                            // Left null; the local row later gets the fixed id 1 in onPostExecute,
                            // not a value taken from this object.
                            usuario.setIduser(null);
                            try {
                                // Populate the JSON object
                                userProfile.put("facebookId", user.getId());
                                userProfile.put("name", user.getName());
                                Log.i("D/makeMeRequest", "3 -name: " + user.getName());
                                Log.i("D/makeMeRequest", "3 -facebookId: " + user.getId());
                                // Optional fields are added only when Facebook supplied them, so
                                // the stored JSON simply lacks those keys otherwise.
                                if (user.getLocation() != null && user.getLocation().getProperty("name") != null) {
                                    Log.i("D/makeMeRequest", "4 ");
                                    userProfile.put("location", (String) user.getLocation().getProperty("name"));
                                }
                                if (user.getProperty("gender") != null) {
                                    Log.i("D/makeMeRequest", "5 ");
                                    userProfile.put("gender", (String) user.getProperty("gender"));
                                }
                                if (user.getBirthday() != null) {
                                    Log.i("D/makeMeRequest", "6 ");
                                    userProfile.put("birthday", user.getBirthday());
                                }
                                if (user.getProperty("relationship_status") != null) {
                                    Log.i("D/makeMeRequest", "7");
                                    userProfile.put("relationship_status", (String) user.getProperty("relationship_status"));
                                }
                                if (user.getProperty("email") != null) {
                                    Log.i("D/makeMeRequest", "8");
                                    userProfile.put("email", (String) user.getProperty("email"));
                                }
                                Log.i("D/makeMeRequest", "9");
                                // Save the user profile info in a user property
                                ParseUser currentUser = ParseUser.getCurrentUser();
                                // saveInBackground does not wait, so the server registration below
                                // starts whether or not this Parse save has finished.
                                currentUser.put("profile", userProfile);
                                currentUser.saveInBackground();


                                usuario.setFirstname(user.getFirstName());
                                usuario.setLastname(user.getLastName());
                                // org.json getString throws when the key is missing. A profile
                                // without an email therefore jumps to the catch below, and no
                                // server post or local insert happens.
                                usuario.setEmail(userProfile.getString("email"));
                                // Signed in through Facebook: the account gets a password that nobody can guess.
                                usuario.setPassword(UUID.randomUUID().toString());
                                Log.i("USUARIO", usuario.getFirstname());
                                Log.i("USUARIO", usuario.getLastname());
                                Log.i("USUARIO", usuario.getEmail());
                                // The user is stored and the app goes on once the server has answered.
                                new setUserOne().execute(usuario);

                            } catch (JSONException e) {
                                Log.d("MyApp", "Error parsing returned user data.");
                            }

                        } else if (response.getError() != null) {
                            Log.i("D/makeMeRequest", "1 - else if (response.getError() != null)");
                            // Only these two authentication error categories lead to
                            // onLogoutButtonClicked; any other error is just logged. A null user
                            // with no error does nothing.
                            if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
                                    || (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
                                Log.i("D/makeMeRequest", "2 entra if - envia a onLogoutButtonClicked()");
                                Log.d("MyApp", "The facebook session was invalidated.");
                                onLogoutButtonClicked();
                            } else {
                                Log.i("D/makeMeRequest", "3 entra ELSE ERROR");
                                Log.d("MyApp", "Some other error: " + response.getError().getErrorMessage());
                            }
                        }
                    }
                });
        Log.i("D/makeMeRequest", "fin..... request.executeAsync()");
        // The callback is fully defined before the request is sent; this call returns immediately.
        request.executeAsync();

    }

    /**
     * Copies the "profile" JSON saved on the current ParseUser into the text views and the profile
     * picture. Nothing happens when no profile has been stored.
     */
    private void updateViewsWithProfileInfo() {
        Log.i("D/updateViewsWithProfileInfo", "1");
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser.get("profile") != null) {
            Log.i("D/updateViewsWithProfileInfo", "2- entra if (currentUser.get(profile) != null) ");
            JSONObject userProfile = currentUser.getJSONObject("profile");
            try {
                // Any key absent from the profile makes getString throw. The views for that key
                // and every later key are then left unchanged, and the catch logs the error.
                if (userProfile.getString("facebookId") != null) {
                    Log.i("D/updateViewsWithProfileInfo", "3 IF ");
                    String facebookId = userProfile.get("facebookId").toString();
                    userProfilePictureView.setProfileId(facebookId);
                } else {
                    Log.i("D/updateViewsWithProfileInfo", "3 ELSE");
                    // Show the default, blank user profile picture
                    userProfilePictureView.setProfileId(null);
                }

                if (userProfile.getString("name") != null) {
                    Log.i("D/updateViewsWithProfileInfo", "4 IF");
                    userNameView.setText(userProfile.getString("name"));
                } else {
                    Log.i("D/updateViewsWithProfileInfo", "4 ELSE");
                    userNameView.setText("");
                }

                if (userProfile.getString("location") != null) {
                    Log.i("D/updateViewsWithProfileInfo", "5 IF");
                    userLocationView.setText(userProfile.getString("location"));
                } else {
                    Log.i("D/updateViewsWithProfileInfo", "5 ELSE");
                    userLocationView.setText("");
                }

                if (userProfile.getString("gender") != null) {
                    Log.i("D/updateViewsWithProfileInfo", "6 IF");
                    userGenderView.setText(userProfile.getString("gender"));
                } else {
                    Log.i("D/updateViewsWithProfileInfo", "6 ELSE");
                    userGenderView.setText("");
                }

                if (userProfile.getString("birthday") != null) {
                    Log.i("D/updateViewsWithProfileInfo", "7 IF ");
                    userDateOfBirthView.setText(userProfile.getString("birthday"));
                } else {
                    Log.i("D/updateViewsWithProfileInfo", "7 ELSE");
                    userDateOfBirthView.setText("");
                }

                if (userProfile.getString("relationship_status") != null) {
                    Log.i("D/updateViewsWithProfileInfo", "8 IF");
                    userRelationshipView.setText(userProfile.getString("relationship_status"));
                } else {
                    Log.i("D/updateViewsWithProfileInfo", "8 ELSE");
                    userRelationshipView.setText("");
                }

                if (userProfile.getString("email") != null) {
                    Log.i("D/updateViewsWithProfileInfo", "9 IF");
                    userEmail.setText(userProfile.getString("email"));
                } else {
                    Log.i("D/updateViewsWithProfileInfo", "9 ELSE");
                    userRelationshipView.setText("");
                }


            } catch (JSONException e) {
                Log.i("D/updateViewsWithProfileInfo", "JSONException");
                Log.d("MyApp", "Error parsing saved user data.");
            }
        }
    }

    private void onLogoutButtonClicked() {
    }

    /**
     * CLEAR_TOP removes activities stacked above an existing Authentication instance; finish()
     * then closes this screen so Back does not return to it.
     */
    private void startLoginActivity() {
        Intent i = new Intent(this, Authentication.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.i("FROM", from);
        i.putExtra("FROM", from);
        startActivity(i);
        finish();
    }

    /**
     * Back pops the fragment back stack while it holds more than one entry, and otherwise closes
     * the activity. Other keys go to the parent class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Verifica que la tecla pulsada sea la tecla Atras

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                getFragmentManager().popBackStackImmediate();
            } else {
                finish();
            }
        } else {
            // Si otra tecla diferente es pulsada la ejecucion es delegar en
            // la clase padre
            return super.onKeyDown(keyCode, event);
        }
        // Returning true marks the Back press as handled, so the parent's default Back handling
        // does not also run.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(); any query made through sqlite after this point has no open
        // database.
        sqlite.cerrar();
    }

    /**
     * Background task that registers one User with the server. It yields true only when the POST
     * completed without an exception.
     */
    public class setUserOne extends AsyncTask<User, Void, Boolean> {
        User item;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(User... params) {
            // Only the first argument is used; any further Users passed to execute are ignored.
            item = params[0];
            HttpClient client = new DefaultHttpClient();
            // The endpoint is built from SessionService.BASE_URL plus a fixed path.
            HttpPost enviopost = new HttpPost(SessionService.BASE_URL + "/appuntate/v2/userinsert.php");
            try {
                List<NameValuePair> nombres = new ArrayList<>();
                nombres.add(new BasicNameValuePair("firstname", item.getFirstname()));
                nombres.add(new BasicNameValuePair("lastname", item.getLastname()));
                nombres.add(new BasicNameValuePair("email", item.getEmail()));
                nombres.add(new BasicNameValuePair("password", item.getPassword()));
                // The four fields are sent form-encoded in UTF-8; phone is not among them.
                enviopost.setEntity(new UrlEncodedFormEntity(nombres, "UTF-8"));
                // An answer with an error status throws, so only a user the server took counts.
                client.execute(enviopost, new BasicResponseHandler());
                return true;
            } catch (Exception e) {
                // Any failure, whether network, encoding or an error status from the response
                // handler, ends up here and the task reports false.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // On success the local user row is written with the fixed id 1, using the
                // activity's usuario rather than item, and its status is set to "1" by
                // insertEntry.
                sqlite.insertEntry(1, usuario.getFirstname().toString(), usuario.getLastname().toString(), usuario.getEmail().toString(), usuario.getPhone());
            } else {
                // On failure nothing is written locally; the user is only told by a long toast.
                Toast.makeText(getApplicationContext(), "No se ha podido ingresar usuario.", Toast.LENGTH_LONG).show();
            }
            // Runs for both outcomes, so the activity always moves on to the login screen and
            // finishes itself.
            startLoginActivity();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


    }
}
