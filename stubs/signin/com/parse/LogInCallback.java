/*
 * Stand-in for Parse's sign-in callback: told the signed-in user, or null when nobody signed in.
 */
package com.parse;

public interface LogInCallback {

    void done(ParseUser user);
}
