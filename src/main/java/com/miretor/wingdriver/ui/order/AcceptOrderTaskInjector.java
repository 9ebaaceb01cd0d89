/*
 * Sets the userService field of an AcceptOrderTask from a provider. injectMembers takes a value
 * from userServiceProvider on each call and passes it to the static injectUserService, which
 * writes the package-visible field directly.
 */
package com.miretor.wingdriver.ui.order;

import com.miretor.wingdriver.data.client.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AcceptOrderTaskInjector implements MembersInjector<AcceptOrderTask> {
    private Provider<UserService> userServiceProvider;

    public AcceptOrderTaskInjector(Provider<UserService> userServiceProvider) {
        this.userServiceProvider = userServiceProvider;
    }

    @Override
    public void injectMembers(AcceptOrderTask instance) {
        injectUserService(instance, userServiceProvider.get());
    }

    public static void injectUserService(AcceptOrderTask instance, UserService userService) {
        instance.userService = userService;
    }
}
