/*
 * Holds this app's custom permission names as string constants in a nested permission class.
 */
package com.mitavik.crimeapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mitavik.crimeapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.mitavik.crimeapp.googlemapsv2.permission.MAPS_RECEIVE";
    }
}
