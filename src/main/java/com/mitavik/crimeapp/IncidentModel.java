package com.mitavik.crimeapp;

import android.location.Location;

import java.io.Serializable;

/**
 * One incident, as the server lists it and as a submitted report is saved to an
 * "incident_<id>.incident" file.
 */
public class IncidentModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String description;
    private final String category;
    private final double latitude;
    private final double longitude;
    private final String timestamp;
    private final int imageCount;
    private final String incidentPath;

    public IncidentModel(String id, String description, String category, double latitude, double longitude,
                         String timestamp, int imageCount, String incidentPath) {
        this.id = id;
        this.description = description;
        this.category = category;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.imageCount = imageCount;
        this.incidentPath = incidentPath;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getImageCount() {
        return imageCount;
    }

    public String getIncidentPath() {
        return incidentPath;
    }

    /** Location is not Serializable, so it is built from the stored coordinates. */
    public Location getLocation() {
        Location location = new Location("incident");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
