/*
 * A support map fragment that shows one location taken from an MTWMap stored in its arguments
 * under "mapData". Once the activity is created, it adds an azure marker titled with the model's
 * description. On the first global layout it moves the camera to the location at zoom 15, then
 * unregisters that listener. Everything after reading the arguments is skipped when getMap returns
 * null.
 */
package hu.bridatia.M2MApp.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import hu.bridatia.M2MApp.model.widget.MTWMap;

public class MTWMapFragment extends SupportMapFragment 
{
	private GoogleMap mMap;
	private MTWMap mapData;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// The arguments must be present and carry "mapData". This overwrites any value given
		// earlier through setMTWMapData.
		mapData = (MTWMap)this.getArguments().get("mapData");
		
		// Only set up the map if it is available.
		mMap = this.getMap();
		if (mMap != null) 
		{
			final View mapView = getView();
	        // The layout listener is registered only while the observer is alive, so otherwise the
	        // camera is never moved.
	        if(mapView.getViewTreeObserver().isAlive()){
	        	mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	                @SuppressWarnings("deprecation")
	                @SuppressLint("NewApi")
	            // We check which build version we are using.
	                @Override
	                public void onGlobalLayout() {
	                	// Removing the listener first makes it one-shot. Older platform levels
	                	// only have the deprecated removal method.
	                	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                    } else {
	                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                    }
	                    
	                    
	                    // mapData is read when the layout fires, so a setMTWMapData call made
	                    // before then changes the camera target.
	                    CameraPosition cameraPosition = new CameraPosition.Builder()
	                    .target(MTWMapFragment.this.mapData.getLocation()) 
	                    .zoom(15)                  // Sets the zoom
	                    .build();
	                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	                   
	                   
	                }
	            });
	        }
	        
	        try {
	        	// Any failure here, such as a null location, shows a long toast and prints the
	        	// stack trace instead of propagating.
	        	mMap.addMarker(new MarkerOptions().position(mapData.getLocation()).title(mapData.getDescription()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
	        } catch (Exception e) {
	        	 Toast.makeText(getActivity(), "Google map nem el\ufffdrhet\ufffd", Toast.LENGTH_LONG).show();
	        	 e.printStackTrace();
	        }
		}
	}

	/**
	 * Only takes effect for reads after onActivityCreated, which replaces the field from the
	 * arguments.
	 */
	public void setMTWMapData(MTWMap mMapData) {
		this.mapData = mMapData;
	}
}
