package com.pellatix.custom;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screens: the support library's Fragment, hosted by FragmentActivity.
 */
public class CustomFragment extends Fragment {
}
