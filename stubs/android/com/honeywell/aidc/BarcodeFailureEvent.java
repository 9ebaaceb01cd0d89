package com.honeywell.aidc;

/**
 * Stand-in for the Honeywell AIDC SDK's report of a failed read (see AidcManager).
 */
public class BarcodeFailureEvent {

    BarcodeFailureEvent() {
    }
}
