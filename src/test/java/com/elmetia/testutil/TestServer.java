package com.elmetia.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elmetia.login.LoginManager;
import com.elmetia.model.User;

import com.elmetia.core.UrlUtils;
import com.elmetia.stub.server.CommunityServer;

import java.util.function.BooleanSupplier;

/** Starts the community server's stand-in and points the app at it; stop it after the test. */
public class TestServer {
    public static CommunityServer start(Context context) {
        CommunityServer server = CommunityServer.start();
        UrlUtils.setServerUrl(context, server.baseUrl());
        return server;
    }

    /** Seeds a user and signs them in with the token the server issues. */
    public static String signIn(CommunityServer server, String nickname) {
        User user = new User();
        user.userId = server.createUser(nickname + "@example.com", "secret", nickname);
        user.nickname = nickname;
        user.userToken = server.issueToken(user.userId);
        LoginManager.setLoginUser(user, false);
        return user.userId;
    }

    /** Runs the main looper until the condition holds (answers come from worker threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met within 5 s", condition.getAsBoolean());
    }
}
