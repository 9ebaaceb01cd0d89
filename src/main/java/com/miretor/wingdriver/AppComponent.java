/*
 * Dagger component with singleton scope over AppModule; App creates it once in onCreate and
 * callers reach it through App.getInstance().getComponent(). userService() returns the one
 * UserService that AppModule provides, and each inject method fills the @Inject members of the
 * object passed in.
 */
package com.miretor.wingdriver;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.base.UserServiceActivity;
import com.miretor.wingdriver.accounts.AccountAuthenticator;
import com.miretor.wingdriver.ui.base.ServiceActivity;
import com.miretor.wingdriver.ui.user.WingPhoneNumberTask;
import com.miretor.wingdriver.ui.order.AcceptOrderTask;
import com.miretor.wingdriver.ui.order.SenderSignatureDialog;
import com.miretor.wingdriver.ui.order.SignatureFragment;
import com.miretor.wingdriver.ui.order.UpdateOrderStatusTask;
import com.miretor.wingdriver.ui.batch.ImageUploadDialog;
import com.miretor.wingdriver.ui.batch.SignatureDialog;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Hands the API services to the classes that ask for them.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    UserService userService();

    /**
     * Dagger injects by the declared parameter type, so a subclass passed here gets only the
     * members that this type and its supertypes declare.
     */
    void inject(BaseActivity2 activity);

    void inject(UserServiceActivity activity);

    void inject(SignatureFragment fragment);

    void inject(SenderSignatureDialog dialog);

    void inject(AcceptOrderTask task);

    void inject(UpdateOrderStatusTask task);

    void inject(SignatureDialog dialog);

    void inject(ImageUploadDialog dialog);

    void inject(AccountAuthenticator authenticator);

    void inject(ServiceActivity activity);

    void inject(WingPhoneNumberTask task);

    /**
     * Both BaseFragment types are written in full because they share a simple name.
     */
    void inject(com.miretor.wingdriver.ui.BaseFragment fragment);

    void inject(com.miretor.wingdriver.utility.base.BaseFragment step);
}
