/** Stand-in for Adjust's AdjustEvent: an event token (stubs/, not the real SDK). */
package com.adjust.sdk;

public class AdjustEvent {

    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
