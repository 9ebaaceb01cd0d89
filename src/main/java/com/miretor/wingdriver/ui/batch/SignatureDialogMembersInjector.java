/*
 * Dagger members injector for SignatureDialog: injectMembers takes a PublicService from the
 * provider and assigns it straight to the dialog's package-visible publicService field, which
 * therefore cannot be private.
 */
package com.miretor.wingdriver.ui.batch;

import com.miretor.wingdriver.data.client.PublicService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignatureDialogMembersInjector implements MembersInjector<SignatureDialog> {
  private Provider<PublicService> publicServiceProvider;

  public SignatureDialogMembersInjector(Provider<PublicService> publicServiceProvider) {
    this.publicServiceProvider = publicServiceProvider;
  }

  @Override
  public void injectMembers(SignatureDialog instance) {
    injectPublicService(instance, publicServiceProvider.get());
  }

  public static void injectPublicService(SignatureDialog instance, PublicService publicService) {
    instance.publicService = publicService;
  }
}
