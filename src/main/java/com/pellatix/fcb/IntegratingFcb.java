/*
 * Sets up the libraries the app needs once per process, before any activity runs. It initialises
 * Parse with its keys, then Parse's Facebook support with the app id from resources, then the
 * image loader with default settings.
 */
package com.pellatix.fcb;

import android.app.Application;
import android.util.Log;

import com.pellatix.R;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class IntegratingFcb extends Application {
    /**
     * Log tag shared with other classes, such as DetailsUser's Facebook error logs.
     */
    public static final String TAG = "MyApp";

	@Override
	public void onCreate() {
		super.onCreate();
	    Log.i("Integrating","1");
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		Log.i("Integrating","2");
	    ParseFacebookUtils.initialize(getString(R.string.facebook_app_id));
	    Log.i("Integrating","3");
		// Set your Facebook App Id in strings.xml
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}    
}
