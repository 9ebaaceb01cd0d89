package com.miretor.wingdriver.data.client;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * A page could not be loaded; the cause is the IOException of the request. ResourcePager throws
 * the cause on, so it is typed here.
 */
public class NoSuchPageException extends NoSuchElementException {

    @Override
    public IOException getCause() {
        return (IOException) super.getCause();
    }
}
