package com.synolin.utilities.android.appcompat.preference;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolin.utilities.PreferenceLayouts;

/**
 * A support-library fragment showing preferences in the au__preference_list_fragment layout. Its
 * {@link PreferenceHelper} receives the fragment's activity results and is told when it is
 * destroyed.
 */
public class PreferenceFragment extends Fragment {

	/** The first request code the helper hands out. */
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceHelper preferenceHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceHelper = new PreferenceHelper(getActivity(), FIRST_REQUEST_CODE);
		preferenceHelper.setFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(PreferenceLayouts.au__preference_list_fragment, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		preferenceHelper.dispatchActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		preferenceHelper.notifyActivityDestroy();
	}

	public PreferenceHelper getPreferenceHelper() {
		return preferenceHelper;
	}
}
