/*
 * Holds one static helper that asks ConnectivityManager whether the active network is connected.
 */
package com.belrevik.swansnobleslwp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Resources {
    /**
     * True when the active network is connected. Ads and sharing need it.
     */
    public static boolean isInternetConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
