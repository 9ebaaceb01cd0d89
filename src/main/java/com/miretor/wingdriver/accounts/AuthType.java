package com.miretor.wingdriver.accounts;

/**
 * How the driver signs in.
 */
public enum AuthType {
    EMAIL
}
