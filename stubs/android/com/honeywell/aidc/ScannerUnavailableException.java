package com.honeywell.aidc;

/**
 * Stand-in for the Honeywell AIDC SDK's failure to claim the scanner (see AidcManager); the
 * stand-in's scanner is always free, so it is never thrown here.
 */
public class ScannerUnavailableException extends Exception {
}
