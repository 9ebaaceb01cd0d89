package com.miretor.wingdriver.data.client;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * A page could not be loaded; the cause is the IOException of the request.
 */
public class NoSuchPageException extends NoSuchElementException {

    private final IOException cause;

    public NoSuchPageException(IOException cause) {
        this.cause = cause;
    }

    @Override
    public IOException getCause() {
        return cause;
    }
}
