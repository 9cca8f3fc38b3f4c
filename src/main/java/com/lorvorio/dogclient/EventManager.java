/*
 * Keeps one static Event listener; raiseEvent hands a string to whichever listener was set last.
 */
package com.lorvorio.dogclient;

public class EventManager {

    private static Event mEvent;

    public static void setEventListener(Event event) {
        EventManager.mEvent = event;
    }

    public static void raiseEvent(String str) {
        // Needs setEventListener called first; with no listener set, mEvent is null and this call
        // throws.
        mEvent.onSomethingHappened(str);
    }
}
