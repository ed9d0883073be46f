package com.pelnenix.bearing.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.ApplicationDelegate;

public class NetworkAvailabilityCheck {


    /**
     * WIFI is reported ahead of MOBILE when both are connected.
     */
    private enum Connection {
        WIFI, MOBILE, NONE
    }

    /**
     * Test global network availability. Checks if a network connection is available. Does not perform network test.
     * @return boolean - true when a connection is available, false when a connection is unavailable
     */
    public static boolean isNetworkAvailable() {
        // Only wifi and mobile are checked, so a connection on any other transport counts as
        // unavailable here.
        return availableConnection(ApplicationDelegate.getContext()) != Connection.NONE;
    }

    /**
     * Test global network availability using the active network. Does not perform network test.
     * @return boolean - true when online, false when offline
     */
    public static boolean isOnline(){
        // Unlike isNetworkAvailable, this looks at the active network of any type.
        ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationDelegate.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Checks whether wifi is connected.
     * @param cm ConnectivityManager
     * @return boolean - true if wifi is connected, false otherwise.
     */
    public static boolean wifiEnabled(@NonNull ConnectivityManager cm){
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * Checks whether mobile data is connected.
     * @param cm ConnectivityManager
     * @return boolean - true if mobile is connected, false otherwise.
     */
    public static boolean mobileEnabled(@NonNull ConnectivityManager cm){
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected();
    }

    /**
     * Obtains a quick check on the network status.
     * @param context Current Context
     * @return Connection - Instance of the Connection enumeration.
     */
    private static Connection availableConnection(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Both are queried before the branch, even though mobile is only used when wifi is down.
        boolean isWifi = wifiEnabled(cm);
        boolean isMobile = mobileEnabled(cm);

        if(isWifi){
            return Connection.WIFI;
        } else if(isMobile) {
            return Connection.MOBILE;
        }
        return Connection.NONE;
    }

}
