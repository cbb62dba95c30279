/*
 * Displays a map with a Scan button that fetches incidents inside the visible region from the
 * server and drops a marker for each one. A tap starts apiCall, an AsyncTask that posts the
 * region's corners and a start date chosen by the segmented control, then parses the JSON result
 * into listIncidents. Meanwhile a scan bar sweeps back and forth, with the two ObjectAnimators
 * restarting each other from their end callbacks. Once onPostExecute sets stopAnimation, the next
 * finished sweep hides the bar and calls populateMap. Each marker is mapped to its IncidentModel
 * in incidentHashMap, so tapping an info window opens IncidentSummaryActivity with that incident's
 * details.
 */
package com.mitavik.crimeapp;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAreaFragment extends Fragment implements
		GoogleMap.OnInfoWindowClickListener {

	private static final String TAG_RESULT = "result";
	private static final String TAG_ID = "id";
	private static final String TAG_TIMESTAMP = "timestamp";
	private static final String TAG_IMAGECOUNT = "imagecount";
	private static final String TAG_CATEGORY = "category";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_LATITUDE = "latitude";
	private static final String TAG_LONGITUDE = "longitude";
	private static final String TAG_INCIDENTPATH = "incidentpath";

	JSONParser jsonParser = new JSONParser();
	private GoogleMap mGoogleMap;
	private ImageView scanBar;
	private MapView mMapView;
	private Button scanAreaButton;
	private ObjectAnimator forwardAnimation;
	private ObjectAnimator backAnimation;
	/**
	 * Set false when a scan starts and true when the request finishes. The animators check it only
	 * at the end of a sweep, so markers can appear up to 3 seconds after the response arrives.
	 */
	private boolean stopAnimation;
	/**
	 * Index of the chosen date range, 0 to 3; doInBackground reads it on the worker thread to pick
	 * the start date.
	 */
	private int radioIndex;
	private SegmentedGroup dateSegmentedGroup;
	JSONArray responseArray = null;
	/**
	 * Filled by doInBackground on the worker thread and read by populateMap on the UI thread; it
	 * is cleared before each scan.
	 */
	List<IncidentModel> listIncidents = new ArrayList<IncidentModel>();
	/**
	 * Lets onInfoWindowClick find the incident behind a tapped marker; it is rebuilt by every
	 * populateMap call.
	 */
	public HashMap<Marker, IncidentModel> incidentHashMap = new HashMap<Marker, IncidentModel>();

	Context context;
	final int RQS_GooglePlayServices = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.search_area_activity, container,
				false);
		context = getActivity();
		mMapView = (MapView) view.findViewById(R.id.mapView);
		scanAreaButton = (Button) view.findViewById(R.id.scanButton);
		scanBar = (ImageView) view.findViewById(R.id.scanBarImageView);
		// A MapView needs its lifecycle calls forwarded by the host, so onCreate and onResume are
		// passed on here and in the overrides below.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();

		try {
			// Initialisation failures are only printed; getMap is still called afterwards.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Getting GoogleMap object from the map view
		mGoogleMap = mMapView.getMap();

		// Enabling MyLocation Layer of Google Map
		mGoogleMap.setMyLocationEnabled(true);
		mGoogleMap.setOnInfoWindowClickListener(this);
		stopAnimation = false;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		scanAreaButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isNetworkConnected()) {
					// Taps are ignored while a sweep is running. The sweeps keep restarting until
					// the request finishes, so this covers the whole request.
					if (!backAnimation.isRunning()
							&& !forwardAnimation.isRunning()) {
						mGoogleMap.clear();
						listIncidents.clear();
						// The bounds are turned into two corners: north-east latitude with
						// south-west longitude forms the north-west corner, and south-west
						// latitude with north-east longitude forms the south-east corner. They are
						// passed in the order doInBackground reads params 1 to 4.
						LatLngBounds curScreen = mGoogleMap.getProjection()
								.getVisibleRegion().latLngBounds;
						new apiCall().execute("getIncident", 
								String.valueOf(curScreen.northeast.latitude),
								String.valueOf(curScreen.southwest.longitude),
								String.valueOf(curScreen.southwest.latitude),
								String.valueOf(curScreen.northeast.longitude));
						stopAnimation = false;
						startAnimation();
					}
				} else {
					showAlert("No internet Connection detected");
				}
			}
		});

		// Moves the bar from 40 px left of the screen to x = width; backAnimation runs the same
		// path in reverse.
		forwardAnimation = ObjectAnimator.ofFloat(scanBar, "x",
				-40, width);
		forwardAnimation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The flag is checked only here, so a finished request takes effect at the end of
				// the current sweep.
				if (stopAnimation) {
					scanBar.setVisibility(View.INVISIBLE);
					populateMap();
				} else {
					goBackAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

		});

		backAnimation = ObjectAnimator.ofFloat(scanBar, "x",
				width, -40);

		backAnimation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (stopAnimation) {
					scanBar.setVisibility(View.INVISIBLE);
					populateMap();
				} else {
					startAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

		});
		dateSegmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmentedControl);
		dateSegmentedGroup.setTintColor(Color.DKGRAY);
		// Starts on the fourth option, index 3, to match the button checked on the next line.
		radioIndex = 3;
		dateSegmentedGroup.check(R.id.option4);
		dateSegmentedGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Maps each button id to the index used by the date switch in
						// doInBackground; an unknown id leaves the index unchanged.
						switch (checkedId) {
						case R.id.option1: {
							radioIndex = 0;
							break;
						}
						case R.id.option2: {
							radioIndex = 1;
							break;
						}
						case R.id.option3: {
							radioIndex = 2;
							break;
						}
						case R.id.option4: {
							radioIndex = 3;
							break;
						}

						default:
							break;
						}
					}
				});
		return view;
	}

	@Override
	public void onResume() {
		// Forwarded so the embedded map resumes with the fragment.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only that some network is active, not that the server can be reached.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return true;
	}

	public void showAlert(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set title and message
		alertDialogBuilder.setTitle("Alert").setMessage(message).setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alert = alertDialogBuilder.create();

		// show it
		alert.show();
	}

	public void startAnimation() {
		// Each sweep lasts 3000 ms, so a full forward-and-back cycle takes 6 seconds.
		forwardAnimation.setDuration(3000);
		scanBar.setVisibility(View.VISIBLE);
		forwardAnimation.start();

	}

	public void goBackAnimation() {
		backAnimation.setDuration(3000);
		backAnimation.start();
	}

	public void populateMap() {
		// Clears the old marker map before adding new markers, so it holds only markers from this
		// scan.
		incidentHashMap.clear();
		for (IncidentModel incident  : listIncidents) {
			LatLng markerLocation = new LatLng(incident.getLocation()
					.getLatitude(), incident.getLocation().getLongitude());
			Marker mapMarker = mGoogleMap.addMarker(new MarkerOptions()
			.position(markerLocation).title(incident.getCategory())
			.snippet(incident.getDescription()));
			incidentHashMap.put(mapMarker, incident);
			dropPinEffect(mapMarker);

		}
	}
	
	private void dropPinEffect(final Marker marker) {
		// Handler allows us to repeat a code block after a specified delay
		final android.os.Handler handler = new android.os.Handler();
		// Start time on the uptime clock, which each tick subtracts from to measure elapsed time.
		final long start = SystemClock.uptimeMillis();
		final long duration = 1200;

		// Use a linear interpolator
		final android.view.animation.Interpolator interpolator = new LinearInterpolator();

		// Animate the marker dropping in, updating its anchor every 15ms
		handler.post(new Runnable() {
			@Override
			public void run() {
				// t falls linearly from 1 to 0 over 1200 ms, and the anchor's y goes from 15 to 1,
				// so the pin starts 14 marker-heights above its point and lands on it. For
				// example, at 600 ms t is 0.5 and the anchor y is 8.
				long elapsed = SystemClock.uptimeMillis() - start;
				// Calculate t based on elapsed time
				float t = Math.max(
						1 - interpolator.getInterpolation((float) elapsed
								/ duration), 0);
				// Set the anchor
				marker.setAnchor(0.5f, 1 + 14 * t);

				// Reposts every 15 ms until t reaches 0; the last pass has already set anchor 1,
				// the normal bottom-centre position.
				if (t > 0.0) {
					// Post this event again 15ms from now.
					handler.postDelayed(this, 15);
				}
			}
		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The key is the Marker object returned by addMarker in populateMap.
		IncidentModel incident = incidentHashMap.get(marker);
		Intent i = new Intent(context,
				IncidentSummaryActivity.class);
		i.putExtra("activitystate",
				Global.getInstance().searchactivitystate);
		i.putExtra("incidentid", incident.getId());
		i.putExtra("category", incident.getCategory());
		i.putExtra("description", incident.getDescription());
		i.putExtra("incidentpath", incident.getIncidentPath());
		i.putExtra("imagecount", incident.getImageCount());
		i.putExtra("latitude", incident.getLatitude());
		i.putExtra("longitude", incident.getLongitude());

		startActivity(i);
	}

	/**
	 * Runs the server request off the UI thread. params[0] is the command and, for getIncident,
	 * params 1 to 4 are the corner coordinates as strings.
	 */
	class apiCall extends AsyncTask<String, String, String> implements
			DialogInterface.OnCancelListener {
		String apiCommand = "";
		String error = "";
		Boolean apiResult = false;

		@Override
		public void onCancel(DialogInterface dialog) {

			// Cancels the task, interrupting the worker thread, when a dialog it listens to is
			// cancelled.
			cancel(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String latitude_nw;
			String longitude_nw;
			String latitude_se;
			String longitude_se;

			apiCommand = params[0];

			// Capacity 6 matches the six parameters added for getIncident; for any other command
			// the list stays empty and is still posted.
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(6);

			if (apiCommand
					.equals("getIncident")) {
				latitude_nw = params[1];
				longitude_nw = params[2];
				latitude_se = params[3];
				longitude_se = params[4];
				// Locale.UK fixes the digits, and the default time zone of the date format applies
				// to the formatted time.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.UK);
				Calendar cal = Calendar.getInstance();
				// Cases 0 to 2 go back six months, 30 days and 7 days. Case 3 adds -7 to
				// Calendar.HOUR, which moves the time back seven hours.
				switch (radioIndex) {

				case 0:
					cal.add(Calendar.MONTH, -6);
					break;
				case 1:
					cal.add(Calendar.DATE, -30);
					break;
				case 2:
					cal.add(Calendar.DATE, -7);
					break;
				case 3:
					cal.add(Calendar.HOUR, -7);
					break;
				default:
					break;
				}
				postParams.add(new BasicNameValuePair("command", apiCommand));
				postParams.add(new BasicNameValuePair("latitude_nw",
						 latitude_nw));
				postParams.add(new BasicNameValuePair("longitude_nw",
						 longitude_nw));
				postParams
						.add(new BasicNameValuePair("latitude_se",
								latitude_se));
				postParams.add(new BasicNameValuePair("longitude_se",
						 longitude_se));
				postParams.add(new BasicNameValuePair("fromdate", dateFormat
						.format(cal.getTime())));
			}
			JSONObject json = jsonParser.makeHttpRequest(
					Global.getInstance().API_URL, "POST", postParams);
			if (json != null) {
				Log.d("JohnDoe", "String is" + json.toString());
				try {
					// An "error" key takes precedence over "result", and only a "result" array
					// sets apiResult.
					if (json.has("error")) {
						error = json.get("error").toString();
					} else if (json.has(TAG_RESULT)) {
						apiResult = true;
						responseArray = json.getJSONArray(TAG_RESULT);

						if (responseArray != null) {
							for (int i = 0; i < responseArray.length(); i++) {
								if (apiCommand
										.equals("getIncident")) {
									JSONObject doc = responseArray
											.getJSONObject(i);
									String id = doc.getString(TAG_ID);
									String timestamp = doc
											.getString(TAG_TIMESTAMP);
									String imagecount = doc
											.getString(TAG_IMAGECOUNT);
									String category = doc.getString(TAG_CATEGORY);
									String description = doc
											.getString(TAG_DESCRIPTION);
									String imagepath = doc
											.getString(TAG_INCIDENTPATH);
									String latitude = doc
											.getString(TAG_LATITUDE);
									String longitude = doc
											.getString(TAG_LONGITUDE);

									// Coordinates and image count arrive as JSON strings and are
									// parsed here. Double.parseDouble and Integer.parseInt throw
									// NumberFormatException on non-numeric text, which is outside
									// the JSONException catch below.
									IncidentModel incident = new IncidentModel(id,
											description, category, Double.parseDouble(latitude), Double.parseDouble(longitude), timestamp,
											Integer.parseInt(imagecount),
											imagepath);
									listIncidents.add(incident);
								}
							}
						}

					}
				} catch (JSONException e) {
					// A malformed entry stops parsing, and any incidents added before it stay in
					// listIncidents.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The flag is set before the result checks, so the scan bar stops even on failure;
			// populateMap then draws whatever listIncidents holds.
			stopAnimation = true;
			if (apiCommand
					.equals("getIncident") && apiResult) {
			} else if (apiResult) {

			} else {
				// Shows the server's error text when there is one. Otherwise a generic network
				// message covers both a null response and a response with neither key.
				if (error.length() > 0) {
					Toast toast = Toast.makeText(context, error,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();
				} else {
					Toast toast = Toast
							.makeText(
									context,
									"Something went wrong please check your network connectivity",
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();

				}
			}

		}

	}

}
