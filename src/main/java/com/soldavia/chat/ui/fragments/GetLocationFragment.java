/*
 * Lets the user send their current location from a map screen. The map (onMapReady) and the device
 * location (onConnected) arrive through two separate callbacks in either order. Each callback
 * stores its result and calls showCurrentLocation, which draws only when both are present. The
 * presenter handles the send button and reads the map, location and client through the getters.
 * onDestroyView unbinds it before the client and map are dropped.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.GetLocationFragmentPresenter;
import com.soldavia.chat.ui.activities.GetLocationActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Lets the user send where they are: finds the device's last known location through the location
 * services, marks it on the map, and on "send" hands the presenter the map and the location.
 */
public class GetLocationFragment extends BaseFragment<GetLocationActivity>
		implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks {

	/**
	 * Null until onMapReady and again after onDestroyView.
	 */
	private GoogleMap map;
	/**
	 * Stays null when the GPS provider has no last fix, and then no marker is shown; it is not
	 * cleared in onDestroyView.
	 */
	private Location mCurLocation;
	private GoogleApiClient mGoogleApiClient;
	public ActionBarHandleGeneric<GetLocationActivity> handleTitle;

	private final GetLocationFragmentPresenter presenter = new GetLocationFragmentPresenter(this);

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_get_location;
	}

	public GoogleMap getMap() {
		return map;
	}

	public Location getmCurLocation() {
		return mCurLocation;
	}

	public GoogleApiClient getmGoogleApiClient() {
		return mGoogleApiClient;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		handleTitle = new ActionBarHandleGeneric<>();
		getHostActivity().getActionBarHolder().attachHandle(handleTitle);
		handleTitle.setTitle("Your Location");

		view.findViewById(R.id.send_button).setOnClickListener(presenter);

		FragmentManager fm = getChildFragmentManager();
		// After the view is recreated the child manager may still hold the map fragment, so it is
		// reused rather than a second one being added.
		SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapGetLocation);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.mapGetLocation, mapFragment).commit();
		}
		mapFragment.getMapAsync(this);

		// Only connection callbacks are registered, so a failed connection leads to no call in
		// this fragment and no marker.
		mGoogleApiClient = new GoogleApiClient.Builder(getHostActivity())
				.addConnectionCallbacks(this)
				.addApi(LocationServices.API)
				.build();
		// The connection completes later, in onConnected.
		mGoogleApiClient.connect();

		presenter.bindView();
	}

	@Override
	public void onDestroyView() {
		// The presenter disconnects the client.
		presenter.unbindView();
		mGoogleApiClient = null;
		map = null;
		super.onDestroyView();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		showCurrentLocation();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The location comes from the platform LocationManager's GPS provider; the client's
		// connection serves only as the moment to read it.
		mCurLocation = ((LocationManager) getHostActivity().getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		showCurrentLocation();
	}

	/**
	 * A suspension keeps whatever location and marker were already shown.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Needs both the map and a location; whichever comes last shows the marker.
	 */
	private void showCurrentLocation() {
		if (map != null && mCurLocation != null) {
			LatLng latLng = new LatLng(mCurLocation.getLatitude(), mCurLocation.getLongitude());
			// Clearing first leaves exactly one marker when both callbacks end up drawing.
			map.clear();
			map.addMarker(new MarkerOptions().position(latLng));
			// Centres on the location at zoom level 14.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
		}
	}

}
