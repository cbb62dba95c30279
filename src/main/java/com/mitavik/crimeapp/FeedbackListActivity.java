package com.mitavik.crimeapp;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the responses given to one incident, asked from the server with getResponses for the
 * "incidentid" extra.
 */
public class FeedbackListActivity extends Activity {

    private static final String TAG_RESULT = "result";
    private static final String TAG_RESPONSE = "response";
    private static final String TAG_TIMESTAMP = "timestamp";

    JSONParser jsonParser = new JSONParser();
    private ListView feedbackListView;
    private TextView emptyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_list_activity);
        feedbackListView = (ListView) findViewById(R.id.feedbackListView);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);

        ActionBar mActionBar = getActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        mActionBar.setIcon(R.drawable.logo_mywatch);
        mActionBar.setTitle("");

        new apiCall().execute((String) getIntent().getSerializableExtra("incidentid"));
    }

    class apiCall extends AsyncTask<String, String, List<String>> {
        String error = "";

        /** The responses as "timestamp: text", or null when the request failed. */
        @Override
        protected List<String> doInBackground(String... params) {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
            postParams.add(new BasicNameValuePair("command", Global.getInstance().CMD_GETRESPONSES));
            postParams.add(new BasicNameValuePair("incidentid", params[0]));
            JSONObject json = jsonParser.makeHttpRequest(Global.getInstance().API_URL, "POST", postParams);
            if (json == null) {
                return null;
            }
            try {
                if (json.has("error")) {
                    error = json.get("error").toString();
                    return null;
                }
                List<String> responses = new ArrayList<String>();
                JSONArray responseArray = json.getJSONArray(TAG_RESULT);
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject doc = responseArray.getJSONObject(i);
                    responses.add(doc.optString(TAG_TIMESTAMP) + ": " + doc.getString(TAG_RESPONSE));
                }
                return responses;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> responses) {
            if (responses == null) {
                String message = error.length() > 0 ? error : "Something went wrong please check your network connectivity";
                Toast toast = Toast.makeText(FeedbackListActivity.this, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (responses.isEmpty()) {
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                feedbackListView.setAdapter(new ArrayAdapter<String>(FeedbackListActivity.this,
                        android.R.layout.simple_list_item_1, responses));
            }
        }
    }
}
