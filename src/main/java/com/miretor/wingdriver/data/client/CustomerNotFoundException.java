package com.miretor.wingdriver.data.client;

import com.miretor.wingdriver.data.User;

/**
 * The login belongs to a user who has no driver profile yet; the user can become one.
 */
public class CustomerNotFoundException extends RequestException {

    private final User user;

    public CustomerNotFoundException(String message, int status, User user) {
        super(message, status);
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
