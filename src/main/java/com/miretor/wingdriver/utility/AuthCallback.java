package com.miretor.wingdriver.utility;

/**
 * Marks the screens that take part in signing the driver in.
 */
public interface AuthCallback {
}
