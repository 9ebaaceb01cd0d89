package com.miretor.wingdriver.data.client;

import java.io.IOException;

/**
 * A request the server refused: the message it gave and the HTTP status of the reply.
 */
public class RequestException extends IOException {

    private final int status;

    public RequestException(String message, int status) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
