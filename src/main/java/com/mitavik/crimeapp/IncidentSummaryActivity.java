/*
 * Shows one incident's category, description, map location and images, and either submits it as a
 * new report or offers follow-up actions on an existing one. onCreate reads the intent extras, and
 * the "activitystate" extra picks one of three set-ups: report (bitmaps already in the shared
 * Global image list), search (thumbnail and full-size URLs built from the server path and loaded
 * by ImageAdapter) or archive (PNG files decoded from app storage). The main button either starts
 * a chain of apiCall tasks that posts the incident, optional user details and each image in turn,
 * or opens the feedback list. The Global image list is shared state: the grid adapter shows it,
 * and the upload step reads it by imageIndex.
 */
package com.mitavik.crimeapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in plain fields that apiCall, a non-static inner task, reads and writes
 * directly from both its background and UI-thread methods.
 */
public class IncidentSummaryActivity extends Activity implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {
	/**
	 * Set to this activity in onCreate; each apiCall builds its ProgressDialog from it at
	 * construction, so tasks must only be created after onCreate has run.
	 */
	Context context;
	private GridView imageGridView;
	/**
	 * Filled only in the search state; ImageAdapter.getCount reads its length, so ImageAdapter
	 * must only be attached after this array exists.
	 */
	String [] imageThumbUrls;
	/**
	 * Full-size URLs, index-aligned with imageThumbUrls, handed to ImagePagerActivity when a
	 * thumbnail is tapped.
	 */
	String [] imageUrls;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ActionBar mActionBar;
	private LatLng incidentLocation;
	private GoogleMap mGoogleMap;
	private Button selectButton, flagButton;
	private TextView categoryTextView, descriptionTextView;
	//json parser library
		JSONParser jsonParser = new JSONParser();
		/**
		 * Holds the "result" array of the latest response; written from doInBackground of
		 * whichever apiCall ran last.
		 */
		JSONArray responseArray = null;
		
		//response from server
		private static final String TAG_RESPONSE = "response";
		private static final String TAG_RESULT = "result";
		private static final String TAG_INCIDENTID = "incidentid";
		private static final String TAG_INCIDENTPATH= "incidentpath";
		
		private String activityState = "";
		private String incidentid = "";
		private String category = "";
		private String description = "";
		private String latitude = "";
		private String longitude = "";
		private String incidentPath = "";
		private String username = "";
		private String usercontactno = "";
		private String useremail = "";
		/**
		 * In the report state this is the list size before any placeholder is added, so a list
		 * holding only the placeholder still counts as 0 and no image upload runs.
		 */
		private int imageCount = 0;
		/**
		 * Position in the upload chain; each uploadImage step reads the bitmap at this index from
		 * the Global list and then advances it.
		 */
		private int imageIndex = 0;
		/**
		 * Numeric server id, set only after a successful setIncident; used in uploadImage
		 * parameters and in the local PNG file names.
		 */
		private int incidentID = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incident_summary_activity);
		
		context = this;
		imageGridView = (GridView)findViewById(R.id.imageGridView);
		categoryTextView = (TextView)findViewById(R.id.CategoryContentTextView);
		descriptionTextView = (TextView)findViewById(R.id.DescriptionContentTextView);
		selectButton = (Button)findViewById(R.id.selectButton);
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		flagButton = (Button)findViewById(R.id.flagButton);
		
		//setup action bar
		mActionBar = getActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		mActionBar.setIcon(R.drawable.logo_mywatch);
		mActionBar.setTitle("");	
		
		//get intent data
		Intent intent = getIntent();
		// Must equal one of the three Global state strings for any of the set-up branches below to
		// run.
		activityState = (String)intent.getSerializableExtra("activitystate");
		incidentid = (String)intent.getSerializableExtra("incidentid");
		category = (String)intent.getSerializableExtra("category");
		description = (String)intent.getSerializableExtra("description");
		// Kept as text because apiCall posts it as a form value; a missing extra defaults to 0 and
		// becomes "0.0".
		latitude = Double.toString(intent.getDoubleExtra("latitude", 0));
		longitude = Double.toString(intent.getDoubleExtra("longitude", 0));
		// Name, contact number and email decide later whether the uploadUser step runs, which
		// happens if any of them is non-empty.
		username = (String)intent.getSerializableExtra("name");
		usercontactno = (String)intent.getSerializableExtra("contactno");
		useremail = (String)intent.getSerializableExtra("email");
		
				//set location
				incidentLocation = new LatLng((intent.getDoubleExtra("latitude", 0)), (intent.getDoubleExtra("longitude", 0)));
		
		//setup interface
		categoryTextView.setText(category);
		descriptionTextView.setText(description);
		mGoogleMap.addMarker(new MarkerOptions().position(this.incidentLocation).draggable(true));
	    	// Zoom level 14, animated over 2000 ms, with no completion callback.
	    	mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(incidentLocation, 14), 2000, null);
		// Used by ImageAdapter: an empty URI or a failed load shows icon_android in that cell.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_android)
		.showImageOnFail(R.drawable.icon_android)
		.build();
		
		//setup for different types
		if (activityState.equals(Global.getInstance().reportactivitystate))
		{
			selectButton.setText("Submit Incident");
			//hide flag button
			flagButton.setVisibility(View.INVISIBLE);
			
			//get count of image's
			imageCount = Global.getInstance().imageArray.size();
			// A placeholder bitmap is added so the grid is not empty, but imageCount stays 0, so
			// the placeholder is never uploaded.
			if (imageCount == 0)
			{
				Global.getInstance().imageArray.clear();
				Global.getInstance().imageArray.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_image));
				adapterRefresh();
			}
			else
			{
				adapterRefresh();
			}
			
			
		}
		else if(activityState.equals(Global.getInstance().searchactivitystate))
		{
			selectButton.setText("Get Feedback");
			flagButton.setVisibility(View.VISIBLE);
			
			//get incidentPath & image count
			incidentPath = (String)intent.getSerializableExtra("incidentpath");
			imageCount = intent.getIntExtra("imagecount", 0);
			
			// Clears bitmaps left over from another screen; this branch shows images through
			// ImageAdapter rather than the shared list.
			Global.getInstance().imageArray.clear();
			if (imageCount != 0)
			{	
				imageThumbUrls = new String [imageCount];
				imageUrls = new String [imageCount];
				for (int i = 0; i < imageCount ; i++)
				{
					 	// Numbering is 1-based: index 0 yields a URL ending in incidentPath +
					 	// "image1-thumb.jpg", and the full-size one below ends in "image1.jpg".
					 	String imageThumbURL = String.format(
			                    Locale.UK,
			                    Global.getInstance().BASE_URL + incidentPath +  "image%d-thumb" + ".jpg",
			                    i+1
			            );
						imageThumbUrls[i] = imageThumbURL;
						

						String imageURL = String.format(
			                    Locale.UK,
			                    Global.getInstance().BASE_URL + incidentPath +  "image%d" + ".jpg",
			                    i+1
			            );
						imageUrls[i] = imageURL;
				}
				
				//setup adapters
				imageGridView.setAdapter(new ImageAdapter());
				imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//open image viewer
						Intent intent = new Intent(IncidentSummaryActivity.this, ImagePagerActivity.class);
						// The pager receives every full-size URL plus the tapped position so it
						// can open on that image.
						intent.putExtra("imageUrls", imageUrls);
						intent.putExtra("pagerposition", position);
						startActivity(intent);
					}
				
				});
				
		
			}
			else
			{
				Global.getInstance().imageArray.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_image));
				adapterRefresh();
			}
					
		}
		else if (activityState.equals(Global.getInstance().archiveactivitystate))
		{
			selectButton.setText("Get Feedback");
			//hide flag button
			flagButton.setVisibility(View.INVISIBLE);
			
			//get image count
			imageCount = intent.getIntExtra("imagecount", 0);
			if (imageCount != 0)
			{
				
				Global.getInstance().imageArray.clear();
				// Archived images are read from the same names the uploadImage step writes, for
				// example incident_42_image1.png for incident "42", index 0.
				File path = context.getFilesDir();
				for (int i =0; i< imageCount; i++)
				{
					String fileName = "incident_" + incidentid + "_image" + (i+1) + ".png";
					File file = new File(path, fileName);
					// Missing files are skipped, so the list can end up with fewer entries than
					// imageCount.
					if (file.exists())
					{
						Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						Global.getInstance().imageArray.add(bitmap);
					}
				}
				
				adapterRefresh();
			}
			else
			{
				Global.getInstance().imageArray.clear();
				Global.getInstance().imageArray.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_image));
				adapterRefresh();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.incident_share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_share:
			// Shares only a fixed line of text; no incident details are attached.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
			intent.setType("text/plain"); 
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "Share this crime"); 
			startActivity(Intent.createChooser(intent, "Share this crime")); 
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The cell count always follows the thumbnail URL array, not the Global list.
			return imageThumbUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// Reuses the holder stored in the view's tag so recycled cells skip inflation and
			// lookups.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Each cell gets its own listeners bound to its holder, which drive the progress bar
			// and resize the image once it arrives.
			imageLoader.displayImage(imageThumbUrls[position], holder.imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.progressBar.setProgress(0);
					holder.progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.progressBar.setVisibility(View.GONE);
					// Height-to-width ratio keeps the aspect: a 400x300 image gives 0.75.
					float imageRatio = (float)loadedImage.getHeight() / (float)loadedImage.getWidth(); 
					ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
					// Width is 330 divided by density; at density 2.0 that is 165, and with ratio
					// 0.75 the height is (int)123.75 = 123.
					params.width = (int)dpFromPx(330.0f); 
					params.height = (int)((dpFromPx(330.0f)) * imageRatio);
					holder.imageView.setLayoutParams(params);
					
					
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Progress as a percentage: 512 of 2048 bytes gives 25.
					holder.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});

			return view;
		}
	}

	/**
	 * Divides by the display density, so 330 becomes 110 on a density-3.0 screen.
	 */
	private float dpFromPx(final float px) {
	    return px / this.getResources().getDisplayMetrics().density;      
	 }

	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}

	/**
	 * When a load completes with a bitmap, appends it to the Global list and rebuilds the grid;
	 * null results are ignored.
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				//keep the loaded image and refresh the grid
				Global.getInstance().imageArray.add(loadedImage);
				adapterRefresh();
			}
		}
	}
	
	//method for main action button
	public void actionButtonClick(View view)
	{
		//check network connectivity
		if (isNetworkConnected())
		{
			//if entry is from report activity
			if (activityState.equals(Global.getInstance().reportactivitystate))
			{
				// Starts the submission chain; the parameter order must match the params indexes
				// read in doInBackground.
				apiCall call = new apiCall();
				call.execute("setIncident", category, description, latitude, longitude);
			}
			else //if entry is from map search and archive
			{
				//launch new activity to show the feedback list of the incident
				Intent i = new Intent(this, FeedbackListActivity.class);
				// Uses the id from the intent, which the search and archive screens supply.
				i.putExtra("incidentid", incidentid);
				startActivity(i);
			}
		}
		else
		{
			// Checked before either action, so neither the upload nor the feedback screen starts
			// offline.
			showAlert("No internet Connection detected");
		}
		
	}
	
	//method to return true if network connection is available
	private boolean isNetworkConnected() {
		   ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo ni = cm.getActiveNetworkInfo();
		   // Any active network counts; the state of that network is not queried further.
		   return ni != null;
		}
	
	//method to show alert
	public void showAlert(String message)
	{
		// The dialog cannot be dismissed by back or an outside tap; only the Ok button closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set the title for the alert dialog
	    alertDialogBuilder.setTitle("Alert");

		// set the message to show when alert is showing
		alertDialogBuilder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, just close the dialog
								dialog.cancel();
							}
				});

		// create the alert dialog
		AlertDialog alert = alertDialogBuilder.create();

		// show it
		alert.show();
	}
	
	//method for api call
	class apiCall extends AsyncTask<String, String, String> implements DialogInterface.OnCancelListener {

		 /**
		  * params[0] of the run; onPostExecute branches on it.
		  */
		 String apiCommand = "";
		 /**
		  * Text of the flagIncident reply, shown in the toast.
		  */
		 String response = "";
		 /**
		  * Server-side error text; non-empty means onPostExecute shows it instead of the generic
		  * message.
		  */
		 String error = "";
		 
		 /**
		  * Becomes true only when the response has a "result" key and no "error" key.
		  */
		 Boolean apiResult = false;
		 
		 /**
		  * Created with the task, so each step in the chain has its own dialog.
		  */
		 ProgressDialog pDialog =  new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);

		 /**
		  * Per-instance guard so one task never shows its dialog twice.
		  */
		 Boolean isActive = false;
		 
		 @Override
	        public void onCancel(DialogInterface dialog) {
	        	// Cancels this task and may interrupt its background thread.
	        	this.cancel(true);

	        }
		 
		 @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        
		        if (!isActive)
		        {
		            pDialog.setMessage("Loading...");
		            pDialog.setIndeterminate(false);
		            pDialog.setCancelable(false);
		            pDialog.show();
		            isActive = true;
		        }
		    }
		
		@Override
		protected String doInBackground(String... params) {
			  // Later params depend on the command: setIncident takes category, description,
			  // latitude, longitude; uploadUser takes incident id, name, contact, email;
			  // uploadImage takes incident id and image index; flagIncident takes incident id.
			  apiCommand = params[0];
			  
			  
			  // Initial capacity 9 equals the nine pairs setIncident adds.
			  List<NameValuePair> postParams = new ArrayList<NameValuePair>(9);
			  if (apiCommand.equals("setIncident"))
			  {
				  // Timestamp taken at send time in the device's default time zone.
				  SimpleDateFormat s = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.UK);
				  String timestamp = s.format(new Date());
				  
				// building parameters
					postParams.add(new BasicNameValuePair("command", apiCommand));
					postParams.add(new BasicNameValuePair("category", params[1]));
					postParams.add(new BasicNameValuePair("description", params[2]));
					postParams.add(new BasicNameValuePair("latitude", params[3]));
					postParams.add(new BasicNameValuePair("longitude", params[4]));
					postParams.add(new BasicNameValuePair("timestamp", timestamp));
					//device info
					postParams.add(new BasicNameValuePair("devicemodel", Build.MODEL)); 
					postParams.add(new BasicNameValuePair("devicesystem", Build.VERSION.RELEASE)); 
					//push token
					postParams.add(new BasicNameValuePair("devicepushtoken", Global.getInstance().pushToken)); 
			  }
			  else if(apiCommand.equals("uploadUser"))
			  {
				// building parameters
					postParams.add(new BasicNameValuePair("command", apiCommand));
					postParams.add(new BasicNameValuePair("incidentid", params[1]));
					postParams.add(new BasicNameValuePair("name", params[2]));
					postParams.add(new BasicNameValuePair("contactno", params[3]));
					postParams.add(new BasicNameValuePair("email", params[4]));
					//device info
					postParams.add(new BasicNameValuePair("devicemodel", Build.MODEL)); 
					postParams.add(new BasicNameValuePair("devicesystem", Build.VERSION.RELEASE)); 
					//push token
					postParams.add(new BasicNameValuePair("devicepushtoken", Global.getInstance().pushToken)); 
					
					
			  }
			  else if(apiCommand.equals("uploadImage"))
			  {
						// The image upload runs through ImageUploadUtility; postParams stays
						// empty, yet the POST below still runs and its reply sets apiResult.
						new ImageUploadUtility().uploadSingleImage(Integer.valueOf(params[1]), Integer.valueOf(params[2]), getBaseContext());
			  }
			  else if(apiCommand.equals("flagIncident"))
			  {
				// building parameters
					postParams.add(new BasicNameValuePair("command", apiCommand));
					postParams.add(new BasicNameValuePair("incidentid", params[1]));
					// The push token is sent as the device identifier.
					postParams.add(new BasicNameValuePair("deviceid", Global.getInstance().pushToken));
			  }
			  
			  
			  
			 	// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(Global.getInstance().API_URL, "POST", postParams);
				if (json != null)
				{
					Log.d("SamCarter","String is"+json.toString()+"");
				
					try {
						// An "error" key wins: result is not read and apiResult stays false.
						if (json.has("error")) 
						{
							error = json.get("error").toString();
						}
						else if (json.has("result"))
						{
							apiResult = true;
							responseArray = json.getJSONArray("result");
							if (responseArray != null)
							{
								for (int i = 0; i < responseArray.length(); i++) 
								{
									if (apiCommand.equals("setIncident"))
									 {
										 JSONObject doc = responseArray.getJSONObject(i);
										 try {
											 
											 // Overwrites the intent's id with the server's, which
											 // the uploadUser step then posts.
											 incidentid = doc.getString(TAG_INCIDENTID);
											 String incidentpath = doc.getString(TAG_INCIDENTPATH);
											 
											 //create incident form incident id
											 incidentID = Integer.parseInt(incidentid);
											 // For id "42" the serialized IncidentModel goes to
											 // incident_42.incident in app files storage.
											 String filename = "incident_" + incidentid;
											 String incident_filename = filename + ".incident";
											 File file_incident = new File(getBaseContext().getFilesDir(), incident_filename);
											 //create incident object
											 IncidentModel incident = new IncidentModel(incidentid, description, category, Double.parseDouble(latitude), Double.parseDouble(longitude), getCurrentTimeStamp(), imageCount, incidentpath);
											 try 
											 {
												 //write object
												 FileOutputStream fos = new FileOutputStream(file_incident);
												 ObjectOutputStream os = new ObjectOutputStream(fos);
												 os.writeObject(incident);
												 os.close();
						
												
											 } 
											 catch (MalformedURLException e) 
											 {
												 e.printStackTrace();
											 } 
											 catch (IOException e) 
											 {
												 e.printStackTrace();
											 }
												 
										 } catch (JSONException e) {
											 e.printStackTrace();
										 }
															
									
									 }
									else if(apiCommand.equals("uploadUser"))
									{
										JSONObject doc = responseArray.getJSONObject(i);
										// The value is read and discarded; a missing key throws
										// JSONException, caught below.
										doc.getString(TAG_RESPONSE);
														
									}
									else if(apiCommand.equals("uploadImage"))
									{
															
									}
									else if(apiCommand.equals("flagIncident"))
									{
										JSONObject doc = responseArray.getJSONObject(i);
										// Kept for the toast in onPostExecute.
										response = doc.getString(TAG_RESPONSE);
														
									}
									 
								}
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} 
								
					
				}
					// The result is always null; onPostExecute works from the fields set above.
					return null;
		}
		
		/**
		 * Runs on the UI thread, so starting the next task and touching views here is allowed.
		 */
		@Override
		protected void onPostExecute(String result) {
			  // Submission runs as a chain of tasks: setIncident, then uploadUser only if any of
			  // name, contact number or email is non-empty, then one uploadImage per image, then a
			  // return to MainActivity. A failed step falls through to the !apiResult branch and
			  // stops the chain. Each step closes its own dialog before the next one shows its own.
			  pDialog.dismiss();
			  // Resets the guard, although this instance cannot run again.
			  isActive = false;
			  if (apiCommand.equals("setIncident") && apiResult)
			  {
				  //check to see if we have  user data to upload
				  if (username.length() <= 0 && usercontactno.length() <= 0 && useremail.length() <= 0) {
					//check if images are to be uploaded
					if (imageCount > 0)
					{
						//upload images
						imageIndex = 0;
						// A new task for each step, since an AsyncTask instance executes only
						// once.
						apiCall call = new apiCall();
						// imageIndex is reset to 0 so the upload starts at the first bitmap in the
						// Global list.
						call.execute("uploadImage", String.valueOf(incidentID), String.valueOf(imageIndex));
					}
					else
					{
						Intent intent = new Intent(context, MainActivity.class);
						// CLEAR_TOP brings back an existing MainActivity and finishes the
						// activities above it, this one included.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				
				}
				else
				{
					//set user for the incident id
					 apiCall call = new apiCall();
					 // incidentid now holds the server's id from the setIncident reply.
					 call.execute("uploadUser", incidentid, username, usercontactno, useremail);
				}
			 	
			 
			  }
			  else if (apiCommand.equals("uploadUser") && apiResult)
			  {
				//check if images are to be uploaded
				if (imageCount > 0)
				{
					//upload images
					imageIndex = 0;
					apiCall call = new apiCall();
					call.execute("uploadImage", String.valueOf(incidentID), String.valueOf(imageIndex));
				}
				else
				{
					Intent intent = new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
			 		
			}
			else if (apiCommand.equals("uploadImage") && apiResult)
			{
					//save image locally
					String fileName = "incident_" + incidentID + "_image" + (imageIndex+1) + ".png";
					File path = context.getFilesDir();
					File file = new File(path, fileName);
					try 
					{ 
						FileOutputStream out = new FileOutputStream(file); 
						// Reads the bitmap at imageIndex, so the Global list must still hold the
						// report's images in order; the quality value has no effect on PNG output.
						Global.getInstance().imageArray.get(imageIndex).compress(Bitmap.CompressFormat.PNG, 100, out); 
						out.close(); 
					} 
					catch (Exception e) 
					{ 
						e.printStackTrace(); 
					}
					
					//move to next index
					imageIndex++;
					// With imageCount 3, indexes 0, 1 and 2 are sent; after the third, imageIndex
					// is 3, the test fails and the chain ends.
					if (imageCount > imageIndex)
					{
						 apiCall call = new apiCall();
						 call.execute("uploadImage", String.valueOf(incidentID), String.valueOf(imageIndex));
					}
					else
					{
						try
						{
							// Clears the app cache directory once all images are sent.
							trimCache(getBaseContext());
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
						Intent intent = new Intent(context, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
			}
			else if (apiCommand.equals("flagIncident"))
			{
				
				Toast toast = Toast.makeText(context, response, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}
			else if (!apiResult)
			{
				
				// Server error text is preferred; otherwise a generic connectivity message is
				// shown.
				if (error.length() > 0)
				{
					Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					Toast toast = Toast.makeText(context, "Something went wrong please check your network connectivity", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			
				
		}
		
			
	}
		
	
	//method to flag incident
	public void FlagButtonClick(View view)
	{
		 // The flag is sent with the incidentid field, which comes from the intent in the search
		 // state.
		 apiCall call = new apiCall();
		 call.execute("flagIncident", incidentid);
	}

	//map interface methods
	@Override
	public void onMapClick(LatLng point) 
	{
		

	}
	@Override
	public void onMarkerDragStart(Marker marker) 
	{
			
	}
	@Override
	public void onMarkerDrag(Marker marker){
		
	}
	
	@Override
	public void onMarkerDragEnd(Marker marker) {
		
	
	}
	
	//refresh adapter
	public void adapterRefresh() {
		// Builds a fresh adapter over the shared list each time, so items added to the list show
		// after the next call.
		imageGridView.setAdapter(new GridViewImageAdapter(IncidentSummaryActivity.this, Global.getInstance().imageArray));

		
		// The tapped position indexes the Global list that FullScreenActivity is given.
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// on selecting grid view image
				// launch full screen activity
				Intent i = new Intent(IncidentSummaryActivity.this, FullScreenActivity.class);
				i.putExtra("imageIndex", position);
				startActivity(i);
			}
		});
		
	}
	
	//method to trim app cache
	public static void trimCache(Context context) {
	      // Failures are swallowed, so callers never see an exception from this method.
	      try {
	         File dir = context.getCacheDir();
	         if (dir != null && dir.isDirectory()) {
	            deleteDir(dir);
	         }
	      } catch (Exception e) {
	      }
	   }

	   /**
	    * Recursive delete that stops at the first failure and returns false; a plain file skips
	    * the loop and is deleted directly.
	    */
	   public static boolean deleteDir(File dir) {
	      if (dir != null && dir.isDirectory()) {
	         String[] children = dir.list();
	         // Children are removed first because a directory must be empty before delete
	         // succeeds.
	         for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	               return false;
	            }
	         }
	      }

	      // The directory is now empty so delete it
	      return dir.delete();
	   }
	   
	 //method to get timestamp
	    public static String getCurrentTimeStamp(){
	        try {

	            // Same pattern as the setIncident timestamp, in the device's default time zone.
	            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
	            String currentTimeStamp = dateFormat.format(new Date()); // Find todays date

	            return currentTimeStamp;
	        } catch (Exception e) {
	            e.printStackTrace();

	            // Callers get null if formatting throws.
	            return null;
	        }
	    }
}
