/*
 * Stand-in for the Parse SDK's entry point (the sign-in service can't be had here): it keeps no
 * connection to any server.
 */
package com.parse;

import android.content.Context;

public class Parse {

    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
