/*
 * Sets the UserService field of an AccountAuthenticator. injectMembers fetches one instance from
 * the provider on each call and passes it to the static setter, which callers can also use
 * directly with a ready instance.
 */
package com.miretor.wingdriver.accounts;

import com.miretor.wingdriver.data.client.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountAuthenticatorInjector implements MembersInjector<AccountAuthenticator> {
  private Provider<UserService> userServiceProvider;

  public AccountAuthenticatorInjector(Provider<UserService> userServiceProvider) {
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public void injectMembers(AccountAuthenticator instance) {
    injectUserService(instance, userServiceProvider.get());
  }

  public static void injectUserService(AccountAuthenticator instance, UserService userService) {
    instance.userService = userService;
  }
}
