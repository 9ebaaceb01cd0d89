/*
 * Dagger members injector for WingPhoneNumberTask: injectMembers takes one UserService from
 * userServiceProvider and writes it into the task's package-visible field through
 * injectUserService.
 */
package com.miretor.wingdriver.ui.user;

import com.miretor.wingdriver.data.client.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WingPhoneNumberTaskMembersInjector implements MembersInjector<WingPhoneNumberTask> {
  private Provider<UserService> userServiceProvider;

  public WingPhoneNumberTaskMembersInjector(Provider<UserService> userServiceProvider) {
    this.userServiceProvider = userServiceProvider;
  }

  public static void injectUserService(WingPhoneNumberTask instance, UserService userService) {
    instance.userService = userService;
  }

  @Override
  public void injectMembers(WingPhoneNumberTask instance) {
    injectUserService(instance, userServiceProvider.get());
  }
}
