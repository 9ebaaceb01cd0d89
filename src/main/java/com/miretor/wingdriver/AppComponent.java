package com.miretor.wingdriver;

import com.miretor.wingdriver.data.client.UserService;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Hands the API services to the classes that ask for them.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    UserService userService();
}
