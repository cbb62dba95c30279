package com.mitavik.crimeapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one of the report's photos to the server as the uploadImage command, JPEG bytes in
 * Base64 under "image".
 */
public class ImageUploadUtility {

    JSONParser jsonParser = new JSONParser();

    public void uploadSingleImage(int incidentId, int imageIndex, Context context) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Global.getInstance().imageArray.get(imageIndex).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>(3);
        postParams.add(new BasicNameValuePair("command", Global.getInstance().CMD_UPLOADIMAGE));
        postParams.add(new BasicNameValuePair("incidentid", String.valueOf(incidentId)));
        postParams.add(new BasicNameValuePair("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));

        JSONObject json = jsonParser.makeHttpRequest(Global.getInstance().API_URL, "POST", postParams);
        if (json == null || json.has("error")) {
            Log.e("ImageUploadUtility", "Image " + (imageIndex + 1) + " of incident " + incidentId + " not uploaded: " + json);
        }
    }
}
