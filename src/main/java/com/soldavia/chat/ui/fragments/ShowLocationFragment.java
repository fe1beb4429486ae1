/*
 * Shows one location, passed as "lat" and "lon" string arguments, as a marker on a Google map,
 * with a Done button that finishes the host. onCreateView finds or adds a SupportMapFragment and
 * requests its map asynchronously. onMapReady later stores the map, places the marker and moves
 * the camera, so getMap returns null until then.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.GetLocationActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShowLocationFragment extends BaseFragment<GetLocationActivity> 
implements OnMapReadyCallback {

	private GoogleMap map;
	public ActionBarHandleGeneric<GetLocationActivity> handleTitle;
	

	
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.show_location;		
	}

	/**
	 * Each call creates a new handle and attaches it to the host's action bar before setting the
	 * title.
	 */
	private void setTitleAB(String stringTitle) {// sets the action bar title
		handleTitle = new ActionBarHandleGeneric<>();
		getHostActivity().getActionBarHolder().attachHandle(handleTitle);
		
		handleTitle.setTitle(stringTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		   // The map is requested before super inflates this fragment's layout. The result arrives
		   // later in onMapReady.
		   SupportMapFragment mapFragment = (SupportMapFragment)getMapFragment();
		    mapFragment.getMapAsync(this);
		    return super.onCreateView(inflater,container,savedInstanceState);
		   }
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		//title
		setTitleAB("Friend's Location");
		
		findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getHostActivity().finish();
			}
		});
		
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		  map = googleMap;  
		  map.setMapType(GoogleMap.MAP_TYPE_NORMAL);  
		  map.setMyLocationEnabled(false);
		  
		    // Both strings must be present, or the map is left with no marker. They are parsed
		    // with Double.valueOf, which throws NumberFormatException for non-numeric text.
		    // Example: "45.5" and "-73.6" clear the map, drop one fixed marker there and centre
		    // the camera on it at zoom 14.
		    String lat  = getArguments().getString("lat");
		    String lon  = getArguments().getString("lon");
		    if((lat != null)&&(lon!=null)){
		    	LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
		    	map.clear();
		    	MarkerOptions newMarkerOptions = new MarkerOptions();
		    	newMarkerOptions.position(latLng);	
		    	newMarkerOptions.draggable(false);
		    	map.addMarker(newMarkerOptions);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
		    }
	}

	private SupportMapFragment getMapFragment() {
		FragmentManager fm = null;
		// Below Lollipop, the activity's support fragment manager is used; from Lollipop on, this
		// fragment's child manager is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		    fm = getHostActivity().getSupportFragmentManager();
		} else {
		    fm = getChildFragmentManager();
		}
		SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		// An existing fragment in R.id.map is reused. Otherwise a new one is created and added
		// with a replace. commit is asynchronous, so the fragment is returned before the
		// transaction has run.
		if (fragment == null) {
		    fragment = SupportMapFragment.newInstance();
		    fm.beginTransaction().replace(R.id.map, fragment).commit();
		}
		return fragment;
	}

}
