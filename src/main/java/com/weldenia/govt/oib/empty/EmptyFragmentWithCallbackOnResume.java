/*
 * Calls back on every resume, not just the first, so the listener may run again after the screen
 * returns from the background; an activity without the listener is skipped silently.
 */
package com.weldenia.govt.oib.empty;

import android.support.v4.app.Fragment;

/**
 * Headless fragment (no view) that tells its activity each time it resumes, through
 * OnFragmentAttachedListener, so the activity learns when its fragments are in place.
 */
public class EmptyFragmentWithCallbackOnResume extends Fragment {

	public static final String TAG = EmptyFragmentWithCallbackOnResume.class.getSimpleName();

	/**
	 * Implemented by the activity that adds this fragment.
	 */
	public interface OnFragmentAttachedListener {
		public void OnFragmentAttached();
	}

	/**
	 * The empty public constructor lets the framework re-create the fragment after a restore.
	 */
	public EmptyFragmentWithCallbackOnResume() {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof OnFragmentAttachedListener) {
			((OnFragmentAttachedListener) getActivity()).OnFragmentAttached();
		}
	}
}
