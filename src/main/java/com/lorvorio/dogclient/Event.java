/*
 * Callback taking one string, stored and fired through EventManager.
 */
package com.lorvorio.dogclient;

public interface Event {
    void onSomethingHappened(String str);
}
