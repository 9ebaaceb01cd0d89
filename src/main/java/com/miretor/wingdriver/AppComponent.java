package com.miretor.wingdriver;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.base.BaseActivity3;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Hands the API services to the classes that ask for them.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    UserService userService();

    void inject(BaseActivity2 activity);

    void inject(BaseActivity3 activity);
}
