/*
 * Fragment base that declares an Activity field for subclasses; nothing here assigns it.
 */
package com.dranonor.muslim;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	
	protected Activity activity;
	
	
}
