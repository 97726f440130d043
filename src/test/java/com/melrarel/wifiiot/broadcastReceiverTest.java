/*
 * Runs the app's broadcast receiver under Robolectric and checks what it reports. Each test sets
 * device state through shadows, sends one broadcast with the application context and runs the main
 * looper. It then compares the event maps that reached StateNotifier.channel with the expected
 * list. Every test instance registers its own list as a listener, so only events from its own
 * broadcasts are checked.
 */
package com.melrarel.wifiiot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Each job: a broadcast sent through the app, as Android sends it, and what the listener got. */
@RunWith(RobolectricTestRunner.class)
public class broadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Map<String, Object>> received = new ArrayList<>();

    @Before
    public void listen() {
        // Runs before each test. The shared channel keeps listeners from earlier test instances,
        // but each of them fills only its own list.
        StateNotifier.channel.listen(received::add);
    }

    private List<Map<String, Object>> broadcast(String action, int... wifiState) {
        // Drains looper work queued before this call, so that work cannot add events after the
        // clear below.
        shadowOf(Looper.getMainLooper()).idle();
        received.clear();
        Intent intent = new Intent(action);
        // With no value the extra is left out. Several values overwrite one key, so the last one
        // wins.
        for (int state : wifiState) {
            intent.putExtra("wifi_state", state);
        }
        app.sendBroadcast(intent);
        // Broadcast delivery is queued on the main looper, so idling here runs the receiver before
        // the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    private void setGps(boolean enabled) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    @Test
    public void hotspotStateIsSent() {
        String action = "android.net.wifi.WIFI_AP_STATE_CHANGED";
        // An extra of 13 must give "true", and a missing extra must give "false".
        assertEquals(List.of(Map.of("Hotspot", "true")), broadcast(action, 13));
        assertEquals(List.of(Map.of("Hotspot", "false")), broadcast(action));
    }

    @Test
    public void wifiConnectionIsSent() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        String action = "android.net.conn.CONNECTIVITY_CHANGE";
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertEquals(List.of(Map.of("Wifi", "true")), broadcast(action));
        // Removing the wifi network info must report the connection as "false".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(List.of(Map.of("Wifi", "false")), broadcast(action));
    }

    @Test
    public void gpsStateIsSentWhenProvidersChange() {
        String action = "android.location.PROVIDERS_CHANGED";
        setGps(true);
        assertEquals(List.of(Map.of("Location", "true")), broadcast(action));
        setGps(false);
        assertEquals(List.of(Map.of("Location", "false")), broadcast(action));
    }

    @Test
    public void allowedPermissionSendsOnlyAnEnabledGps() {
        String action = "LocationPermissionrequestAllow";
        setGps(true);
        assertEquals(List.of(Map.of("Location", "true")), broadcast(action));
        setGps(false);
        // With GPS off, this action must send nothing at all, not a "false" event.
        assertEquals(List.of(), broadcast(action));
    }
}
