/** Stand-in for Adjust's Adjust: keeps tracked event tokens in memory and prints them, sends nothing (stubs/, not the real SDK). */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    private static final List<String> trackedEvents = new ArrayList<>();
    private static String appToken;

    private Adjust() {
    }

    /** Starts tracking; a config without an app token leaves it stopped. */
    public static synchronized void onCreate(AdjustConfig config) {
        if (config == null || config.appToken == null || config.appToken.isEmpty()) {
            System.out.println("Adjust stand-in: no app token, not started");
            return;
        }
        appToken = config.appToken;
        System.out.println("Adjust stand-in: started, environment " + config.environment);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (appToken == null) {
            System.out.println("Adjust stand-in: not started, event ignored: " + (event == null ? null : event.eventToken));
            return;
        }
        if (event == null) {
            return;
        }
        trackedEvents.add(event.eventToken);
        System.out.println("Adjust stand-in: tracked event " + event.eventToken);
    }

    /** The event tokens tracked since start, oldest first. */
    public static synchronized List<String> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }
}
