/*
 * Checks for an active, connected network and can tell the user when there is none. A missing
 * ConnectivityManager and a missing active network both count as offline.
 */
package com.android.rewards.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.afusion.gamerewards.R;

public class NetworkUtils {
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * isConnected, with a "no internet" toast when not.
     */
    public static boolean checkConnection(Context context) {
        if (isConnected(context)) {
            return true;
        }
        // Returns false after the toast, so callers only need to stop what they were doing.
        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
        return false;
    }
}
