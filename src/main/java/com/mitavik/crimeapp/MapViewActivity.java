/*
 * Shows a Google map on which the user picks a point by long-pressing, in one of two modes chosen
 * by the "activitystate" extra and compared against values held on the Global singleton. In the
 * set-location mode the picked point is kept in setLocation, and the Next menu action sends it to
 * IncidentUploadImageActivity together with report fields copied from the incoming intent. In the
 * area-of-interest mode a purple circle of searchRadius kilometres is drawn around the point, the
 * point is written into Global's aoiLoc and the result is set to RESULT_OK. When the incoming
 * "state" is not "Created", an existing area is drawn from the latitude and longitude extras
 * instead. onCreate must run first, because the other methods read activityState and mGoogleMap.
 */
package com.mitavik.crimeapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

public class MapViewActivity extends Activity implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {

	final int RQS_GooglePlayServices = 1;
	private GoogleMap mGoogleMap;
	Context context;
	private String activityState;
	Polygon polygon;
	PolygonOptions polygonOptions;
	/**
	 * Last long-pressed point; it stays null until the user long-presses, and the Next action will
	 * not proceed while it is null.
	 */
	private LatLng setLocation;
	private ActionBar mActionBar;
	TextView tvLocInfo;
	/**
	 * Radius of the area circle in kilometres. CircleOptions.radius takes metres, so it is
	 * multiplied by 1000: the default 3 gives a 3000 m circle.
	 */
	int searchRadius = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aoi_mapview_activity);
		context = this;
		// Getting reference to the MapFragment of the layout
		MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(
				R.id.map);

		// Getting GoogleMap object from the fragment
		mGoogleMap = fm.getMap();

		// Enabling MyLocation Layer of Google Map
		mGoogleMap.setMyLocationEnabled(true);

		mActionBar = getActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#000000")));
		mActionBar.setIcon(R.drawable.logo_mywatch);
		mActionBar.setTitle("");

		final Intent intent = getIntent();
		activityState = (String) intent.getSerializableExtra("activitystate");
		LatLng currentlocation = null;

		// A latitude of exactly 0 is treated as no known location, so the camera stays where it is
		// instead of flying to that point.
		if (Global.getInstance().currentLoc.getLatitude() != 0) {
			currentlocation = new LatLng(Global.getInstance().currentLoc
					.getLatitude(), Global.getInstance().currentLoc
					.getLongitude());
		}
		// Only these two modes install the click listeners; with any other value the map gets no
		// long-press handling, so no point can be chosen.
		if (activityState.equals(Global.getInstance().setlocationactivitystate)) {

			mGoogleMap.setOnMapClickListener(this);
			mGoogleMap.setOnMapLongClickListener(this);

			if (currentlocation != null) {
				// Zooms to level 12 over a 2000 ms animation; the null callback means nothing runs
				// once the camera settles.
				mGoogleMap.animateCamera(
						CameraUpdateFactory.newLatLngZoom(currentlocation, 12),
						2000, null);
			}

		} else if (activityState.equals(Global.getInstance().aoictivitystate)) {
			String state = (String) intent.getSerializableExtra("state");
			// Falls back to 3 km when the caller passes no radius.
			searchRadius = intent.getIntExtra("searchradius", 3);
			if (state.equals("Created")) {
				mGoogleMap.setOnMapClickListener(this);
				mGoogleMap.setOnMapLongClickListener(this);

				if (currentlocation != null) {
					mGoogleMap.animateCamera(
							CameraUpdateFactory.newLatLngZoom(currentlocation,
									12), 2000, null);
				}

			} else {
				// Missing coordinate extras default to 0, so the area would then be drawn at 0,0.
				LatLng location = new LatLng(intent.getDoubleExtra(
						"latitude", 0), intent.getDoubleExtra(
						"longitude", 0));
				mGoogleMap.addMarker(new MarkerOptions().position(location)
						.draggable(true));
				// Stroke and fill share the same purple; for example, a searchRadius of 5 gives a
				// 5000 m disc.
				mGoogleMap
						.addCircle(new CircleOptions().center(location)
								.radius(searchRadius * 1000)
								.strokeColor(getResources().getColor(R.color.purple))
								.fillColor(getResources().getColor(R.color.purple)));
				mGoogleMap.animateCamera(
						CameraUpdateFactory.newLatLngZoom(location, 12), 2000,
						null);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (activityState
				.equals(Global.getInstance().setlocationactivitystate)) {
			getMenuInflater().inflate(R.menu.incident_report_menu, menu);
			return super.onCreateOptionsMenu(menu);
		} else {
			return super.onCreateOptionsMenu(menu);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_next: {
			// Rejects a point in which either coordinate is exactly 0, so a point on the equator
			// or on the prime meridian is refused as well.
			if (setLocation == null || (setLocation.latitude == 0)
					|| (setLocation.longitude == 0)) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);

				alertDialogBuilder.setTitle("Alert");
				// set dialog message
				alertDialogBuilder
						.setMessage("You have not selected a location")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			} else {
				// Report fields are read from the intent that opened this activity and passed on
				// unchanged; an extra that is absent is forwarded as null.
				Intent intent = getIntent();
				Intent i = new Intent(this, IncidentUploadImageActivity.class);
				i.putExtra("activitystate",
						Global.getInstance().reportactivitystate);
				i.putExtra("category",
						(String) intent.getSerializableExtra("category"));
				i.putExtra("description",
						(String) intent.getSerializableExtra("description"));
				i.putExtra("name",
						(String) intent.getSerializableExtra("name"));
				i.putExtra("contactno",
						(String) intent.getSerializableExtra("contactno"));
				i.putExtra("email",
						(String) intent.getSerializableExtra("email"));
				
				i.putExtra("latitude",setLocation.latitude);
				i.putExtra("longitude",setLocation.longitude);
				startActivity(i);

			}
			return true;

		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		// A short tap only recentres the camera; it never chooses a point.
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
	}

	@Override
	public void onMapLongClick(LatLng point) {
		setMarker(point);
	}

	private void setMarker(LatLng point) {
		// clear() removes every marker and circle, including the circle drawn in onCreate, so only
		// the latest pick stays on the map.
		mGoogleMap.clear();
		mGoogleMap.addMarker(new MarkerOptions().position(point).draggable(true));

		if (activityState.equals(Global.getInstance().aoictivitystate)) {
			mGoogleMap.addCircle(new CircleOptions().center(point)
					.radius(searchRadius * 1000).strokeColor(getResources().getColor(R.color.purple))
					.fillColor(getResources().getColor(R.color.purple)));
			Global.getInstance().aoiLoc.setLatitude(point.latitude);
			Global.getInstance().aoiLoc.setLongitude(point.longitude);
			// The result carries no data intent, so the chosen point reaches the caller only
			// through Global.aoiLoc.
			setResult(RESULT_OK, null);
		}

		// Set in both modes, so the Next check also works after a pick in area mode.
		setLocation = point;
	}

}
