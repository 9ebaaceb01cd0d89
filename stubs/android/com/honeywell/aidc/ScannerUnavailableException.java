package com.honeywell.aidc;

/**
 * Stand-in for the Honeywell AIDC SDK's failure to claim the scanner (see AidcManager).
 */
public class ScannerUnavailableException extends Exception {

    public ScannerUnavailableException(String message) {
        super(message);
    }
}
