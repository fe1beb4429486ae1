/*
 * Drives the location-picking screen. On bind it checks the GPS provider and offers the system
 * location settings when GPS is off. On a send-button click it snapshots the map and writes it as
 * a PNG temporary file in the public Pictures directory. It then hands the file path, latitude and
 * longitude to the host activity as its result. The snapshot completes asynchronously, so every
 * exit path of the callback hides the progress dialog shown before it. The fragment's Google API
 * client is disconnected both after a send and on unbind.
 */
package com.soldavia.chat.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.GetLocationActivity;
import com.soldavia.chat.ui.fragments.GetLocationFragment;
import com.soldavia.chat.util.CommonUtils;
import com.google.android.gms.maps.GoogleMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class GetLocationFragmentPresenter extends FragmentPresenter<GetLocationActivity, GetLocationFragment> implements View.OnClickListener{

    final GetLocationFragment hostFragment;
    
    public GetLocationFragmentPresenter(GetLocationFragment aTarget) {
        super(aTarget);
    
        // Caches the target fragment given to the superclass; the rest of the class still reads it
        // through getView().
        hostFragment = getView();
    }
    
    @Override
    public void bindView() {
        super.bindView();
        
        // The check runs on every bind, so the dialog can appear again each time the view is bound
        // while GPS stays off.
        enableGPSIfPossible();
    }
    
    /** Asks the user to enable GPS if it's disabled. */
    private boolean enableGPSIfPossible(){
        // Returns true when GPS was off and the dialog was shown, and false when GPS is already
        // on; the only caller here ignores the result.
        final LocationManager manager = (LocationManager) getContext().getSystemService( Context.LOCATION_SERVICE );

        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
            return true;
        }else{
            return false;
        }
    }
    
 
    private void buildAlertMessageNoGps() {
        
        // The dialog is cancelable with the back key and has only a positive button, which opens
        // the system location settings. GPS state is checked again only on the next bind.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("GPS is disbled")  
        .setMessage("Show location settings?")
        .setCancelable(true)
        .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        
        final AlertDialog alert = builder.create();
        alert.show();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_button:
			
			// Both a known location and a ready map are needed; otherwise the user gets a toast
			// and nothing is sent.
			if (getView().getmCurLocation() != null && getView().getMap() != null) {

				showProgressDialog();

				// snapshot returns immediately, and the callback below runs later, after onClick
				// has finished.
				getView().getMap().snapshot(new GoogleMap.SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap snapshot) {
						Bitmap bitmap = snapshot;
						// With no bitmap there is nothing to save, so the dialog is hidden and no
						// result is set.
						if (null == bitmap) {
							hideProgressDialog();
							return;
						}

						// The prefix carries local time as yyyyMMdd_HHmmss. createTempFile adds a
						// generated unique part before the .png suffix, so two sends in the same
						// second still get separate files.
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						String imageFileName = "JPEG_" + timeStamp + "_";
						File storageDir = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES);

						File image = null;
						try {
							image = File.createTempFile(
									imageFileName,  /* prefix */
									".png",         /* suffix */
									storageDir      /* directory */
									);
						} catch (IOException e) {
							hideProgressDialog();
							return;
						}

						byte[] byteArray;

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// The whole PNG is encoded into memory first and then written to the file
						// in a single call.
						bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
						byteArray = stream.toByteArray();

						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(image);
						} catch (FileNotFoundException e2) {
							hideProgressDialog();
							return;
						}
						try {
							fos.write(byteArray);
							fos.flush();
							fos.close();
						} catch (IOException e1) {
							// On a write or close failure the stream is closed quietly before
							// giving up, so the file handle is not left open.
							CommonUtils.closeQuietly(fos);
							hideProgressDialog();
							return;
						}

						// The path is passed on as a file: URI string.
						String path = "file:" + image.getAbsolutePath();

						Bundle data = new Bundle();
						data.putString("path", path);
						data.putBoolean("isGPS", true);
						// The coordinates are read from the fragment at callback time and stored
						// as strings.
						data.putString("lat", String.valueOf(getView().getmCurLocation().getLatitude()));
						data.putString("lon", String.valueOf(getView().getmCurLocation().getLongitude()));

						hideProgressDialog();
						if (getView().getmGoogleApiClient() != null) {
							getView().getmGoogleApiClient().disconnect();

						}
						// Hands the bundle to the host activity through setResultOKWithData.
						getContext().setResultOKWithData(data);

						hideProgressDialog();

					}
				});
			} else {
				showToast("Please, wait. Your Location is now found yet", Toast.LENGTH_SHORT);
			}
			break;

		}

	}

    

    @Override
    public void unbindView() {
        // Disconnecting here also covers leaving the screen without sending.
        if (getView().getmGoogleApiClient() != null) {
        	getView().getmGoogleApiClient().disconnect();
        }
    }

}
