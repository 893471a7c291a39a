/*
 * Stand-in for Parse's Facebook sign-in (the service can't be had here). By default nobody is
 * signed in: logIn answers with no user and getSession gives no session. Only a test's own call
 * to setFacebookAccount gives it a Facebook profile, which the next logIn then signs in.
 */
package com.parse;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.model.GraphUser;

public class ParseFacebookUtils {
    private static GraphUser account;
    private static Session session;

    public static void initialize(String facebookAppId) {
    }

    public static Session getSession() {
        return session;
    }

    public static void logIn(Activity activity, final LogInCallback callback) {
        if (account != null) {
            session = new Session(account);
            ParseUser.current = new ParseUser();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(ParseUser.current);
            }
        });
    }

    /** For tests only: the Facebook profile that logIn signs in, or null for nobody; signs out. */
    public static void setFacebookAccount(GraphUser profile) {
        account = profile;
        session = null;
        ParseUser.current = null;
    }
}
