/*
 * Holds one process-wide instance of mutable app state, created lazily by getInstance. Activities
 * and fragments read and write its public fields directly: the last known device location, an
 * area-of-interest location, status text, a push token and images kept in memory. It also holds
 * the string tags that one screen sends to the next as the "activitystate" extra, the server
 * addresses and the server command names.
 */
package com.mitavik.crimeapp;

import android.graphics.Bitmap;
import android.location.Location;

import java.util.ArrayList;

public class Global {


    private static Global mInstance= null;

    public int maxAOI = 10;
    public int aoiCount = 1;

    /**
     * A Location built this way starts with latitude and longitude 0.0, which the current-location
     * check in IncidentUserDetailsActivity treats as no fix.
     */
    public Location currentLoc = new Location("dummyprovider");
    public Location aoiLoc = new Location("dummyprovider");

    public Boolean currentLocationFlag = true;


    public String reportactivitystate = "reportactivitystate";
    public String searchactivitystate = "searchareaactivity";
    public String archiveactivitystate = "archiveactivitystate";
    public String setlocationactivitystate = "setlocationactivitystate";
    public String aoictivitystate = "aoictivitystate";


    public String BASE_URL = "https://incidents.example";
    public String API_URL = "https://incidents.example/api/1.0/index.php";


    public final String CMD_SETINCIDENT = "setIncident";
    public final String CMD_GETINCIDENT = "getIncident";
    public final String CMD_UPLOADIMAGE = "uploadImage";
    public final String CMD_UPLOADUSER = "uploadUser";
    public final String CMD_FLAGINCIDENT = "flagIncident";
    public final String CMD_GETAOI = "getAOI";
    public final String CMD_SETAOI = "setAOI";
    public final String CMD_REMOVEAOI = "removeAOI";
    public final String CMD_GETRESPONSES = "getResponses";
    public final String CMD_SETPATROLLOCATIONS = "setPatrolLocation";
    public final String CMD_GETPATROLLOCATIONS = "getPatrolLocations";
    public final String CMD_BROADCASTPANIC = "broadcastPanic";
    public final String CMD_SMSCONFIRMATION = "smsConfirmation";
    public final String CMD_REGISTERUSERPROFILE = "registerUserProfile";
    public final String CMD_SETUSERPROFILEIMAGE = "setUserProfileImage";
    public final String CMD_GETUSERPROFILE = "getUserProfile";
    public final String CMD_UPLOADPROFILEIMAGE = "uploadProfilePicture";

    public String LocationState ="Finding Location";
    public String pushToken="";
    ArrayList<Bitmap> imageArray = new ArrayList<Bitmap>();


    /**
     * Protected, so classes outside this package that are not subclasses must go through
     * getInstance.
     */
    protected Global() {

    }

    /**
     * Synchronized so two threads calling at once cannot both see null and create separate
     * instances; the fields read afterwards have no locking of their own.
     */
    public static synchronized Global getInstance() {
        if(mInstance == null) {
            mInstance = new Global();
        }
        return mInstance;
    }

}
