package com.symbol.emdk;

/**
 * Stand-in for the Zebra EMDK's result of a request (see EMDKManager): its status code.
 */
public class EMDKResults {

    public enum STATUS_CODE {
        SUCCESS
    }

    public STATUS_CODE statusCode;

    EMDKResults(STATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }
}
