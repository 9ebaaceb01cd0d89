package com.miretor.wingdriver.ui.order;

import com.miretor.wingdriver.data.client.UserService;

/**
 * Holds the UserService that OrderUserServiceInjector sets.
 */
class OrderUserServiceHolder {

    UserService userService;
}
