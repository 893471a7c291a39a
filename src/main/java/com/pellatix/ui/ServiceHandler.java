package com.pellatix.ui;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceHandler {
	public final static int GET = 1;

	/**
	 * Returns the body of the answer to url, or null when the call fails. Only GET is made.
	 */
	public String makeServiceCall(String url, int method) {
		if (method != GET)
			return null;
		try {
			return new DefaultHttpClient().execute(new HttpGet(url), new BasicResponseHandler());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
