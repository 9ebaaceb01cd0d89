/*
 * Gives an ImageUploadDialog its PublicService. On every call, injectMembers asks the provider for
 * one instance and passes it to the static injectPublicService, which writes the dialog's
 * publicService field directly. That field must therefore stay visible within the package.
 */
package com.miretor.wingdriver.ui.batch;

import com.miretor.wingdriver.data.client.PublicService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoDialogMembersInjector implements
    MembersInjector<ImageUploadDialog> {
  private Provider<PublicService> publicServiceProvider;

  public PhotoDialogMembersInjector(Provider<PublicService> publicServiceProvider) {
    this.publicServiceProvider = publicServiceProvider;
  }

  public static void injectPublicService(ImageUploadDialog instance,
      PublicService publicService) {
    instance.publicService = publicService;
  }

  @Override
  public void injectMembers(ImageUploadDialog instance) {
    injectPublicService(instance, publicServiceProvider.get());
  }
}
