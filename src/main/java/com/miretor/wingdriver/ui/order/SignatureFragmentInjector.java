/*
 * Fills both service fields of a SignatureFragment from two providers. injectMembers sets
 * userService first and then publicService. Each goes through a static setter that assigns one
 * package-visible field and can be called on its own.
 */
package com.miretor.wingdriver.ui.order;

import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignatureFragmentInjector implements MembersInjector<SignatureFragment> {
    private Provider<UserService> userServiceProvider;

    private Provider<PublicService> publicServiceProvider;

    public SignatureFragmentInjector(Provider<UserService> userServiceProvider,
            Provider<PublicService> publicServiceProvider) {
        this.userServiceProvider = userServiceProvider;
        this.publicServiceProvider = publicServiceProvider;
    }

    @Override
    public void injectMembers(SignatureFragment instance) {
        // Each provider's get runs once per injection, so a fragment injected twice holds whatever
        // instances the providers return the second time.
        injectUserService(instance, userServiceProvider.get());
        injectPublicService(instance, publicServiceProvider.get());
    }

    public static void injectUserService(SignatureFragment instance, UserService userService) {
        instance.userService = userService;
    }

    public static void injectPublicService(SignatureFragment instance, PublicService publicService) {
        instance.publicService = publicService;
    }
}
