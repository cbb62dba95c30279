/* Stand-in for the Google Maps API (see GoogleMap): the stand-in needs no set-up. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
