/*
 * Collects listeners in one shared instance and passes each event map given to send to every
 * listener in turn, synchronously on the sender's thread.
 */
package com.melrarel.wifiiot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Hands each event that broadcastReceiver sends to the listeners that the app registered, in
 * the order they registered.
 */
public class StateNotifier {

    public static final StateNotifier channel = new StateNotifier();

    /**
     * Nothing is ever removed, so a listener added twice receives each event twice.
     */
    private final List<Consumer<Map<String, Object>>> listeners = new ArrayList<>();

    public void listen(Consumer<Map<String, Object>> listener) {
        listeners.add(listener);
    }

    public void send(Map<String, Object> event) {
        for (Consumer<Map<String, Object>> listener : listeners) {
            listener.accept(event);
        }
    }
}
