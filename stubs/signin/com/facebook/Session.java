/*
 * Stand-in for a Facebook session: open for the profile that the sign-in stand-in signed in.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Session {
    final GraphUser user;

    public Session(GraphUser user) {
        this.user = user;
    }

    public boolean isOpened() {
        return user != null;
    }
}
