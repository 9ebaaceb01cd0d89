/*
 * Builds one OkHttpClient and hands the same instance to both services, so they share its
 * connection pool and timeouts.
 */
package com.miretor.wingdriver;

import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.UserService;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;

/**
 * One HTTP client, and the services built on it.
 */
@Module
public class AppModule {

    @Provides
    @Singleton
    OkHttpClient provideHttpClient() {
        // A connection may take 30 seconds and each read 60 seconds before a call fails.
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    @Provides
    @Singleton
    UserService provideUserService(OkHttpClient client) {
        return new UserService(client);
    }

    @Provides
    @Singleton
    PublicService providePublicService(OkHttpClient client) {
        return new PublicService(client);
    }
}
