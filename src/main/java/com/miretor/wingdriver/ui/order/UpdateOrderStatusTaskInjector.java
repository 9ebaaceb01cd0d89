/*
 * Fills the userService field of an UpdateOrderStatusTask. injectMembers takes one value from
 * userServiceProvider per call and delegates to the static injectUserService, which assigns the
 * field directly.
 */
package com.miretor.wingdriver.ui.order;

import com.miretor.wingdriver.data.client.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateOrderStatusTaskInjector implements MembersInjector<UpdateOrderStatusTask> {
    private Provider<UserService> userServiceProvider;

    public UpdateOrderStatusTaskInjector(Provider<UserService> userServiceProvider) {
        this.userServiceProvider = userServiceProvider;
    }

    @Override
    public void injectMembers(UpdateOrderStatusTask instance) {
        injectUserService(instance, userServiceProvider.get());
    }

    public static void injectUserService(UpdateOrderStatusTask instance, UserService userService) {
        instance.userService = userService;
    }
}
