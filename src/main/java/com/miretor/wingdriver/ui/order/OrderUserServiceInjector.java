/*
 * Copies a UserService from a provider into the userService field of an OrderUserServiceHolder.
 * injectMembers takes one instance per call and passes it to the static setter, which can also be
 * called directly.
 */
package com.miretor.wingdriver.ui.order;

import com.miretor.wingdriver.data.client.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderUserServiceInjector implements MembersInjector<OrderUserServiceHolder> {
    private Provider<UserService> userServiceProvider;

    public OrderUserServiceInjector(Provider<UserService> userServiceProvider) {
        this.userServiceProvider = userServiceProvider;
    }

    @Override
    public void injectMembers(OrderUserServiceHolder instance) {
        injectUserService(instance, userServiceProvider.get());
    }

    public static void injectUserService(OrderUserServiceHolder instance, UserService userService) {
        instance.userService = userService;
    }
}
