/*
 * Injects userService and publicService into a SenderSignatureDialog, in the same way as the
 * SignatureFragment injector. injectMembers draws one instance from each provider and passes it to
 * a static setter that assigns the matching field.
 */
package com.miretor.wingdriver.ui.order;

import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SenderSignatureDialogInjector implements MembersInjector<SenderSignatureDialog> {
    private Provider<UserService> userServiceProvider;

    private Provider<PublicService> publicServiceProvider;

    public SenderSignatureDialogInjector(Provider<UserService> userServiceProvider,
            Provider<PublicService> publicServiceProvider) {
        this.userServiceProvider = userServiceProvider;
        this.publicServiceProvider = publicServiceProvider;
    }

    @Override
    public void injectMembers(SenderSignatureDialog instance) {
        // userService is assigned before publicService; the static setters can set either field
        // without going through a provider.
        injectUserService(instance, userServiceProvider.get());
        injectPublicService(instance, publicServiceProvider.get());
    }

    public static void injectUserService(SenderSignatureDialog instance, UserService userService) {
        instance.userService = userService;
    }

    public static void injectPublicService(SenderSignatureDialog instance, PublicService publicService) {
        instance.publicService = publicService;
    }
}
