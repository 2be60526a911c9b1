package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for Google Maps' SupportMapFragment: its view is a plain panel on which its GoogleMap
 * shows the camera target and the markers.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setBackgroundColor(Color.rgb(200, 230, 201));
		view.setTextColor(Color.BLACK);
		view.setMinHeight(200);
		map = new GoogleMap(view);
		return view;
	}

	/** the map, once the view exists; null before */
	public GoogleMap getMap() {
		return map;
	}
}
