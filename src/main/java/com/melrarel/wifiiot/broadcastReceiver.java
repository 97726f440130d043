/*
 * Turns system broadcasts about the Wi-Fi hotspot, Wi-Fi connectivity and the GPS location
 * provider, plus a custom location-permission action, into change events. Each handled action
 * builds a one-entry map keyed "Hotspot", "Wifi" or "Location" with the string "true" or "false",
 * and passes it to StateNotifier.channel.send. The receiver keeps no state; each event comes from
 * the intent extra or from querying the matching system service when the broadcast arrives.
 */
package com.melrarel.wifiiot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashMap;

/**
 * The action checks are separate ifs, but an intent carries one action, so a broadcast yields at
 * most one event.
 */
public class broadcastReceiver extends BroadcastReceiver {


    /**
     * Only the GPS provider is consulted, so a device with just network-based location on is
     * reported as "false".
     */
    public boolean isGpsEnabled(LocationManager mgr) {
        return mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // A missing extra falls back to 0, whose remainder 0 is reported as disabled; a value
            // of 13 gives remainder 3 and reports enabled, while 11 gives 1 and reports disabled.
            int state = intent.getIntExtra("wifi_state", 0);
            // A state whose last digit is 3 marks the hotspot as enabled
            if (WifiManager.WIFI_STATE_ENABLED == (state % 10)) {
                Log.e("broadcastReceiver", "Hotspot: enable");
                HashMap<String, Object> event = new HashMap<>();
                event.put("Hotspot", "true");
                StateNotifier.channel.send(event);
            } else {
                Log.e("broadcastReceiver", "Hotspot: disable");
                HashMap<String, Object> event = new HashMap<>();
                event.put("Hotspot", "false");
                StateNotifier.channel.send(event);
            }
        }
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {

          Log.e("mWifi.isConnected()", "onReceive: enable" );
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result, as on a device with no Wi-Fi network type, is treated the same as
            // disconnected.
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
          Log.e("mWifi.isConnected()", mWifi != null ? "onReceive: not null" :  "onReceive: null" );
            if (mWifi != null && mWifi.isConnected()) {
                Log.e("mWifi.isConnected()", "onReceive: true" );
                HashMap<String, Object> event = new HashMap<>();
                event.put("Wifi", "true");
                StateNotifier.channel.send(event);
            } else {
                Log.e("mWifi.isConnected()", "onReceive: false" );
                HashMap<String, Object> event = new HashMap<>();
                event.put("Wifi", "false");
                StateNotifier.channel.send(event);
            }
        }

        if ("android.location.PROVIDERS_CHANGED".equals(intent.getAction())) {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if ( !isGpsEnabled(manager) ) {
                Log.e("broadcastReceiver" , "Location : false");
                    HashMap<String, Object> event = new HashMap<>();
                    event.put("Location", "false");
                    StateNotifier.channel.send(event);

            }else{
                Log.e("broadcastReceiver" , "Location : true");
                    HashMap<String, Object> event = new HashMap<>();
                    event.put("Location", "true");
                    StateNotifier.channel.send(event);

            }
        }



        // Only the "true" case is sent; if GPS is still off after permission is allowed, no event
        // goes out.
        if (action.equals("LocationPermissionrequestAllow")) {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if ( isGpsEnabled(manager) ) {
                    Log.e("broadcastReceiver" , "Location : true");
                    HashMap<String, Object> event = new HashMap<>();
                    event.put("Location", "true");
                    StateNotifier.channel.send(event);

            }
        }
    }
}
